/*
 * Groups the constants used across the business hall module: remote addresses, server request
 * paths, tracking locations and pages, intent extras and actions, channel values, operator names,
 * package states and preference keys. It also builds a map of common device, app, location and SIM
 * parameters, querying each source at call time. A few nested objects hold mutable values that
 * setters change for the whole process. Lookup maps and the key array are exposed only through
 * getter functions.
 */
package com.mobile.businesshall.constants

import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.control.BusinessStyleConfig
import com.mobile.businesshall.control.device.DeviceIdProvider
import com.mobile.businesshall.location.LocationProvider
import com.mobile.businesshall.utils.AndroidVersionUtil
import com.mobile.businesshall.utils.BusinessCommonUtils
import com.mobile.businesshall.utils.CommonUtil
import com.mobile.businesshall.utils.RootUtil2
import com.mobile.businesshall.utils.StringUtils
import com.mobile.businesshall.utils.reflection.ReflectionUtil

object BusinessConstant {
    /**
     * Fixed remote addresses whose query strings are part of each constant, so changing a
     * parameter means replacing the whole value. The four poster entries differ by new or old
     * style and by a zh variant.
     */
    object URL {
        // 营业厅客服地址
        const val CUSTOMER_SERVICE_URL =
            "https://chat.support.example/page/index/v2?tag=cn&token=TOKEN_PLACEHOLDER&groupId=P0&closedshow=1"

        // 新动图样式地址
        const val NEW_STYLE_POSTER_URL =
            "https://files.storage.example/card-url-poster/%E8%90%A5%E4%B8%9A%E5%8E%85%E6%96%B0%E6%A0%B7%E5%BC%8F%E5%8A%A8%E5%9B%BE.gif?GalaxyAccessKeyId=ACCESS_KEY_ID_PLACEHOLDER&Expires=9223372036854775807&Signature=SIGNATURE_PLACEHOLDER"

        // 老动图样式地址
        const val OLD_STYLE_POSTER_URL =
            "https://cdn.storage.example/card-url-poster/%E8%90%A5%E4%B8%9A%E5%8E%85%E8%80%81%E6%A0%B7%E5%BC%8F%E5%8A%A8%E5%9B%BE0107.gif?GalaxyAccessKeyId=ACCESS_KEY_ID_PLACEHOLDER&Expires=9223372036854775807&Signature=SIGNATURE_PLACEHOLDER"

        // 新动图样式zh地址
        const val NEW_STYLE_POSTER_ZH_URL =
            "https://cdn.storage.example/card-url-poster/%E8%90%A5%E4%B8%9A%E5%8E%85%E6%96%B0%E6%A0%B7%E5%BC%8F%E5%8A%A8%E5%9B%BE-zh.gif?GalaxyAccessKeyId=ACCESS_KEY_ID_PLACEHOLDER&Expires=9223372036854775807&Signature=SIGNATURE_PLACEHOLDER"

        // 老动图样式zh地址
        const val OLD_STYLE_POSTER_ZH_URL =
            "https://cdn.storage.example/card-url-poster/%E8%90%A5%E4%B8%9A%E5%8E%85%E8%80%81%E6%A0%B7%E5%BC%8F%E5%8A%A8%E5%9B%BE-zh.gif?GalaxyAccessKeyId=ACCESS_KEY_ID_PLACEHOLDER&Expires=9223372036854775807&Signature=SIGNATURE_PLACEHOLDER"

        // vs卡激活的action常量
        const val CARD_ACTIVATE_ACTION = "com.miui.virtualsim.action.CARD_ACTIVATE"

        // 资质证件地址
        const val QUALIFICATION_PHOTOS_URL =
            "https://files.storage.example/mobile-static/qualification_photos.html"
    }

