/*
 * Most values are copies of VirtualSimConstants fields taken when the class initialises, and only
 * a few keys and event names are written here as literals. Several names hold the same value, so
 * code that compares them by value cannot tell them apart. Three request names resolve to
 * CHECK_PAY_RESULT, both request-id prefixes are BASE_URL, and the category names "pay" and
 * "order" each appear more than once. launchFrom is the only field that is not final, so it is
 * state shared by every reader in the process.
 */
package com.miui.virtualsim.utils;

/**
 * The names the roaming code uses for its server URLs, account tags, request ids and statistics
 * keys. URLs and shared keys are taken from VirtualSimConstants, so both classes name the same
 * server paths.
 */
public class AppConstants {

    /**
     * Like every final field here, these flags are fixed once the class has initialised and cannot
     * be switched at run time.
     */
    public static final boolean DEBUG = VirtualSimConstants.IS_DEBUG;

    /**
     * False while the app points at the staging servers.
     */
    public static final boolean isReleaseBuild = VirtualSimConstants.IS_ONLINE;

    /**
     * Copies of MY_APP_ID and MY_APP_KEY; change the values in VirtualSimConstants, since these
     * fields only repeat them.
     */
    public static final String APP_ID = VirtualSimConstants.MY_APP_ID;
    public static final String APP_KEY = VirtualSimConstants.MY_APP_KEY;

    // Account tags, one token type per service (VirtualSimAccountManager)
    public static final String MIROAMING_ACCOUNT_TAG = VirtualSimConstants.TYPE_MI_ROAMING;
    public static final String MISIM_ACCOUNT_TAG = VirtualSimConstants.TYPE_MI_SIM;
    public static final String MIFLOW_ACCOUNT_TAG = VirtualSimConstants.TYPE_MI_FLOW;
    public static final String DATASTAT_ACCOUNT_TAG = VirtualSimConstants.TYPE_DATA_STAT;
    /**
     * The only account tag written here as a literal rather than taken from VirtualSimConstants,
     * so changing the shared tags leaves it as it is.
     */
    public static final String BUSINESSHALL_ACCOUNT_TAG = "mibusinesshall";

