/*
 * Reports analytics events through the OneTrackMgr base class, supplying its app id and channel.
 * Plain events pass straight through. Slash-delimited events are split into an event name and a
 * "tip" parameter. API call outcomes go out through the base class's quality-parameter builder.
 * One shared instance is created lazily on first access.
 */
package com.miui.businesshall.util

import android.content.Context
import com.miui.businesshall.net.api.ApiConfig
import com.miui.library.base.utils.OneTrackMgr
import com.miui.virtualsim.base.VirtualSimApp

/**
 * OneTrack埋点管理器
 */
class BusinessTrackMgr(context: Context) : OneTrackMgr(context) {

    override fun getAppId(): String {
        return "31000000311";
    }

    override fun getChannel(): String {
        return "miui_mihall";
    }

    /**
     * 记录事件
     */
    fun track(event: String, params: HashMap<String, Any>) {
        trace(event, params);
    }

    /**
     * 记录上报点，event为eventName/tip的格式，不含"/"时不上报
     */
    fun track(event: String) {
        val params = HashMap<String, Any>()
        val index = event.indexOf("/")
        if (index == -1) return
        val eventName = event.substring(0, index)
        // Splits at the first slash only, so "pay/confirm/ok" records event "pay" with tip
        // "confirm/ok".
        val judgePoint = event.substring(index + 1)
        params.put("tip", judgePoint)
        trace(eventName, params);
    }

    /**
     * 记录api质量达成
     *
     * @param path       请求路径
     * @param resultType 请求结果类型
     * @param duration   耗时
     */
    fun trackApiQuality(
        path: String,
        responseCode: Int,
        @OneTrackMgr.ResultType resultType: Int,
        duration: Long,
        retryCount: Int = 0,
        exceptionTag: String? = null
    ) {
        // Chains the request details onto the base class's quality parameters and sends them in
        // one call.
        apiQualityParams
            .path(path)
            .responseCode(responseCode)
            .resultType(resultType)
            .duration(duration)
            .exceptionTag(exceptionTag)
            .send();
    }

    override fun onCreateApiQualityParams(): OneTrackMgr.ApiQualityParams {
        // Uses HTTPS and the host currently returned by ApiConfig.
        return newApiQualityParams(OneTrackMgr.SCHEME_HTTPS, ApiConfig.getHost(), 8983);
    }

    companion object {

        @JvmStatic
        val instance: BusinessTrackMgr by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BusinessTrackMgr(VirtualSimApp.getInstance())
        }
    }
}
