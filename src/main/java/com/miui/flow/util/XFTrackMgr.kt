/*
 * Sends analytics events through the inherited OneTrackMgr, adding an accessChannel value to every
 * common parameter map. Old string event names are mapped to an action type and a dotted event id
 * through eventValueMap. For names that start with one of the two product prefixes, traceOldEvent
 * splits off the text after the prefix and sends it as productId. A single instance is shared
 * through getInstance, and any name with no map entry produces no trace call.
 */
package com.miui.flow.util

import android.content.Context
import com.miui.flow.XFConstant
import com.miui.library.base.utils.OneTrackMgr

class XFTrackMgr(context: Context) : OneTrackMgr(context) {

    companion object {
        /**
         * Volatile lets a thread that skips the lock see an instance that another thread has fully
         * built.
         */
        @Volatile
        private var instance: XFTrackMgr? = null

        // The first call builds the instance; every later call returns that same instance
        @JvmStatic
        fun getInstance(context: Context): XFTrackMgr =
                instance ?: synchronized(this) {
                    // The check is repeated inside the lock so that two threads passing the first
                    // null check cannot both build an instance.
                    instance ?: XFTrackMgr(context).also { instance = it }
                }

        /**
         * These are parameter keys used in event payloads; traceOldEvent itself only writes
         * PARAM_PRODUCT_ID.
         */
        const val PARAM_PRODUCT_ID = "productId"
        const val PARAM_SKU_ID = "sku_id"
        const val PARAM_PRODUCT_TYPE = "productType"
        const val PARAM_ORDER_TYPE = "orderType"
        const val PARAM_TYPE = "type"
        const val PARAM_REASON = "reason"

        /**
         * Each constant is named after the last dotted segment of its value, for example
         * eventId9777 holds an id ending in 9777.
         */
        const val eventId9777 = "464.2.2.1.9777"
        const val eventId9788 = "464.2.3.1.9788"
        const val eventId9789 = "464.3.0.1.9789"
        const val eventId9792 = "464.3.0.1.9792"
        const val eventId9793 = "464.3.0.1.9793"
        const val eventId9794 = "464.3.0.1.9794"
        const val eventId9795 = "464.3.0.1.9795"
        const val eventId9796 = "464.3.0.1.9796"
        const val eventId9797 = "464.3.0.1.9797"
        const val eventId9798 = "464.2.4.1.9798"
        const val eventId9799 = "464.2.4.1.9799"
        const val eventId9800 = "464.2.4.1.9800"
        const val eventId9801 = "464.2.4.1.9801"
        const val eventId9806 = "464.2.4.1.9806"
        const val eventId9804 = "464.2.4.1.9804"
        const val eventId9805 = "464.2.4.1.9805"
        const val eventId9808 = "464.2.2.1.9808"
        const val eventId9807 = "464.2.2.1.9807"
        const val eventId9809 = "464.2.2.1.9809"
        const val eventId9811 = "464.2.2.1.9811"
        const val eventId9810 = "464.2.2.1.9810"
        const val eventId9813 = "464.2.2.1.9813"
        const val eventId9818 = "464.2.2.1.9818"
        const val eventId9817 = "464.2.2.1.9817"
        const val eventId9814 = "464.2.2.1.9814"
        const val eventId9819 = "464.2.2.1.9819"
        const val eventId9820 = "464.2.2.1.9820"
        const val eventId9821 = "464.2.2.1.9821"
        const val eventId12114 = "464.2.3.1.12114"
        const val eventId12115 = "464.2.3.1.12115"

    }

    override fun onCreateApiQualityParams(): ApiQualityParams {
        return newApiQualityParams(2,
                XFConstant.URL.apiHost,
                8933)
    }

    /**
     * Starts from the parent's common map and adds or replaces accessChannel with the stored
     * launch channel before returning the same map.
     */
    override fun getCommonParams(): MutableMap<String, Any> {
        val commonParams = super.getCommonParams()
        commonParams["accessChannel"] = XFPreferenceUtil.getLaunchChannel()
        return commonParams
    }

