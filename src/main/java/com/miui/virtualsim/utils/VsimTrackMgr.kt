/*
 * Turns app tracking calls, named by a category string plus a key string, into OneTrack events by
 * looking the joined string up in one of two tables, each giving an event name and a tip code. The
 * static transformOneTrackEvent overloads are the entry points: the map overload routes to
 * traceOldEvent and mEventValueMap, while the String-value overload builds stat params and routes
 * to tracePropertyEvent and mPropertyValueMap. A match is forwarded to the inherited trace; a miss
 * is only logged and dropped. The tables are filled once in init and only read afterwards, through
 * a lazily created process-wide instance.
 */
package com.miui.virtualsim.utils

import android.content.Context
import com.miui.common.utils.SystemProperties
import com.miui.library.base.utils.OneTrackMgr
import android.util.Log
import com.miui.virtualsim.base.VirtualSimApp
import com.miui.virtualsim.utils.VirtualSimConstants.*

class VsimTrackMgr(context: Context) : OneTrackMgr(context) {
    // Keyed by category + key joined with no separator, so a lookup depends only on the joined
    // string. The first of each pair goes to trace as the event name and the second as the tip.
    private val mEventValueMap = HashMap<String, Pair<String, String>>()
    // Holds two entries, one of which reuses a key also present in mEventValueMap, so which pair
    // is reported depends on the entry overload a caller picks.
    private val mPropertyValueMap = HashMap<String, Pair<String, String>>()

    override fun onCreateApiQualityParams(): ApiQualityParams {
        return newApiQualityParams(
            2,
            VirtualSimConstants.BASE_URL,
            8094
        )
    }

    override fun getAppId(): String {
        return MI_ROAMING_APP_ID
    }

    override fun getCommonParams(): MutableMap<String, Any> {
        val commonParams = super.getCommonParams()
        // The region property defaults to "CN" when unset, and the value is trimmed before
        // comparing, so " ID" still selects CHANNEL_ID; every other region, including the default,
        // gets CHANNEL.
        val region = SystemProperties.get("ro.miui.region", "CN")
        if (region.trim() == "ID") {
            commonParams["accessChannel"] = VirtualSimConstants.CHANNEL_ID
        } else {
            commonParams["accessChannel"] = VirtualSimConstants.CHANNEL
        }
        return commonParams
    }

    // Returns without tracing when the key has no property entry; the map, null included, is
    // passed on to trace unchanged.
    fun tracePropertyEvent(oldEvent: String, map: Map<String, Any>? = null) {
        val tip = parsePropertyEvent(oldEvent) ?: return
        val eventName = tip.first
        val newTip = tip.second
        if (VirtualSimConstants.IS_DEBUG) {
            Log.i(TAG, "tip = $newTip, params = $map")
        }
        trace(eventName, newTip, map)
    }

    // Same flow as tracePropertyEvent but resolved against mEventValueMap, which is the table the
    // map overload of transformOneTrackEvent reaches.
    fun traceOldEvent(oldEvent: String, map: Map<String, Any>? = null) {
        val tip = parseOldEvent(oldEvent) ?: return
        val eventName = tip.first
        val newTip = tip.second
        if (VirtualSimConstants.IS_DEBUG) {
            Log.i(TAG, "tip = $newTip, params = $map")
        }
        trace(eventName, newTip, map)
    }

    // Returns null for an unknown key after a debug log, and callers treat null as "skip this
    // event".
    private fun parseOldEvent(oldEvent: String): Pair<String, String>? {
        val tip = mEventValueMap[oldEvent]
        if (tip == null) {
            Log.d(TAG, "Note: Event Name $oldEvent is not matched any tip item!!")
        }
        return tip
    }

    private fun parsePropertyEvent(oldEvent: String): Pair<String, String>? {
        val tip = mPropertyValueMap[oldEvent]
        if (tip == null) {
            Log.d(TAG, "Note: Event Name $oldEvent is not matched any tip item!!")
        }
        return tip
    }

