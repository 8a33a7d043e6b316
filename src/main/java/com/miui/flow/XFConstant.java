/*
 * Groups the app's shared constants into nested interfaces: a release flag, log tag building,
 * server endpoint URLs, intent extra and action strings, and verification status codes. isRelease
 * is read from MmSettings once, when the interface is initialized. The app name, the API host and
 * the FAQ host all branch on it, so every endpoint switches between the release and preview hosts
 * together. Interface fields are implicitly public static final, so a staging toggle made after
 * initialization is not picked up until the process restarts.
 */
package com.miui.flow;

import com.miui.mimobile.utils.MmSettings;

public interface XFConstant {
    /**
     * Evaluated once at interface initialization: staging enabled gives false, otherwise true.
     * Every conditional constant below depends on this single value.
     */
    boolean isRelease = ! MmSettings.isStagingEnabled();
    String appName = isRelease ? "miFlow" : "miFlow_staging";

    interface Log {
        String logTagPrefix = "VS-XF";
        String logTagSeparator = "_";

        /**
         * Joins the prefix, the separator and the class's simple name. For example,
         * XFSubInfoView.class gives "VS-XF_XFSubInfoView". A nested or anonymous class contributes
         * only its simple name, which is empty for anonymous classes.
         */
        static String getLogTag(Class clazz) {
            return logTagPrefix + logTagSeparator + clazz.getSimpleName();
        }
    }

    interface URL {
        String vendorComDomain = ".vendor.example";
        String vendorNetDomain = ".vendor-net.example";
        String brandDomain = ".brand.example";
        String walletDomain = ".wallet.example";
        /**
         * Unlike the API URLs below, this value does not depend on isRelease, so release and
         * staging builds use the same support page.
         */
        String supportPageUrl = "https://support.help.example/page/index/v2?tag=cn&token=YOUR_SUPPORT_TOKEN&groupId=YOUR_SUPPORT_GROUP_ID";

        /**
         * Every endpoint constant after this line is built from apiHost, so changing the host here
         * moves all of them at once.
         */
        String apiHost = isRelease ? "api.new.flow.example" : "preview.api.new.flow.example";
        String apiBaseUrl = "https://" + apiHost;
        String productListV1Url = apiBaseUrl + "/product/productListV1";
        String productListV2Url = apiBaseUrl + "/product/productListV2";
        String accountStatusUrl = apiBaseUrl + "/account/getAccountStatus";
        String subMmIdStatusUrl = apiBaseUrl + "/account/getSubMmIdStatus";
        String accountOcrUrl = apiBaseUrl + "/verify/accountOcr";
        String identifySimpleUrl = apiBaseUrl + "/verify/verifyIdentifySimple";
        String accountLivingUrl = apiBaseUrl + "/verify/accountLiving";
        String rechargeOrderUrl = apiBaseUrl + "/charge/rechargeOrder";
        String orderAckUrl = apiBaseUrl + "/charge/orderAck";
        String applySimUrl = apiBaseUrl + "/simInfo/applySimV1";
        String diversionConfigUrl = apiBaseUrl + "/config/diversion";
        String uploadDataUrl = apiBaseUrl + "/network/uploadData";
        String uploadStatusUrl = apiBaseUrl + "/account/uploadStatus";
        String applyForUseUrl = apiBaseUrl + "/account/applyForUse";
        String privacyPolicyUrl = apiBaseUrl + "/account/getPrivacyPolicy";
        String agreePrivacyPolicyUrl = apiBaseUrl + "/account/agreePrivacyPolicy";
        String GET_PACKAGE_DETAIL = apiBaseUrl + "/account/getPackageDetail";
        String GET_BUSINESS_DETAIL = apiBaseUrl + "/account/getBusinessDetail";
        String REPORT_DATA_FLOW_SWITCH = apiBaseUrl + "/account/reportDataFlowSwitch";
        String GET_FEEDBACK_MSG = apiBaseUrl + "/feedback/getFeedbackMsg";
        String UPLOAD_FEEDBACK = apiBaseUrl + "/feedback/uploadFeedback";
        String GET_BANNER_LIST = apiBaseUrl + "/config/bannerList";
        String GET_5G_SWITCH_DATA = apiBaseUrl + "/config/get5gSwitchData";
        String UPLOAD_5G_SWITCH_DATA = apiBaseUrl + "/config/upload5gSwitchData";

        /**
         * baseUrl is the same string as apiBaseUrl. chargeFrontEndUrl keeps a %s placeholder, so
         * callers must fill it with String.format, passing the subMmId.
         */
        String baseUrl = apiBaseUrl;
        String chargeFrontEndUrl = baseUrl + "/charge/chargeFrontEnd?subMmId=%s";
        /**
         * Built from its own host pair rather than apiHost, and the staging variant uses http
         * instead of https.
         */
        String faqFrontEndUrl = (isRelease ? "https://api.flow.example" : "http://preview.api.flow.example") + "/config/faqFrontEnd";


    }

    interface Intent {
        /**
         * Extra keys and action names share one string prefix, so they are distinct from each
         * other and from platform keys.
         */
        String subMmIdExtra = "com.miui.virtualsim.flow.intent.extra.SUBMMID";
        String flagExtra = "com.miui.virtualsim.flow.intent.extra.FLAG";
        String returnUrlExtra = "com.miui.virtualsim.flow.intent.extra.RETURN_URL";
        String productIdExtra = "com.miui.virtualsim.flow.intent.extra.PRODUCT_ID";
        String productIdArrayExtra = "com.miui.virtualsim.flow.intent.extra.PRODUCT_ID_ARRAY";
        String editableExtra = "com.miui.virtualsim.flow.intent.extra.EDITABLE";

        String verifyStatusChangedAction = "com.miui.virtualsim.flow.intent.action.VERIFY_STATUS_CHANGED";
        String cancelSubInfoAction = "com.miui.virtualsim.flow.intent.action.CANCEL_SUBINFO";
        String refreshSubInfoAction = "com.miui.virtualsim.flow.intent.action.REFRESH_SUBINFO";
        int intentVersion = 2;
    }

    interface Verify {
        /**
         * The codes are not contiguous (0–7, 10–11, 20–23, 25–27), so code comparing them must
         * test exact values rather than ranges.
         */
        int statusUnverified = 0;
        int statusVerifying = 1;
        int statusVerified = 2;
        int statusFailed = 3;
        int statusExpired = 4;
        int statusReview = 5;
        int statusCancelled  = 6;
        int statusBlocked  = 7;

        int statusActivating = 10;
        int statusPendingOcr = 11;
        int statusPendingLiving = 20;
        int statusPendingIdentify = 21;
        int statusPendingReview = 22;
        int statusPendingPrivacy = 23;
        int statusPendingRecharge = 25;
        int statusPendingAck = 26;
        int statusPendingApply = 27;

        /**
         * The method-name strings are plain identifiers compared as strings; renaming one changes
         * the value any receiver has to match.
         */
        String callOcrMethod = "callOcr";
        String callLivingMethod = "callLiving";
        String callIdentifySimpleMethod = "callIdentifySimple";
        String noNeedForVerifySuccessFlag = "noNeedForVerifySuccess";
    }
}
