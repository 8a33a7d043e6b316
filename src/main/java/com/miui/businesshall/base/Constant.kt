/*
 * Gathers the app's shared constants: request paths, page URLs, preference keys, extra keys, an
 * intent action, carrier and order-type codes, request codes and statistics keys. Almost every
 * member is a compile-time const. MI_MOBILE_DETAIL.getUrl() builds its string on each call.
 * URL.mihallIndexUrl is a var whose host is chosen from BHSettings.isPreview() once, when URL is
 * first initialized, so a later change to that setting does not move it. URLs holding %s are
 * patterns whose markers have to be filled, in order, before the URL is opened.
 */
package com.miui.businesshall.base

import com.miui.businesshall.util.BHSettings

object Constant {
    /**
     * Each path starts with a slash and holds no host, so a caller has to prefix a base address
     * before requesting it.
     */
    object UrlPath {
        const val productList = "/product/product_list"

        const val recommendProduct = "/product/recommend_product"

        const val mnoProduct = "/product/mno_product"

        const val mimobileConsumption = "/mimobile/consumption"

        const val orderDetail = "/order/order_detail"

        const val cardOrderDetail = "/order/card_order/detail"

        const val rechargeOrder = "/order/recharge_order"

        const val packageOrder = "/order/package_order"

        const val cardOrder = "/order/card_order"

        const val whiteUserInfo = "/white_user/info"

        const val serviceLogData = "/log/service_log_data"

        const val ssoRechargeOrder = "/order/sso_recharge_order"

        const val ssoCardOrder = "/order/sso_card_order"

        const val privacyAgree = "/privacy/agree"

        const val privacyUpdateInfo = "/privacy/update_info"
    }

    /**
     * Entries with %s are format patterns; entries without one, like flowPhoneBusinessUrl and
     * customerServiceUrl, are complete as written.
     */
    object URL {
        /**
         * The package detail page of a Mi Mobile number; the single %s takes the number.
         */
        object MI_MOBILE_DETAIL {
            /**
             * The host is fixed here, so unlike mihallIndexUrl this URL does not switch to the
             * preview host.
             */
            fun getUrl(): String = "https://service.businesshall.example/mimobile_detail?phoneNumber=%s"
        }

        /**
         * The two literals are joined at compile time, so the result is still const; its only %s
         * is the value of miNum at the very end.
         */
        const val cmccServiceMarginUrl = "https://wx.online-cmcc.cn/website/serviceMargin/index" +
                "/new?secondChannel=vendor&miNum=%s"

        const val flowPhoneBusinessUrl = "https://flow.wo.cn/phoneBusiness/index?platform=vendor"

        const val customerServiceUrl = "https://support.businesshall.example/page/index/v2?tag=cn&token="+
                        "YOUR_SUPPORT_TOKEN"

        /**
         * Two markers, phone number first and channel second. For example, filling them with
         * 13800000000 and ExtraKey.miuiMihallChannel gives
         * ...recharge_main?phone_number=13800000000&channel=miui_mihall.
         */
        const val rechargeMainUrl = "https://product.businesshall.example/charge/recharge_main?" + "phone_number=%s&channel=%s"

        /**
         * Same argument order as rechargeMainUrl: phone number, then channel.
         */
        const val serviceUrl = "https://service.businesshall.example?phone_number=%s&channel=%s"

        /**
         * Phone number, then channel, as in serviceUrl.
         */
        const val queryUrl = "https://service.businesshall.example/query?phone_number=%s&channel=%s"

        // Preview host when enabled, production host otherwise
        var mihallIndexUrl = if (BHSettings.isPreview())
            "https://pr.businesshall.example/mihall_index?phoneNumber=%s"
        else
            "https://service.businesshall.example/mihall_index?phoneNumber=%s"
    }

    object PreferenceKey {
        const val cacheData = "cache_data"

        /**
         * The trailing underscore makes this a prefix rather than a full key, so a suffix has to
         * be appended to give one key per item.
         */
        const val pkgSettingsClicked = "pkg_settings_clicked_"

        const val shouldShowShortcutHint = "should_show_shortcut_hint"

        const val agreeTrafficAnalysisProtocal = "agree_traffic_analysis_protocal"

        /**
         * Like usgPrefix below, this is a prefix that is joined to a further part to build each
         * stored key.
         */
        const val pkgPrefix = "pkg_"

        const val usgPrefix = "usg_"

        const val bhAcceptPrivacy = "bh_accept_privacy"
    }

    object ExtraKey {
        const val channelExtra = "channel"

        const val slotIdExtra = "slotId"

        const val gotoExtra = "goto"

        const val phoneNumberExtra = "phoneNumber"

        /**
         * Holds the same text as OneTrackKey.channel and BusinessOneTrackKey.channel, so all three
         * compare equal.
         */
        const val miuiMihallChannel = "miui_mihall"

        const val agreePrivacyOnceExtra = "agree_privacy_once"
    }

    object ACTION {
        const val webActionRouter = "com.miui.businesshall.web.ACTION_ROUTER"
    }

    /**
     * Codes are uppercase strings, so a String equality check against them is case-sensitive.
     */
    object Operation {
        const val cmccOperation = "CMCC"