    /**
     * Builds a fresh HashMap on every call, reading each value at that moment. Nullable sources go
     * through StringUtils.orDefault so that every entry fits the map's non-null String type.
     */
    fun getBusinessCommenConstant(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["language"] = BusinessCommonUtils.getSystemLanguage()
        map["imeimd5"] = DeviceIdProvider.getDeviceId()
        map["oaid"] = DeviceIdProvider.getDeviceId()
        // The curAppVersion entries describe the host package taken from the application context,
        // while appVersion and appVersionCode below describe the virtual SIM app.
        map["curAppVersionCode"] = CommonUtil.getVersionCode(ModuleApplication.getApplicationContext()).toString()
        map["curAppVersionName"] = CommonUtil.getVersionName(ModuleApplication.getApplicationContext()).toString()
        map["pkgName"] = ModuleApplication.getApplicationContext().packageName
        map["miui_country"] = StringUtils.orDefault(BusinessCommonUtils.getSystemCountry())
        map["miuiVersion"] = StringUtils.orDefault(CommonUtil.getMiuiVersion())
        map["appVersion"] = StringUtils.orDefault(CommonUtil.getVirtualSimVersionName(ModuleApplication.getApplicationContext())) // 返回vs的版本号
        map["appVersionCode"] =
            CommonUtil.getVirtualSimVersionCode(ModuleApplication.getApplicationContext()).toString() // 返回VS的versioncode
        map["device"] = StringUtils.orDefault(CommonUtil.getModel()) // 手机型号
        map["androidVersion"] = AndroidVersionUtil.getAndroidVersion().toString() // 系统版本
        map["userLocationMCC"] = StringUtils.orDefault(
            LocationProvider.getInstance().getUserLocationMcc()
        )
        map["appAbility"] = StringUtils.orDefault(CommonUtil.getAppAbility())
        map["simCardOperatorNumeric"] = StringUtils.orDefault(CommonUtil.getSimCardOperatorNumeric())
        // The boolean is encoded as "1" or "0" instead of "true" or "false".
        map["dualVolteSupported"] = if (ReflectionUtil.isDualVolteSupported()) "1" else "0" // 双通状态
        // The root state is sent as its toString form.
        map["root"] = RootUtil2.getRootState().toString()
        map["deviceAlias"] = CommonUtil.getDeviceName()
        return map
    }

    /**
     * Relative request paths. The two order-list paths already contain channelType=contact_mihall,
     * so any further parameter has to be joined with "&" rather than "?".
     */
    object UrlPath {
        const val PRODUCT_LIST = "/product/product_list"
        const val SSO_PRODUCT_LIST = "/product/sso_product_list"
        const val RECOMMEND_PRODUCT = "/product/recommend_product"
        const val PAY_RESULT_RECOMMEND = "/product/pay_result_recommend"
        const val CONSUMPTION = "/mimobile/consumption"
        const val CARD_INFO = "/product/card_info"
        const val SSO_MULTI_ORDER = "/order/sso_multi_order"
        const val ORDER_DETAIL = "/order/order_detail"
        const val CARD_ORDER_DETAIL = "/order/card_order/detail"
        const val WHITE_USER_INFO = "/white_user/info"
        const val SERVICE_LOG_DATA = "/log/service_log_data"
        const val MISHOP_ORDER_LIST = "/mishop_order_list?channelType=contact_mihall"
        const val WEB_ORDER_LIST = "/web_order_list?channelType=contact_mihall"
        const val PRIVACY_AGREE = "/privacy/agree"
        const val PRIVACY_UPDATE_INFO = "/privacy/update_info"
        const val SETTING_INFO = "/setting/getSettingInfo"
        const val ORDER_MIGRATE = "/order/migrate"
        const val DELETE_ACCOUNT = "/user_rights/delete_account"
    }

    /**
     * 数据埋点中的点位信息
     */
    object Location {
        /**
         * Location values that name where a tracked event happened.
         */
        const val CONTACT_REC = "contactRec"
        const val CONTACT_NO_CARD = "contactNoCard"
        const val CONTACT_ONE_CARD = "contactOneCard"
        const val CONTACT_DUAL_CARD = "contactDualCard"
        const val CONTACT_INDEX_TRAFFIC_QUERY = "contactIndexTrafficQuery"
        const val CONTACT_INDEX_VIRTUAL_CARD = "contactIndexVirtualCard"
        const val POP_UP_WINDOW_REC = "popUpWindowRec"
        const val PAY_RESULT_REC = "payResultRec"
        const val CONTACT_TRAFFIC_ANALYSE = "contactTrafficAnalyse"
        const val CONTACT_MISIM_REC = "contactMisimRec"

        @Deprecated("通话营业厅特惠流量卡")
        const val CONTACT_PROMOTION_CARD = "contactPromotionCard"
    }

