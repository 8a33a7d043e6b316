/*
 * Volley HTTP stack that sends every request through the account SDK's SimpleRequest or
 * SecureRequest calls, with the account's encrypted user id and service token as headers, rather
 * than opening a connection itself. The Volley entry point expects a ParamsJsonRequest, strips the
 * query from its URL and passes its parameter map to the inner executeRequest. That method chooses
 * plain or secure sending and records API quality metrics for some account types. On an
 * authentication failure it retries once with a refreshed token, and on a nonce error with a fresh
 * nonce and signature. Any response that has a body comes back to Volley as 200 with the SDK's
 * headers, while a missing result comes back as 404 with an empty body.
 */
package com.miui.virtualsim.network;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.miui.common.utils.NetworkParamUtils;
import com.miui.flow.util.XFTrackMgr;
import com.miui.library.base.utils.OneTrackMgr;
import com.miui.library.base.utils.OneTrackMgr.ApiQualityParams;
import com.miui.mimobile.control.MmTrackMgr;
import com.miui.virtualsim.account.AbsVirtualSimAccount;
import com.miui.virtualsim.account.AccountStore;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.SecurityDeviceMgr;
import com.miui.virtualsim.model.ErrorCode;
import com.miui.virtualsim.security.AccountStateManager;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.SecureRequest;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.request.SimpleRequest.StringContent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class PassPortStack extends BaseHttpStack {
    private static final String TAG = "VS-PassPortStack";
    /**
     * Chooses which account VirtualSimAccountManager supplies for each request and which tracker,
     * if any, records metrics.
     */
    private String accountType;

    public PassPortStack(String accountType) {
        this.accountType = accountType;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Any request type other than ParamsJsonRequest fails here with a ClassCastException.
        ParamsJsonRequest jsonRequest = (ParamsJsonRequest) request;
        String url = stripQuery(Uri.parse(jsonRequest.getUrl()));
        Map<String, String> params = jsonRequest.getParams();
        StringContent response = executeRequest(jsonRequest.getMethod(), url, params, true);
        // The SDK's real HTTP code is not passed on: a non-null body is reported as 200 and
        // anything else as 404.
        int statusCode = 404;
        String responseBody = "";
        Map<String, String> responseHeaders = null;
        if (response != null && response.getBody() != null) {
            statusCode = 200;
            responseBody = response.getBody();
            responseHeaders = response.getHeaders();
        }
        // Uses the platform default charset, which is UTF-8 on Android.
        byte[] body = responseBody.getBytes();
        // Stays null when the SDK returned no headers.
        List<Header> responseHeaderList = null;
        if (responseHeaders != null) {
            responseHeaderList = new ArrayList<>();
            for (Entry<String, String> header : responseHeaders.entrySet()) {
                responseHeaderList.add(new Header(header.getKey(), header.getValue()));
            }
        }
        return new HttpResponse(statusCode, responseHeaderList, body.length, new ByteArrayInputStream(body));
    }

    /**
     * retry allows at most one extra attempt: each recursive call passes false, so failures cannot
     * loop.
     */
    public StringContent executeRequest(int method, String url, Map<String, String> params, boolean retry) {
        boolean isSecure;
        // Only the exact value "false" selects plain sending; a missing key means secure.
        if ("false".equals(params.get("isSecureRequest"))) {
            isSecure = false;
        } else {
            isSecure = true;
        }
        AbsVirtualSimAccount account = VirtualSimAccountManager.getInstance().getAccountForType(this.accountType);
        // A secure request with an empty security value triggers a synchronous account refresh
        // first; only a null value afterwards aborts the request, while an empty one still goes
        // ahead.
        if (isSecure && account != null && TextUtils.isEmpty(account.getSecurity())) {
            Log.d(TAG, "Service Token is Empty,Obtain Again Sync");
            account.obtainAccount();
            if (account.getSecurity() == null) {
                Log.d(TAG, "acount security null");
                return null;
            }
        }
        // With no account for this type the request is not sent at all, and Volley sees a 404.
        if (account == null) {
            return null;
        }
        Map<String, String> accountHeaders = new HashMap<>();
        accountHeaders.put("cUserId", account.getEncryptedUserId());
        accountHeaders.put("serviceToken", account.getServiceToken());
        Uri uri = Uri.parse(url);
        long startTimestamp = System.currentTimeMillis();
        ApiQualityParams apiQualityParams = null;
        // apiQualityParams stays null for other account types, so every metrics step below is
        // skipped for them.
        if (this.accountType == "miflow") {
            apiQualityParams = XFTrackMgr.getInstance(VirtualSimApp.getInstance()).getApiQualityParams();
        } else if (this.accountType == "misim") {
            apiQualityParams = MmTrackMgr.getInstance(VirtualSimApp.getInstance()).getApiQualityParams();
        }
        if (apiQualityParams != null) {
            apiQualityParams.path(uri.getPath());
        }
        try {
            StringContent stringContent;
            if (isSecure) {
                // Every method other than POST, PUT and DELETE included, goes out as GET.
                if (method == Request.Method.POST) {
                    stringContent = SecureRequest.postAsString(url, params, accountHeaders, true, account.getSecurity());
                } else {
                    stringContent = SecureRequest.getAsString(url, params, accountHeaders, true, account.getSecurity());
                }
            } else if (method == Request.Method.POST) {
                stringContent = SimpleRequest.postAsString(url, params, accountHeaders, true);
            } else {
                stringContent = SimpleRequest.getAsString(url, params, accountHeaders, true);
            }
            // A body whose errCode signals a bad nonce throws here, before success metrics are
            // recorded, and is handled by the NonceInvalidException branch.
            checkErrCode(stringContent.getBody());
            if (apiQualityParams != null) {
                int httpCode;
                // Duration is wall-clock milliseconds from just before sending until now.
                ApiQualityParams timedParams = apiQualityParams.resultType(OneTrackMgr.RESULT_TYPE_OK).duration(System.currentTimeMillis() - startTimestamp);
                if (stringContent != null) {
                    httpCode = stringContent.getHttpCode();
                } else {
                    httpCode = -1;
                }
                timedParams.responseCode(httpCode).send();
            }
            return stringContent;
        } catch (AuthenticationFailureException e) {
            Log.i(TAG, "Service Token is Expired,Obtain Again: retry " + retry);
            if (apiQualityParams != null) {
                // The failure metrics are filled in but not yet sent; if a retry follows, only the
                // retry's outcome is reported.
                apiQualityParams.resultType(OneTrackMgr.RESULT_TYPE_FAIL).duration(System.currentTimeMillis() - startTimestamp).responseCode(e.responseCode).exceptionTag(e.getClass().getSimpleName());
            }
            if (retry) {
                // The token is marked as timed out before obtainAccount runs, so that the refresh
                // gets a new token instead of the stored one.
                AccountStore.updateState(2);
                account.setTokenTimeout();
                account.obtainAccount();
                return executeRequest(method, url, params, false);
            }
            if (apiQualityParams != null) {
                // Reached only when the retry has also failed authentication, so the sent record
                // shows one retry.
                apiQualityParams.retryCount(Integer.valueOf(1));
                apiQualityParams.send();
            }
        } catch (NonceInvalidException e) {
            Log.i(TAG, "nonce is Expired,Obtain Again: retry " + retry);
            if (retry) {
                // Fetches and saves a new nonce; the new signature below reads it back through
                // NetworkUtils2.getNonce.
                syncNonce();
                // Only signed requests, those that carry sign, fid and publicKey, are re-signed
                // and retried; any other request falls through to return null.
                if (params.containsKey("sign") && params.containsKey("fid") && params.containsKey("publicKey")) {
                    String fid = params.get("fid");
                    String publicKey = params.get("publicKey");
                    String sign = SecurityDeviceMgr.getInstance().getTzSign(fid, NetworkUtils2.getNonce(), publicKey);
                    // Overwrites sign and nonce in the very map that was passed in, then retries
                    // once with retry false.
                    params.put("sign", sign);
                    params.put("nonce", NetworkUtils2.getNonce());
                    return executeRequest(method, url, params, false);
                }
            }
        } catch (Exception exception) {
            // Any other failure, including a JSON or network error, ends with a null result after
            // one failure record with response code -1.
            exception.printStackTrace();
            if (apiQualityParams != null) {
                apiQualityParams.resultType(OneTrackMgr.RESULT_TYPE_FAIL).duration(System.currentTimeMillis() - startTimestamp).responseCode(-1).exceptionTag(exception.getClass().getSimpleName()).send();
            }
        }
        return null;
    }

    /**
     * Runs on this stack's own account and sends with retry false, so a failing nonce request
     * cannot start another nonce refresh.
     */
    public void syncNonce() {
        try {
            Map<String, String> params = new HashMap();
            String fid = SecurityDeviceMgr.getInstance().getDeviceId();
            String devId = NetworkUtils2.getDeviceId();
            params.put("fid", fid);
            params.put("devId", devId);
            // Forces secure sending, because the inner executeRequest chooses plain or secure from
            // this key.
            params.put("isSecureRequest", "true");
            NetworkParamUtils.getCommonNetworkParams(true, params);
            StringContent stringContent = executeRequest(Request.Method.GET, AppConstants.URL_REQUEST_NONCE, params, false);
            if (!(stringContent == null || stringContent.getBody() == null)) {
                String response = stringContent.getBody();
                Log.i(TAG, "requestNonceSync nonce is " + response);
                JSONObject objResponse = new JSONObject(response);
                // The nonce is saved only when errCode is 0 and the returned value is non-empty;
                // otherwise the old nonce is kept.
                if (objResponse.getInt("errCode") == 0) {
                    String newNonce = objResponse.getString("nonce");
                    if (!TextUtils.isEmpty(newNonce)) {
                        NetworkUtils2.saveNonce(newNonce);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "invalid json struct", e);
        }
    }

    private static String stripQuery(Uri uri) {
        String uriString = uri.toString();
        int index = uriString.indexOf('?');
        // index > 0 keeps a string that begins with '?' unchanged, while one with no '?' comes
        // back whole.
        return index > 0 ? uriString.substring(0, index) : uriString;
    }

    private static void checkErrCode(String response) throws NonceInvalidException {
        if (response != null) {
            int errCode = -1;
            try {
                // A body that is not JSON or lacks errCode throws JSONException and is only
                // logged, so the response is still returned as normal.
                errCode = new JSONObject(response).getInt("errCode");
                if (errCode == ErrorCode.ERR_CODE_NOUNCE_INVALID) {
                    // Not caught by the JSONException handler below, so it propagates to
                    // executeRequest's NonceInvalidException branch.
                    throw new NonceInvalidException();
                } else if (errCode == ErrorCode.ERR_CODE_FID_LACK_OF_PUBLICKEY || errCode == ErrorCode.ERR_CODE_SIGN_ERROR) {
                    // The device is no longer registered in the cloud
                    UserPreferenceManager.saveIsDeviceExistInMiClound(VirtualSimApp.getInstance(), false);
                    // The response itself is still returned; the cleared account state only
                    // affects later requests.
                    AccountStateManager.clear();
                    AccountStateManager.getInstance().refresh();
                }
            } catch (JSONException e) {
                Log.e(TAG, " response is invalid， " + response, e);
            }
        }
    }

    public static class NonceInvalidException extends Exception {
        private static final long serialVersionUID = 1L;
    }
}
