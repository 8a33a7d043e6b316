/*
 * Sends HTTPS GET or POST requests to the host from ApiConfig on a worker thread and hands the
 * response body back on the main thread through a Callback. Each of the four public entry points
 * funnels into call, which runs makeHttpRequest and can also parse the body with Gson. When a sid
 * is given, the request goes through SecureRequest with the matching account's cookies and
 * security value; otherwise a plain SimpleRequest carries a custom User-Agent header.
 * makeHttpRequest retries at most once after an authentication or nonce error, passing
 * needRetry=false on the second pass, and reports each outcome and its elapsed time to
 * BusinessTrackMgr.
 */
package com.miui.common.network

import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.miui.businesshall.net.api.ApiConfig
import com.miui.businesshall.util.BusinessTrackMgr
import com.miui.common.thread.ThreadUtils
import com.miui.common.utils.NetworkParamUtils
import com.miui.library.base.utils.OneTrackMgr
import com.miui.virtualsim.account.AbsVirtualSimAccount
import com.miui.virtualsim.account.VirtualSimAccountManager
import com.miui.virtualsim.base.VirtualSimApp
import com.miui.virtualsim.control.SecurityDeviceMgr
import com.miui.virtualsim.utils.CommonUtil
import com.miui.virtualsim.utils.VirtualSimConstants
import com.xiaomi.accountsdk.request.AuthenticationFailureException
import com.xiaomi.accountsdk.request.SecureRequest
import com.xiaomi.accountsdk.request.SimpleRequest
import java.net.SocketTimeoutException
import org.json.JSONException
import org.json.JSONObject

object BaseNetRequest {
    private const val TAG = "BH-BaseNetRequest"
    /**
     * Timeout in milliseconds given to every request, so 20 seconds.
     */
    private const val TIME_OUT = 20000

    fun <T> get(path: String, params: HashMap<String, String>?, appTag: String, clazz: Class<T>?, callback: Callback<T>) {
        call(path, params, HttpType.GET, null, appTag, clazz, callback)
    }

    fun <T> post(path: String, params: HashMap<String, String>?, appTag: String, clazz: Class<T>?, callback: Callback<T>) {
        call(path, params, HttpType.POST, null, appTag, clazz, callback)
    }

    /**
     * securityGet and securityPost differ from get and post only in passing a sid, which selects
     * the account and the signed request path.
     */
    fun <T> securityGet(path: String, params: HashMap<String, String>?, sid: String, appTag: String, clazz: Class<T>?, callback: Callback<T>) {
        call(path, params, HttpType.GET, sid, appTag, clazz, callback)
    }

    fun <T> securityPost(path: String, params: HashMap<String, String>?, sid: String, appTag: String, clazz: Class<T>?, callback: Callback<T>) {
        call(path, params, HttpType.POST, sid, appTag, clazz, callback)
    }

    // httpType: HttpType.GET or HttpType.POST
    fun <T> call(path: String, params: HashMap<String, String>?, httpType: Int, sid: String?, appTag: String, clazz: Class<T>?, callback: Callback<T>) {
        // The network work runs on a background thread, and the callback is posted back to the
        // main thread.
        ThreadUtils.execute(object : Runnable {
            override fun run() {
                val result = makeHttpRequest(path, params, httpType, sid, appTag, true)
                ThreadUtils.runOnMainThread(object : Runnable {
                    override fun run() {
                        // Null stands for every failed path in makeHttpRequest: a missing account
                        // security value and every caught exception.
                        if (result == null) {
                            callback.onFailure()
                        } else {
                            // With a target class, the typed onResponse runs first, getting null
                            // if Gson throws on malformed JSON. The raw-string onResponse then
                            // runs in either case.
                            if(clazz != null){
                                var t: T? = null
                                try {
                                    t = Gson().fromJson(result, clazz)
                                } catch (e: Exception) {
                                    Log.e(TAG, "call : ", e)
                                }
                                callback.onResponse(t)
                            }
                            callback.onResponse(result)
                        }
                    }
                })
            }
        })
    }