    // Server URLs
    public static final String BASE_URL = VirtualSimConstants.BASE_URL;
    /**
     * Each URL field only renames a VirtualSimConstants URL, so editing a path there changes every
     * name here that points to it.
     */
    public static final String URL_GET_ACTIVE_BILLS = VirtualSimConstants.GET_ACTIVE_BILL_URL;
    public static final String HISTORY_ORDER_API = VirtualSimConstants.GET_HISTORY_BILL_URL;
    public static final String URL_UPLOAD_PUBLIC_KEY = VirtualSimConstants.UPLOAD_KEY_URL;
    /**
     * URL_ORDER_ACK, URL_PURCHASE_RESULT and, further down, PAY_RESULT_REQUEST all hold
     * CHECK_PAY_RESULT, so the three names reach one server path.
     */
    public static final String URL_ORDER_ACK = VirtualSimConstants.CHECK_PAY_RESULT;
    public static final String URL_PURCHASE_RESULT = VirtualSimConstants.CHECK_PAY_RESULT;
    /**
     * The sim info request takes the V5 form of its URL, the area package and QA requests take V6
     * forms, and the all-packages request takes V7.
     */
    public static final String URL_GET_SIM_INFO = VirtualSimConstants.APPLY_BUSINESS_SIM_URL_V5;
    public static final String URL_SEND_RECOVERY_SIM_INFO = VirtualSimConstants.RECOVERY_BUSINESS_SIM_INFO_URL;
    public static final String URL_SEND_ACTIVE_REPORT = VirtualSimConstants.ACTIVE_REPORT_URL;
    public static final String REQUEST_REFUND_ORDER = VirtualSimConstants.REFUND_SIM_ORDER_URL;
    public static final String URL_GET_SKB_PRIVATE_KEY = VirtualSimConstants.GET_SKB_PRIVATE_KEY;
    public static final String URL_GET_SKB_INFO = VirtualSimConstants.GET_SKB_INFO;
    public static final String URL_REPORT_DAU = VirtualSimConstants.REPORT_DAU;
    public static final String URL_GET_GIFT_TRAFFIC = VirtualSimConstants.GET_GIFT_TRAFFIC;
    public static final String URL_GET_RECOM_TRAFFIC_BY_MCC = VirtualSimConstants.GET_RECOM_PRODUCT_BY_MCC;
    public static final String URL_GET_PRODUCT_DETAIL_BY_MCC = VirtualSimConstants.GET_AVAILABLE_PRODUCTS_BY_MCC;
    public static final String URL_PRODUCT_DETAIL = VirtualSimConstants.GET_PRODUCT_DETAIL_BY_ID;
    public static final String URL_AREA_PACKAGES = VirtualSimConstants.ASK_PACKAGE_INFO_BY_AREA_V6;
    public static final String URL_PACKAGES_QA = VirtualSimConstants.GET_PRODUCT_QA_BY_AREA_V6;
    public static final String URL_PACKAGES_EVALUATE = VirtualSimConstants.GET_FEEDBACK_URL;
    public static final String URL_NOTICE_INFO = VirtualSimConstants.GET_NOTICE_INFO;
    public static final String URL_ENTRANCE_LIST = VirtualSimConstants.GET_EVENT_GETCHANNELS;
    public static final String URL_PLUGIN_CONFIG = VirtualSimConstants.GET_FUNC_DIVERSION;
    public static final String URL_GET_MARKET_SIGNATURE = VirtualSimConstants.GET_MARKET_SIGNATURE;
    public static final String URL_UPLOAD_NETWORK_LOG = VirtualSimConstants.UPLOAD_LOG;
    /**
     * URL_UPLOAD_DATA below holds the same URL, so a check made against URL_UPLOAD_DATA also
     * matches requests built with URL_UPLOAD_DATA_USAGE.
     */
    public static final String URL_UPLOAD_DATA_USAGE = VirtualSimConstants.UPLOAD_DATA_USAGE;
    /**
     * The upload that is skipped while data upload is not allowed (CustomRequestMgr).
     */
    public static final String URL_UPLOAD_DATA = VirtualSimConstants.UPLOAD_DATA_USAGE;
    public static final String EXCHANGE_ORDER_REQUEST = VirtualSimConstants.OBTAIN_ORDER_BY_EXCHANGE_CODE;
    public static final String URL_REQUEST_NONCE = VirtualSimConstants.GET_NONCE;
    public static final String URL_GET_APP_CONFIG = VirtualSimConstants.GET_APP_CONFIG;
    public static final String URL_SEND_APP_ABILITY = VirtualSimConstants.SENT_APP_ABILITY;
    public static final String URL_TOP_BANNER = VirtualSimConstants.GET_GETGUIDEBANNER;
    /**
     * A static file on the server, fetched without the common parameters.
     */
    public static final String URL_WITHOUT_COMMON_PARAMS = VirtualSimConstants.VERSIONUPDATE;
    public static final String URL_QUERY_ACCOUNT_STATUS = VirtualSimConstants.IS_FINISHED_ORDER;
    public static final String REQUEST_PURCHASE_DETAIL = VirtualSimConstants.GET_ACTIVEONEBILL;
    public static final String URL_GUEST_MERGE = VirtualSimConstants.GET_GUESTMERGE;
    public static final String URL_UPLOAD_AGREE_PROTOCOL = VirtualSimConstants.GET_AGREE_TO_USE;
    public static final String NOTIFICATION_SETTING_URL = VirtualSimConstants.GET_SMART_REMINDER;
    public static final String URL_ACTIVITY_ORDER = VirtualSimConstants.GET_ACTIVITY_ORDER;
    public static final String URL_REPORT_ACTIVITY_CLICK = VirtualSimConstants.POST_CLICK_ACTIVITY;
    public static final String URL_GET_USER_ROLE = VirtualSimConstants.GET_USER_ROLE;
    public static final String URL_CHECK_APP_UPDATE = VirtualSimConstants.GET_APP_UPDATE_STRATEGY;
    public static final String URL_GET_SIM_AUTH = VirtualSimConstants.GET_SIM_AUTH;
    public static final String URL_UPLOAD_PAY_MSG = VirtualSimConstants.POST_UPLOAD_PAY_MSG;
    /**
     * The privacy policy itself may be read before the user has agreed to it.
     */
    public static final String URL_ALLOWED_WITHOUT_AGREEMENT = VirtualSimConstants.GET_PRIVACY_POLICY;
    /**
     * Recording agreement uses AGREE_PRIVACY_POLICY, a different path from the policy read through
     * URL_ALLOWED_WITHOUT_AGREEMENT.
     */
    public static final String agreePrivacyPolicyUrl = VirtualSimConstants.AGREE_PRIVACY_POLICY;
    public static final String URL_BANNER = VirtualSimConstants.GET_BANNERS;
    public static final String URL_ALL_TRAFFIC_PACKAGES = VirtualSimConstants.V7_ASK_PACKAGE_INFO_BY_TYPE;
    public static final String URL_SEARCH_INFO = VirtualSimConstants.SEARCH_DEFUALT_DATA_URL;
    public static final String REQ_SEARCH = VirtualSimConstants.SEARCH_DATA_URL;
    public static final String REQ_SEARCH_SUGGEST = VirtualSimConstants.SEARCH_REAL_TIME_DATA_URL;
    public static final String REQ_SEARCH_BANNER = VirtualSimConstants.SEARCH_BANNER_URL;
    public static final String URL_GET_LAST_REPORT_TIME = VirtualSimConstants.QUERY_TRAFFIC_TIME;
    public static final String URL_UPLOAD_TRAFFIC_DATA = VirtualSimConstants.UPLOAD_TRAFFIC_USAGE;
    /**
     * Despite its lower-case name, this holds a URL, GET_CONFIG.
     */
    public static final String eventCodeFaq = VirtualSimConstants.GET_CONFIG;
    public static final String PAY_RESULT_REQUEST = VirtualSimConstants.CHECK_PAY_RESULT;
    public static final String PAY_REFERER = VirtualSimConstants.WEB_PAY_REFERER;

