/*
 * Holds the endpoint addresses for the service as string constants. All HTTPS endpoints share one
 * host, chosen when the class is first loaded. A staging flag in MmSettings selects the preview
 * host, and the choice stays fixed for the life of the process. A few constants are in-app scheme
 * URIs rather than server paths.
 */
package com.miui.mimobile.utils;

public class MmReqUrls {
    /**
     * Evaluated once during class initialization. A later change to the staging setting has no
     * effect until the process restarts.
     */
    public static final String HOST = MmSettings.isStagingEnabled() ? "preview-api.mobile-service.example" : "api.mobile-service.example";
    /**
     * Every endpoint below that starts with BASE_URL inherits the host chosen above.
     */
    public static final String BASE_URL = "https://" + HOST;
    public static final String CREATE_ORDER_URL = BASE_URL + "/charge/rechargeOrder";
    public static final String CREATE_ORDER_H5_URL = BASE_URL + "/payOrder/createPayOrderForNotNative";
    public static final String ORDER_ACK_URL = BASE_URL + "/charge/orderAck";
    /**
     * These two use the custom misim scheme and do not depend on HOST or the staging setting.
     */
    public static final String AUTH_REAL_NAME_URL = "misim://authRealName";
    public static final String ENABLE_URL = "misim://enable";
    public static final String APPLY_SIM_URL = BASE_URL + "/simInfo/applySim";
    public static final String APPLY_SIM_URL_V1 = BASE_URL + "/simInfo/applySimV1";
    public static final String GET_FLOW_BALANCE = BASE_URL + "/account/getFlowBalance";
    public static final String GET_BALACE_URL = BASE_URL + "/account/getBalance";

    /**
     * The %s placeholder must be filled with String.format before use, for example with the
     * subMmId value.
     */
    public static final String RECHARGE_LIST_URL = BASE_URL + "/charge/chargeFrontEnd?subMmId=%s";
    public static final String RECHARGE_RESULT_URL = BASE_URL + "/charge/chargeResultFrontEnd";

    public static final String GET_VERIFY_STATUS = BASE_URL + "/verify/getVerifyStatus";
    public static final String VERIFY_DENTITY_INFO_URL = BASE_URL + "/account/verifyIdentity";
    public static final String VERIFY_ACCOUNT_ORC = BASE_URL + "/verify/acocuntOcr";
    public static final String VERIFY_LIVENESS_URL = BASE_URL + "/verify/accountLiving";
    public static final String VERIFY_IDENTITY_SIMPLE_URL = BASE_URL + "/verify/verifyIdentifySimple";
    public static final String VERIFY_FORCE_URL = BASE_URL + "/verify/forceVerifyNotify";

    /**
     * Points to the same path as APPLY_SIM_URL, so both requests go to one endpoint.
     */
    public static final String QUERY_ACCOUNT_STATUS_URL = BASE_URL + "/simInfo/applySim";

    public static final String DIVERSION_URL = BASE_URL + "/config/diversion";
    public static final String TARIFF_DETAIL_URL = BASE_URL + "/config/tariffDetail";
    public static final String IS_FINISHED_ORDER = BASE_URL + "/account/isFinishedOrder";
    public static final String CONFIG_INTERFACE = BASE_URL + "/config/configInterface";
    public static final String RECOVERY_SIM = BASE_URL + "/simInfo/recoverySim";
    public static final String RECORDS_URL = BASE_URL + "/account/expenseRecordFrontEnd";
    public static final String CHARGE_RECORDS_URL = BASE_URL + "/account/chargeRecordFrontEnd";
    public static final String OPEN_DIALOG_URL = BASE_URL + "/config/openDialog";
    public static final String UPLOAD_DATA_URL = BASE_URL + "/network/uploadData";
    public static final String REVOKE_TO_USE_URL = BASE_URL + "/account/revokeToUse";
    public static final String GUIDE_USER_URL = BASE_URL + "/account/guideUser";
    public static final String CLOUD_CONFIG_URL = BASE_URL + "/config/cloudConfig";

    public static final String KEY_INFO_URL = BASE_URL + "/account/getKeyInfo";
    public static final String MAIN_HOME_URL = BASE_URL + "/account/getAccountInfoStatus";
    public static final String UPGRADE_URL = BASE_URL + "/account/applyUpgrade";
    public static final String UPGRADE_PRODUCT_URL = BASE_URL + "/account/upgradeProduct";
    public static final String UPLOAD_STATUS_URL = BASE_URL + "/account/uploadStatus";
    public static final String GET_PACKAGE_DETAIL = BASE_URL + "/account/getPackageDetail";


}