    companion object {
        const val TAG = "VS-VsimTrackMgr"
        const val RECORD_TAG = "pg_product_detail"
        const val MI_ROAMING_APP_ID = "YOUR_ONETRACK_APP_ID"
        const val EVENT_USER_NETWORK_TYPE = "user_network_type"

        @Volatile
        private var instance: VsimTrackMgr? = null

        @JvmStatic
        fun getInstance(context: Context): VsimTrackMgr {
            return instance ?: synchronized(this) {
                instance ?: VsimTrackMgr(context).also { instance = it }
            }
        }

        /**
         * Uses the application context from VirtualSimApp rather than one from the caller.
         * Example: category CATEGORY_MAIN with key KEY_START_LAUNCH looks up CATEGORY_MAIN +
         * KEY_START_LAUNCH and traces "click" with tip "466.5.0.1.10497".
         */
        @JvmStatic
        fun transformOneTrackEvent(
            category: String?,
            key: String,
            map: Map<String, Any>?
        ) {
            if (VirtualSimConstants.IS_DEBUG) {
                Log.i(TAG, "input category $category, key: $key, map: $map")
            }
            // A null or empty category looks up the bare key, which is how entries registered
            // without a category, such as KEY_START_LAUNCH alone, are reached.
            if (category.isNullOrEmpty()) {
                getInstance(VirtualSimApp.getInstance()).traceOldEvent(key, map)
            } else {
                getInstance(VirtualSimApp.getInstance()).traceOldEvent(category + key, map)
            }

        }

        /**
         * Chosen over the map overload when the third argument is a String. Example:
         * CATEGORY_SEARCH with KEY_CLICK_SEARCH_BOX resolves here to "view" with tip
         * "466.8.0.1.10446", while the map overload with the same pair yields "click" with tip
         * "466.5.0.1.10445".
         */
        @JvmStatic
        fun transformOneTrackEvent(
            category: String?,
            key: String,
            value: String
        ) {
            if (VirtualSimConstants.IS_DEBUG) {
                Log.i(TAG, "input category $category, key: $key, value: $value")
            }
            val map: HashMap<String, String> = CommonUtil.buildEnableStatParams()
            // Put after the stat params are built, so it replaces any "value" entry those params
            // already carry.
            map["value"] = value
            if (category.isNullOrEmpty()) {
                getInstance(VirtualSimApp.getInstance()).tracePropertyEvent(key, map)
            } else {
                getInstance(VirtualSimApp.getInstance()).tracePropertyEvent(category + key, map)
            }

        }
    }

