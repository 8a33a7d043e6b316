/*
 * Sends GET and POST calls to the host from ApiConfig, optionally signed with a system-account
 * service token, and reports the outcome to a Callback. Every public entry point funnels into
 * request. It fails fast on metered non-Wi-Fi networks, then moves the work to a background
 * thread. There makeHttpRequest does the blocking call, and notifyResult runs back on the main
 * thread to parse the body with Gson or pass the raw string along. A null body is how
 * makeHttpRequest reports any failure to notifyResult.
 */
package com.mobile.businesshall.network

import android.util.Log
import com.google.gson.Gson
import com.miui.businesshall.net.api.ApiConfig
import com.mobile.businesshall.account.SystemAccountManager
import com.mobile.businesshall.common.thread.ThreadHelper
import com.mobile.businesshall.control.ControlConfig
import com.mobile.businesshall.utils.NetworkConfig
import com.mobile.businesshall.utils.StringUtils
import com.xiaomi.accountsdk.request.AuthenticationFailureException
import com.xiaomi.accountsdk.request.SecureRequest
import com.xiaomi.accountsdk.request.SimpleRequest
import com.xiaomi.passport.servicetoken.ServiceTokenResult

/**
 * 网络请求基类
 */
object BaseNetRequest {

    private const val TAG = "BH-BaseNetRequest"
    /**
     * Timeout in milliseconds passed to each SecureRequest and SimpleRequest call: 20000 ms is 20
     * seconds.
     */
    private const val TIMEOUT_MS = 20000

    /**
     * 不携带鉴权的get请求
     *
     * @param cls      返回值类型
     */
    operator fun <T> get(url: String, params: HashMap<String, String>?, appTag: String, cls: Class<T>?, callback: Callback<T>) {
        request(url, params, HttpType.TYPE_GET, null, appTag, cls, callback)
    }

    /**
     * 不携带鉴权的post请求
     *
     * @param cls      返回值类型
     */
    fun <T> post(url: String, params: HashMap<String, String>?, appTag: String, cls: Class<T>?, callback: Callback<T>) {
        request(url, params, HttpType.TYPE_POST, null, appTag, cls, callback)
    }

    /**
     * 携带鉴权的get请求
     *
     * @param cls       返回值类型
     */
    fun <T> getAuthenticated(url: String, params: HashMap<String, String>?, serviceId: String?, appTag: String, cls: Class<T>?, callback: Callback<T>) {
        request(url, params, HttpType.TYPE_GET, serviceId, appTag, cls, callback)
    }

    /**
     * 携带鉴权的post请求
     *
     * @param cls       返回值类型
     */
    fun <T> postAuthenticated(url: String, params: HashMap<String, String>?, serviceId: String?, appTag: String, cls: Class<T>?, callback: Callback<T>) {
        request(url, params, HttpType.TYPE_POST, serviceId, appTag, cls, callback)
    }

    /**
     * 发起请求
     *
     * @param httpType   请求方式
     * @param serviceId  不为null时携带鉴权
     * @param cls        返回类型
     */
    fun <T> request(url: String, params: HashMap<String, String>?, @HttpType.Type httpType: Int, serviceId: String?, appTag: String, cls: Class<T>?, callback: Callback<T>) {

        // A metered connection that is not Wi-Fi never reaches the network; onFailure is still
        // posted to the main thread, so callbacks arrive on that thread on every path.
        if (NetworkConfig.isMetered() && !NetworkConfig.isWifi()) {
            ThreadHelper.runOnMainThread(Runnable { callback.onFailure() })
            return
        }

        ThreadHelper.runInBackground { dispatchRequest("https://" + ApiConfig.getHost() + url, params, httpType, serviceId, appTag, callback, cls) }
    }

    private fun <T> dispatchRequest(url: String, params: HashMap<String, String>?, @HttpType.Type httpType: Int, serviceId: String?, appTag: String, callback: Callback<T>, cls: Class<T>?) {
        // Starts with shouldRetry true, so an authentication failure gets exactly one re-attempt.
        val result = makeHttpRequest(url, params, httpType, serviceId, appTag, true)
        ThreadHelper.runOnMainThread(Runnable { notifyResult(result, callback, cls) })
    }

    /**
     * With cls set, the body is parsed into cls, and either a parse exception or a null parse
     * result turns into onFailure. With cls null, the raw body goes to the String overload of
     * onResponse.
     */
    private fun <T> notifyResult(result: String?, callback: Callback<T>, cls: Class<T>?) {
        if (result == null) {
            callback.onFailure()
            return
        }

        if (cls != null) {
            var bean: T? = null
            try {
                bean = Gson().fromJson(result, cls)
            } catch (e: Exception) {
                Log.e(TAG, "call : ", e)
            }

            if (bean == null) {
                callback.onFailure()
            } else {
                callback.onResponse(bean)
            }
            return
        }

        callback.onResponse(result)
    }

