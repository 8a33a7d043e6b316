/*
 * Sends requests for the flow service through the shared "miflow" Volley queue and reports each
 * outcome to the caller's listeners. request builds a CustomRequest whose response handler treats
 * errCode 0 as success and any other errCode as an error. A Volley failure reports 10002, and a
 * missing network reports 10003 without the request ever being queued. Parameters are assembled in
 * a fixed order: the isSecureRequest flag, then one of two common-parameter sets, then the
 * caller's params. Because the caller's map is merged last with putAll, it can overwrite common
 * keys.
 */
package com.miui.flow.net;

import android.net.Uri;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.miui.common.request.Request;
import com.miui.flow.XFConstant;
import com.miui.flow.account.XFAccountMgr;
import com.miui.flow.util.XFPreferenceUtil;
import com.miui.mimobile.utils.BuildModelUtils;
import com.miui.mimobile.utils.MiMobileUtil;
import com.miui.mimobile.utils.RootUtil;
import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.network.CustomRequest;
import com.miui.virtualsim.service.VirtualSimNetworkHelper;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.VersionManager;
import com.miui.virtualsim.utils.VirtualSimConstants;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.reflection.TelephonyManagerCompat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class XFRequestMgr implements Request {

    private static final String TAG = XFConstant.Log.getLogTag(XFRequestMgr.class);

    /**
     * The builder gets no scheme or authority, so the built string is the given path unchanged;
     * callers pass a complete URL that is already encoded. successListener is invoked without a
     * null check, so it must be supplied, while errorListener may be null.
     */
    public static void request(int method, String path, boolean isSecureRequest, SuccessListener successListener, ErrorListener errorListener, ParamsListener paramsListener) {
        RequestQueue mRequestQueue = VirtualSimApp.getInstance().getRequestQueue("miflow");
        Uri.Builder builder = new Uri.Builder().encodedPath(path);
        String url = builder.build().toString();

        CustomRequest customRequest = new CustomRequest(method, url, response -> {
            if (VirtualSimConstants.IS_DEBUG) {
                Log.i(TAG, "recv response URL: " + url + "\nresponse: " + response);
            }
            // A response without errCode defaults to 10001 and takes the error branch. optString
            // returns an empty string when errMsg is absent.
            int errCode = response.optInt("errCode", 10001);
            if (errCode == 0) {
                successListener.onSuccess(response);
            } else {
                String errMsg = response.optString("errMsg");
                if (errorListener != null) {
                    errorListener.onError(errCode, errMsg);
                }
            }
        }, error -> {
            // Volley's own message only goes to the log; the listener always gets code 10002 with
            // the localized network-unavailable text.
            Log.i(TAG, "onErrorResponse volley error: " + error.getMessage());
            if (errorListener != null) {
                errorListener.onError(10002, VirtualSimApp.getInstance().getString(R.string.xf_net_unavailable));
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("isSecureRequest", isSecureRequest ? "true" : "false");
        if (isSecureRequest) {
            withSecureCommonParams(params);
        } else {
            withNoSecureCommonParams(params);
        }
        // A null map from the listener is skipped. Otherwise its entries replace common params
        // that have the same key, for example a caller-supplied "language".
        if (paramsListener != null && paramsListener.getParams() != null) {
            params.putAll(paramsListener.getParams());
        }
        customRequest.setParams(params);
        if (VirtualSimConstants.IS_DEBUG) {
            Log.i(TAG, "send request URL: " + url + "\nparams: " + params.toString());
        }
        // When offline, errorListener gets 10003 synchronously on the calling thread, and no
        // response callback will follow.
        if (CommonUtil.isNetworkAvailable(VirtualSimApp.getInstance())) {
            mRequestQueue.add(customRequest);
        } else {
            if (errorListener != null) {
                errorListener.onError(10003, VirtualSimApp.getInstance().getString(R.string.xf_net_unavailable));
            }
        }
    }

    /**
     * Builds the full secure set. It holds every key of withNoSecureCommonParams plus six more:
     * isChildAccount, mmId, nonce, localSim, isSupport5g and socType. Booleans are sent as
     * "1"/"0", except root and unlock, which are "true"/"false".
     */
    private static void withSecureCommonParams(Map<String, String> params) {
        VirtualSimAccountManager.getInstance().getAccountNameFor("miflow");
        params.put("accountId", XFAccountMgr.getInstance().getAccountId());
        params.put("isChildAccount", VirtualSimAccountManager.getInstance().isChildAccount() ? "1" : "0");
        params.put("mmId", XFAccountMgr.getInstance().getMmId() + "");
        params.put("model", CommonUtil.getModel());
        params.put("miuiVersion", CommonUtil.getMiuiVersion());
        params.put("miuiChannel", CommonUtil.getMiuiChannel());
        params.put("appVersion", String.valueOf(CommonUtil.getVersionCode(VirtualSimApp.getInstance())));
        params.put("androidVersion", String.valueOf(VersionManager.getCurrentSdkVersion()));
        params.put("customization", BuildModelUtils.getCustomization());
        // Locale.toString gives the language_COUNTRY form, for example "en_US".
        params.put("language", Locale.getDefault().toString());
        // mcc and userLocationMCC both carry the same current MCC value.
        params.put("mcc", VirtualSimNetworkHelper.getInstance().getCurrentMcc());
        params.put("userLocationMCC", VirtualSimNetworkHelper.getInstance().getCurrentMcc());
        params.put("nonce", CommonUtil.getNonce());
        params.put("localSim", MiMobileUtil.getLocalSimInfo());
        params.put("accessChannel", XFPreferenceUtil.getLaunchChannel());
        params.put("appAbility", CommonUtil.getAppAbility());
        params.put("dualVolteSupported", TelephonyManagerCompat.isDualVolteSupported() ? "1" : "0");
        params.put("root", String.valueOf(RootUtil.isRooted()));
        params.put("unlock", String.valueOf(RootUtil.isDeviceUnlock()));
        params.put("simCardOperatorNumeric", CommonUtil.getSimCardOperatorNumeric());
        params.put("uiMode", CommonUtil.isDarkTheme(VirtualSimApp.getInstance()) ? "1" : "0");
        params.put("OAID", CommonUtil.getOAID());
        params.put("fid", UserPreferenceManager.getFIDMd5());
        params.put("deviceAlias", CommonUtil.getDeviceName());
        params.put("isSupport5g", CommonUtil.isSupport5GNsa() ? "1" : "0");
        // Any device not reported as Qualcomm is sent as "mtk".
        params.put("socType", CommonUtil.isQcomDevice() ? "qcom" : "mtk");
    }

    /**
     * Uses the same keys and encodings as the secure set, without the six extra keys listed there.
     */
    private static void withNoSecureCommonParams(Map<String, String> params) {
        VirtualSimAccountManager.getInstance().getAccountNameFor("miflow");
        params.put("accountId", XFAccountMgr.getInstance().getAccountId());
        params.put("model", CommonUtil.getModel());
        params.put("miuiVersion", CommonUtil.getMiuiVersion());
        params.put("miuiChannel", CommonUtil.getMiuiChannel());
        params.put("appVersion", String.valueOf(CommonUtil.getVersionCode(VirtualSimApp.getInstance())));
        params.put("androidVersion", String.valueOf(VersionManager.getCurrentSdkVersion()));
        params.put("customization", BuildModelUtils.getCustomization());
        params.put("language", Locale.getDefault().toString());
        params.put("mcc", VirtualSimNetworkHelper.getInstance().getCurrentMcc());
        params.put("userLocationMCC", VirtualSimNetworkHelper.getInstance().getCurrentMcc());
        params.put("accessChannel", XFPreferenceUtil.getLaunchChannel());
        params.put("appAbility", CommonUtil.getAppAbility());
        params.put("dualVolteSupported", TelephonyManagerCompat.isDualVolteSupported() ? "1" : "0");
        params.put("root", String.valueOf(RootUtil.isRooted()));
        params.put("unlock", String.valueOf(RootUtil.isDeviceUnlock()));
        params.put("simCardOperatorNumeric", CommonUtil.getSimCardOperatorNumeric());
        params.put("uiMode", CommonUtil.isDarkTheme(VirtualSimApp.getInstance()) ? "1" : "0");
        params.put("OAID", CommonUtil.getOAID());
        params.put("fid", UserPreferenceManager.getFIDMd5());
        params.put("deviceAlias", CommonUtil.getDeviceName());
    }

}
