/*
 * Shows the traffic packages for one area and carries a purchase from order creation to a
 * confirmed result. onCreate reads the launching intent and sends either the area, Q&A and
 * evaluation requests or a single product-detail request. Each answer arrives as a RequestEvent in
 * onEvent, which routes it by request id to a handler. A purchase runs through createOrder, then
 * startPay or a web pay page, then order-ack queries repeated through queryOrderResult, and ends
 * in PayResultActivity or PurchaseFailedActivity. Static fields such as selectedProduct, areaName,
 * statTag and orderRetryCount carry state between the static createOrder, the statistics helper
 * and the instance.
 */
package com.miui.virtualsim.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.Request.Method;
import com.miui.common.thread.ThreadUtils;
import com.miui.common.utils.ToastUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.model.EvaluateInfo;
import com.miui.virtualsim.model.ProductGroupInfo;
import com.miui.virtualsim.model.QuestionAnswerList;
import com.miui.virtualsim.model.TrafficPackageNewList;
import com.miui.virtualsim.network.CustomRequestMgr;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.pay.PayManager;
import com.miui.virtualsim.pay.WebViewPayActivity;
import com.miui.virtualsim.service.EnableService;
import com.miui.virtualsim.service.SimServiceManager;
import com.miui.virtualsim.task.GiftTrafficRequestTask;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.DeviceIdUtils;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.RegionUtils;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.VirtualSimConstants;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficPackageDetailInfoActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "VS-DetailInfoNew";
    private static final String PAGE_NAME = "pg_product_detail";
    /**
     * Request code handed to PayManager.pay; onActivityResult handles only this code itself and
     * passes every other code to the superclass.
     */
    private static final int REQUEST_CODE_PAY = 0;
    /**
     * Number of order-ack retries made for the current payment. onActivityResult resets it, and so
     * do the 201, 207 and 1103 end cases of handleOrderAckResponse; being static, it is shared by
     * every instance of this activity.
     */
    private static int orderRetryCount = 0;
    /**
     * With MAX_RETRY_COUNT 8 and 2000 ms per retry, confirmation waits at most 8 × 2000 = 16000
     * ms, plus the request times.
     */
    private static final int RETRY_DELAY_MS = 2000;
    private static final int MAX_RETRY_COUNT = 8;

    /**
     * Category under which purchase statistics are recorded. initFromIntent sets it to
     * STAT_CATEGORY_PURCHASE, with "_" and the launchfrom extra appended when that extra is
     * present.
     */
    public static String statTag = AppConstants.STAT_CATEGORY_PURCHASE;

    private ProgressDialog progressDialog;
    /**
     * Set through setBuyProduct; here only its mcc is read, for PayResultActivity, and a null
     * product sends a null mcc.
     */
    private static ProductGroupInfo.Product selectedProduct;
    /**
     * Reported as the dayNum statistic by buildPayCommonParams; it is separate from the buyNum
     * that createOrder sends to the server.
     */
    private static String dayNum = "1";
    /**
     * Area name from the last package-detail response. It is used as the action-bar title, passed
     * to both result screens and reported as productName, and stays null until a detail response
     * sets it.
     */
    private static String areaName;
    private LinearLayout remindPart;
    private TextView remindMsgView;
    private View progressView;
    /**
     * Id of the order being paid. startPay, handlePayH5Response or a pay_orderack event sets it
     * before queryOrderResult needs it.
     */
    private String outOrderId;
    private TrafficPackageDetailFragment detailFragment;
    /**
     * True when launchfrom is "click_purchased_again_in_historyorder"; it keeps onBackPressed from
     * opening MainActivity after a notification launch.
     */
    private boolean fromHistoryOrder = false;
    /**
     * Taken from each order-ack response; handlePayResultResponse ignores purchase results whose
     * simInfoId differs from it.
     */
    private long simInfoId;
    /**
     * Kept so that an evaluation arriving before the detail response can still be handed to the
     * fragment when it is built.
     */
    private EvaluateInfo evaluateInfo;

    /**
     * Read from the intent extras; an ACTION_VIEW data URI replaces it with that URI's areaId
     * query parameter.
     */
    private String areaId;
    private String areaNameArg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setNeedHorizontalPadding(false);
        super.onCreate(savedInstanceState);
        // When the environment check fails, onCreate stops before the layout is set or the bus is
        // joined, so initFromIntent never runs and no request is sent.
        if (!NetworkUtils2.checkEnvironment()) return;

        setContentView(R.layout.traffic_package_detail2);
        // Registered before initFromIntent sends any request, so answers posted to onEvent can
        // reach this activity; onDestroy unregisters it.
        EventRequestMgr.register(this);
        initFromIntent();

        recordLaunchChannel();
        recordPageView();
    }

    private void initFromIntent() {
        Intent intent = getIntent();
        areaNameArg = parseString("areaName");
        areaId = parseString("areaId");

        String launchFrom = parseString("launchfrom");
        if(!TextUtils.isEmpty(launchFrom)){
            if(launchFrom.equals("click_purchased_again_in_historyorder")){
                fromHistoryOrder = true;
            }else{
                if(launchFrom.equals("travel_assit")){
                   // A launch from the travel assistant also refreshes the active bills; any other
                   // launchfrom value only changes statTag.
                   NetworkRequestMgr.getInstance().requestActiveBills(0, 0L);
                }
            }
        }
        // This intent-supplied title is replaced by the server's areaName once
        // handleTrafficPackageDetail runs.
        getAppCompatActionBar().setTitle(areaNameArg);
        if(TextUtils.isEmpty(launchFrom)){
            statTag = AppConstants.STAT_CATEGORY_PURCHASE;
        }else{
            // Example: launchfrom "travel_assit" records under STAT_CATEGORY_PURCHASE +
            // "_travel_assit".
            statTag = AppConstants.STAT_CATEGORY_PURCHASE + "_"+ launchFrom;
        }

        progressView = findViewById(R.id.progress);
        remindMsgView = findViewById(R.id.remind_msg);
        remindPart = findViewById(R.id.remind_part);


        if ("com.miui.virtualsim.action.PURCHASE".equals(intent.getAction())) {
            // The data string has the form "productid://<productId>-<mcc>"
            String scheme = intent.getScheme();
            if (! "productid".equals(scheme)) {
                return;
            }

            String dataString = intent.getDataString();
            if (dataString == null) {
                return;
            }

            String[] dataStrings = dataString.split("://");
            if (dataStrings == null || dataStrings.length <= 1) {
                return;
            }

            String mcc_product = dataStrings[1];
            if (mcc_product == null) {
                return;
            }

            String[] ids = mcc_product.split("-");
            if (ids == null || ids.length <= 0) {
                return;
            }

            String productId = ids[0];
            // onEvent routes this answer to handleDetailResponse, the same handler that takes an
            // area-packages answer.
            EventRequestMgr.get(AppConstants.URL_PRODUCT_DETAIL, () -> {
                Map map = new HashMap();
                map.put("productId", productId);
                return map;
            });
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())){
            Uri data = intent.getData();
            if (data != null) {
                // getQueryParameter returns null when the URI has no areaId. That null replaces
                // any areaId extra, and requestAreaData then sends nothing.
                areaId = data.getQueryParameter("areaId");
            }
            requestAreaData(areaId);

        } else {
            requestAreaData(areaId);
        }
    }

    /**
     * Logs one page view with the area name and id. It runs after initFromIntent, so the areaId
     * reported is the one taken from an ACTION_VIEW URI.
     */
    void recordPageView(){
        Map<String, String> bodyMap = NetworkUtils2.getCommonParams();

        bodyMap.put(AppConstants.STAT_KEY_AREA_NAME, areaNameArg);
        bodyMap.put(AppConstants.STAT_KEY_AREA_ID, areaId);
        NetworkUtils2.recordEvent(AppConstants.STAT_CATEGORY_PAGE_VIEW, PAGE_NAME, bodyMap);
    }

    private void requestAreaData(String areaId) {
        // The progress view is shown before the empty check, and only handleDetailResponse hides
        // it again.
        progressView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(areaId)) {
            return;
        }
        // These three requests are independent, and their responses can arrive in any order. An
        // evaluate response that arrives first is kept in evaluateInfo for showDetailFragment.
        EventRequestMgr.get(AppConstants.URL_AREA_PACKAGES, () -> {
            Map map = new HashMap();
            map.put("areaId", areaId);
            return map;
        });

        EventRequestMgr.get(AppConstants.URL_PACKAGES_QA, () -> {
            Map map = new HashMap();
            map.put("areaId", areaId);
            return map;
        });

        EventRequestMgr.get(AppConstants.URL_PACKAGES_EVALUATE, () -> {
            Map map = new HashMap();
            map.put("areaId", areaId);
            return map;
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAY) {
            if (resultCode == RESULT_OK) {
                // A new confirmation starts its retry count at 0. queryOrderResult first sends
                // reqCount 0, and handleOrderAckResponse counts up from there.
                orderRetryCount = 0;
                // The confirming dialog is cancelable, so the user can close it while the ack
                // queries continue.
                progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.confirming_pay_result), false, true);
                queryOrderResult(outOrderId, orderRetryCount);
                NetworkUtils2.recordEvent(statTag, AppConstants.STAT_PAY_SUCCESS, buildPayCommonParams());
            } else {
                // Any result other than RESULT_OK shows the pay-fail toast, closes the progress
                // dialog and records a pay failure.
                setDefaultExtraHorizontalPaddingLevel();
                NetworkUtils2.recordEvent(statTag, AppConstants.STAT_PAY_FAILED, buildPayCommonParams());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Run once a create-order request has been answered, or was not sent, so the purchase
     * dialog's pay button works again.
     */
    public interface PayButtonResumeValidCallBack {
        void onResume();
    }

    /**
     * The product the user is buying; its mcc goes on to the result screen.
     */
    public static void setBuyProduct(ProductGroupInfo.Product product) {
        selectedProduct = product;
    }

    /**
     * Creates an order for buyNum days (or one size package) of productId. type names the pay
     * channel ("cn_mi" wallet, "cn_mi_h5" web page). The answer comes back as a RequestEvent whose
     * id is the hash of URL_BASE + requestTag ("createorder_pay", "createorder_h5",
     * "createorder_free"), which onEvent routes. Offline or signed-out users get a message or the
     * sign-in screen instead.
     */
    public static void createOrder(Activity activity, String buyNum, Long productId, String operatorType,
                                   String type, int payType, String requestTag,
                                   PayButtonResumeValidCallBack callback) {
        if (!NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance())) {
            ToastUtils.show(R.string.network_unavailable_msg, Toast.LENGTH_LONG);
            callback.onResume();
            return;
        }
        if (!VirtualSimAccountManager.getInstance().hasXiaomiAccount()) {
            // The sign-in flow is opened on the given activity, and the order is not sent; the
            // user must start the purchase again.
            VirtualSimAccountManager.getInstance().addXiaomiAccount(activity);
            callback.onResume();
            return;
        }
        // The response handlers close this dialog.
        if (activity instanceof TrafficPackageDetailInfoActivity) {
            ((TrafficPackageDetailInfoActivity) activity).progressDialog = ProgressDialog.show(activity, "",
                    activity.getResources().getString(R.string.loading_tip), false, true);
        }
        // This must match the ids rebuilt in onEvent. For requestTag "createorder_pay" the id is
        // (BASE_URL + "createorder_pay").hashCode(), which onEvent passes to
        // handleCreateOrderResponse with freePurchase false.
        final int requestId = (AppConstants.BASE_URL + requestTag).hashCode();
        CustomRequestMgr.sendRequest(Method.GET, VirtualSimConstants.CREATE_ORDER_URL, true,
                response -> {
                    callback.onResume();
                    // A successful response's errCode field becomes the event code, or -1 when the
                    // field is absent, so a server-side error still reaches the handlers' switch.
                    EventBus.getDefault().post(new EventRequestMgr.RequestEvent(requestId,
                            response.optInt("errCode", -1), "", response));
                },
                (code, message, response) -> {
                    callback.onResume();
                    EventBus.getDefault().post(new EventRequestMgr.RequestEvent(requestId,
                            code, message, response));
                },
                () -> {
                    Map<String, String> params = new HashMap<>();
                    params.put("productId", String.valueOf(productId));
                    params.put("type", type);
                    params.put("payType", String.valueOf(payType));
                    params.put("operatorType", operatorType);
                    // totalFee is always sent as "0", and dayNum carries buyNum.
                    params.put("totalFee", "0");
                    params.put("dayNum", buyNum);
                    params.put("skbFileMd5", UserPreferenceManager.getLocalSkbMd5());
                    return params;
                });
    }

    /**
     * Reads orderJson as a string and parses it for outOrderId. outOrderId is stored before the
     * wallet starts because onActivityResult uses it to query the order. A malformed response is
     * only logged, and a missing wallet app shows a toast.
     */
    public void startPay(JSONObject response) {
        try {
            String orderJson = response.getString("orderJson");
            JSONObject orderJsonObject = new JSONObject(orderJson);
            outOrderId = orderJsonObject.getString("outOrderId");
            PayManager.getInstance().pay(this, orderJson, REQUEST_CODE_PAY);
        } catch (JSONException e) {
            Log.e(TAG, "invalid json " + response, e);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "Don't found com.mipay.wallet", e);
            ToastUtils.show(R.string.err_dont_install_mipay, Toast.LENGTH_LONG);
        }
    }

    /**
     * Shows the pay-fail toast and cancels the progress dialog if one exists; it runs when a
     * payment is not confirmed.
     */
    private void setDefaultExtraHorizontalPaddingLevel() {
        ToastUtils.show(R.string.pay_fail, Toast.LENGTH_LONG);
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Closes the progress dialog, opens PayResultActivity with the result, area name, simInfoId,
     * selected product's mcc and the back extra, and then finishes this screen.
     */
    private void openPayResult(boolean purchasestate, long simInfoId) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }

        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("result", purchasestate);
        intent.putExtra("areaName", areaName);
        intent.putExtra("simInfoId", simInfoId);
        intent.putExtra("mcc", TrafficPackageDetailInfoActivity.selectedProduct != null ? TrafficPackageDetailInfoActivity.selectedProduct.mcc : null);
        intent.putExtra("back", parseBoolean("back"));

        startActivity(intent);
        finish();
    }

    /**
     * Works like openPayResult, but the result goes under the key "purchase_result", the server
     * message is passed as errMsg, and no mcc is sent.
     */
    private void openPurchaseFailed(boolean purchasestate, long simInfoId, String messageBody) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }

        Intent intent = new Intent(this, PurchaseFailedActivity.class);
        intent.putExtra("purchase_result", purchasestate);
        intent.putExtra("areaName", areaName);
        intent.putExtra("errMsg", messageBody);
        intent.putExtra("simInfoId", simInfoId);
        intent.putExtra("back", parseBoolean("back"));

        startActivity(intent);
        finish();
    }

    /**
     * Stores outOrderId so later retries reuse it, then asks the server for the order state with
     * the attempt number as reqCount. The answer returns through onEvent to
     * handleOrderAckResponse.
     */
    private void queryOrderResult(String outOrderId, int reqCount) {
        this.outOrderId = outOrderId;
        EventRequestMgr.getSecure(AppConstants.URL_ORDER_ACK, () -> {
            Map map = new HashMap();
            map.put("outOrderId", outOrderId);
            map.put("reqCount", String.valueOf(reqCount));
            map.put("skbFileMd5", UserPreferenceManager.getLocalSkbMd5());
            return map;
        });
    }

    private void handleQuestionAnswers(JSONObject response) {
        JSONArray jsonArray = response.optJSONArray("data");
        // A response without a "data" array is ignored.
        if (jsonArray == null) {
            return;
        }
        QuestionAnswerList.parse(jsonArray);
    }

    private void handleEvaluate(JSONObject response) {
        JSONObject dataResponse = response.optJSONObject("data");
        if (dataResponse == null) {
            return;
        }

        evaluateInfo = EvaluateInfo.parse(dataResponse);
        // If the fragment does not exist yet, showDetailFragment passes the stored evaluateInfo to
        // it when it is created.
        if (detailFragment != null) {
            detailFragment.setEvaluateInfo(evaluateInfo);
            detailFragment.refreshEvaluateView();
        }
    }

    private void handleTrafficPackageDetail(JSONObject response) {
        JSONObject dataResponse = response.optJSONObject("data");
        // A response without "data" leaves the screen only when the activity was started with a
        // data URI (see returnToMainIfOpenedWithData).
        if (dataResponse == null) {
            returnToMainIfOpenedWithData();
            return;
        }

        // optString gives "" rather than null when the field is missing, so the title and
        // statistics then show an empty name.
        areaName = dataResponse.optString("areaName");
        getAppCompatActionBar().setTitle(areaName);
        TrafficPackageNewList.parse(dataResponse);
        showDetailFragment();
    }

    /**
     * Builds a new fragment on every call and replaces the one in fragment_container, both after a
     * detail response and on every configuration change. A stored evaluateInfo is attached before
     * the swap.
     */
    private void showDetailFragment() {
        Bundle argments = new Bundle();
        argments.putString("areaName", areaName);
        argments.putString("superProductName", parseString("superProductName"));
        detailFragment = new TrafficPackageDetailFragment();
        detailFragment.setArguments(argments);
        if (evaluateInfo != null) {
            detailFragment.setEvaluateInfo(evaluateInfo);
        }
        replaceFragment(R.id.fragment_container, detailFragment);
    }

    private void scrollToTop() {
        findViewById(R.id.traffic_package_list).scrollTo(0, 0);
    }

    public void scrollToTopLater() {
        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // with a looper, normally the UI thread. The scroll runs after the current message has
        // finished.
        Handler mHandler = new Handler();
        mHandler.post(() -> scrollToTop());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A notification launch carries notifyId, and that notification is cancelled each time the
        // screen starts; -1 means the extra is absent.
        int id = getIntent().getIntExtra("notifyId", -1);
        if (getIntent().getIntExtra("notifyId", -1) != -1) {
            EnableService.cancelNotification(id);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventRequestMgr.unregister(this);
        // Clears the package list held by TrafficPackageNewList so that it does not outlive this
        // screen.
        TrafficPackageNewList.getTrafficPackageList().clear();
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // dismissed here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the detail fragment from the stored areaName and evaluateInfo after a
        // configuration change.
        showDetailFragment();
    }

    @Override
    public void onBackPressed() {
        // When getBack() is true the screen simply closes, with no MainActivity launch and no
        // result set.
        if (getBack()) {
            finish();
            return;
        }
        // After a notification launch, MainActivity is opened with CLEAR_TOP before this screen
        // closes, unless the screen was opened to buy again from the order history.
        if(isLaunchByNotification && !fromHistoryOrder){
            Intent intent = new Intent(TrafficPackageDetailInfoActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        if("travel_assit".equals(getChannel())){
            // RESULT_OK is reported back only to the "travel_assit" channel.
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    public void returnToMainIfOpenedWithData() {
        // Only launches that carry a data URI, such as the productid link or an ACTION_VIEW link,
        // leave for MainActivity; any other launch stays on this screen.
        if (getIntent() != null && getIntent().getData() != null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Every RequestEvent on the bus arrives here. Its id is compared with the hash of each URL or
     * create-order tag this screen uses, and an id matching none of them is ignored. The
     * create-order ids are rebuilt here the same way createOrder builds them.
     */
    public void onEvent(EventRequestMgr.RequestEvent result) {
        int payRequestId = (AppConstants.BASE_URL + "createorder_pay").hashCode();
        int freeRequestId = (AppConstants.BASE_URL + "createorder_free").hashCode();
        int payH5RequestId = (AppConstants.BASE_URL + "createorder_h5").hashCode();
        if (result.getRequestId() == AppConstants.URL_AREA_PACKAGES.hashCode()) {
            handleDetailResponse(result);
        } else if (result.getRequestId() == payRequestId) {
            handleCreateOrderResponse(result, false);
        } else if (result.getRequestId() == AppConstants.URL_ORDER_ACK.hashCode()) {
            handleOrderAckResponse(result);
        }else if (result.getRequestId() == AppConstants.URL_PRODUCT_DETAIL.hashCode()) {
            handleDetailResponse(result);
        }  else if (result.getRequestId() == freeRequestId) {
            handleCreateOrderResponse(result, true);
        } else if (result.getRequestId() == payH5RequestId) {
            handlePayH5Response(result);
        } else if (result.getRequestId() == ("pay_orderack").hashCode()) {
            // A "pay_orderack" event carries an orderId and starts confirmation at reqCount 0, as
            // a wallet payment does. The confirming dialog is shown before orderId is read, and a
            // response without orderId is only printed.
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.confirming_pay_result), false, true);
            try {
                outOrderId = result.getResponse().getString("orderId");
                queryOrderResult(outOrderId, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (result.getRequestId() == AppConstants.URL_PACKAGES_QA.hashCode()) {
            handleQaResponse(result);
        } else if (result.getRequestId() == AppConstants.URL_PACKAGES_EVALUATE.hashCode()) {
            handleFeedbackResponse(result);
        } else if (result.getRequestId() == AppConstants.URL_PURCHASE_RESULT.hashCode()) {
            handlePayResultResponse(result);
        }
    }

    private void handleDetailResponse(EventRequestMgr.RequestEvent result) {
        // 104 shows the server's error dialog, 0 shows the packages, and any other code may leave
        // a data-URI launch and shows the reminder. The progress view is hidden in every case.
        switch (result.getErrCode()) {
            case 104:
                NetworkUtils2.showErrorDialog(result.getResponse(), this, false);
                break;
            case 0:
                handleTrafficPackageDetail(result.getResponse());
                break;
            default:
                returnToMainIfOpenedWithData();
                showRemindMessage();
                Log.e(TAG, "failed to get TafficPackageInfo, response is " + result.getResponse());
                break;
        }
        progressView.setVisibility(View.GONE);
    }


    private void handleQaResponse(EventRequestMgr.RequestEvent result) {
        // A failed Q&A answer is only logged.
        switch (result.getErrCode()) {
            case 0:
                handleQuestionAnswers(result.getResponse());
                break;
            default:
                Log.e(TAG, "failed to get TrafficPackagesQA, response is " + result.getResponse());
                break;
        }
    }

    private void handleFeedbackResponse(EventRequestMgr.RequestEvent result) {
        // A failed evaluation answer is only logged, and evaluateInfo keeps its previous value.
        switch (result.getErrCode()) {
            case 0:
                handleEvaluate(result.getResponse());
                break;
            default:
                Log.e(TAG, "failed to get getFeedBackResponse, response is " + result.getResponse());
                break;
        }
    }

    /**
     * Closes the progress dialog first, then on success opens the web pay page. This path expects
     * orderJson to be a nested object, whereas startPay reads it as a string and parses it. Only
     * errCode 205 shows a message; other codes just close the dialog.
     */
    private void handlePayH5Response(EventRequestMgr.RequestEvent result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        switch (result.getErrCode()) {
            case 0:
                JSONObject response = result.getResponse();
                String paymentUrl = response.optString("mipayH5Url");
                try {
                    JSONObject orderJsonObject = response.getJSONObject("orderJson");
                    String returnUrl = orderJsonObject.optString("returnUrl");
                    outOrderId = orderJsonObject.getString("outOrderId");

                    // The page is started from the application context, which requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    Intent intent = new Intent(VirtualSimApp.getInstance(), WebViewPayActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", paymentUrl);
                    intent.putExtra("returnUrlPath", returnUrl);
                    intent.putExtra("orderId", outOrderId);
                    VirtualSimApp.getInstance().startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 205:
                String errMsg = result.getResponse().optString("errMsg");
                ToastUtils.show(errMsg, Toast.LENGTH_LONG);
                break;
        }
    }

    private void handleCreateOrderResponse(EventRequestMgr.RequestEvent result, boolean freePurchase) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        // 205 and 305 show the server's errMsg and 104 the error dialog. 203 only records a
        // failure, and 701 runs a GiftTrafficRequestTask. 107 and 108 announce server and client
        // upgrades through UpgradeController, 105 shows a white-list toast, and 206 shows errMsg
        // or a default text. Any other code shows a non-empty errMsg, logs the response and
        // records a failure.
        switch (result.getErrCode()) {
            case 305:
            case 205:
                String errMsg = result.getResponse().optString("errMsg");
                ToastUtils.show(errMsg, Toast.LENGTH_LONG);
                break;
            case 104:
                NetworkUtils2.showErrorDialog(result.getResponse(), this, false);
                break;
            case 0:
                // A free order needs no payment and goes straight to MainActivity, while a paid
                // one continues in startPay; both are recorded as create-order success.
                if (freePurchase) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("is_launch_by_pay_result", true);
                    startActivity(intent);
                } else {
                    String eErrMsg = result.getResponse().optString("errMsg");
                    if (!TextUtils.isEmpty(eErrMsg)) {
                        ToastUtils.show(eErrMsg, Toast.LENGTH_LONG);
                    }
                    startPay(result.getResponse());
                }
                NetworkUtils2.recordEvent(statTag, AppConstants.STAT_CREATE_ORDER_SUCCESS, buildPayCommonParams());
                break;
            case 203:
                NetworkUtils2.recordEvent(statTag, AppConstants.STAT_CREATE_ORDER_FAILED, buildPayCommonParams());
                break;
            case 701:
                ThreadUtils.execute(new GiftTrafficRequestTask());
                break;
            case 107:
                UpgradeController.getInstance().notifyServerUpgrade();
                break;
            case 108:
                UpgradeController.getInstance().notifyClientUpgrade();
                break;
            case 105:
                ToastUtils.show(R.string.err_white_list_user_rejection_toast, Toast.LENGTH_LONG);
                break;
            case 206:
                ToastUtils.show(result.getResponse().optString("errMsg",
                        VirtualSimApp.getInstance().getResources().getString(R.string.err_create_order_failed_toast)),
                        Toast.LENGTH_LONG);
                break;
            default:
                String failedMsg = result.getResponse().optString("errMsg");
                if (!TextUtils.isEmpty(failedMsg)) {
                    ToastUtils.show(failedMsg, Toast.LENGTH_LONG);
                }
                Log.e(TAG, "failed to createOrder, response is " + result.getResponse());
                NetworkUtils2.recordEvent(statTag, AppConstants.STAT_CREATE_ORDER_FAILED, buildPayCommonParams());
                break;
        }
    }

    private void handlePayResultResponse(EventRequestMgr.RequestEvent result) {
        // optLong gives 0 for a missing simInfoId, which then matches only while this.simInfoId is
        // also 0.
        long simId = result.getResponse().optLong("simInfoId");
        if(this.simInfoId != simId){
          return;
        }
        // Only 308 and 0 open a result screen; every other code is ignored.
        switch (result.getErrCode()) {
            case 308:
                // The event's message becomes the failure screen's errMsg.
                openPurchaseFailed(false, simId, result.getMessage());
                NetworkUtils2.recordEvent(statTag, AppConstants.STAT_PURCHASE_FAILED, buildPayCommonParams());
                break;
            case 0:
                openPayResult(true, simId);
                NetworkUtils2.recordEvent(statTag, AppConstants.STAT_PURCHASE_SUCCESS, buildPayCommonParams());
                break;
        }
    }

    private void handleOrderAckResponse(EventRequestMgr.RequestEvent result) {
        // Stored from every ack answer, whatever its code, for the simInfoId check in
        // handlePayResultResponse.
        simInfoId = result.getResponse().optLong("simInfoId");
        switch (result.getErrCode()) {
            case 201:
                // 201 and 1103 are retried up to MAX_RETRY_COUNT times. Starting from 0, the first
                // 201 raises the count to 1 and queries again with reqCount 1 after 2000 ms. After
                // the eighth retry, a further 201 ends with the pay-fail toast and resets the
                // count to 0.
                if (orderRetryCount < MAX_RETRY_COUNT) {
                    orderRetryCount += 1;
                    // The new count is copied into a final local so that the delayed query sends
                    // this retry's attempt number.
                    final int attempt201 = orderRetryCount;
                    // The wait runs on a pool thread, so the UI thread is not blocked.
                    ThreadUtils.execute(() -> {
                        SystemClock.sleep(RETRY_DELAY_MS);
                        queryOrderResult(outOrderId, attempt201);
                    });
                } else {
                    setDefaultExtraHorizontalPaddingLevel();
                    orderRetryCount = 0;
                }
                break;
            case 207:
                orderRetryCount = 0;
                showOrderFailedDialog();
                NetworkUtils2.recordEvent(statTag, AppConstants.STAT_PURCHASE_FAILED, buildPayCommonParams());
                break;
            case 0:
                // Success only closes the dialog and refreshes the active bills; any result screen
                // comes later from handlePayResultResponse.
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                NetworkRequestMgr.getInstance().requestActiveBills(0, 0L);
                break;
            case 1103:
                if (orderRetryCount < MAX_RETRY_COUNT) {
                    orderRetryCount += 1;
                    final int attempt1103 = orderRetryCount;
                    ThreadUtils.execute(() -> {
                        SystemClock.sleep(RETRY_DELAY_MS);
                        queryOrderResult(outOrderId, attempt1103);
                    });
                } else {
                    // When the 1103 retries run out, PayResultActivity opens with result true, and
                    // this screen is not finished.
                    orderRetryCount = 0;
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    Intent intent = new Intent(this, PayResultActivity.class);
                    intent.putExtra("result", true);
                    startActivity(intent);
                }
                break;
            default:
                // Any other code closes the dialog, shows the confirm-failed title as a toast and
                // records an ack failure.
                Log.e(TAG, "failed to orderAck, response is " + result.getResponse());
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                ToastUtils.show(R.string.confirm_order_failed_dailog_title, Toast.LENGTH_LONG);
                NetworkUtils2.recordEvent(statTag, AppConstants.STAT_ORDER_ACK_FAILED, buildPayCommonParams());
                break;
        }
    }

    private void showRemindMessage() {
        // The reminder text depends on connectivity: with no network it shows the offline message,
        // otherwise the empty-list message.
        remindPart.setVisibility(View.VISIBLE);
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            remindMsgView.setText(R.string.network_unavailable_msg);
        } else {
            remindMsgView.setText(R.string.packages_list_empty_msg);
        }
    }

    private void showOrderFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.confirm_order_failed_dailog_description);
        builder.setTitle(R.string.confirm_order_failed_dailog_title);
        // Yes opens the order history list and No cancels the dialog. The progress dialog is
        // cancelled after the alert is shown.
        builder.setPositiveButton(getResources().getString(R.string.button_yes), (dialog, which) -> {
            startActivity(new Intent(this, HistoryOrderListActivity.class));
        });
        builder.setNegativeButton(getResources().getString(R.string.button_no), (dialog, which) -> {
            dialog.cancel();
        });
        builder.setOnCancelListener((DialogInterface.OnCancelListener) dialog -> dialog.dismiss());
        builder.show();
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Builds the statistics fields shared by the purchase events. The device id is
     * DeviceIdUtils.hash of the IMSI, and productName is the static areaName, null until a detail
     * response has set it. miui_country is the region's country name in Chinese; for example,
     * region "FR" gives the display name of France in Locale.CHINA.
     */
    private static Map<String, String> buildPayCommonParams() {
        Map<String, String> payCommonParams = new HashMap<>();
        payCommonParams.put(AppConstants.STAT_KEY_DEVICE_ID, DeviceIdUtils.hash(SimServiceManager.getInstance().getImsi()));
        payCommonParams.put("network", NetworkUtils2.getNetworkType(VirtualSimApp.getInstance()));
        payCommonParams.put("model", NetworkUtils2.getModel());
        payCommonParams.put("appVersion", NetworkUtils2.getAppVersion(VirtualSimApp.getInstance()));
        payCommonParams.put("dayNum", dayNum);
        payCommonParams.put("productName", areaName);
        payCommonParams.put("buy_channel" , NetworkUtils2.getBuyChannel());
        payCommonParams.put("miui_country", new Locale("", RegionUtils.getRegion()).getDisplayCountry(Locale.CHINA));
        payCommonParams.put("language", Locale.getDefault().toString());

        return payCommonParams;
    }
}
