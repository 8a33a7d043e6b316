/*
 * Wraps one OneTrack tracker per app. Subclasses supply the app id and may override the channel,
 * the exception-catcher flag and the default API quality parameters, and the constructor builds
 * the tracker from these. Plain events go through the trace overloads, which merge common and
 * caller parameters and require a tip key; traceTipInEvent instead takes the tip from the event
 * string. API quality events are sent by traceApiQuality, either directly or from an
 * ApiQualityParams builder whose send calls back into it with its own fields.
 */
package com.miui.library.base.utils

import android.content.Context
import com.xiaomi.onetrack.Configuration
import com.xiaomi.onetrack.OneTrack
import com.xiaomi.onetrack.ServiceQualityEvent

/**
 * 1. 上报工具
 * 2. 支持api质量埋点上报
 */
abstract class OneTrackMgr(context: Context) {
    companion object {            
          const  val SCHEME_HTTP = 1
          const   val SCHEME_HTTPS = 2
          const   val RESULT_TYPE_OK = 1 // 成功
          const   val RESULT_TYPE_FAIL = 2 // 失败
          const   val RESULT_TYPE_TIMEOUT = 3 // 超时
          const    val PARAM_TIP = "tip"
          const    val EVENT_VIEW = "view"
          const    val EVENT_CLICK = "click"


          @JvmStatic
        fun setDebugMode(value: Boolean) {
            OneTrack.setDebugMode(value)
        }
    }
    @Retention(
        AnnotationRetention.RUNTIME
    )
    annotation class ResultType
    @Retention(
        AnnotationRetention.RUNTIME
    )
    annotation class Scheme

    val context: Context
    private val oneTrack: OneTrack
    /**
     * Assigned only when onCreateApiQualityParams returns non-null. Reading it otherwise throws
     * UninitializedPropertyAccessException, and that includes reads through traceApiQuality's
     * default argument.
     */
    lateinit var apiQualityParams: ApiQualityParams

    init {
        // Keeps the application context, so the manager holds no reference to an Activity that was
        // passed in.
        this.context = context.applicationContext
        // Overrides of getAppId, getChannel, getExceptionCatcherEnable and
        // onCreateApiQualityParams run here, inside the base constructor, before any subclass
        // property initializers have run.
        oneTrack = OneTrack.createInstance(
            context.applicationContext,
            Configuration.Builder().setAppId(getAppId()).setChannel(getChannel())
                .setMode(OneTrack.Mode.APP)
                .setExceptionCatcherEnable(getExceptionCatcherEnable())
                .setAutoTrackActivityAction(false)
                .build()
        )
        // Only assign when a subclass supplies default params; otherwise stays uninitialized
        onCreateApiQualityParams()?.let {
            this.apiQualityParams = it
        }
    }

    /**
     * Called again on every trace, and trace writes the caller's parameters into the map it
     * returns.
     */
    open fun getCommonParams(): MutableMap<String, Any> {
        return HashMap()
    }

    fun newApiQualityParams(@Scheme scheme: Int, host: String, port: Int): ApiQualityParams {
        return ApiQualityParams(this, scheme, host, port)    
    }

    fun trace(event: String, params: Map<String, Any>)  {
        val map = getCommonParams()
        // Caller values overwrite common values on equal keys; for example, common {tip=a} with
        // params {tip=b} sends tip=b.
        for ((key, value) in params) {
            map[key]=value
        }

        // The tip may come from the caller or from getCommonParams; if neither supplies it,
        // nothing is tracked.
        if (!map.containsKey(PARAM_TIP)) {
            throw IllegalArgumentException("params must contains key:$PARAM_TIP")
        }
        oneTrack.track(event, map)

    }

    fun trace(event: String, tip: String, map: Map<String, Any>? = null)  {
        val params = mutableMapOf<String, Any>()
        // The tip is put in first, so a tip key inside map replaces it.
        params[PARAM_TIP] = tip
        if (map != null) {
            for ((key, value) in map) {
                params[key]=value
            }
        }
        trace(event, params)
    }

