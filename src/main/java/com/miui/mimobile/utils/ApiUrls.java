package com.miui.mimobile.utils;

/**
 * The Mi Mobile server endpoints under the names the request code uses. Every address is one of
 * MmReqUrls, so the host (staging or live) is chosen there once.
 */
public class ApiUrls {
    public static final String QUERY_ACCOUNT_STATUS = MmReqUrls.MAIN_HOME_URL;
    public static final String QUERY_TRANSFER_KEY = MmReqUrls.KEY_INFO_URL;
    public static final String APPLY_SIM_URL = MmReqUrls.APPLY_SIM_URL;
    public static final String SIM_RECYCLE = MmReqUrls.RECOVERY_SIM;
    public static final String QUERY_FLOW_FINISH = MmReqUrls.IS_FINISHED_ORDER;
    public static final String TARIFF_DETAIL = MmReqUrls.TARIFF_DETAIL_URL;
    public static final String UPLOAD_DATA_URL = MmReqUrls.UPLOAD_DATA_URL;
    public static final String CLOUD_CONFIG_URL = MmReqUrls.CLOUD_CONFIG_URL;
    public static final String GUIDE_URL = MmReqUrls.GUIDE_USER_URL;
    public static final String PRIVACY_REVOKE = MmReqUrls.REVOKE_TO_USE_URL;

    public static final String CREATE_ORDER = MmReqUrls.CREATE_ORDER_URL;
    public static final String ORDER_ACK = MmReqUrls.ORDER_ACK_URL;
    /**
     * A String.format template: fill the %s with the subMmId.
     */
    public static final String CHARGE_URL = MmReqUrls.RECHARGE_LIST_URL;

    public static final String ocrUploadUrl = MmReqUrls.VERIFY_ACCOUNT_ORC;
    public static final String verifyConfirmUrl = MmReqUrls.VERIFY_IDENTITY_SIMPLE_URL;
    public static final String verifyLivingUrl = MmReqUrls.VERIFY_LIVENESS_URL;

    private ApiUrls() {
    }
}
