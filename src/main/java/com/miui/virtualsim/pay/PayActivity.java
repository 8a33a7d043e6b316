/*
 * Lets the user pick a payment channel for a traffic package and then hands the created order to
 * PayManager. onCreate reads the package, unit price, area name and number-picker choice from the
 * intent bundle, then builds one row per tax group and preselects the first. Tapping a row
 * recomputes the total as unit price plus that channel's tax. Order results arrive through
 * onEvent: on success the response is stored, which freezes channel selection and routes later pay
 * clicks straight to startPayment. Failures show toasts, upgrade prompts or an error dialog, and
 * some also record a failure event.
 */
package com.miui.virtualsim.pay;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.common.utils.ToastUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.TrafficPackageInfo;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.service.SimServiceManager;
import com.miui.virtualsim.ui.BaseActivity;
import com.miui.virtualsim.ui.UpgradeController;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.DeviceIdUtils;
import com.miui.virtualsim.utils.TypefaceHelper;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.RegionUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {
    private static final String PAGE_NAME = "pg_PayActivity";
    private static final String TAG = "VS-PayActivity";

    private static final String SEPARATOR = " ";
    private LinearLayout payListLayout;
    private ProgressDialog progressDialog;
    /**
     * Arrow icons of the channel rows, kept in the same order as the tax-group list, so a row
     * index selects both its arrow and its tax group.
     */
    private List<View> mViews = new ArrayList<View>();
    private TrafficPackageInfo packageInfo;
    private NumberFormat currencyFormat;
    /**
     * Stays null until an order result with code 0 arrives; once set, channel switching is ignored
     * and the pay button starts payment directly.
     */
    private JSONObject orderResponse;
    private TextView title;
    private TextView baseFee;
    private TextView tax;
    private TextView amount;
    /**
     * Unit price from the bundle; every total is this plus the chosen channel's tax.
     */
    private long baseFeeLong;
    /**
     * Total of the selected channel, shown in the amount text and passed to PayManager.
     */
    private long amountValueLong;
    private int payId;
    private static String buyNum = "1";
    private String areaName;
    private int npValue;
    /**
     * Equal to 1 when the price comes from the price-list entry at npValue rather than from the
     * package's own price description.
     */
    private int isFromNumberPicker;

    /**
     * The bundle under key "bundle" must be present; its values fill the fields read by initViews,
     * adapterPayList and buildParams. The currency format uses Indonesian formatting, whose
     * decimal separator is a comma.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_list);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        packageInfo = (TrafficPackageInfo) bundle.getSerializable("trafficPackageInfo");
        buyNum = bundle.getString("mBuyNum");
        baseFeeLong = bundle.getLong("unitPrice");
        areaName = bundle.getString("areaName");
        npValue = bundle.getInt("npValue");
        isFromNumberPicker = bundle.getInt("fromNumberPicker");
        currencyFormat = NumberFormat.getCurrencyInstance(new Locale("IN", "ID"));
        // Paired with unregister in onDestroy, so order results reach onEvent only while this
        // activity exists.
        EventRequestMgr.register(this);
        initViews();
        adapterPayList();
    }

    private void initViews() {
        payListLayout = (LinearLayout) findViewById(R.id.ll_pay_list);
        title = (TextView) findViewById(R.id.title);
        baseFee = (TextView) findViewById(R.id.base_price);
        tax = (TextView) findViewById(R.id.original_price);
        amount = (TextView) findViewById(R.id.amount);
        TextView pay = (TextView) findViewById(R.id.pay);
        // Strike-through marks the second price as the crossed-out one beside the bold base price.
        tax.getPaint().setFlags(tax.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        baseFee.setTypeface(TypefaceHelper.getMiuiBoldTypeface());
        tax.setTypeface(TypefaceHelper.getMiuiLightTypeface());
        pay.setOnClickListener(v -> onPayClick(v));
    }

    /**
     * Before any order result exists, this only shows a cancelable loading dialog;
     * handleOrderResult closes it when the create-order result arrives.
     */
    private void onPayClick(View v) {
        if (orderResponse == null) {
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading_tip), false, true);
            progressDialog.isShowing();
        } else {
            startPayment();
        }
    }

    /**
     * Does nothing without a package. Tax groups come from the package itself, or else from the
     * price-list entry picked by npValue.
     */
    private void adapterPayList() {
        if (packageInfo == null) return;

        String productName = packageInfo.getProductName();
        title.setText(areaName + "  " + productName);
        showPrices(baseFee, tax);
        ArrayList<TrafficPackageInfo.TaxInfoGroup> localList = packageInfo.getTaxInfoGroup() != null
                ? packageInfo.getTaxInfoGroup()
                : packageInfo.getPriceList().get(npValue).taxInfoGroup;
        if (localList == null) return;

        for (int i = 0; i < localList.size(); i++) {
            final TrafficPackageInfo.TaxInfoGroup localTaxInfo = localList.get(i);
            View view = View.inflate(this, R.layout.item_channel, null);
            TextView brnach = (TextView) view.findViewById(R.id.brnach);
            ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
            TextView price = (TextView) view.findViewById(R.id.price);
            mViews.add(arrow);

            String payName = localTaxInfo.payName;
            brnach.setText(payName);
            // Digit-only taxes are formatted as currency, and splitting on "," drops the
            // fractional part that this locale prints after a comma. Any other text is shown
            // unchanged.
            if (TextUtils.isDigitsOnly(localTaxInfo.tax)) {
                price.setText(currencyFormat.format(Long.valueOf(localTaxInfo.tax)).split(",")[0]);
            } else {
                price.setText(localTaxInfo.tax);
            }

            // Copied into a final local so each row's listener keeps its own position.
            final int index = i;
            view.setOnClickListener(v -> {
                switchPayChannel(index, localTaxInfo, v);
            });

            payListLayout.addView(view);
        }

        // Preselects the first channel: its arrow is shown and its total and payId become the
        // defaults, e.g. unit price 50000 with tax 2500 shows a total of 52500.
        if (mViews.size() > 0) {
            mViews.get(0).setVisibility(View.VISIBLE);
            amountValueLong = getAmountValue(localList.get(0).tax);
            payId = localList.get(0).payId;
            amount.setText(getString(R.string.pay_count, currencyFormat.format(amountValueLong).split(",")[0]));
        }
    }

    /**
     * With the picker, the price-list entry's description fills the first view and the second is
     * hidden. Otherwise a description such as "Rp60000 Rp50000" is split on spaces: the number
     * pulled from the second token ("50000") goes to the first view and the first token
     * ("Rp60000") to the struck-through view. If nothing can be extracted, or there is only one
     * token, the whole text is shown and the second view is hidden.
     */
    private void showPrices(TextView per, TextView all) {
        if ((1 == isFromNumberPicker)) {
            per.setText(packageInfo.getPriceList().get(npValue).priceDesc);
            all.setVisibility(View.INVISIBLE);
        } else {
            String info = packageInfo.getPriceDesc();
            if (info.split(SEPARATOR).length > 1) {
                String pri = info.split(SEPARATOR)[0];
                String al = info.split(SEPARATOR)[1];
                String al1 = extractPrice(al);
                if (!TextUtils.isEmpty(al1)) {
                    per.setText(al1);
                    all.setText(pri);
                } else {
                    per.setText(info);
                    all.setVisibility(View.INVISIBLE);
                }
            } else {
                per.setText(info);
                all.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void switchPayChannel(int index, TrafficPackageInfo.TaxInfoGroup taxInfoGroup, View v) {
        // Once an order has been created, its channel and amount no longer change.
        if (orderResponse != null) return;

        switchPayArrows(index);
        // Parses the tax as a long; a non-numeric tax throws NumberFormatException here, and in
        // getAmountValue too.
        long taxValue = Long.parseLong(taxInfoGroup.tax);
        amountValueLong = baseFeeLong + taxValue;
        String on = getString(R.string.pay_count, currencyFormat.format(amountValueLong).split(",")[0]);
        amount.setText(on);
        payId = taxInfoGroup.payId;
    }

    private long getAmountValue(String tax) {
        long taxValue = Long.parseLong(tax);
        return baseFeeLong + taxValue;
    }

    private void switchPayArrows(int index) {
        // Tapping the already-selected row leaves the arrows untouched.
        if (mViews.get(index).getVisibility() == View.VISIBLE) return;

        for (int i = 0; i < mViews.size(); i++) {
            if (index == i) {
                mViews.get(i).setVisibility(View.VISIBLE);
            } else {
                mViews.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns the first match of digits, an optional single character and one or two more digits,
     * or null when there is none. For example "IDR120" gives "120".
     */
    private static String extractPrice(String source) {
        String targetRegEx = "\\d+.?\\d{1,2}";
        Pattern pPrice = Pattern.compile(targetRegEx);
        Matcher mPrice = pPrice.matcher(source);
        String target = null;
        while (mPrice.find()) {
            target = mPrice.group(0);
            break;
        }

        return target;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventRequestMgr.unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only results whose request id equals the hash of the Indonesian create-order event name are
     * handled; every other event is ignored.
     */
    public void onEvent(final EventRequestMgr.RequestEvent requestEvent) {
        if (requestEvent.getRequestId() == (AppConstants.EVENT_PREFIX + "createorder_indonesia").hashCode()) {
            handleOrderResult(requestEvent);
        }
    }


    private void handleOrderResult(final EventRequestMgr.RequestEvent requestEvent) {
        // The loading dialog from onPayClick is closed for every outcome, before the error code is
        // examined.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        switch (requestEvent.getErrCode()) {
            case 0:
                String errMsg = requestEvent.getResponse().optString("errMsg");
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.show(errMsg, Toast.LENGTH_LONG);
                }
                // Storing the response both locks the channel and lets a later pay click retry
                // startPayment without a new order.
                orderResponse = requestEvent.getResponse();
                startPayment();
                break;
            case 105:
                ToastUtils.show(R.string.err_white_list_user_rejection_toast, Toast.LENGTH_LONG);
                break;
            case 107:
                UpgradeController.getInstance().notifyServerUpgrade();
                break;
            case 108:
                UpgradeController.getInstance().notifyClientUpgrade();
                break;
            case 104:
                NetworkUtils2.showErrorDialog(requestEvent.getResponse(), this, false);
                break;
            case 205:
            case 305:
                ToastUtils.show(requestEvent.getResponse().optString("errMsg"), Toast.LENGTH_LONG);
                break;
            case 206:
                // Falls back to the local create-order-failed text when the response has no
                // errMsg.
                ToastUtils.show(requestEvent.getResponse().optString("errMsg",
                        VirtualSimApp.getInstance().getResources()
                        .getString(R.string.err_create_order_failed_toast)), Toast.LENGTH_LONG);
                break;
            case 203:
                ToastUtils.show(R.string.err_create_order_failed_toast, Toast.LENGTH_LONG);
                NetworkUtils2.recordEvent(AppConstants.LOG_CATEGORY_ORDER, AppConstants.LOG_ACTION_FAILED, buildParams());
                break;
            default:
                String errorMsg = requestEvent.getResponse().optString("errMsg");
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.show(errorMsg, Toast.LENGTH_LONG);
                }
                Log.e(TAG, "failed to createOrder, response is " + requestEvent.getResponse());
                NetworkUtils2.recordEvent(AppConstants.LOG_CATEGORY_ORDER, AppConstants.LOG_ACTION_FAILED, buildParams());
                break;
        }

    }

    /**
     * The response holds the order as a JSON string under "orderJson", so it is parsed a second
     * time to get outOrderId. A missing or malformed orderJson throws JSONException, which is only
     * printed, so no payment starts and no events are recorded.
     */
    private void startPayment() {
        try {
            String orderString = orderResponse.getString("orderJson");
            JSONObject orderInfo = new JSONObject(orderString);
            String mOrderId = orderInfo.optString("outOrderId");
            int payType = orderResponse.optInt("payType");
            String codaUrl = orderResponse.optString("codaUrl");
            String productTitle = areaName + packageInfo.getProductName();
            PayManager.getInstance().startPay(this, payType, codaUrl, mOrderId, productTitle, amountValueLong, PayActivity.class);
            // After payment starts, two events are recorded: a plain pay action, and a pay result
            // that also carries the channel's payId and the total.
            NetworkUtils2.recordEvent(AppConstants.LOG_CATEGORY_ORDER, AppConstants.LOG_ACTION_PAY, buildParams());
            HashMap<String, String> params = buildParams();
            params.put(AppConstants.KEY_PAY_ID, "" + payId);
            params.put(AppConstants.KEY_TOTAL_PRICE, "" + amountValueLong);
            NetworkUtils2.recordEvent(AppConstants.CATEGORY_PAY, AppConstants.ACTION_PAY_RESULT, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the shared analytics fields. The device id is a hash of the IMSI, and the region's
     * country name is rendered in Chinese.
     */
    private HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(AppConstants.KEY_DEVICE_ID, DeviceIdUtils.hash(SimServiceManager.getInstance().getImsi()));
        params.put("network", NetworkUtils2.getNetworkType(VirtualSimApp.getInstance()));
        params.put("model", NetworkUtils2.getModel());
        params.put("appVersion", NetworkUtils2.getAppVersion(VirtualSimApp.getInstance()));
        params.put("dayNum", buyNum);
        params.put("productName", areaName);
        params.put("buy_channel", NetworkUtils2.getBuyChannel());
        params.put("miui_country", new Locale("", RegionUtils.getRegion()).getDisplayCountry(Locale.CHINA));
        params.put("language", Locale.getDefault().toString());
        return params;
    }
}
