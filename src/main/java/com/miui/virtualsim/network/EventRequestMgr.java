/*
 * Turns request callbacks into EventBus events so that subscribers, rather than callers, receive
 * the results. Each get or post helper sends through CustomRequestMgr with a chosen method and
 * security flag. When the reply or error arrives, it posts a RequestEvent on the default bus with
 * an id taken from the URL's hash, or from the hash of URL plus tag. A subscriber registers
 * through register, waits for an event whose getRequestId equals the same hash, and reads errCode,
 * message and response from it.
 */
package com.miui.virtualsim.network;

import com.android.volley.Request.Method;
import com.miui.virtualsim.network.CustomRequestMgr.ParamsListener;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class EventRequestMgr {
    static final String TAG = "VS-EventRequestMgr";

    /**
     * The isRegistered check makes repeated register calls harmless; unregister checks the same
     * way before removing.
     */
    public static void register(Object s) {
        if (!EventBus.getDefault().isRegistered(s)) {
            EventBus.getDefault().register(s);
        }
    }

    public static void unregister(Object s) {
        if (EventBus.getDefault().isRegistered(s)) {
            EventBus.getDefault().unregister(s);
        }
    }

    public static boolean isRegistered(Object s) {
        if (EventBus.getDefault().isRegistered(s)) {
            return true;
        }
        return false;
    }

    public static void getSecure(String url, ParamsListener params) {
        sendRequest(Method.GET, url, true, params);
    }

    /**
     * The tag changes only the event id; the Volley request itself goes out untagged, so
     * CustomRequestMgr.cancelRequests cannot find it by this tag.
     */
    public static void getSecureWithTag(String url, String tag, ParamsListener params) {
        sendRequest(Method.GET, url, true, tag, params);
    }

    public static void postSecure(String url, ParamsListener params) {
        sendRequest(Method.POST, url, true, params);
    }

    public static void get(String url, ParamsListener params) {
        sendRequest(Method.GET, url, false, params);
    }

    public static void getWithTag(String url, String tag, ParamsListener params) {
        sendRequest(Method.GET, url, false, tag, params);
    }

    public static void post(String url, ParamsListener params) {
        sendRequest(Method.POST, url, false, params);
    }

    /**
     * The success and error callbacks both post an event keyed by url.hashCode(), so concurrent
     * requests to the same URL produce events with the same id.
     */
    static void sendRequest(int method, final String url, boolean isSecure, ParamsListener paramsListener) {
        CustomRequestMgr.sendRequest(method, url, isSecure, response -> postEvent(url, response),
                (code, message, metaData) -> postEvent(url, code, message, metaData), paramsListener);
    }

    private static void postEvent(String url, JSONObject response) {
        // A reply without an errCode field is reported as -1, so subscribers still get an event
        // for it.
        int errCode = response.optInt("errCode", -1);

        // Successful replies carry an empty message, and their errCode comes from the response
        // body.
        RequestEvent event = new RequestEvent(url.hashCode(), errCode, "", response);
        EventBus.getDefault().post(event);
    }

    private static void postEvent(String url, int errCode, String message, JSONObject response) {
        // On the error path errCode is whatever CustomRequestMgr reports (3), and response is null
        // in those calls.
        RequestEvent event = new RequestEvent(url.hashCode(), errCode, message, response);
        EventBus.getDefault().post(event);
    }

    static void sendRequest(int method, final String url, boolean isSecure, final String tag, ParamsListener paramsListener) {
        // For example, url "a" with tag "b" gives "ab".hashCode() = 97*31+98 = 3105, an id that
        // differs from the untagged "a" id of 97; a null tag is concatenated as the text "null".
        final int urlHashCode = (url + tag).hashCode();
        CustomRequestMgr.sendRequest(method, url, isSecure, response -> postEvent(urlHashCode, response),
                (code, message, metaData) -> postEvent(urlHashCode, code, message, metaData), paramsListener);
    }

    private static void postEvent(int urlHashCode, JSONObject response) {
        int errCode = response.optInt("errCode", -1);

        RequestEvent event = new RequestEvent(urlHashCode, errCode, "", response);
        EventBus.getDefault().post(event);
    }

    private static void postEvent(int urlHashCode, int errCode, String message, JSONObject response) {
        RequestEvent event = new RequestEvent(urlHashCode, errCode, message, response);
        EventBus.getDefault().post(event);
    }

    /**
     * Immutable after construction; requestId is the only link back to the request, so subscribers
     * must compute the same hash to recognise their own event.
     */
    public static class RequestEvent {
        int errCode;
        String message;
        int requestId;
        JSONObject response;

        public RequestEvent(int requestId, int errCode, String message, JSONObject response) {
            this.requestId = requestId;
            this.errCode = errCode;
            this.message = message;
            this.response = response;
        }

        public JSONObject getResponse() {
            return this.response;
        }

        public int getRequestId() {
            return this.requestId;
        }

        public int getErrCode() {
            return this.errCode;
        }

        public String getMessage() {
            return this.message;
        }
    }
}