        const val ctOperation = "CT"

        const val cuOperation = "CU"

        const val mimobileOperation = "MIMOBILE"

        const val msOperation = "MS"

        const val vsOperation = "VS"
    }

    /**
     * The two codes differ, so a result handler can tell a charge request from a traffic request.
     */
    object ActivityResult {
        const val chargeRequestCode = 21

        const val trafficRequestCode = 22
    }

    object FlowOrderType {
        const val virtualSimType = "virtualsim"

        const val misimType = "misim"

        /**
         * Unlike the other two lowercase values, this one is camelCase; matching against it with
         * String equality is case-sensitive.
         */
        const val newMisimType = "newMisim"
    }

    /**
     * Most values are event paths starting with click/ or expose/; pvStat and the bh_key_ entries
     * are plain names without such a prefix.
     */
    object MiStatKey {
        const val exposeHomeCard = "expose/431.5.2.1.9579"

        const val clickPersonalCenter = "click/431.5.2.1.9581"

        const val clickPhoneCardOnline = "click/431.5.2.1.9582"

        const val clickPhoneCardVerify = "click/431.5.2.1.9583"

        const val clickPhoneOrder = "click/431.5.2.1.9584"

        const val clickPkgSettingIcon = "click/431.5.2.1.9585"

        const val clickPrivacy = "click/431.5.2.1.9586"

        const val clickUserAgree = "click/431.5.2.1.9587"

        const val disableMiroaming = "click/431.5.2.1.9588"

        const val disableMisim = "click/431.5.2.1.9589"

        const val disableNewMisim = "click/431.5.2.1.9590"

        const val enableMiroaming = "click/431.5.2.1.9591"

        const val enableMisim = "click/431.5.2.1.9592"

        const val enableNewMisim = "click/431.5.2.1.9593"

        const val obtainPhoneNumberFailed = "click/431.5.2.1.9594"

        const val obtainPhoneNumberSucceed = "click/431.5.2.1.9595"

        const val rechargeMisim = "click/431.5.2.1.9596"

        const val rechargeNewMisim = "click/431.5.2.1.9597"

        const val pvStat = "pv_stat"

        const val chargeCardKey = "bh_key_charge_card"

        const val trafficCardKey = "bh_key_traffic_card"

        const val activityCardKey = "bh_key_activity_card"

        const val trafficServiceKey = "bh_key_traffic_service"

        const val simExistBannerKey = "bh_key_sim_exist_banner"

        const val noSimBannerKey = "bh_key_no_sim_banner"

        const val analysisBannerKey = "bh_key_analysis_banner"

        const val clickAccount = "click/431.1.1.1.9489"

        const val clickChargeOrderDetail = "click/431.1.1.1.9490"

        const val clickChargeOrderRecharge = "click/431.1.1.1.9491"

        const val clickChargeOrder = "click/431.1.1.1.9492"

        const val clickFeedBack = "click/431.1.1.1.9493"

        const val clickFlowOrder = "click/431.1.1.1.9494"

        const val clickHomeAdjust = "click/431.1.1.1.9496"

        const val clickHomeCloseVsimDialog = "click/431.1.1.1.9495"

        const val clickHomeDeleteTag = "click/431.2.1.1.9499"

        const val clickHomeEditNum = "click/431.2.1.1.9499"

        const val clickHomeMoreTrafficDown = "click/431.3.1.1.9500"

        const val clickHomeMoreTrafficUp = "click/431.3.1.1.9501"

        const val clickHomeMoreVsimOrder = "click/431.4.1.1.9502"

        const val clickHomeNetworkCtl = "click/431.4.1.1.9503"

        const val clickHomePickContact = "click/431.4.1.1.9504"

        const val clickHomeSaveTag = "click/431.4.1.1.9506"

        const val clickHomeSettingIcon = "click/431.4.1.1.9505"

        const val clickHomeTrafficLimit = "click/431.4.1.1.9507"

        const val clickHomeTrafficOnlineHelp = "click/431.4.1.1.9508"

        const val clickHomeTrafficOrder = "click/431.4.1.1.9509"

        const val clickHomeTrafficRanking = "click/431.4.1.1.9563"

        const val clickMiroamingBuy = "click/431.4.1.1.9564"

        const val clickMiroamingScore = "click/431.4.1.1.9564"

        const val clickMnoOrderDetail = "click/431.4.1.1.9564"

        const val clickOnlineService = "click/431.4.1.1.9567"

        const val exposeHomeBanner = "expose/431.5.1.1.9568"
    }

    /**
     * eventClick and eventView are the event names; appId and channel identify the sender.
     */
    object OneTrackKey {
        const val appId = "YOUR_ONETRACK_APP_ID"

        const val channel = "miui_mihall"

        const val uploadTrafficInfo = "upload_traffic_info"

        const val eventClick = "click"

        const val eventView = "view"
    }

    /**
     * Shares its channel value with OneTrackKey but has its own appId.
     */
    object BusinessOneTrackKey {
        const val appId = "YOUR_BUSINESS_ONETRACK_APP_ID"

        const val channel = "miui_mihall"
    }
}
