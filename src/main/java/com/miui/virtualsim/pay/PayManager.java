package com.miui.virtualsim.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.miui.common.utils.ToastUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.network.CustomRequestMgr;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.VirtualSimConstants;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment front door. pay() hands a created order to the Mi wallet and startPay() opens a Coda
 * pay page. purchase() runs a whole purchase for a PayCallback activity: it creates the order,
 * pays it in the wallet, and after the wallet returns RESULT_OK the activity calls checkPayResult,
 * which asks the server until the order is confirmed. The wallet's answer alone never counts as
 * paid; only the server's confirmation calls onPaySuccess.
 */
public class PayManager {
    private static final String TAG = "VS-PayManager";
    /**
     * The wallet's answer arrives in the activity's onActivityResult with this request code.
     */
    public static final int PAY_REQUEST = 0;
    /**
     * Up to 8 further confirmation requests, 2000 ms apart, while the server answers 201.
     */
    private static final int CHECK_ORDER_ACK_TIME = 8;
    private static final int CHECK_ORDER_ACK_INTERVAL = 2000;

    private static volatile PayManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    private String mAreaName;
    private String mDayNum = "1";
    private String mOutOrderId;
    private int mCheckCount;

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    public PayManager() {
    }

    /**
     * Pays orderJson in the wallet. Throws ActivityNotFoundException when the wallet is missing.
     */
    public void pay(Activity activity, String orderJson, int requestCode) {
        PayFactory.getInstance().miPay(activity, orderJson, requestCode);
    }

    /**
     * Opens the pay page of a Coda channel (payType) for the order. The order is confirmed later
     * from the order list.
     */
    public void startPay(Activity activity, int payType, String payUrl, String orderId, String title, long price, Class nextActClass) {
        PayFactory.getInstance().codaPlay(activity, payType, payUrl, orderId, title, price, nextActClass);
    }