    /**
     * Prefixes of the request ids built as (prefix + request tag).hashCode().
     */
    public static final String EVENT_PREFIX = VirtualSimConstants.BASE_URL;
    /**
     * Equal to EVENT_PREFIX, so a pay request and an event request built from the same tag get the
     * same id, (BASE_URL + tag).hashCode(), and differ only through their tags.
     */
    public static final String PAY_REQUEST_PREFIX = VirtualSimConstants.BASE_URL;

    // Request parameter keys
    public static final String SIM_AUTH_PARAM_KEY = "nonce";
    /**
     * KEY_DEVICE_ID and STAT_KEY_DEVICE_ID are both the literal "deviceId", so request parameters
     * and statistics name the device with the same key.
     */
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_PAY_ID = VirtualSimConstants.PAY_ID;
    public static final String KEY_TOTAL_PRICE = "totalPrice";

    // Preference keys
    public static final String ACCOUNT_SETTINGS = "account_settings";
    /**
     * Every preference key here is a literal, so renaming one leaves values already stored under
     * the old name unread.
     */
    public static final String KEY_MIROAMING_LOGIN = "miroaming_login_time";
    public static final String KEY_MISIM_LOGIN = "misim_login_time";
    /**
     * A prefix ending in an underscore: the stored key is this text followed by a suffix, which
     * gives one record per suffix.
     */
    public static final String KEY_DAU_RECORD_TIME_PREFIX = "dau_record_time_";
    public static final String UNAGREED_PROTOCOL_RECORD_KEY = "unagreed_protocol_record_time";