    // Must stay below the two map declarations: Kotlin runs property initializers and init blocks
    // in source order, so moving this block above them would write into maps not yet created.
    // Assigning the same joined key twice keeps only the later pair.
    init {
        mEventValueMap[CATEGORY_BUY + KEY_CREATE_ORDER] = "click" to "466.2.0.1.10200"
        mEventValueMap[CATEGORY_BUY + KEY_CREATE_ORDER_NO_ACCOUNT] =
            "click" to "466.2.0.1.10212"
        // 订单结果
        mEventValueMap[CATEGORY_BUY + KEY_CREATE_ORDER_SUCCESS] = "order" to "466.1.0.1.10293"
        mEventValueMap[CATEGORY_BUY + KEY_CREATE_ORDER_FAIL] = "order" to "466.1.0.1.10294"
        // 支付结果
        mEventValueMap[CATEGORY_BUY + KEY_PAY_SUCCESS] = "order" to "466.1.0.1.10296"
        mEventValueMap[CATEGORY_BUY + KEY_PAY_FAIL] = "order" to "466.1.0.1.10297"

        // 前端验证订单
        mEventValueMap[CATEGORY_BUY + KEY_CONFIRM_ORDER_SUCCESS] = "order" to "466.1.0.1.10299"
        mEventValueMap[CATEGORY_BUY + KEY_CONFIRM_ORDER_CREATE_FAIL] =
            "order" to "466.1.0.1.10300"
        mEventValueMap[CATEGORY_BUY + KEY_CONFIRM_ORDER_OTHER_FAIL] =
            "order" to "466.1.0.1.10301"

        // 虚拟卡状态
        mEventValueMap[CATEGORY_VIRTUAL_SIM_OPERATOR + KEY_VIRTUAL_SIM_ENABLE] = "click" to "466.1.0.1.10302"
        mEventValueMap[CATEGORY_VIRTUAL_SIM_OPERATOR + KEY_VIRTUAL_SIM_ENABLE_FAIL] =
            "click" to "466.1.0.1.10303"
        mEventValueMap[CATEGORY_VIRTUAL_SIM_OPERATOR + KEY_VIRTUAL_SIM_ENABLE_SUCCESS] =
            "click" to "466.1.0.1.10304"

        // 短信下载
        mEventValueMap[CATEGORY_VIRTUAL_SIM_OPERATOR + KEY_VIRTUAL_SIM_DOWNLOAD_SIM] =
            "send_message" to "466.1.0.1.10306"
        mEventValueMap[CATEGORY_VIRTUAL_SIM_OPERATOR + KEY_VIRTUAL_SIM_DOWNLOAD_SIM_SUCCESS] =
            "send_message" to "466.1.0.1.10307"
        mEventValueMap[CATEGORY_VIRTUAL_SIM_OPERATOR + KEY_VIRTUAL_SIM_DOWNLOAD_SIM_FAIL] =
            "send_message" to "466.1.0.1.10308"

        mEventValueMap[CATEGORY_GO_ABROAD + KEY_APP_BE_ACTIVATED] = "click" to "466.1.0.1.10309"

        //消息推送
        mEventValueMap[CATEGORY_NOTIFICATION + KEY_NOTIFY_ACTIVED] = "send_message" to "466.1.0.1.10310"
        mEventValueMap[CATEGORY_NOTIFICATION + KEY_NOTIFY_RECOMMEND_PURCHASED] =
            "send_message" to "466.1.0.1.10314"
        mEventValueMap[CATEGORY_NOTIFICATION + KEY_NOTIFY_RETURN_HOME] = "send_message" to "466.1.0.1.10315"
        mEventValueMap[CATEGORY_NOTIFICATION + KEY_OUTBOUND_GUIDE_VIEW] = "view" to "466.1.0.1.10354"
        mEventValueMap[CATEGORY_NOTIFICATION + KEY_OUTBOUND_GUIDE_VIEW_CLICK] =
            "click" to "466.1.0.1.10378"
        mEventValueMap[CATEGORY_NOTIFICATION + KEY_OTA_GUIDE_VIEW_CLICK] =
            "click" to "466.1.0.1.10381"
        mEventValueMap[CATEGORY_NOTIFICATION + KEY_NOTIFY_DATA_ROAMING] = "send_message" to "466.1.0.1.10383"

        // The event name here equals the value of EVENT_USER_NETWORK_TYPE.
        mEventValueMap[CATEGORY_USER_NETWORK + KEY_USER_NETWORK_TYPE] = "user_network_type" to "466.0.0.0.10384"

        //咨询与帮助
        mEventValueMap[CATEGORY_CONSULTATION_HELP + KEY_BUY_CONSULTATION] = "click" to "466.14.0.1.10507"
        mEventValueMap[CATEGORY_CONSULTATION_HELP + KEY_ORDER_CONSULTATION] =
            "click" to "466.3.0.1.10386"
        mEventValueMap[CATEGORY_CONSULTATION_HELP + KEY_ORDER_CONSULTATION_HOTLINE] =
            "click" to "466.3.0.1.10387"
        mEventValueMap[CATEGORY_CONSULTATION_HELP + KEY_USERCENTER_CONSULTATION] =
            "click" to "466.4.0.1.10388"
        mEventValueMap[CATEGORY_CONSULTATION_HELP + KEY_USERCENTER_CONSULTATION_HOTLINE] =
            "click" to ""

        //首页
        mEventValueMap[CATEGORY_MAIN_PAGE + KEY_CLICK_FREE_WIFI] = "click" to "466.5.1.1.10390"
        mEventValueMap[CATEGORY_MAIN_PAGE + KEY_CLICK_PHONE_MSG] = "click" to "466.5.1.1.10391"
        mEventValueMap[CATEGORY_MAIN_PAGE + KEY_CLICK_CLOUD_SIM] = "click" to "466.5.1.1.10392"

        // Reached only when callers pass KEY_CLICK_PIC as the category. The same KEY_CLICK_ICCID
        // key under CATEGORY_D9_PAD_ACTIVE below gives a different tip.
        mEventValueMap[KEY_CLICK_PIC + KEY_CLICK_ICCID] = "click" to "466.6.0.1.10416"

        mEventValueMap[CATEGORY_D9_PAD_ACTIVE + KEY_CLICK_ICCID] = "click" to "466.6.0.1.10435"
        mEventValueMap[CATEGORY_D9_PAD_ACTIVE + KEY_CLICK_VIDEO] = "click" to "466.6.0.1.10437"

        mEventValueMap[CATEGORY_BANNER + KEY_CLICK_OPEN_WIFI] = "click" to "466.6.0.1.10439"
        mEventValueMap[CATEGORY_BANNER + KEY_CLICK_UPLOAD_Video] = "click" to "466.6.0.1.10440"

        // Shares KEY_CLICK_EXTENSION with the CATEGORY_EXTENSION entry below, and the category
        // alone decides which tip is reported.
        mEventValueMap[CODAPAY_EXTENSION + KEY_CLICK_EXTENSION] = "click" to "466.1.0.1.10443"

        mEventValueMap[CATEGORY_EXTENSION + KEY_CLICK_EXTENSION] = "click" to "466.1.0.1.10444"

        //search
        mEventValueMap[CATEGORY_SEARCH + KEY_CLICK_SEARCH_BOX] = "click" to "466.5.0.1.10445"
        // Same joined key as the line above, but in the property table, so it is only hit through
        // the String-value overload.
        mPropertyValueMap[CATEGORY_SEARCH + KEY_CLICK_SEARCH_BOX] = "view" to "466.8.0.1.10446"

        //payresult
        mEventValueMap[CATEGORY_PAYRESULT_EXTENSION + KEY_CLICK_PAYRESULT_EXTENSION] =
            "click" to "466.9.0.1.10452"

        mEventValueMap[CATEGORY_SPEADINFO_LOG + KEY_CLICK_SPEADINFO] = "click" to "466.1.0.1.10453"

        mEventValueMap[CATEGORY_STARTUP_DETAIL + KEY_START_LAUNCH] = "click" to "466.10.0.1.10458"
        mEventValueMap[CATEGORY_STARTUP_DETAIL + KEYEGORY_START_CLOSE] = "click" to "466.10.0.1.10460"

        mEventValueMap[CATEGORY_MAIN + KEY_START_LAUNCH] = "click" to "466.5.0.1.10497"
        mEventValueMap[CATEGORY_MAIN + KEYEGORY_START_CLOSE] = "click" to "466.5.0.1.10498"

        mEventValueMap[CATEGORY_OPERATOR_GUIDE + KEY_START_LAUNCH] = "click" to "466.12.0.1.10499"
        mEventValueMap[CATEGORY_OPERATOR_GUIDE + KEYEGORY_START_CLOSE] = "click" to "466.12.0.1.10500"

        mEventValueMap[CATEGORY_CARD_VIEW + KEY_START_LAUNCH] = "click" to "466.12.0.1.10499"
        mEventValueMap[CATEGORY_CARD_VIEW + KEYEGORY_START_CLOSE] = "click" to "466.12.0.1.10500"

        // These bare-key entries serve calls whose category is null or empty, and they give
        // different tips from the categorized launch and close entries above.
        mEventValueMap[KEY_START_LAUNCH] = "click" to "466.1.0.1.10459"
        mEventValueMap[KEYEGORY_START_CLOSE] = "click" to "466.1.0.1.10461"

        //history order
        mEventValueMap[CATEGORY_HISTORY_ORDER + KEY_ORDER_AGAIN] = "click" to "466.11.0.1.10462"
        mEventValueMap[CATEGORY_HISTORY_ORDER + KEY_ORDER_RATE] = "click" to "466.11.0.1.10463"

        mEventValueMap[CATEGORY_SERVICE_TOKEN + KEY_MIROAMING_ENTER] = "view" to "466.1.0.1.10464"
        mEventValueMap[CATEGORY_SERVICE_TOKEN + KEY_MIROAMING_CREATE_ORDER] =
            "click" to "466.3.0.1.10465"
        mEventValueMap[CATEGORY_SERVICE_TOKEN + KEY_MIROAMING_RELOGIN] = "login" to "466.1.0.1.10466"
        mEventValueMap[CATEGORY_SERVICE_TOKEN + KEY_MIGUEST_RELOGIN] = "login" to "466.1.0.1.10467"

        //guest
        mEventValueMap[CATEGORY_SERVICE_TOKEN + KEY_GUEST] = "login" to "466.1.0.1.10472"
        mEventValueMap[CATEGORY_SERVICE_TOKEN + KEY_GET_TOKEN_FAIL] = "login" to "466.1.0.1.10476"

        mPropertyValueMap[CATEGORY_USER_LOCATION + KEY_USER_LOCATION_COUNTRY_NAME] =
            "click" to "466.1.0.1.10494"

        // The literal key part equals RECORD_TAG, so a call with CONFIGKEY_PAGE_VIEW as category
        // and RECORD_TAG as key lands here.
        mEventValueMap[CONFIGKEY_PAGE_VIEW + "pg_product_detail"] = "view" to "466.14.0.1.10505"
    }
}
