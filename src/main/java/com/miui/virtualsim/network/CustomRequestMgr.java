/*
 * Builds Volley JSON requests from a URL and a parameter map, queues them, and passes each reply
 * to caller-supplied success or error callbacks. Every sendRequest overload follows the same
 * steps. It checks that the user protocol was agreed, encodes the URL, and collects an
 * isSecureRequest flag, common network parameters and the caller's parameters into one map. It
 * then adds the request to a queue. The short overloads use the app instance's queue,
 * sendRequestOnRequestQueue uses this class's own lazily built queue, and the tagged variants also
 * set a Volley tag that cancelRequests can match.
 */
package com.miui.virtualsim.network;

import android.net.Uri;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.miui.common.utils.NetworkParamUtils;
import com.miui.flow.XFConstant;
import com.miui.mimobile.utils.ApiUrls;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomRequestMgr {
    static final String TAG = "VS-CustomRequestMgr";
    /**
     * Created on the first getRequestQueue call and reused afterwards; its transport is a
     * PassPortStack for the datastat account type, so requests go out through the account SDK
     * instead of a plain HTTP connection.
     */
    private static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(VirtualSimApp.getInstance(), new PassPortStack("datastat"));
        }
        return requestQueue;
    }

    public interface SuccessListener {
        void onSuccess(JSONObject response);
    }

    public interface ParamsListener {
        Map<String, String> getParams();
    }

    /**
     * In every call made from this class, code is 3 and data is null, whether the request was
     * refused before sending or failed in Volley.
     */
    public interface ErrorListener {
        void onError(int code, String message, JSONObject data);
    }

    public static void sendRequest(int method, String url, boolean isSecure, SuccessListener listener,
                                   ErrorListener error, ParamsListener params) {
        sendRequest(method, url, isSecure, listener, error, params, VirtualSimApp.getInstance().getRequestQueue());
    }

    public static void sendRequest(int method, String url, boolean isSecure, String tag, SuccessListener listener,
            ErrorListener error, ParamsListener params) {
        sendRequest(method, url, isSecure, tag, listener, error, params, VirtualSimApp.getInstance().getRequestQueue());
    }

    public static void sendRequestOnRequestQueue(int method, String url, boolean isSecure, final SuccessListener listener,
            final ErrorListener error, ParamsListener params) {
        sendRequest(method, url, isSecure, listener, error, params, getRequestQueue());
    }

    /**
     * Core untagged path; the request gets no Volley tag, so cancelRequests cannot match it.
     */
    public static void sendRequest(int method, String url, boolean isSecure, final SuccessListener listener,
            final ErrorListener error, ParamsListener params, RequestQueue requestQueue) {
        // The protocol check comes first: unless url equals URL_ALLOWED_WITHOUT_AGREEMENT exactly,
        // a user who has not agreed gets error code 3 at once and nothing is queued.
        if (!AppConstants.URL_ALLOWED_WITHOUT_AGREEMENT.equals(url) && !NetworkUtils2.isProtocolAgreed()) {
            error.onError(3, "Forbidden access network, don't agree user protocal", null);
            return;
        }
        // The URL is passed in as an already-encoded path, so its existing escapes are kept rather
        // than escaped again.
        String encodedUrl = new Uri.Builder().encodedPath(url).build().toString();
        ParamsJsonRequest jsonRequest = new ParamsJsonRequest(method, encodedUrl,
                response -> handleResponse(encodedUrl, listener, response),
                volleyError -> handleError(error, volleyError));
        Map<String, String> paramsPost = new HashMap<>();
        // Set before the other parameters because PassPortStack reads this key from the map to
        // choose plain or secure sending; a caller parameter with the same key, merged later,
        // would replace it.
        paramsPost.put("isSecureRequest", isSecure ? "true" : "false");
        // Data upload requests are skipped unless uploading is allowed
        if (!NetworkUtils2.isDataUploadAllowed()
                && (url.equals(AppConstants.URL_UPLOAD_DATA) || url.equals(ApiUrls.UPLOAD_DATA_URL)
                        || url.equals(XFConstant.URL.uploadDataUrl))) {
            // The skipped upload is dropped quietly, and neither the success nor the error
            // listener is ever called for it.
            return;
        }
        if (!url.equals(AppConstants.URL_WITHOUT_COMMON_PARAMS)) {
            // Adds the shared parameters into paramsPost for every URL except
            // URL_WITHOUT_COMMON_PARAMS.
            NetworkParamUtils.getCommonNetworkParams(isSecure, paramsPost);
        }
        if (params != null) {
            // Caller parameters are merged last and win on duplicate keys; for example, if both
            // the common parameters and the caller set "x", the caller's value is sent.
            paramsPost.putAll(params.getParams());
        }
        jsonRequest.setParams(paramsPost);
        if (AppConstants.DEBUG) {
            Log.i(TAG, "send request URL:" + encodedUrl + "\nparams: " + paramsPost.toString());
        }
        // The listeners run later, from the queue's response delivery, and not inside this call.
        requestQueue.add(jsonRequest);
    }

    private static void handleResponse(String url, SuccessListener listener, JSONObject response) {
        if (AppConstants.DEBUG) {
            Log.i(TAG, "recv response URL:" + url + "\nresponse:" + response);
        }
        listener.onSuccess(response);
    }

    private static void handleError(ErrorListener error, VolleyError volleyError) {
        Log.i(TAG, "onErrorResponse volley error: " + volleyError.getMessage());
        // Every Volley failure is reduced to code 3 plus Volley's message, and the JSON body of
        // any error response is dropped; a null message gives the text "volley error: null".
        error.onError(3, "volley error: " + volleyError.getMessage(), null);
    }

    /**
     * Follows the same steps as the untagged core overload, and also sets the tag before the
     * request is queued.
     */
    public static void sendRequest(int method, String url, boolean isSecure, String tag, SuccessListener listener,
            ErrorListener error, ParamsListener params, RequestQueue requestQueue) {
        if (!AppConstants.URL_ALLOWED_WITHOUT_AGREEMENT.equals(url) && !NetworkUtils2.isProtocolAgreed()) {
            error.onError(3, "Forbidden access network, don't agree user protocal", null);
            return;
        }
        String encodedUrl = new Uri.Builder().encodedPath(url).build().toString();
        ParamsJsonRequest jsonRequest = new ParamsJsonRequest(method, encodedUrl,
                response -> handleTaggedResponse(encodedUrl, listener, response),
                volleyError -> handleTaggedError(error, volleyError));
        Map<String, String> paramsPost = new HashMap<>();
        paramsPost.put("isSecureRequest", isSecure ? "true" : "false");
        // Data upload requests are skipped unless uploading is allowed
        if (!NetworkUtils2.isDataUploadAllowed()
                && (url.equals(AppConstants.URL_UPLOAD_DATA) || url.equals(ApiUrls.UPLOAD_DATA_URL)
                        || url.equals(XFConstant.URL.uploadDataUrl))) {
            return;
        }
        if (!url.equals(AppConstants.URL_WITHOUT_COMMON_PARAMS)) {
            NetworkParamUtils.getCommonNetworkParams(isSecure, paramsPost);
        }
        if (params != null) {
            paramsPost.putAll(params.getParams());
        }
        jsonRequest.setParams(paramsPost);
        // A null tag leaves the request untagged.
        jsonRequest.setTag(tag);
        if (AppConstants.DEBUG) {
            Log.i(TAG, "send request URL:" + encodedUrl + "\nparams: " + paramsPost.toString());
        }
        requestQueue.add(jsonRequest);
    }

    private static void handleTaggedResponse(String url, SuccessListener listener, JSONObject response) {
        if (AppConstants.DEBUG) {
            Log.i(TAG, "recv response URL:" + url + "\nresponse:" + response);
        }
        listener.onSuccess(response);
    }

    private static void handleTaggedError(ErrorListener error, VolleyError volleyError) {
        Log.i(TAG, "onErrorResponse volley error: " + volleyError.getMessage());
        error.onError(3, "volley error: " + volleyError.getMessage(), null);
    }

    /**
     * Searches only the queue returned by the app instance, so tagged requests on other queues are
     * not cancelled here.
     */
    public static void cancelRequests(String tag) {
        VirtualSimApp.getInstance().getRequestQueue().cancelAll(tag);
    }
}
