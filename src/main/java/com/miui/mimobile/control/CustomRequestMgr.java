/*
 * Builds Volley JSON requests to the server and turns their replies into listener callbacks. Both
 * send and sendRequest gather a common set of device and account parameters, using a larger set
 * when the request is marked secure, then add the caller's parameters and queue the request on the
 * app's shared RequestQueue. send answers through this class's own three-argument listeners and
 * unwraps the reply's "result" object, which EventRequestMgr relies on. sendRequest answers
 * through the Request listeners with the whole reply and checks connectivity before queuing. In
 * both, errCode 0 means success and transport failures map to fixed app codes.
 */
package com.miui.mimobile.control;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.miui.common.request.Request;
import com.miui.mimobile.utils.BuildModelUtils;
import com.miui.mimobile.utils.ImsiPrefs;
import com.miui.mimobile.utils.LogUtils;
import com.miui.mimobile.utils.MmConstants;
import com.miui.mimobile.utils.RootUtil;
import com.miui.mimobile.utils.SlotNames;
import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.SecurityDeviceMgr;
import com.miui.virtualsim.network.VirtualSimJsonRequest;
import com.miui.virtualsim.service.SimServiceManager;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.DeviceUtils;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.reflection.TelephonyManagerCompat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomRequestMgr implements Request {
    static final String TAG = LogUtils.volleyTag(CustomRequestMgr.class);

    /**
     * Unqualified listener types here are this class's nested interfaces, which hide the
     * same-named ones inherited from Request. encodedPath leaves the URL text unchanged, so the
     * string is used as given. No connectivity check is made here, so an offline request fails
     * later through handleVolleyError.
     */
    public static void send(int method, String requestUrl, boolean isRequestSecure
            , SuccessListener successListener, ErrorListener errorListener, ParamsListener paramsListener) {
        RequestQueue queue = VirtualSimApp.getInstance().getRequestQueue();
        Uri uri = new Uri.Builder().encodedPath(requestUrl).build();
        String url = uri.toString();
        VirtualSimJsonRequest request = new VirtualSimJsonRequest(method, url, response -> {
            handleResponse(url, errorListener, successListener, response);
        }, error -> {
            handleVolleyError(errorListener, error);
        });
        Map<String, String> params = new HashMap<>();
        // The flag is sent to the server as a parameter as well as choosing which parameter set is
        // added.
        params.put("isSecureRequest", isRequestSecure ? "true" : "false");
        if (isRequestSecure) {
            addSecureParams(params);
        } else {
            addBasicParams(params);
        }
        // Caller parameters are added last, so a caller key with the same name replaces a default
        // one.
        if (paramsListener != null) {
            params.putAll(paramsListener.getParams());
        }
        request.setParams(params);
        // 发送网络请求（VolleyRequestQueue）
        if (AppConstants.DEBUG) {
            // The parameters include device identifiers, so they are logged only when DEBUG is
            // set.
            Log.i(TAG, "send request URL:" + url + "\nparams: " + params.toString());
        }
        queue.add(request);
    }


    /**
     * A missing errCode becomes -1 and is reported as an error. The "result" body is parsed before
     * errCode is checked, so a body that is not valid JSON is reported as JSON_ERROR even when
     * errCode is 0. On a server error the parsed result is passed along as data. successListener
     * is called without a null check, so callers must supply one.
     */
    private static void handleResponse(String url, ErrorListener errorListener, SuccessListener successListener, JSONObject response) {
        if (AppConstants.DEBUG) {
            Log.i(TAG, "recv response URL:" + url + "\nresponse:" + response);
        }
        // 解析response
        int errCode = response.optInt("errCode", -1);
        // optString also returns an embedded object as text, so "result" may be a nested object or
        // a JSON string. A missing, null or empty result becomes an empty object; for example
        // {"errCode":0} gives onSuccess({}).
        String result = response.optString("result", "{}");
        // isNull catches an explicit JSON null, which optString returns as the text "null" instead
        // of using the fallback.
        if (TextUtils.isEmpty(result) || response.isNull("result")) {
            result = "{}";
        }
        JSONObject json = null;
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            Log.e(TAG, "Json error: " + result);
            if (errorListener != null) {
                errorListener.onError(MmConstants.AppCode.JSON_ERROR, "Json error: " + result, null);
            }
            return;
        }
        if (errCode == 0) {
            successListener.onSuccess(json);
        } else {
            // 失败回调携带服务器errCode
            String errMsg = response.optString("errMsg");
            if (errorListener != null) {
                errorListener.onError(errCode, errMsg, json);
            }
        }
    }

    /**
     * Every transport or HTTP failure collapses into VOLLEY_ERROR with a localized message and no
     * data, so callers never see the underlying Volley error.
     */
    private static void handleVolleyError(ErrorListener errorListener, VolleyError error) {
        // 网络异常或服务器异常
        Log.i(TAG, "onErrorResponse volley error: " + error.getMessage());
        // 失败回调携带固定errCode
        if (errorListener != null) {
            errorListener.onError(MmConstants.AppCode.VOLLEY_ERROR, VirtualSimApp.getInstance().getString(R.string.mm_network_unavailable), null);
        }
    }

    /**
     * Builds the request the same way as send, but replies go to the two-argument listeners from
     * Request, named in full because the nested interfaces of the same names would otherwise
     * apply.
     */
    public static void sendRequest(int method, String requestUrl, boolean isRequestSecure
            , Request.SuccessListener successListener, Request.ErrorListener errorListener, Request.ParamsListener paramsListener) {
        RequestQueue queue = VirtualSimApp.getInstance().getRequestQueue();
        Uri uri = new Uri.Builder().encodedPath(requestUrl).build();
        String url = uri.toString();
        VirtualSimJsonRequest request = new VirtualSimJsonRequest(method, url, response -> {
            handleStandardResponse(url, successListener, errorListener, response);
        }, error -> {
            handleStandardVolleyError(errorListener, error);
        });
        Map<String, String> params = new HashMap<>();
        params.put("isSecureRequest", isRequestSecure ? "true" : "false");
        if (isRequestSecure) {
            addSecureParams(params);
        } else {
            addBasicParams(params);
        }
        if (paramsListener != null) {
            params.putAll(paramsListener.getParams());
        }
        request.setParams(params);
        // 发送网络请求（VolleyRequestQueue）
        if (AppConstants.DEBUG) {
            Log.i(TAG, "send request URL:" + url + "\nparams: " + params.toString());
        }
        // With no network, errorListener is called at once on the calling thread with
        // Response.ERROR_NETWORK, and the request is never queued.
        if (NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance())) {
            queue.add(request);
        } else {
            if (errorListener != null) {
                errorListener.onError(Response.ERROR_NETWORK, VirtualSimApp.getInstance().getString(R.string.xf_net_unavailable));
            }
        }
    }


    /**
     * Unlike handleResponse, this passes the whole reply object on success and parses nothing
     * further, so there is no JSON error case. A missing errCode becomes 10001 and is reported as
     * an error, and successListener is likewise called without a null check.
     */
    private static void handleStandardResponse(String url, Request.SuccessListener successListener, Request.ErrorListener errorListener, JSONObject response) {
        if (AppConstants.DEBUG) {
            Log.i(TAG, "recv response URL:" + url + "\nresponse:" + response);
        }
        // 解析response
        int errCode = response.optInt("errCode", 10001);
        if (errCode == 0) {
            successListener.onSuccess(response);
        } else {
            // 失败回调携带服务器errCode
            String errMsg = response.optString("errMsg");
            if (errorListener != null) {
                errorListener.onError(errCode, errMsg);
            }
        }
    }

    /**
     * Failures map to the fixed code 10002 here, whereas send uses
     * MmConstants.AppCode.VOLLEY_ERROR.
     */
    private static void handleStandardVolleyError(Request.ErrorListener errorListener, VolleyError error) {
        // 网络异常或服务器异常
        Log.i(TAG, "onErrorResponse volley error: " + error.getMessage());
        // 失败回调携带固定errCode
        if (errorListener != null) {
            errorListener.onError(10002, VirtualSimApp.getInstance().getString(R.string.mm_network_unavailable));
        }
    }


    /**
     * Secure requests carry every key of the basic set plus the IMEI hashes, mmId, nonce and
     * localSim. The IMEI hashes are added only when an IMEI can be read, so otherwise those keys
     * are absent rather than empty.
     */
    private static void addSecureParams(Map<String, String> params) {
        if (!TextUtils.isEmpty(NetworkUtils2.getImei())) {
            params.put("imeimd5", NetworkUtils2.getImeiMd5());
            params.put("imeiSHA256", NetworkUtils2.getImeiSha256());
        }
        String accountName = VirtualSimAccountManager.getInstance().getAccountNameFor("misim");

        params.put("accountId", NetworkUtils2.getAccountId(VirtualSimApp.getInstance(), accountName));
        params.put("OAID", NetworkUtils2.getOaid());
        params.put("fid", SecurityDeviceMgr.getInstance().getDeviceIdMd5());
        params.put("mmId", MmAccountUtils.getMmId() + "");
        params.put("model", NetworkUtils2.getModel());
        params.put("miuiVersion", NetworkUtils2.getMiuiVersion());
        params.put("miuiChannel", BuildModelUtils.getMiuiChannel());
        params.put("appVersion", String.valueOf(BuildModelUtils.getVersionCode()));
        params.put("androidVersion", String.valueOf(DeviceUtils.getAndroidVersion()));
        params.put("customization", BuildModelUtils.getCustomization());
        // Locale.toString gives forms such as "en_US".
        params.put("language", Locale.getDefault().toString());
        params.put("mcc", SimServiceManager.getInstance().getCurrentMcc());
        // Both MCC keys carry the same current MCC value.
        params.put("userLocationMCC", SimServiceManager.getInstance().getCurrentMcc());
        params.put("nonce", NetworkUtils2.getNonce());
        params.put("localSim", SlotNames.getLocalSim());
        params.put("accessChannel", ImsiPrefs.getAccessChannel());
        params.put("appAbility", NetworkUtils2.getAppAbility());
        params.put("dualVolteSupported", TelephonyManagerCompat.isDualVolteSupported() ? "1" : "0");
        // These two booleans are sent as "true" or "false", while dualVolteSupported and uiMode
        // use "1" or "0".
        params.put("root", String.valueOf(RootUtil.isRooted()));
        params.put("unlock", String.valueOf(RootUtil.isDeviceUnlock()));
        params.put("simCardOperatorNumeric", NetworkUtils2.getSimOperatorNumeric());
        params.put("manufacturer", NetworkUtils2.getManufacturer());
        params.put("uiMode", NetworkUtils2.isDarkMode(VirtualSimApp.getInstance()) ? "1" : "0");
        params.put("deviceAlias", NetworkUtils2.getDeviceAlias());
    }


    /**
     * Shares every key with addSecureParams except the IMEI hashes, mmId, nonce and localSim, so a
     * new key common to both sets has to be added in both methods.
     */
    private static void addBasicParams(Map<String, String> params) {
        String accountName = VirtualSimAccountManager.getInstance().getAccountNameFor("misim");

        params.put("accountId", NetworkUtils2.getAccountId(VirtualSimApp.getInstance(), accountName));
        params.put("OAID", NetworkUtils2.getOaid());
        params.put("fid", SecurityDeviceMgr.getInstance().getDeviceIdMd5());
        params.put("model", NetworkUtils2.getModel());
        params.put("miuiVersion", NetworkUtils2.getMiuiVersion());
        params.put("miuiChannel", BuildModelUtils.getMiuiChannel());
        params.put("appVersion", String.valueOf(BuildModelUtils.getVersionCode()));
        params.put("androidVersion", String.valueOf(DeviceUtils.getAndroidVersion()));
        params.put("customization", BuildModelUtils.getCustomization());
        params.put("language", Locale.getDefault().toString());
        params.put("mcc", SimServiceManager.getInstance().getCurrentMcc());
        params.put("userLocationMCC", SimServiceManager.getInstance().getCurrentMcc());
        params.put("accessChannel", ImsiPrefs.getAccessChannel());
        params.put("appAbility", NetworkUtils2.getAppAbility());
        params.put("dualVolteSupported", TelephonyManagerCompat.isDualVolteSupported() ? "1" : "0");
        params.put("root", String.valueOf(RootUtil.isRooted()));
        params.put("unlock", String.valueOf(RootUtil.isDeviceUnlock()));
        params.put("simCardOperatorNumeric", NetworkUtils2.getSimOperatorNumeric());
        params.put("manufacturer", NetworkUtils2.getManufacturer());
        params.put("uiMode", NetworkUtils2.isDarkMode(VirtualSimApp.getInstance()) ? "1" : "0");
        params.put("deviceAlias", NetworkUtils2.getDeviceAlias());
    }

    /**
     * Receives the parsed "result" object from the reply, or an empty object when the reply had
     * none.
     */
    public interface SuccessListener {
        void onSuccess(JSONObject data);
    }

    /**
     * data is the parsed "result" for server errors and null for JSON and network errors.
     */
    public interface ErrorListener {
        void onError(int resultCode, String errorMessage, JSONObject data);
    }

    /**
     * Called synchronously on the caller's thread while the request is being built, before it is
     * queued.
     */
    public interface ParamsListener {
        Map<String, String> getParams();
    }
}
