/*
 * Shows the detail of one purchased traffic package, picked by the simInfoId and order_type
 * fragment arguments, and lets the user turn the virtual SIM on or off, pay, rate the order or
 * copy its number. onCreateView first looks for a cached order in PurchasedTrafficPackageList.
 * When none is found it shows the loading overlay and sends a GET_ACTIVEONEBILL request; the
 * EventBus reply arrives in onEvent, and getBillDetaillResponse parses it and calls setViewData or
 * shows the no-data view. setViewData fills every row and then calls onViewReset, which sets the
 * enable button from the device's virtual SIM IMSI and the shared
 * VirtualSimConstants.sOperatorStatus. The fragment registers with EventRequestMgr and
 * ViewStatusController in onCreateView and unregisters in onDestroy.
 */
package com.miui.virtualsim.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.miui.common.folme.FolmeHelper;
import android.provider.MiuiSettings;
import com.miui.common.utils.ToastUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.pay.PayFactory;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.EnableVirtualSimWrap;
import com.miui.virtualsim.utils.InternationalManager;
import com.miui.virtualsim.utils.PackageTextUtils;
import com.miui.virtualsim.utils.VirtualSimConstants;
import com.miui.virtualsim.view.ActiveItemView;
import com.miui.virtualsim.view.GlideRoundTransform;
import com.miui.virtualsim.view.ObservableScrollView;
import com.miui.virtualsim.view.ObservableScrollViewCallbacks;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActiveBillFragment extends BaseFragment implements ViewStatusController.ViewStatusListener, ObservableScrollViewCallbacks {
    private static final String TAG = "VS-ActiveBillFragment";
    /**
     * Request code for the rating page; onActivityResult only acts on results that carry this
     * code.
     */
    private final int REQUEST_RATE = 2001;
    private ObservableScrollView scroll;
    private ImageView mBgCardImageView;
    private TextView unitPriceString;
    private TextView validEndTime;
    private ActiveItemView activeFlow;
    private ActiveItemView activeCall;
    private ActiveItemView activeNet;
    private TextView activeProvider;
    private TextView areaSubTitle;
    private TextView areaDesc;
    private ImageView areaArrow;
    private TextView areaSingle;
    private TextView productName;
    private TextView mOrderNumber;
    private View mRootView;
    private Button mEnableVirtualSimBtn;
    private ButtonToolbarItemView mOrderAmount;
    private ButtonToolbarItemView mBuyTime;
    private ButtonToolbarItemView mPayFrom;
    /**
     * Key for both the cached-order lookups and the detail request; onViewReset reads it again to
     * reload the current order.
     */
    private long simInfoId;
    private PurchasedTrafficPackageInfo mPurchasedTrafficPackageInfo;
    /**
     * Set to 1 for current orders and 2 for history orders. Any other value skips both cache
     * lookups, so the detail is always fetched from the network.
     */
    private int orderType;
    private ProgressBar mProgressBar;
    private RelativeLayout mLoadingLayout;
    private View errorLayout;
    private TextView errorTx;
    Button mCopyNum;
    private View nodataViwe;
    /**
     * Created the first time the enable button is pressed and reused after that; onDestroy
     * dismisses its dialogs.
     */
    private EnableVirtualSimWrap mEnableVirtualSimWrap;
    private View rlBtn;
    private View areaParentView;
    /**
     * Read from a dimension resource in findViews and passed unchanged to the scroll listener with
     * every scroll position.
     */
    private int headH;
    private OnScorllChangeListenner mOnScorllChangeListenner;
    private RelativeLayout rlPayParent;
    private Button payBtn;
    Button evaluateBtn;
    TextView mLimitStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.bill_info_layout_new, container, false);
        Bundle bundle = getArguments();
        // getArguments must not return null here. A missing simInfoId reads as 0 and a missing
        // order_type as 0, and a 0 order type falls through to the network fetch.
        simInfoId = bundle.getLong("simInfoId");
        orderType = bundle.getInt("order_type");
        findViews(mRootView);
        setListener();
        // Registration happens before any request is sent, so the GET_ACTIVEONEBILL reply cannot
        // reach onEvent before this fragment is subscribed.
        EventRequestMgr.register(this);
        ViewStatusController.getInstance().addListener(this);
        if (orderType == 1) {
            mPurchasedTrafficPackageInfo = PurchasedTrafficPackageList.getCurrentOrderBySimInfoId(
                    simInfoId);
        } else if (orderType == 2) {
            mPurchasedTrafficPackageInfo = PurchasedTrafficPackageList.getHistoryOrderBySimInfoId(
                    simInfoId);
        }

        // A cache miss shows the loading overlay until the event reply comes back; a hit fills the
        // views at once.
        if (mPurchasedTrafficPackageInfo == null) {
            getPurchasedTrafficPackage();
        } else {
            setViewData();
        }
        return mRootView;
    }

    private void getPurchasedTrafficPackage() {
        showLoadingView();

        // The parameter map is built inside a supplier and holds simInfoId as a decimal string, so
        // an id of 12345 is sent as "12345".
        EventRequestMgr.getSecure(VirtualSimConstants.GET_ACTIVEONEBILL, () -> {
            Map<String, String> reqPrams = new HashMap<>();
            reqPrams.put("simInfoId", String.valueOf(simInfoId));
            return reqPrams;
        });
    }

    /**
     * Always called with mRootView, so lookups on view and on mRootView reach the same tree.
     * mRootView must already be assigned, because several lookups use the field rather than the
     * parameter.
     */
    private void findViews(View view) {
        scroll = view.findViewById(R.id.scroll);
        mBgCardImageView = view.findViewById(R.id.bg_card);
        unitPriceString = view.findViewById(R.id.unitPriceString);
        validEndTime = view.findViewById(R.id.validEndTime);
        activeFlow = view.findViewById(R.id.active_flow);
        activeCall = view.findViewById(R.id.active_call);
        activeNet = view.findViewById(R.id.active_net);
        activeProvider = view.findViewById(R.id.active_provider);
        TextView areaTitle = view.findViewById(R.id.area_title);
        areaSubTitle = view.findViewById(R.id.area_subTitle);
        areaDesc = view.findViewById(R.id.area_desc);
        areaArrow = view.findViewById(R.id.arrow_right);
        productName = view.findViewById(R.id.productName);
        errorTx = view.findViewById(R.id.active_error_tips);
        areaSingle = view.findViewById(R.id.single_area_tx);
        errorLayout = view.findViewById(R.id.active_error_parent);
        mEnableVirtualSimBtn = mRootView.findViewById(R.id.enable_virtual_sim);
        mOrderNumber = mRootView.findViewById(R.id.order_number);
        mCopyNum = mRootView.findViewById(R.id.copy);
        mOrderAmount = mRootView.findViewById(R.id.order_amount);
        mOrderAmount.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.7f);
        mPayFrom = mRootView.findViewById(R.id.pay_from);
        mPayFrom.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.7f);
        mProgressBar = mRootView.findViewById(R.id.loadingprogress);
        mLoadingLayout = mRootView.findViewById(R.id.loading_view);
        nodataViwe = mRootView.findViewById(R.id.remind_part);
        mBuyTime = mRootView.findViewById(R.id.buy_time);
        mBuyTime.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.7f);
        rlBtn = mRootView.findViewById(R.id.rl_btn);
        areaParentView = view.findViewById(R.id.rl_area_parent);
        this.headH = this.getResources().getDimensionPixelSize(R.dimen.active_product_marge_top);
        rlPayParent = mRootView.findViewById(R.id.rl_pay_btn);
        payBtn = mRootView.findViewById(R.id.enable_pay_btn);
        // The pay-from row is shown only when InternationalManager.getContry() returns "ID".
        // setViewData can still hide it again for orders with status -3.
        if ("ID".equals(InternationalManager.getContry())) {
            mPayFrom.setVisibility(View.VISIBLE);
        }
        evaluateBtn = mRootView.findViewById(R.id.evaluate);
        mLimitStatus = mRootView.findViewById(R.id.limit_status);
    }

    private void setListener() {
        scroll.setScrollViewCallbacks(this);
        // Toggles the full area list and swaps the arrow icon. Taps do nothing unless the arrow is
        // visible, and setViewData shows the arrow only when the area list holds more than one
        // name.
        areaParentView.setOnClickListener(v -> {
            if (areaArrow.getVisibility() != View.VISIBLE) return;
            if (areaDesc.getVisibility() == View.VISIBLE) {
                areaDesc.setVisibility(View.GONE);
                areaArrow.setImageResource(R.drawable.arrow_right_normal);
            } else {
                areaDesc.setVisibility(View.VISIBLE);
                areaArrow.setImageResource(R.drawable.arrow_up_normal);
            }
        });
        mEnableVirtualSimBtn.setOnClickListener(v -> {
            switch (v.getId()) {
                // Only the enable button has this listener, so this case is the only one reached.
                case R.id.enable_virtual_sim:
                    if (mEnableVirtualSimWrap == null) {
                        mEnableVirtualSimWrap = new EnableVirtualSimWrap(getActivity(),
                                ActiveBillFragment.this::onViewReset,
                                VirtualSimConstants.CATEGORY_STARTUP_DETAIL);
                    }
                    mEnableVirtualSimWrap.enableVirtualSim(mPurchasedTrafficPackageInfo);
                    // Posts a RequestEvent whose id is the hash code of
                    // "update_store_update_view", with code 2000, so other EventBus subscribers
                    // can refresh their store views.
                    EventBus.getDefault().post(new EventRequestMgr.RequestEvent("update_store_update_view".hashCode(), 2000, "", null));
                    break;
                default:
                    break;
            }
        });
        payBtn.setOnClickListener(v -> {
            // Only the first run of digits in the order amount becomes the price, so "USD 25" is
            // sent as 25. When the amount holds no digits, a toast is shown and no payment starts.
            String priceDigits = getNumbers(mPurchasedTrafficPackageInfo.getOrderAmount());
            if (TextUtils.isEmpty(priceDigits)){
                ToastUtils.makeText(getActivity(), R.string.coda_price_invilidate, Toast.LENGTH_LONG).show();
                return;
            }
            String title = mPurchasedTrafficPackageInfo.getAreaName() + mPurchasedTrafficPackageInfo.getProductName();
            String orderId = mPurchasedTrafficPackageInfo.getOrderId();
            long price = Long.parseLong(priceDigits);
            PayFactory.getInstance().codaPlay(getActivity(), mPurchasedTrafficPackageInfo.getPayType(), mPurchasedTrafficPackageInfo.getPayUrl(), orderId, title, price, ActiveBillFragment.class);
        });
        evaluateBtn.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("url", mPurchasedTrafficPackageInfo.getFeedbackUrl());
            intent.putExtra("title",getActivity().getResources().getString(R.string.order_score));
            // Opens the order's feedback URL in WebViewActivity for a result; the reply is handled
            // in onActivityResult under REQUEST_RATE.
            startActivityForResult(intent, REQUEST_RATE);
        });
        FolmeHelper.onCapButtonPress(mCopyNum);
        // Copies the displayed order number, which setViewData fills from simInfoId, not from the
        // order id.
        mCopyNum.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) VirtualSimApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(mOrderNumber.getText());
            ToastUtils.show(R.string.toast_copy, Toast.LENGTH_LONG);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rating only counts as done when the result is RESULT_OK, there is a data Intent, and its
        // "result" extra is 0. A missing extra reads as -1 and changes nothing.
        if (requestCode == REQUEST_RATE && resultCode == Activity.RESULT_OK && data != null) {
            int result = data.getIntExtra("result", -1);
            if (result == 0) {
                evaluateBtn.setVisibility(View.GONE);
                // Marking the cached order as rated keeps the evaluate button hidden on later
                // setViewData passes before the refreshed bill list arrives.
                mPurchasedTrafficPackageInfo.setHasFeedback(true);
                NetworkRequestMgr.getInstance().requestActiveBills(0, 0L);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in onCreateView, so no more view-status callbacks or
        // request events reach this fragment once it is destroyed.
        ViewStatusController.getInstance().removeListener(this);
        EventRequestMgr.unregister(this);
        if (mEnableVirtualSimWrap != null) mEnableVirtualSimWrap.dismissDialogs();
        super.onDestroy();
    }

    private void setViewData() {
        mLoadingLayout.setVisibility(View.GONE);
        // For an invalid package the enable button is hidden and the summary shows the status
        // string. The traffic figures and evaluate button are left as they are, and onViewReset is
        // skipped later.
        if (!mPurchasedTrafficPackageInfo.isValidPackageInfo()) {
            mEnableVirtualSimBtn.setVisibility(View.GONE);
            validEndTime.setText(mPurchasedTrafficPackageInfo.getSimStatusStr());
        } else {
            if ("limitTrafficPackage".equals(mPurchasedTrafficPackageInfo.getProductType())) {
                // A traffic-limited package shows the remaining amount, colored by how much of the
                // total is left.
                long remainSize = PackageTextUtils.getRemainingTraffic(mPurchasedTrafficPackageInfo);
                long totalSize = mPurchasedTrafficPackageInfo.getTotalTraffic();
                Pair<String, String> remainString = CommonUtil.formatRemainTrafficSize(remainSize);
                activeFlow.setMaxAndMinText(remainString.first, remainString.second);
                activeFlow.updateLimitColor(remainSize, totalSize);
            } else if ("limitDayPackage".equals(mPurchasedTrafficPackageInfo.getProductType())
                    || "moreDaysPackage".equals(mPurchasedTrafficPackageInfo.getProductType())) {
                // Day-based packages show usage instead of the remainder: the raw usage is divided
                // by 1024 first, so 2,097,152 becomes 2048 before formatting.
                long totalUsedSize = mPurchasedTrafficPackageInfo.getDataUsage() / 1024;
                Pair<String, String> totalString = CommonUtil.formatRemainTrafficSize(totalUsedSize);
                activeFlow.setMaxAndMinText(totalString.first, totalString.second);
            }

            long curTime = System.currentTimeMillis();
            // The evaluate button appears only for an unrated order whose use has started, more
            // than 3,600,000 ms (one hour) after the start time.
            if (!mPurchasedTrafficPackageInfo.isHasFeedback() && mPurchasedTrafficPackageInfo.getUseStartTime() > 0 && curTime - mPurchasedTrafficPackageInfo.getUseStartTime() > 60 * 60 * 1000) {
                evaluateBtn.setVisibility(View.VISIBLE);
            } else {
                evaluateBtn.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(mPurchasedTrafficPackageInfo.getCountryBackgroundUrl())) {
        }
        // The card background is always the bundled product_bg drawable, center-cropped, with
        // rounded corners and decoded as RGB_565 to use less memory.
        Glide.with(getActivity()).load(Integer.valueOf(R.drawable.product_bg))
                .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new GlideRoundTransform(
                        getResources().getDimensionPixelSize(R.dimen.bill_detail_bg_radius)))
                .skipMemoryCache(false)
                .apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                .into(mBgCardImageView);

        // Status 0 uses the unactive summary and status 1 the active summary. For status 1 the
        // text stays as it was when the end time is empty; later status checks may still overwrite
        // it.
        if (mPurchasedTrafficPackageInfo.getSimStatus() == 0) {
            validEndTime.setText(getResources().getString(R.string.unactive_detail_summary, mPurchasedTrafficPackageInfo.getValidEndTimeStr()));
        } else if (mPurchasedTrafficPackageInfo.getSimStatus() == 1) {
            String validEndTimeStr = mPurchasedTrafficPackageInfo.getValidEndTimeStr();
            if (!TextUtils.isEmpty(validEndTimeStr)) {
                validEndTime.setText(getResources().getString(R.string.active_summary, validEndTimeStr));
            }
        }
        productName.setText(mPurchasedTrafficPackageInfo.getAreaName());
        unitPriceString.setText(getResources().getString(R.string.active_trafic_1, mPurchasedTrafficPackageInfo.getProductName()));
        activeProvider.setText(mPurchasedTrafficPackageInfo.getOperatorName());

        String errorString = mPurchasedTrafficPackageInfo.getForceCancelDesc();
        // A forced-cancel description replaces the traffic row with the error block; without one
        // the traffic row is shown again.
        if (!TextUtils.isEmpty(errorString)) {
            errorLayout.setVisibility(View.VISIBLE);
            activeFlow.setVisibility(View.GONE);
            errorTx.setText(errorString);
        } else {
            errorLayout.setVisibility(View.GONE);
            activeFlow.setVisibility(View.VISIBLE);
        }

        activeFlow.setTitle(mPurchasedTrafficPackageInfo.getTrafficKeyWord());
        activeFlow.setSubtitle(mPurchasedTrafficPackageInfo.getTrafficDesc());
        // The call row is only ever made visible here, never hidden, so its layout default decides
        // what shows when there is no call description.
        if (!TextUtils.isEmpty(mPurchasedTrafficPackageInfo.getCallDesc())) {
            activeCall.setVisibility(View.VISIBLE);
            activeCall.setAllTexts(mPurchasedTrafficPackageInfo.getCallDesc(), mPurchasedTrafficPackageInfo.getCallTime(),
                    mPurchasedTrafficPackageInfo.getCallCost(), mPurchasedTrafficPackageInfo.getMoneyUnit());
        }
        String typeDesc = mPurchasedTrafficPackageInfo.getNetworkTypeDesc();
        // Network types are split on "/", so "4G/5G" becomes ["4G", "5G"]. A single value is
        // wrapped in a one-element array, and an empty value leaves the row untouched.
        if (!TextUtils.isEmpty(typeDesc) && typeDesc.contains("/")) {
            String[] netDesc = typeDesc.split("/");
            activeNet.setNetContent(netDesc);
        } else if (!TextUtils.isEmpty(typeDesc)) {
            String[] netDesc = new String[]{typeDesc};
            activeNet.setNetContent(netDesc);
        }

        String areaName = mPurchasedTrafficPackageInfo.getContainAreaList();
        // Multiple areas are detected by the ideographic comma "、". Such a list becomes the
        // expandable description behind the arrow; anything else, null included, goes to the
        // single-line text.
        if (areaName != null && areaName.contains("、")) {
            areaArrow.setVisibility(View.VISIBLE);
            areaSingle.setVisibility(View.GONE);
            areaDesc.setText(areaName);
        } else {
            areaArrow.setVisibility(View.GONE);
            areaSingle.setVisibility(View.VISIBLE);
            areaSingle.setText(areaName);
        }
        areaSubTitle.setText(mPurchasedTrafficPackageInfo.getBaseOperator());
        mOrderNumber.setText(Long.toString(mPurchasedTrafficPackageInfo.getSimInfoId()));
        mOrderAmount.setRightValue(mPurchasedTrafficPackageInfo.getOrderAmount());
        mBuyTime.setRightValue(mPurchasedTrafficPackageInfo.getBuyTimeStr());
        mPayFrom.setRightValue(mPurchasedTrafficPackageInfo.getPayName());
        // For valid packages onViewReset sets the enable button's text and enabled state, and it
        // reloads the order from the current-order list.
        if (mPurchasedTrafficPackageInfo.isValidPackageInfo()) {
            onViewReset();
        }
        // Runs after onViewReset() on purpose: for history orders it overwrites the summary
        // text and hides the traffic row and button row that the earlier steps may have shown, so
        // moving it up would let later code undo it.
        if (orderType == 2) {
            String refundTime = mPurchasedTrafficPackageInfo.getValidEndTimeStr();
            validEndTime.setText(getResources().getString(R.string.history_active_summary,
                    mPurchasedTrafficPackageInfo.getSimStatusStr(), refundTime));
            activeFlow.setVisibility(View.GONE);
            rlBtn.setVisibility(View.GONE);
        }
        // Status -2 swaps the enable button row for the pay row, hides the traffic row and colors
        // the pay button red. Status -3 shows pay-from only when a pay name exists and puts the
        // buy time in the summary.
        if (mPurchasedTrafficPackageInfo.getSimStatus() == -2) {
            rlBtn.setVisibility(View.GONE);
            rlPayParent.setVisibility(View.VISIBLE);
            activeFlow.setVisibility(View.GONE);
            payBtn.setTextColor(getResources().getColor(R.color.text_color_red));
        } else if (mPurchasedTrafficPackageInfo.getSimStatus() == -3) {
            if (TextUtils.isEmpty(mPurchasedTrafficPackageInfo.getPayName())) {
                mPayFrom.setVisibility(View.GONE);
            } else {
                mPayFrom.setVisibility(View.VISIBLE);
            }
            String buyTime = mPurchasedTrafficPackageInfo.getBuyTimeStr();
            validEndTime.setText(getResources().getString(R.string.history_active_summary,
                    mPurchasedTrafficPackageInfo.getSimStatusStr(), buyTime));
        }

        // The limit status is checked for null before it is compared with 1, so a missing value
        // hides the label instead of failing when it is unboxed.
        if (mPurchasedTrafficPackageInfo.getLimitStatus() != null && mPurchasedTrafficPackageInfo.getLimitStatus() == 1) {
            mLimitStatus.setVisibility(View.VISIBLE);
        } else {
            mLimitStatus.setVisibility(View.GONE);
        }
        // measure(0, 0) measures with UNSPECIFIED specs, which gives the button row's natural
        // height even when it is not laid out yet. The bottom divider is then sized to that
        // height, so the scroll content can scroll clear of the button row.
        rlBtn.measure(0, 0);
        int btnHeight = rlBtn.getMeasuredHeight();
        CommonUtil.getScreenHeight(getActivity());
        View bottomView = mRootView.findViewById(R.id.bottom_divider);
        bottomView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, btnHeight));

        // set the button’s disabling/enabling status
        switch (VirtualSimConstants.sOperatorStatus) {
            // This switch runs after onViewReset, so while an enable or disable is in progress its
            // text and disabled state win. The default case only re-enables the button and keeps
            // whatever text is already set.
            case VirtualSimConstants.OPERATOR_STATUS_ENABLING:
                mEnableVirtualSimBtn.setText(getString(R.string.enable_virtualsim_and_permission_location_bill_tip));
                mEnableVirtualSimBtn.setEnabled(false);
                break;
            case VirtualSimConstants.OPERATOR_STATUS_DISABLING:
                mEnableVirtualSimBtn.setText(getString(R.string.disabling_virtualsim_button_text));
                mEnableVirtualSimBtn.setEnabled(false);
                break;
            default:
                mEnableVirtualSimBtn.setEnabled(true);
                break;
        }
    }

    @Override
    public void onViewChanged() {

    }

    @Override
    public void onViewReset() {
        // ViewStatusController and EnableVirtualSimWrap can both call this at any time, so it
        // returns early when the activity is gone.
        if (!isActivityAlive()) {
            return;
        }
        // Always reloads from the current-order list, even when the page was opened for a history
        // order. When nothing is found the button is left as it is.
        mPurchasedTrafficPackageInfo = PurchasedTrafficPackageList.getCurrentOrderBySimInfoId(simInfoId);
        if (mPurchasedTrafficPackageInfo == null) {
            return;
        }
        String imsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        // The device has a virtual SIM IMSI that this order does not contain: the button offers to
        // enable and is disabled only while an enable or disable is in progress.
        if (!TextUtils.isEmpty(imsi) && !mPurchasedTrafficPackageInfo.contains(
                imsi)) {
            if (VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_ENABLING || VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_DISABLING) {
                mEnableVirtualSimBtn.setEnabled(false);
            } else {
                mEnableVirtualSimBtn.setEnabled(true);
            }
            mEnableVirtualSimBtn.setText(R.string.enable_virtualsim_and_permission_location_bill_tip);
        } else {
            // No IMSI is set: the activating state shows the enabling text and the disabling state
            // the disabling text, both disabled; otherwise the button offers to enable.
            if (TextUtils.isEmpty(imsi)) {
                if (VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_ACTIVING) {
                    mEnableVirtualSimBtn.setEnabled(false);
                    mEnableVirtualSimBtn.setText(R.string.enabling_virtualsim_button_text);
                } else if (VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_DISABLING) {
                    mEnableVirtualSimBtn.setEnabled(false);
                    mEnableVirtualSimBtn.setText(R.string.disabling_virtualsim_button_text);
                } else {
                    mEnableVirtualSimBtn.setEnabled(true);
                    mEnableVirtualSimBtn.setText(R.string.enable_virtualsim_and_permission_location_bill_tip);
                }
            } else {
                // The IMSI belongs to this order, so the idle button offers to disable; while an
                // enable or disable is in progress it is disabled and shows the matching text.
                if (VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_ENABLING) {
                    mEnableVirtualSimBtn.setEnabled(false);
                    mEnableVirtualSimBtn.setText(R.string.enabling_virtualsim_button_text);
                } else if (VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_DISABLING) {
                    mEnableVirtualSimBtn.setEnabled(false);
                    mEnableVirtualSimBtn.setText(R.string.disabling_virtualsim_button_text);
                } else {
                    mEnableVirtualSimBtn.setEnabled(true);
                    mEnableVirtualSimBtn.setText(R.string.disable_virtualsim_button_text);
                }
            }
        }
    }

    /**
     * Hides the enable button and its row after a refund. Nothing in this class calls it.
     */
    public void updateViewAfterRefund() {
        mEnableVirtualSimBtn.setVisibility(View.INVISIBLE);
        rlBtn.setVisibility(View.GONE);
    }


    /**
     * Returns the first run of one or more digits, or an empty string when there is none, so "12
     * of 30" gives "12".
     */
    public String getNumbers(String content) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll) {
        // Scroll positions are forwarded only after a listener is set and the order data is
        // present, because the area name is sent along.
        if (mOnScorllChangeListenner != null && mPurchasedTrafficPackageInfo != null) {
            mOnScorllChangeListenner.getScorllchangeY(headH, scrollY, firstScroll, mPurchasedTrafficPackageInfo.getAreaName());
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent() {
    }

    public void setOnScorllChangeListenner(OnScorllChangeListenner onScorllChangeListenner) {
        mOnScorllChangeListenner = onScorllChangeListenner;
    }

    /**
     * greenrobot EventBus delivers RequestEvent here by the onEvent method name. Only events whose
     * request id equals the hash code of GET_ACTIVEONEBILL are handled, and all others are
     * ignored.
     */
    public void onEvent(EventRequestMgr.RequestEvent event) {
        if (event.getRequestId() == VirtualSimConstants.GET_ACTIVEONEBILL.hashCode()) {
            getBillDetaillResponse(event);
        }
    }

    public void getBillDetaillResponse(EventRequestMgr.RequestEvent event) {
        // Error code 0 means success, but a reply that parses to null still shows the no-data
        // view. Any other code is logged with the response body.
        if (event.getErrCode() == 0) {
            mPurchasedTrafficPackageInfo = PurchasedTrafficPackageList.parePurchaseDetail(event.getResponse());
            if (mPurchasedTrafficPackageInfo != null) {
                setViewData();
            } else {
                showNoDataView();
            }
        } else {
            Log.e(TAG, "failed to get all getEventList, response is " + event.getResponse());
            showNoDataView();
        }
    }

    /**
     * Both loading states share mLoadingLayout as an overlay, and setViewData hides it once data
     * is shown. This state shows the spinner and hides the no-data message.
     */
    public void showLoadingView() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        nodataViwe.setVisibility(View.GONE);
    }

    /**
     * Keeps the overlay but swaps the spinner for the no-data message, so the empty detail layout
     * stays covered.
     */
    public void showNoDataView() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        nodataViwe.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the header height from headH, the current scroll offset, the first-scroll flag and
     * the order's area name.
     */
    public interface OnScorllChangeListenner {
        void getScorllchangeY(int headerH, int y, boolean firstScoll, String basearea);
    }


}