    // Launch channels
    public static final String DEFAULT_CHANNEL = VirtualSimConstants.NO_CHANNEL;
    public static final String LAUNCH_FROM_OTA_GUIDE = VirtualSimConstants.CHANNEL_OTA_GUIDE_VIEW;
    public static final String LAUNCH_FROM_OUTBOUND_GUIDE = VirtualSimConstants.CHANNEL_OUTBOUND_GUIDE_VIEW;
    /**
     * LAUNCH_FROM_VALUE_A and _B reuse the guide click keys, while the two channels above them
     * reuse the guide view channels.
     */
    public static final String LAUNCH_FROM_VALUE_A = VirtualSimConstants.KEY_OTA_GUIDE_VIEW_CLICK;
    public static final String LAUNCH_FROM_VALUE_B = VirtualSimConstants.KEY_OUTBOUND_GUIDE_VIEW_CLICK;
    /**
     * Joins LAUNCH_CHANNEL_PREFIX with "non_mi_roaming_notification", so this channel changes
     * whenever the prefix does.
     */
    public static final String LAUNCH_FROM_NON_MI_ROAMING_NOTIFICATION =
            VirtualSimConstants.LAUNCH_CHANNEL_PREFIX + "non_mi_roaming_notification";
    /**
     * Not final: it starts as OWN_CHANNEL and any code may assign it, so it is one process-wide
     * value that every reader shares.
     */
    public static String launchFrom = VirtualSimConstants.OWN_CHANNEL;