    /**
     * http请求
     *
     * @param httpType
     * @param shouldRetry 鉴权失败时是否重试一次
     * @return data 不为null 表示成功，为null表示失败
     */
    private fun makeHttpRequest(url: String, params: HashMap<String, String>?, @HttpType.Type httpType: Int, serviceId: String?, appTag: String, shouldRetry: Boolean): String? {
        if (ControlConfig.isDebug()) {
            Log.d(TAG, " url=$url params=$params")
        } else {
            Log.d(TAG, " url=$url")
        }
        var result: String? = null
        try {

            // 账号鉴权
            val miCloudParams = HashMap<String, String>()
            var tokenInfo: ServiceTokenResult? = null
            if (serviceId != null) {
                miCloudParams["userId"] = StringUtils.orDefault(SystemAccountManager.instance.accountName)
                tokenInfo = SystemAccountManager.instance.getServiceToken(serviceId)

                // A null tokenInfo has a null errorCode and falls into the else branch, which
                // throws a plain Exception that ends in a null result. Only
                // ERROR_AUTHENTICATOR_ERROR leads to the logout-and-retry path.
                when (tokenInfo?.errorCode) {
                    ServiceTokenResult.ErrorCode.ERROR_AUTHENTICATOR_ERROR ->
                        throw AuthenticationFailureException(tokenInfo?.errorMessage.toString())
                    ServiceTokenResult.ErrorCode.ERROR_NONE -> {
                    }
                    else -> throw Exception(tokenInfo?.errorMessage.toString())
                }

                // Past the when, tokenInfo holds ERROR_NONE; a missing security value still ends
                // the call with null, without passing through the catch blocks.
                if (tokenInfo == null || tokenInfo.security == null) {
                    Log.d(TAG, "acount security 为null,请检查环境等因素错误")
                    return null
                }

                miCloudParams["cUserId"] = tokenInfo.cUserId ?: ""
                miCloudParams["serviceToken"] = tokenInfo.serviceToken ?: ""
            }

            // 设备信息
            val headers: HashMap<String, String> = HashMap()
            val httpAgent = System.getProperty("http.agent")
            headers.put("User-Agent", httpAgent ?: ("" + getDeviceInfo()))

            // With a serviceId, SecureRequest signs the request using tokenInfo.security; without
            // one, SimpleRequest sends the User-Agent headers.
            val response = if (httpType == HttpType.TYPE_POST) {
                // 是否携带鉴权信息
                if (serviceId != null) {
                    SecureRequest.postAsString(url, params, miCloudParams,
                            true, tokenInfo?.security, null, TIMEOUT_MS)
                } else {
                    SimpleRequest.postAsString(url, params, miCloudParams, headers,
                            true, TIMEOUT_MS)
                }
            } else {
                // 是否携带鉴权信息
                if (serviceId != null) {
                    SecureRequest.getAsString(url, params, miCloudParams,
                            true, tokenInfo?.security, null, TIMEOUT_MS)
                } else {
                    SimpleRequest.getAsString(url, params, headers, miCloudParams,
                            true, TIMEOUT_MS)
                }
            }
            result = response.body
        } catch (e: AuthenticationFailureException) {
            if (ControlConfig.isDebug()) {
                Log.e(TAG, "makeHttpRequest: url=$url", e)
            }
            SystemAccountManager.instance.logout()
            // retry
            if (shouldRetry) {
                result = makeHttpRequest(url, params, httpType, serviceId, appTag, false)
            }
        } catch (e: Exception) {
            Log.e(TAG, "makeHttpRequest: url=$url", e)
        }

        return result
    }

    /**
     * 设备信息
     */
    fun getDeviceInfo(): String {
        // This runs only when the http.agent property is unset. With SDK_INT 33 it gives
        // ";appVersion=1.0;AndroidVersion=33;model=" followed by Build.DEVICE, leading semicolon
        // included.
        val sb = StringBuilder("")
        sb.append(";appVersion=1.0")

        val androidVersion = android.os.Build.VERSION.SDK_INT
        sb.append(";AndroidVersion=$androidVersion")
        //model
        val model = android.os.Build.DEVICE
        sb.append(";model=$model")
        return sb.toString()
    }


    /**
     * Both onResponse overloads must be handled. The T? overload receives parsed beans when a
     * class is given, and the String? overload receives the raw body when it is not.
     */
    interface Callback<T> {
        fun onResponse(data: T?)

        fun onResponse(data: String?)

        fun onFailure()
    }

}
