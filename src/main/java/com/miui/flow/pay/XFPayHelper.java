/*
 * Creates and acknowledges payment orders for one account subscription, chosen by subMmId at
 * construction. Each operation picks one of two request paths from the subscription's canEnable():
 * CustomRequestMgr with ApiUrls endpoints, or XFRequestHelper with XFConstant.URL endpoints. Both
 * paths feed the same result handler, so tracking, order state and listener callbacks are the same
 * whichever backend answers. acknowledgeOrder sends the outOrderId that a successful
 * createPayOrder stores on the PayOrder, so creation has to succeed first. An acknowledge answered
 * with code 201 is resent from a pool thread after a delay, up to a capped number of times.
 */
package com.miui.flow.pay;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.miui.common.thread.ThreadUtils;
import com.miui.flow.XFConstant;
import com.miui.flow.account.XFAccountMgr;
import com.miui.flow.account.XFAccountSubInfo;
import com.miui.flow.net.XFRequestHelper;
import com.miui.flow.util.XFMiStatHelper;
import com.miui.flow.util.XFTrackMgr;
import com.miui.mimobile.control.CustomRequestMgr;
import com.miui.mimobile.utils.ApiUrls;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.AppConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class XFPayHelper {

    private static final String TAG = XFConstant.Log.getLogTag(XFPayHelper.class);

    /**
     * Looked up once in the constructor; most methods dereference it and its product info without
     * a null check, so an instance is only usable when the lookup found sub info.
     */
    private XFAccountSubInfo accountSubInfo;

    public XFPayHelper(String subMmId) {
        accountSubInfo = XFAccountMgr.getInstance().findSubInfo(subMmId);
    }

    public String getSubMmId() {
        return accountSubInfo.getSubMmId();
    }

    public XFAccountSubInfo getAccountSubInfo() {
        return accountSubInfo;
    }

    /**
     * Records a click trace with product and SKU details, then sends the create request. Pay type
     * 1 is tagged H5 and any other value APP, both in the trace map and in the request's type
     * field. The answer arrives through handleCreateOrderResult, which updates payOrder and
     * notifies listener.
     */
    public void createPayOrder(final PayOrder payOrder, final ResponseListener listener) {
        Map<String, String> params = new HashMap<>(4);
        params.put("productId", accountSubInfo.getProductInfo().getProductId());
        params.put("productType", accountSubInfo.getProductInfo().getProductType());
        params.put("sku_id", Long.toString(payOrder.getSkuId()));
        if (payOrder.getPayType() == 1) {
            params.put("orderType", "H5");
            XFMiStatHelper.recordCountEvent("xf_charge_operator", "xf_order_h5");
            Log.d(TAG, "createPayOrder: subMmId = " + accountSubInfo.getSubMmId() + ", productId = " + payOrder.getSkuId());
        } else {
            params.put("orderType", "APP");
            XFMiStatHelper.recordCountEvent("xf_charge_operator", "xf_order_app");
            Log.d(TAG, "createPayOrderForH5: subMmId = " + accountSubInfo.getSubMmId() + ", productId = " + payOrder.getSkuId());
        }
        XFTrackMgr.getInstance(VirtualSimApp.getInstance())
                .trace("click", "464.3.0.1.9792", params);

        // canEnable() picks the backend. Each branch passes a parameter-builder callback instead
        // of a ready map, and the two builders send different field sets.
        if (accountSubInfo.canEnable()) {
            CustomRequestMgr.sendRequest(1, ApiUrls.CREATE_ORDER, true,
                    (json) -> {
                        onCustomCreateOrderSuccess(payOrder, listener, json);
                    },
                    (errorCode, reason) -> {
                        onCustomCreateOrderError(payOrder, listener, errorCode, reason);
                    },
                    () -> buildCustomCreateOrderParams(payOrder));
        } else {
            XFRequestHelper.send(1, XFConstant.URL.rechargeOrderUrl, true,
                    (json) -> {
                        onCreateOrderSuccess(payOrder, listener, json);
                    },
                    (errorCode, reason) -> {
                        onCreateOrderError(payOrder, listener, errorCode, reason);
                    },
                    () -> buildCreateOrderParams(payOrder));
        }
    }

    private void onCustomCreateOrderSuccess(final PayOrder payOrder, final ResponseListener listener, JSONObject json) {
        handleCreateOrderResult(payOrder, 0, null, json, listener);
    }

    private void onCustomCreateOrderError(final PayOrder payOrder, final ResponseListener listener, int errorCode, String reason) {
        handleCreateOrderResult(payOrder, errorCode, reason, null, listener);
    }

    /**
     * Builds the parameters for the custom backend: productId carries the SKU id, requestId is the
     * current epoch time in milliseconds, and the quantity is fixed at 1. Unlike
     * buildCreateOrderParams, it sends no subMmId, serviceType, payType or activityId.
     */
    private static Map buildCustomCreateOrderParams(PayOrder payOrder) {
        Map<String, String> params = new HashMap<>();
        params.put("productId", Long.toString(payOrder.getSkuId()));
        params.put("requestId", Long.toString(System.currentTimeMillis()));
        params.put("productNumber", "1");
        if (payOrder.getPayType() == 1) {
            params.put("type", "cn_mi_h5");
        } else {
            params.put("type", "cn_mi");
        }
        return params;
    }

    private void onCreateOrderSuccess(final PayOrder payOrder, final ResponseListener listener, JSONObject json) {
        handleCreateOrderResult(payOrder, 0, null, json, listener);
    }

    private void onCreateOrderError(final PayOrder payOrder, final ResponseListener listener, int errorCode, String reason) {
        handleCreateOrderResult(payOrder, errorCode, reason, null, listener);
    }

    /**
     * Reads accountSubInfo, so it is an instance method. activityId is added only when it is
     * non-empty, so a null or empty id leaves the key out instead of sending a blank value.
     */
    private Map buildCreateOrderParams(PayOrder payOrder) {
        Map<String, String> params = new HashMap<>();
        params.put("productId", Long.toString(payOrder.getSkuId()));
        params.put("productNumber", "1");
        params.put("serviceType", accountSubInfo.getProductInfo().getServiceType());
        params.put("subMmId", accountSubInfo.getSubMmId());
        params.put("payType", "0");
        if (!TextUtils.isEmpty(payOrder.getActivityId())) {
            params.put("activityId", payOrder.getActivityId());
        }
        if (payOrder.getPayType() == 1) {
            params.put("type", "cn_mi_h5");
        } else {
            params.put("type", "cn_mi");
        }
        return params;
    }

    /**
     * Handles the outcome from both backends. errorCode 0 means success, with json set and reason
     * null; on failure json is null. Success reads outOrderId from the response's result object,
     * sets status 1, stores the outOrderId and the whole result object on payOrder, then reports
     * code 0. Failure sets status 2 and passes the code and reason to the listener.
     */
    private void handleCreateOrderResult(final PayOrder payOrder, int errorCode, String reason, JSONObject json, final ResponseListener listener) {
        // Tracking map for the trace call below; reason is added to it only on failure.
        Map<String, String> params = new HashMap<>(5);
        params.put("productId", accountSubInfo.getProductInfo().getProductId());
        params.put("productType", accountSubInfo.getProductInfo().getProductType());
        params.put("sku_id", Long.toString(payOrder.getSkuId()));
        if (errorCode == 0) {
            if (payOrder.getPayType() == 1) {
                params.put("orderType", "H5");
                XFMiStatHelper.recordCountEvent("xf_charge_operator", "xf_order_h5_success");
            } else {
                params.put("orderType", "APP");
                XFMiStatHelper.recordCountEvent("xf_charge_operator", "xf_order_app_success");
            }
            XFTrackMgr.getInstance(VirtualSimApp.getInstance())
                    .trace("click", "464.3.0.1.9793", params);

            JSONObject createOrderJSONObj = json.optJSONObject("result");
            String tradeId = createOrderJSONObj.optString("outOrderId");
            payOrder.setStatus(1);
            payOrder.setOutOrderId(tradeId);

            // The outOrderId appears in the log only in debug builds.
            if (AppConstants.DEBUG) {
                Log.d(TAG, "createPayOrderSuccess: " + tradeId);
            } else Log.d(TAG, "createPayOrderSuccess");
            payOrder.setCreateOrderResult(createOrderJSONObj);
            if (listener != null) {
                listener.onResponse(0, null, payOrder);
            }
        } else {
            Log.d(TAG, "createPayOrdeFail: errCode = " + errorCode);
            // The count event gets its own map holding just the reason, while the trace map
            // carries the product fields plus the reason.
            Map<String, String> fallbackParams = XFMiStatHelper.getParams("reason", reason);
            params.put("reason", reason);
            if (payOrder.getPayType() == 1) {
                params.put("orderType", "H5");
                XFMiStatHelper.recordCountEvent("xf_charge_operator", "xf_order_h5_fail", fallbackParams);
            } else {
                params.put("orderType", "APP");
                XFMiStatHelper.recordCountEvent("xf_charge_operator", "xf_order_app_fail", fallbackParams);
            }
            XFTrackMgr.getInstance(VirtualSimApp.getInstance())
                    .trace("click", "464.3.0.1.9794", params);
            payOrder.setStatus(2);
            if (listener != null) {
                listener.onResponse(errorCode, reason, payOrder);
            }
        }
    }

    /**
     * Worked example with reqCount starting at 0: code 201 triggers at most 8 resends (reqCount 1
     * to 8), each 3000 ms apart, about 24 seconds of waiting. A ninth 201 is then treated as a
     * failure.
     */
    private static final int MAX_RETRY_COUNT = 8;
    private static final int RETRY_DELAY_MS = 3000;

    /**
     * Confirms a created order with the backend chosen by canEnable(), sending outOrderId and the
     * current reqCount. It is also the retry entry point, so later attempts start from a pool
     * thread rather than the caller's thread.
     */
    public void acknowledgeOrder(final PayOrder payOrder, final ResponseListener listener) {
        if (AppConstants.DEBUG) {
            Log.d(TAG, "orderAck: " + payOrder.getOutOrderId());
        } else {
            Log.d(TAG, "orderAck");
        }
        if (accountSubInfo.canEnable()) {
            CustomRequestMgr.sendRequest(1, ApiUrls.ORDER_ACK, true,
                    (json) -> {
                        onCustomAckSuccess(payOrder, listener, json);
                    },
                    (errorCode, reason) -> {
                        onCustomAckError(payOrder, listener, errorCode, reason);
                    },
                    () -> buildCustomAckParams(payOrder));
        } else {
            XFRequestHelper.send(1, XFConstant.URL.orderAckUrl, true,
                    (json) -> {
                        onAckSuccess(payOrder, listener, json);
                    },
                    (errorCode, reason) -> {
                        onAckError(payOrder, listener, errorCode, reason);
                    },
                    () -> buildAckParams(payOrder));
        }
    }

    private void onCustomAckSuccess(final PayOrder payOrder, final ResponseListener listener, JSONObject json) {
        handleAckOrderResult(payOrder, 0, null, json, listener);
    }

    private void onCustomAckError(final PayOrder payOrder, final ResponseListener listener, int errorCode, String reason) {
        handleAckOrderResult(payOrder, errorCode, reason, null, listener);
    }

    /**
     * Sends the same fields as buildAckParams. Each retry creates a new lambda after reqCount was
     * incremented, so the server sees the current attempt number.
     */
    private static Map buildCustomAckParams(PayOrder payOrder) {
        Map<String, String> params = new HashMap<>();
        params.put("outOrderId", payOrder.getOutOrderId());
        params.put("reqCount", Integer.toString(payOrder.getReqCount()));
        return params;
    }

    private void onAckSuccess(final PayOrder payOrder, final ResponseListener listener, JSONObject json) {
        handleAckOrderResult(payOrder, 0, null, json, listener);
    }

    private void onAckError(final PayOrder payOrder, final ResponseListener listener, int errorCode, String reason) {
        handleAckOrderResult(payOrder, errorCode, reason, null, listener);
    }

    private static Map buildAckParams(PayOrder payOrder) {
        Map<String, String> params = new HashMap<>();
        params.put("outOrderId", payOrder.getOutOrderId());
        params.put("reqCount", Integer.toString(payOrder.getReqCount()));
        return params;
    }

    /**
     * On success (0) it records tracking, reads result.order from the response, sets status 5 and
     * copies orderId, orderTime and fee onto payOrder; optLong gives 0 for a missing field. Code
     * 201 below the cap schedules another attempt without calling the listener. Any other code, or
     * 201 at the cap, sets status 6 and reports the error, so the listener hears once per
     * acknowledgment chain.
     */
    private void handleAckOrderResult(final PayOrder payOrder, int errorCode, String reason, JSONObject json, final ResponseListener listener) {
        if (errorCode == 0) {
            Map<String, String> params = new HashMap<>(4);
            params.put("productId", accountSubInfo.getProductInfo().getProductId());
            params.put("productType", accountSubInfo.getProductInfo().getProductType());
            params.put("sku_id", Long.toString(payOrder.getSkuId()));
            if (payOrder.getPayType() == 0) {
                params.put("orderType", "APP");
            } else {
                params.put("orderType", "H5");
            }
            XFTrackMgr.getInstance(VirtualSimApp.getInstance())
                    .trace("click", "464.3.0.1.9795", params);
            XFMiStatHelper.recordCountEvent("xf_charge_operator", "xf_pay_success");

            JSONObject resultJSONObj = json.optJSONObject("result");
            JSONObject orderJSONObj = resultJSONObj.optJSONObject("order");
            payOrder.setStatus(5);
            String orderId = orderJSONObj.optString("orderId");
            payOrder.setOrderId(orderId);
            if (AppConstants.DEBUG) {
                Log.d(TAG, "orderAckSuccess: " + orderId);
            } else Log.d(TAG, "orderAckSuccess");
            payOrder.setOrderTime(orderJSONObj.optLong("orderTime"));
            payOrder.setFee(orderJSONObj.optLong("fee"));
            if (listener != null) {
                listener.onResponse(0, null, payOrder);
            }
        } else if (errorCode == 201 && payOrder.getReqCount() < MAX_RETRY_COUNT) {
            payOrder.setReqCount(payOrder.getReqCount() + 1);
            // The wait runs on a pool thread, so the UI thread is not blocked.
            ThreadUtils.execute(() -> {
                SystemClock.sleep(RETRY_DELAY_MS);
                acknowledgeOrder(payOrder, listener);
            });
        } else {
            Log.d(TAG, "orderAckFail: errCode = " + errorCode);
            Map<String, String> params = new HashMap<>(5);
            params.put("productId", accountSubInfo.getProductInfo().getProductId());
            params.put("productType", accountSubInfo.getProductInfo().getProductType());
            params.put("sku_id", Long.toString(payOrder.getSkuId()));
            if (payOrder.getPayType() == 0) {
                params.put("orderType", "APP");
            } else {
                params.put("orderType", "H5");
            }
            params.put("reason", reason);
            XFTrackMgr.getInstance(VirtualSimApp.getInstance())
                    .trace("click", "464.3.0.1.9796", params);
            XFMiStatHelper.recordCountEvent("xf_charge_operator", "xf_pay_fail");
            payOrder.setStatus(6);
            if (listener != null) {
                listener.onResponse(errorCode, reason, payOrder);
            }
        }
    }

    /**
     * Callback for both operations: errorCode 0 and a null reason on success, otherwise the
     * failing code and reason. The PayOrder passed in comes back with its status and ids updated.
     */
    @FunctionalInterface
    interface ResponseListener {
        void onResponse(int errorCode, String reason, PayOrder order);
    }
}
