/*
 * Turns requests sent through CustomRequestMgr.send into RequestEvents posted on the default
 * EventBus, so a subscriber learns of a reply without holding a listener. Each event goes to every
 * registered subscriber, which filters by comparing the hashCode of the request URL with the
 * event's hash. Success events carry code 0 and an empty message. Subscribers register and
 * unregister through the wrappers here.
 */
package com.miui.mimobile.control;

import android.util.Log;

import com.android.volley.Request.Method;
import com.miui.mimobile.utils.LogUtils;
import com.miui.virtualsim.utils.AppConstants;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class EventRequestMgr {
    static final String TAG = LogUtils.volleyTag(EventRequestMgr.class);

    /**
     * EventBus rejects a subscriber that is already registered; callers check isRegistered first.
     */
    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static boolean isRegistered(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    // 数据与响应事件一一对应，建议基于不同requestUrl的event处理不同
    public static void getSecureRequest(String requestUrl, CustomRequestMgr.ParamsListener paramsListener) {
        sendRequest(Method.GET, requestUrl, true, paramsListener);
    }

    public static void postSecureRequest(String requestUrl, CustomRequestMgr.ParamsListener paramsListener) {
        sendRequest(Method.POST, requestUrl, true, paramsListener);
    }

    public static void getRequest(String requestUrl, CustomRequestMgr.ParamsListener paramsListener) {
        sendRequest(Method.GET, requestUrl, false, paramsListener);
    }

    public static void postRequest(String requestUrl, CustomRequestMgr.ParamsListener paramsListener) {
        sendRequest(Method.POST, requestUrl, false, paramsListener);
    }


    // 数据与响应事件一一对应，建议基于不同requestUrl的event处理不同
    static void sendRequest(int method, String requestUrl, boolean isRequestSecure, CustomRequestMgr.ParamsListener paramsListener) {
        // Success and error both become events keyed only by the URL's hash, so events from two
        // requests in flight to the same URL look the same to a subscriber.
        CustomRequestMgr.send(method, requestUrl, isRequestSecure, response -> {
            postResponseEvent(requestUrl, response);
        }, (resultCode, resultMessage, response) -> {
            postErrorEvent(requestUrl, resultCode, resultMessage, response);
        }, paramsListener);
    }

    private static void postResponseEvent(String requestUrl, JSONObject response) {
        if (AppConstants.DEBUG) {
            Log.i(TAG, "request url: " + requestUrl);
        }
        if (AppConstants.DEBUG) {
            Log.i(TAG, "response: " + response.toString());
        }
        // Code 0 with an empty message marks success, and subscribers such as ApplySimMgr.onEvent
        // test for 0.
        EventBus.getDefault().post(
                new RequestEvent(requestUrl.hashCode(), 0, "", response));
    }

    /**
     * The code is the server errCode or an app code from CustomRequestMgr; response is null for
     * JSON and network errors.
     */
    private static void postErrorEvent(String requestUrl, int resultCode, String resultMessage, JSONObject response) {
        EventBus.getDefault().post(
                new RequestEvent(requestUrl.hashCode(), resultCode, resultMessage, response));
    }

    public static class RequestEvent {
        /**
         * The hash of the request URL string, which is the only field tying the event to its
         * request.
         */
        int requestHash;
        int resultCode;
        String resultMessage;
        JSONObject response;

        public RequestEvent(int requestHash, int resultCode, String resultMessage, JSONObject response) {
            this.requestHash = requestHash;
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.response = response;
        }

        public JSONObject getResponse() {
            return response;
        }

        public int getRequestHash() {
            return requestHash;
        }

        public int getResultCode() {
            return resultCode;
        }

        public String getResultMessage() {
            return resultMessage;
        }
    }
}