    /**
     * 数据埋点中的页面信息
     */
    object Page {
        /**
         * Page values that name the screen in tracking data.
         */
        const val NEW_HOME = "newHome"
        const val CHARGE_4_MORE = "charge4More"
        const val TRAFFIC_4_MORE = "traffic4More"
    }

    /**
     * 产品类型
     */
    object ProductType {
        const val RECHARGE_PRODUCT = "rechargeProduct"  //充值产品
        const val TRAFFIC_PRODUCT = "trafficProduct"  //流量产品
        /**
         * Maps numeric product type codes to names: 1 gives "rechargeProduct" and 2 gives
         * "trafficProduct". Any other code has no entry, so a lookup returns null.
         */
        private val PRODUCT_TYPE_NAMES = mapOf(
            1 to RECHARGE_PRODUCT,
            2 to TRAFFIC_PRODUCT
        )

        fun getProductTypeNames() = PRODUCT_TYPE_NAMES
    }

    object ExtraKey {
        const val SLOT_ID = "slotId"
        const val GOTO = "goto"
        const val PHONE_NUMBER = "phoneNumber"
        const val ACTION_LOAD_AT_ONCE = "action_load_at_once"
        const val AGREE_PRIVACY_ONCE = "agree_privacy_once"
        /**
         * Although grouped with the extras, this value has the form of an Android system property
         * name, with the persist.sys prefix.
         */
        const val MULTI_DISPLAY_TYPE = "persist.sys.muiltdisplay_type"
        const val REDIRECT_CHANNEL = "redirectChannel"
        private const val ENABLE_FLAG = false
        private const val DEFAULT_VIRTUAL_SIM_KEY = "xx_virtualsim"

        /**
         * Starts at DEFAULT_VIRTUAL_SIM_KEY; setVirtualSimKey replaces it for every later
         * getVirtualSimKey caller in the process.
         */
        private var virtualSimKey = DEFAULT_VIRTUAL_SIM_KEY
        fun getVirtualSimKey() = virtualSimKey
        fun setVirtualSimKey(key: String) {
            virtualSimKey = key
        }
    }

    object ACTION {
        const val ROUTER_ACTION = "com.miui.businesshall.ACTION_ROUTER"
        const val WEB_ROUTER_ACTION = "com.miui.businesshall.web.ACTION_ROUTER"
        const val TRAFFIC_ROUTER_ACTION = "com.miui.businesshall.traffic.ACTION_ROUTER"
        const val CHARGE_ROUTER_ACTION = "com.miui.businesshall.charge.ACTION_ROUTER"
        /**
         * An Android intent: URI that names an explicit component, so parsing it yields an Intent
         * aimed at that activity.
         */
        const val WEB_VIEW_INTENT_URI =
            "intent:#Intent;component=com.miui.virtualsim/com.miui.virtualsim.ui.WebViewActivity;end"
    }

    object CONTACT_ACTION {
        const val CONTACT_ROUTER_ACTION = "com.mobile.businesshall.ACTION_ROUTER"
    }

    object DeleteType {
        const val RECALL = "recall"
        const val CANCEL = "cancel"
    }

    object Channel {
        const val CHANNEL_KEY = "channel"
        const val MIUI_MIHALL_CHANNEL = "miui_mihall"
        const val CHANNEL_TYPE_KEY = "channel_type"
        const val MIUI_MIHALL_CHANNEL_TYPE = "miui_mihall"
        const val CONTACT_MIHALL_CHANNEL = "contact_mihall"

        private var channelKey: String = MIUI_MIHALL_CHANNEL
        /**
         * The default channel and channel type come from BusinessStyleConfig, not from the private
         * channelKey or channelValue fields.
         */
        fun getDefaultChannel() = BusinessStyleConfig.getChannel()
        fun setChannelKey(key: String) {
            channelKey = key
        }

        //渠道值
        private var channelValue: String = MIUI_MIHALL_CHANNEL
        fun getDefaultChannelType() = BusinessStyleConfig.getChannelType()
        fun setChannelValue(value: String) {
            channelValue = value
        }
    }