    fun traceTipInEvent(event:String,params: HashMap<String, Any>)  {

        // Splits at the first slash: "home/banner" sends event "home" with tip "banner", and
        // "a/b/c" sends "a" with tip "b/c". An event with no slash is dropped without any error.
        val slashIndex = event.indexOf("/")
        if (slashIndex==-1)
            return
        val newEvent = event.substring(0, slashIndex)
        val tip = event.substring(slashIndex + 1)
        // Writes into the caller's own map, so the caller sees the added tip afterwards.
        params[PARAM_TIP]=tip
        trace(newEvent, params)
    }

    open fun getChannel():String{
        return "xiaomi"
    }

    abstract fun getAppId(): String

    open fun onCreateApiQualityParams(): ApiQualityParams? {
        return null
    }
    open fun getExceptionCatcherEnable():Boolean{
        return true
    }

    private fun resultTypeValue(@ResultType resultType: Int): ServiceQualityEvent.ResultType {
        // Any value outside the three constants is reported as FAILED.
        return when (resultType) {
            RESULT_TYPE_TIMEOUT -> ServiceQualityEvent.ResultType.TIMEOUT
            RESULT_TYPE_OK -> ServiceQualityEvent.ResultType.SUCCESS
            RESULT_TYPE_FAIL -> ServiceQualityEvent.ResultType.FAILED
            else -> ServiceQualityEvent.ResultType.FAILED
        }
    }

    private fun schemeValue(@Scheme scheme: Int): String {
        // Only SCHEME_HTTP gives "http"; every other int gives "https".
        return if (scheme == SCHEME_HTTP) "http" else "https"
    }

    /**
     * The default for apiQualityParams is evaluated at each call, so it reads the lateinit
     * property at that moment.
     */
    fun traceApiQuality(
        path: String, responseCode: Int, @ResultType resultType: Int, duration: Long,
        retryCount: Int? = null, exceptionTag: String? = null,
        apiQualityParams: ApiQualityParams = this.apiQualityParams
    )  {

        val builder = ServiceQualityEvent.Builder()
            .setScheme(schemeValue(apiQualityParams.scheme))
            .setHost(apiQualityParams.host)
            .setPort(apiQualityParams.port)
            .setPath(path)
            .setResponseCode(responseCode)
            .setResultType(resultTypeValue(resultType))
            .setDuration(duration)

        // Optional fields are set on the builder only when they are non-null.
        exceptionTag?.let {
            builder.setExceptionTag(it)
        }
        retryCount?.let {
            builder.setRetryCount(it)
        }

        oneTrack.trackServiceQualityEvent(builder.build())
    }

    /**
     * Per-request builder. Scheme, host and port are fixed at construction; the other fields are
     * set by chained calls that return this, and send forwards them all to the owning manager.
     */
    class ApiQualityParams(private val trackMgr: OneTrackMgr,
                           @Scheme scheme: Int, host: String, port: Int) {
        val scheme: Int
        val host: String
        val port: Int
        /**
         * Has no default, so calling send before path(...) throws
         * UninitializedPropertyAccessException.
         */
        lateinit var path: String
            private set
        /**
         * If the setters are never called, send reports a response code of -1 and
         * RESULT_TYPE_FAIL.
         */
        var responseCode = -1
            private set
        @ResultType
        var resultType = RESULT_TYPE_FAIL
            private set
        private var duration: Long = 0

        var exceptionTag: String? = null
            private set
        var retryCount: Int? = null
            private set

        init {
            this.scheme = scheme
            this.host = host
            this.port = port
        }

        fun path(path: String): ApiQualityParams {
            this.path = path
            return this
        }
        fun responseCode(responseCode: Int): ApiQualityParams {
            this.responseCode = responseCode
            return this
        }

        fun resultType(@ResultType resultType: Int): ApiQualityParams {
            this.resultType = resultType
            return this
        }

        fun duration(duration: Long): ApiQualityParams {
            this.duration = duration
            return this
        }

        fun exceptionTag(exceptionTag: String?): ApiQualityParams {
            this.exceptionTag = exceptionTag
            return this
        }

        fun retryCount(retryCount: Int?): ApiQualityParams {
            this.retryCount = retryCount
            return this
        }

        fun send() {
            // Passes this explicitly, so its own scheme, host and port are used instead of the
            // manager's default apiQualityParams.
            trackMgr.traceApiQuality(path, responseCode, resultType, duration, retryCount, exceptionTag,this)
        }
    }
}