    /**
     * Each key is an old event name, and each Pair holds the action type ("view" or "click") and
     * the event id, in the order trace receives them. Lookups use the exact key, so the two
     * entries ending in an underscore are reached only through the prefix branches of
     * traceOldEvent.
     */
    val eventValueMap =
            hashMapOf(
                    "xf_privacy" to Pair("view", "464.1.1.1.9717"),
                    "xf_privacy_accept" to Pair("click", "464.1.1.1.9718"),
                    "xf_privacy_deny" to Pair("click", "464.1.1.1.9719"),
                    "xf_privacy_upgrade" to Pair("view", "464.1.1.1.9720"),
                    "xf_privacy_upgrade_accept" to Pair("click", "464.1.1.1.9721"),
                    "xf_privacy_upgrade_deny" to Pair("click", "464.1.1.1.9722"),
                    "xf_entry" to Pair("view", "464.1.0.1.9748"),
                    "xf_login" to Pair("view", "464.2.0.1.9749"),
                    "xf_login_success" to Pair("click", "464.2.0.1.9750"),
                    "xf_login_fail" to Pair("click", "464.2.0.1.9751"),
                    "xf_login_cancel" to Pair("click", "464.2.0.1.9752"),
                    "xf_product_show_" to Pair("view", "464.2.1.1.9756"),
                    "xf_product_order_" to Pair("view", "464.2.1.1.9757"),
                    "xf_idcard_init" to Pair("view", "464.2.2.1.9760"),
                    "xf_idcard_init_success" to Pair("view", "464.2.2.1.9762"),
                    "xf_idcard_init_fail" to Pair("view", "464.2.2.1.9764"),
                    "xf_scan_front" to Pair("view", "464.2.2.1.9765"),
                    "xf_scan_front_success" to Pair("view", "464.2.2.1.9766"),
                    "xf_scan_front_fail" to Pair("view", "464.2.2.1.9767"),
                    "xf_scan_back" to Pair("click", "464.2.2.1.9768"),
                    "xf_scan_back_success" to Pair("view", "464.2.2.1.9769"),
                    "xf_scan_back_fail" to Pair("view", "464.2.2.1.9770"),
                    "xf_idcard_verify" to Pair("view", "464.2.2.1.9771"),
                    "xf_idcard_verify_success" to Pair("view", "464.2.2.1.9772"),
                    "xf_idcard_verify_fail" to Pair("view", "464.2.2.1.9773"),
                    "xf_idcard_rescan" to Pair("click", "464.2.2.1.9775"),
                    "xf_liveness_init" to Pair("view", "464.2.2.1.9778"),
                    "xf_liveness_init_success" to Pair("view", "464.2.2.1.9779"),
                    "xf_liveness_init_fail" to Pair("view", "464.2.2.1.9780"),
                    "xf_liveness" to Pair("view", "464.2.2.1.9781"),
                    "xf_liveness_success" to Pair("view", "464.2.2.1.9782"),
                    "xf_liveness_fail" to Pair("view", "464.2.2.1.9783"),
                    "xf_liveness_verify" to Pair("view", "464.2.2.1.9784"),
                    "xf_liveness_verify_success" to Pair("view", "464.2.2.1.9785"),
                    "xf_liveness_verify_fail" to Pair("view", "464.2.2.1.9786"),
                    "xf_liveness_manual" to Pair("view", "464.2.2.1.9787")
            )

    /**
     * The prefix branches are tested before the plain lookup, so a name like "xf_product_show_42"
     * is never looked up as a whole key.
     */
    fun traceOldEvent(oldEvent: String, params: Map<String, Any>? = null) {
        when {
            oldEvent.startsWith("xf_product_show_") -> {
                val pair = parseOldEvent("xf_product_show_") ?: return
                // The value 16 is the length of "xf_product_show_", so "xf_product_show_42" yields
                // productId "42". The bare prefix with no suffix yields an empty productId.
                val productId = oldEvent.substring(16)
                if (params == null) {
                    trace(pair.first, pair.second, mapOf(PARAM_PRODUCT_ID to productId))
                } else {
                    // The caller's params are copied with toMutableMap, so the caller's map is
                    // left unchanged. Any productId the caller already passed is overwritten by
                    // the one taken from the name.
                    val trackParams = params.toMutableMap()
                    trackParams[PARAM_PRODUCT_ID] = productId
                    trace(pair.first, pair.second, trackParams)
                }
            }
            oldEvent.startsWith("xf_product_order_") -> {
                val pair = parseOldEvent("xf_product_order_") ?: return
                // The value 17 is the length of "xf_product_order_", so "xf_product_order_7"
                // yields productId "7".
                val productId = oldEvent.substring(17)
                if (params == null) {
                    trace(pair.first, pair.second, mapOf(PARAM_PRODUCT_ID to productId))
                } else {
                    val trackParams = params.toMutableMap()
                    trackParams[PARAM_PRODUCT_ID] = productId
                    trace(pair.first, pair.second, trackParams)
                }
            }
            else -> parseOldEvent(oldEvent)?.let {
                trace(it.first, it.second, params)
            }
        }

    }

    /**
     * A miss in eventValueMap returns null, and each caller treats that null as "do not trace".
     */
    private fun parseOldEvent(event: String): Pair<String, String>? {
        return eventValueMap[event]
    }

    override fun getAppId(): String {
        return "YOUR_ONETRACK_APP_ID"
    }
}