    object Operation {
        const val VS = "VS"
        const val MS = "MS"
        const val CMCC = "CMCC"
        const val CU = "CU"
        const val CT = "CT"
        const val MIMOBILE = "MIMOBILE"
        /**
         * Maps operator codes to Chinese display names. VS and MS are not keys, so looking them up
         * returns null.
         */
        private val OPERATION_NAMES = mapOf(
            MIMOBILE to "示例运营商",
            CU to "联通",
            CT to "电信",
            MIMOBILE to "示例运营商",
            CMCC to "中国移动"
        )

        fun getOperationNames() = OPERATION_NAMES
    }

    object ActivityResult {
        /**
         * Activity result codes used to signal whether a dialog should be shown or cancelled.
         */
        const val RESULT_SHOW_DIALOG = 21
        const val RESULT_CANCEL_DIALOG = 22
    }

    object TrackKey {
        /**
         * Identifiers and event names used by the tracking calls.
         */
        const val TRACK_APP_KEY = "TRACK_APP_ID_PLACEHOLDER"
        const val TRACK_CHANNEL = "miui_mihall"
        const val CLICK_EVENT = "click"
        const val VIEW_EVENT = "view"
        const val EXPOSE_EVENT = "expose"
        const val UPLOAD_TRAFFIC_INFO = "upload_traffic_info"
    }

    object MiStatKey {
        /**
         * Keys that identify cards and banners in statistics events.
         */
        const val CHARGE_CARD = "mc_key_charge_card"
        const val TRAFFIC_CARD = "mc_key_traffic_card"
        const val ACTIVITY_CARD = "mc_key_activity_card"
        const val TRAFFIC_SERVICE = "mc_key_traffic_service"

        const val SIM_EXIST_BANNER =
            "mc_key_sim_exist_banner"
        const val NO_SIM_EXIST_BANNER =
            "mc_key_no_sim_exist_banner"
        const val MORE_RECOMMEND =
            "mc_key_more_recommend"
        const val SIM_RECOMMEND =
            "mc_key_sim_recommend"
        const val ANALYSIS_BANNER =
            "bh_key_analysis_banner"
    }

    object PackageStatus {
        /**
         * Negative values mean the state is unknown or the package is not installed; non-negative
         * values describe an installed package.
         */
        const val UNKNOWN = -1
        const val NOT_INSTALLED = -2
        const val NORMAL = 0
        const val ENABLED = 1
        const val DISABLED = 2
    }

    /**
     * 偏好设置的Key
     */
    object PreferenceKey {
        /**
         * Values ending in an underscore are prefixes, so a stored key built from one is longer
         * than the entry in PREFERENCE_KEYS.
         */
        const val CACHE_DATA = "bh_cache_data"
        const val STYLE_IS_TAB = "style_is_tab"
        const val ACCEPT_PRIVACY = "bh_accept_privacy"
        const val NEED_SHOW_GUIDE_TIP = "need_show_business_guide_tip"
        const val AGREE_TRAFFIC_ANALYSIS_PROTOCOL = "agree_traffic_analysis_protocal"
        const val LAST_ADJUST_TIME_PREFIX = "bh_last_adjust_time_"
        const val PKG_SETTINGS_CLICKED_PREFIX = "bh_pkg_settings_clicked_"
        const val SHOULD_SHOW_SHORTCUT_HINT = "bh_should_show_shortcut_hint"
        const val PKG_PREFIX = "pkg_"
        const val USG_PREFIX = "usg_"
        const val ORDER_IS_MIGRATED = "bh_order_is_migrated"
        const val HAS_AGREE_ACCOUNT = "bh_has_agree_account"
        private val PREFERENCE_KEYS = arrayOf(
            CACHE_DATA,
            STYLE_IS_TAB,
            ACCEPT_PRIVACY,
            NEED_SHOW_GUIDE_TIP,
            AGREE_TRAFFIC_ANALYSIS_PROTOCOL,
            LAST_ADJUST_TIME_PREFIX,
            PKG_SETTINGS_CLICKED_PREFIX,
            SHOULD_SHOW_SHORTCUT_HINT,
            PKG_PREFIX,
            USG_PREFIX,
            ORDER_IS_MIGRATED,
            HAS_AGREE_ACCOUNT
        )

        /**
         * Lists every key defined in this object, including the prefixes, in declaration order.
         */
        fun getAllKeys() = PREFERENCE_KEYS
    }
}