    // Statistics categories and events
    public static final String CATEGORY_PAY = "pay";
    /**
     * CATEGORY_PAY, LOG_ACTION_PAY and STAT_CATEGORY_PAY are all "pay", and LOG_CATEGORY_ORDER and
     * STAT_CATEGORY_ORDER are both "order", so these names cannot be told apart by value.
     */
    public static final String ACTION_PAY_RESULT = "pay_result";
    public static final String LOG_CATEGORY_ORDER = "order";
    public static final String LOG_ACTION_PAY = "pay";
    public static final String LOG_ACTION_FAILED = "failed";
    public static final String EVENT_CUSTOM_SERVICE = "custom_service";
    public static final String CUSTOM_SERVICE_OPEN_URL = "custom_service_open_url";
    public static final String CUSTOM_SERVICE_DIAL_HOTLINE = "custom_service_dial_hotline";
    public static final String EVENT_CATEGORY_HISTORY_ORDER = VirtualSimConstants.CATEGORY_HISTORY_ORDER;
    public static final String EVENT_PURCHASE_AGAIN = VirtualSimConstants.KEY_ORDER_AGAIN;
    public static final String EVENT_ENABLE = VirtualSimConstants.KEY_VIRTUAL_SIM_ENABLE;
    /**
     * EVENT_DISABLE is a literal while EVENT_ENABLE comes from VirtualSimConstants, so a change to
     * one does not carry over to the other.
     */
    public static final String EVENT_DISABLE = "virtual_sim_disable";
    public static final String EVENT_ACCOUNT_UPDATE = "account_update";
    public static final String EVENT_ACCOUNT_UPDATE_VALUE = "account_changed";
    public static final String STATS_KEY_HEADING = VirtualSimConstants.ENTRANCE_HEADING;
    public static final String STATS_KEY_ACTION_DEST = VirtualSimConstants.STORE_ACTIONDEST;
    public static final String STAT_CATEGORY_NOTIFICATION = VirtualSimConstants.CATEGORY_NOTIFICATION;
    public static final String STAT_ACTIVATED_NOTIFICATION = VirtualSimConstants.KEY_NOTIFY_ACTIVED;
    public static final String STAT_PURCHASED_NOTIFICATION = VirtualSimConstants.KEY_NOTIFY_RECOMMEND_PURCHASED;
    public static final String STAT_RETURN_HOME_NOTIFICATION = VirtualSimConstants.KEY_NOTIFY_RETURN_HOME;
    public static final String STAT_CATEGORY_ABROAD = VirtualSimConstants.CATEGORY_GO_ABROAD;
    public static final String STAT_KEY_ABROAD_USER = VirtualSimConstants.KEY_APP_BE_ACTIVATED;
    public static final String STAT_CATEGORY_GUIDE = "guide";
    /**
     * STAT_EVENT_A and _B are the guide view keys whose click keys LAUNCH_FROM_VALUE_A and _B
     * hold.
     */
    public static final String STAT_EVENT_A = VirtualSimConstants.KEY_OTA_GUIDE_VIEW;
    public static final String STAT_EVENT_B = VirtualSimConstants.KEY_OUTBOUND_GUIDE_VIEW;
    public static final String STAT_CATEGORY_ORDER = "order";
    public static final String STAT_EVENT_FEEDBACK = VirtualSimConstants.KEY_ORDER_RATE;
    public static final String STAT_CATEGORY_PAGE_VIEW = VirtualSimConstants.CONFIGKEY_PAGE_VIEW;
    public static final String STAT_CATEGORY_PAY = "pay";
    public static final String STAT_PAY_SUCCESS = VirtualSimConstants.KEY_PAY_SUCCESS;
    public static final String STAT_PAY_FAILED = VirtualSimConstants.KEY_PAY_FAIL;
    /**
     * The purchase category has five keys: two for creating an order and three for confirming it.
     * STAT_ORDER_ACK_FAILED takes the confirm key for failures of other kinds.
     */
    public static final String STAT_CATEGORY_PURCHASE = VirtualSimConstants.CATEGORY_BUY;
    public static final String STAT_CREATE_ORDER_SUCCESS = VirtualSimConstants.KEY_CREATE_ORDER_SUCCESS;
    public static final String STAT_CREATE_ORDER_FAILED = VirtualSimConstants.KEY_CREATE_ORDER_FAIL;
    public static final String STAT_ORDER_ACK_FAILED = VirtualSimConstants.KEY_CONFIRM_ORDER_OTHER_FAIL;
    public static final String STAT_PURCHASE_SUCCESS = VirtualSimConstants.KEY_CONFIRM_ORDER_SUCCESS;
    public static final String STAT_PURCHASE_FAILED = VirtualSimConstants.KEY_CONFIRM_ORDER_CREATE_FAIL;
    /**
     * This event name holds a category value, CATEGORY_MAIN_PAGE.
     */
    public static final String STAT_EVENT_PLUGIN_ENTRANCE = VirtualSimConstants.CATEGORY_MAIN_PAGE;
    public static final String STAT_KEY_FREE_WIFI = VirtualSimConstants.KEY_CLICK_FREE_WIFI;
    public static final String STAT_KEY_PHONE_MSG = VirtualSimConstants.KEY_CLICK_PHONE_MSG;
    public static final String STAT_KEY_CLOUD_SIM = VirtualSimConstants.KEY_CLICK_CLOUD_SIM;
    public static final String STAT_EVENT_SEARCH = VirtualSimConstants.CATEGORY_SEARCH;
    public static final String STAT_KEY_SEARCH_CLICK = VirtualSimConstants.KEY_CLICK_SEARCH_BOX;
    public static final String STAT_KEY_AREA_NAME = VirtualSimConstants.PARAM_AREA_NAME;
    public static final String STAT_KEY_AREA_ID = VirtualSimConstants.PARAM_AREA_ID;
    public static final String STAT_KEY_DEVICE_ID = "deviceId";
    /**
     * Four names for downloading the virtual SIM's data: the category, followed by the request,
     * success and failure keys.
     */
    public static final String STAT_SIM_INFO = VirtualSimConstants.CATEGORY_VIRTUAL_SIM_OPERATOR;
    public static final String STAT_SIM_INFO_REQUEST = VirtualSimConstants.KEY_VIRTUAL_SIM_DOWNLOAD_SIM;
    public static final String STAT_SIM_INFO_SUCCESS = VirtualSimConstants.KEY_VIRTUAL_SIM_DOWNLOAD_SIM_SUCCESS;
    public static final String STAT_SIM_INFO_FAIL = VirtualSimConstants.KEY_VIRTUAL_SIM_DOWNLOAD_SIM_FAIL;

    // Log folders offered by the advanced settings screen
    public static final String androidLogPath = VirtualSimConstants.BUGREPORT_PATH;
    /**
     * mtkModemLogPath is a separate folder from modemLogPath, and all three paths come from
     * VirtualSimConstants.
     */
    public static final String modemLogPath = VirtualSimConstants.DIAG_LOGS_PATH;
    public static final String mtkModemLogPath = VirtualSimConstants.MTKLOG_PATH;
}