    /**
     * Creates an order for productId. The answer comes back as a RequestEvent whose id is the hash
     * of PAY_REQUEST_PREFIX + buyAction, which the activity passes to handleBuyEvent. Offline or
     * signed-out users get a message or the sign-in screen instead.
     */
    public void purchase(Activity activity, String areaName, String dayNum, int productId, String operatorType,
                         String type, int payType, String buyAction) {
        if (!NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance())) {
            ToastUtils.show(R.string.network_unavailable_msg, Toast.LENGTH_LONG);
            return;
        }
        if (!VirtualSimAccountManager.getInstance().hasXiaomiAccount()) {
            VirtualSimAccountManager.getInstance().addXiaomiAccount(activity);
            return;
        }
        mActivity = activity;
        mAreaName = areaName;
        mDayNum = dayNum;
        showProgress(R.string.loading_tip);
        final int requestId = (AppConstants.PAY_REQUEST_PREFIX + buyAction).hashCode();
        CustomRequestMgr.sendRequest(Method.GET, VirtualSimConstants.CREATE_ORDER_URL, true,
                response -> EventBus.getDefault().post(new EventRequestMgr.RequestEvent(requestId,
                        response.optInt("errCode", -1), "", response)),
                (code, message, response) -> EventBus.getDefault().post(new EventRequestMgr.RequestEvent(requestId,
                        code, message, response)),
                () -> {
                    Map<String, String> params = new HashMap<>();
                    params.put("productId", String.valueOf(productId));
                    params.put("type", type);
                    params.put("payType", String.valueOf(payType));
                    params.put("operatorType", operatorType);
                    params.put("totalFee", "0");
                    params.put("dayNum", dayNum);
                    params.put("skbFileMd5", UserPreferenceManager.getLocalSkbMd5());
                    return params;
                });
    }

    /**
     * The created order is paid in the wallet; any other answer is shown to the user.
     */
    public void handleBuyEvent(EventRequestMgr.RequestEvent event) {
        dismissProgress();
        JSONObject response = event.getResponse();
        switch (event.getErrCode()) {
            case 0:
                String errMsg = response.optString("errMsg");
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.show(errMsg, Toast.LENGTH_LONG);
                }
                payOrder(response);
                break;
            case 105:
                ToastUtils.show(R.string.err_white_list_user_rejection_toast, Toast.LENGTH_LONG);
                break;
            case 205:
            case 305:
                ToastUtils.show(response != null ? response.optString("errMsg") : "", Toast.LENGTH_LONG);
                break;
            default:
                String failedMsg = response != null ? response.optString("errMsg") : null;
                ToastUtils.show(TextUtils.isEmpty(failedMsg)
                        ? VirtualSimApp.getInstance().getString(R.string.err_create_order_failed_toast) : failedMsg,
                        Toast.LENGTH_LONG);
                Log.e(TAG, "failed to createOrder, response is " + response);
                break;
        }
    }

    /**
     * "orderJson" is a JSON string in the response; its outOrderId is kept for the confirmation.
     */
    private void payOrder(JSONObject response) {
        try {
            String orderJson = response.getString("orderJson");
            mOutOrderId = new JSONObject(orderJson).getString("outOrderId");
            pay(mActivity, orderJson, PAY_REQUEST);
        } catch (JSONException e) {
            Log.e(TAG, "invalid json " + response, e);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "Don't found com.mipay.wallet", e);
            ToastUtils.show(R.string.err_dont_install_mipay, Toast.LENGTH_LONG);
        }
    }

    /**
     * Asks the server whether the order is paid. reqCount is the attempt number, 0 for the
     * first; the answer comes back as a PAY_RESULT_REQUEST event for handlePayResultEvent.
     */
    public void checkPayResult(int reqCount) {
        if (mActivity == null || TextUtils.isEmpty(mOutOrderId)) {
            return;
        }
        mCheckCount = reqCount;
        if (reqCount == 0) {
            showProgress(R.string.confirming_pay_result);
        }
        final String outOrderId = mOutOrderId;
        EventRequestMgr.getSecure(AppConstants.PAY_RESULT_REQUEST, () -> {
            Map<String, String> params = new HashMap<>();
            params.put("outOrderId", outOrderId);
            params.put("reqCount", String.valueOf(reqCount));
            params.put("skbFileMd5", UserPreferenceManager.getLocalSkbMd5());
            return params;
        });
    }

    /**
     * Code 0 confirms the order. Code 201 means not yet, so the check is repeated a few times;
     * when the attempts run out, and for any other code, the purchase has failed.
     */
    public void handlePayResultEvent(EventRequestMgr.RequestEvent event) {
        if (event.getErrCode() == 201 && mCheckCount < CHECK_ORDER_ACK_TIME) {
            final int next = mCheckCount + 1;
            handler.postDelayed(() -> checkPayResult(next), CHECK_ORDER_ACK_INTERVAL);
            return;
        }
        dismissProgress();
        mCheckCount = 0;
        if (!(mActivity instanceof PayCallback)) {
            return;
        }
        if (event.getErrCode() == 0 && event.getResponse() != null) {
            ((PayCallback) mActivity).onPaySuccess(event.getResponse());
        } else {
            Log.e(TAG, "failed to orderAck, code " + event.getErrCode() + ", response is " + event.getResponse());
            ((PayCallback) mActivity).onPayFail();
        }
    }

    /**
     * Statistics fields of the current purchase.
     */
    public Map<String, String> getStatParams() {
        Map<String, String> params = new HashMap<>();
        params.put("network", NetworkUtils2.getNetworkType(VirtualSimApp.getInstance()));
        params.put("model", NetworkUtils2.getModel());
        params.put("appVersion", NetworkUtils2.getAppVersion(VirtualSimApp.getInstance()));
        params.put("dayNum", mDayNum);
        params.put("productName", mAreaName);
        params.put("buy_channel", NetworkUtils2.getBuyChannel());
        params.put("language", Locale.getDefault().toString());
        return params;
    }

    private void showProgress(int messageRes) {
        dismissProgress();
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        mProgressDialog = ProgressDialog.show(mActivity, "", mActivity.getString(messageRes), false, true);
    }

    private void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        mProgressDialog = null;
    }
}