    /**
     * result stays null until a body is read, so every early return and every catch branch that
     * does not retry yields null; from is only passed on to retries.
     */
    private fun makeHttpRequest(originalUrl: String, request_params: HashMap<String, String>?,
                                httpType: Int, sid: String?, from: String, needRetry: Boolean): String? {
        val url: String =  "https://" + ApiConfig.getHost() + originalUrl
        Log.d(TAG, " url=" + url)
        var result: String? = null
        val startTime = System.currentTimeMillis()
        val headers = HashMap<String, String>()
        var simpleRequest: SimpleRequest.StringContent? = null
        var account: AbsVirtualSimAccount? = null
        try {
            val cookies: HashMap<String, String> = HashMap()
            if (sid != null) {
                account = VirtualSimAccountManager.getInstance().getAccountForType(sid)
                //1.防止accountkey为空，同步刷新
                if (account != null) {
                    // An empty security value triggers a blocking obtainAccount call; if the value
                    // is still null afterwards, the request is dropped and null is returned.
                    if (TextUtils.isEmpty(account.security)) {
                        Log.d(TAG,"Service Token is Empty,Obtain Again Sync")
                        account.obtainAccount()
                        if(account.security == null){
                            Log.d(TAG,"acount security null")
                            return result
                        }
                    }
                }
                // When the account or a field is missing, the cookie gets an empty string, so all
                // three cookies are always set for sid requests.
                cookies["userId"] = account?.accountName ?: ""
                cookies["cUserId"] = account?.encryptedUserId ?: ""
                cookies["serviceToken"] = account?.serviceToken ?: ""
            }
            // The system agent string is followed by the app version, SDK level and device name
            // from customizeUserAgent.
            val userAgent: String = System.getProperty("http.agent") + customizeUserAgent()
            headers["User-Agent"] = userAgent
            if (httpType == HttpType.POST) {
                if (sid != null) {
                    simpleRequest = SecureRequest.postAsString(url, request_params, cookies, true, account?.security, null, TIME_OUT)
                }else{
                    simpleRequest = SimpleRequest.postAsString(url, request_params, cookies, headers, true, TIME_OUT)
                }
            } else {
                if (sid != null) {
                    simpleRequest = SecureRequest.getAsString(url, request_params, cookies, true, account?.security, null, TIME_OUT)
                }else{
                    simpleRequest = SimpleRequest.getAsString(url, request_params, headers, cookies, true, TIME_OUT)
                }
            }
            result = simpleRequest?.body
            // Success is recorded with the HTTP code and the elapsed milliseconds; every branch
            // above assigns simpleRequest before this point.
            BusinessTrackMgr.instance.trackApiQuality(originalUrl, simpleRequest!!.httpCode, OneTrackMgr.RESULT_TYPE_OK, System.currentTimeMillis() - startTime)
            return result
        } catch (e: AuthenticationFailureException) {
            // A retry happens only when needRetry is set and an account exists. The token is
            // marked timed out and refreshed synchronously, the failure is tracked with a trailing
            // 1, and the recursive call uses needRetry=false, so a second failure returns null.
            Log.e(TAG, "makeHttpRequest: url=" + url, e)
            //2.token失效，刷新token后重试一次
            if(!needRetry || account == null)
                return result
            account.setTokenTimeout()
            account.obtainAccount()
            BusinessTrackMgr.instance.trackApiQuality(originalUrl, e.responseCode, OneTrackMgr.RESULT_TYPE_FAIL, System.currentTimeMillis() - startTime, 1)
            return makeHttpRequest(originalUrl, request_params, httpType, sid, from, false)
        } catch (e: SocketTimeoutException) {
            Log.e(TAG, "makeHttpRequest: url=" + url, e)
            //3.请求超时不重试
            BusinessTrackMgr.instance.trackApiQuality(originalUrl, simpleRequest?.httpCode?: -1, OneTrackMgr.RESULT_TYPE_TIMEOUT, System.currentTimeMillis() - startTime)
            return result
        } catch (e: NonceInvalidException) {
            Log.i(TAG, "nonce is Expired,Obtain Again: retry $needRetry")
            //4.请求nonce超时，同步刷新
            if(!needRetry)
                return result
            // A fresh nonce is fetched first. Only requests whose params hold sign, fid and
            // publicKey are re-signed; the caller's map is changed in place before the single
            // retry.
            requestNonceSync()
            if(request_params != null && request_params.containsKey("sign")
                    && request_params.containsKey("fid") && request_params.containsKey("publicKey")){
                val sign = SecurityDeviceMgr.getInstance().getTzSign(request_params.get("fid")
                        , CommonUtil.getNonce(), request_params.get("publicKey"))
                request_params.put("sign", sign)
                request_params.put("nonce", CommonUtil.getNonce())
                return makeHttpRequest(originalUrl, request_params, httpType, sid, from, false)
            }
            return result
        }
        catch (e: Exception) {
            //5.未知异常
            if(CommonUtil.isNetworkAvailable(VirtualSimApp.getInstance())){
                // Unknown failures are recorded only while the network is reachable.
                BusinessTrackMgr.instance.trackApiQuality(originalUrl, simpleRequest?.httpCode?: -1, OneTrackMgr.RESULT_TYPE_FAIL, System.currentTimeMillis() - startTime)
            }
            Log.e(TAG, "makeHttpRequest: url=" + url, e)
            return result
        }
    }

    /**
     * Exception type that makeHttpRequest catches to enter the nonce-refresh path.
     */
    class NonceInvalidException : Exception() {
        companion object {
            private const val serialVersionUID = 1L
        }
    }

    //nonce重新获取才返回
    private fun requestNonceSync() {
        // Sends a signed GET to the nonce endpoint with needRetry=false, so a failure there cannot
        // start another nonce refresh or token retry. The new nonce is stored only when errCode is
        // 0 and the value is non-empty; otherwise the old nonce stays in CommonUtil.
        try {
            val params = HashMap<String, String>()
            params["fid"] = SecurityDeviceMgr.getInstance().getDeviceId()!!
            params["devId"] = CommonUtil.getDevId()
            params["isSecureRequest"] = "true"
            NetworkParamUtils.getCommonNetworkParams(true, params)
            val response = makeHttpRequest(VirtualSimConstants.GET_NONCE, params, HttpType.GET, "miroaming", "business_shall", false)
            if (response != null) {
                Log.i(TAG, "requestNonceSync nonce is " + response)
                val json = JSONObject(response)
                if (json.getInt("errCode") == 0) {
                    val nonce = json.getString("nonce")
                    if (!TextUtils.isEmpty(nonce)) {
                        CommonUtil.setNonce(nonce)
                    }
                }
            }
        } catch (e: JSONException) {
            Log.e(TAG, "invalid json struct", e)
        }
    }

    /**
     * onFailure receives null results; onResponse(String?) receives every non-null result;
     * onResponse(T?) is called only when a class was passed to call.
     */
    interface Callback<T> {
        fun onFailure()
        fun onResponse(response: String?)
        fun onResponse(response: T?)
    }

    /**
     * For SDK level 33 on device "x", this yields "; appVersion=" plus the fixed version, then ";
     * AndroidVersion=33; model=x".
     */
    fun customizeUserAgent(): String {
        return ("; appVersion=" + "7.0.9-230213" + "; AndroidVersion=" + Build.VERSION.SDK_INT
                + "; " + "model=" + Build.DEVICE)
    }
}
