/*
 * Holds the shared keys, codes and server addresses the app works with. These include JSON, intent
 * and preference field names, analytics categories and event keys, notification and job
 * identifiers, status codes and endpoint URLs. Most members are plain string or int literals,
 * which Java copies into every class that reads them. The rest are computed once, in text order,
 * when the class first initializes. That step reads the staging setting into IS_ONLINE, builds
 * BASE_URL, BILL_BASE_URL, token types and referer addresses from it, resolves storage paths and
 * asks the application instance for its files directory. A few members are mutable statics that
 * any caller can reassign at run time, chiefly sOperatorStatus.
 */
package com.miui.virtualsim.utils;

import android.os.Environment;

import com.miui.flow.XFConstant;
import com.miui.mimobile.utils.MmSettings;
import com.miui.virtualsim.base.VirtualSimApp;

import java.io.File;

/**
 * Declares no instance state, so every member is reached statically. Because static initializers
 * run from top to bottom, a computed field may depend only on fields declared above it. IS_DEBUG
 * relies on IS_ONLINE, and every endpoint relies on BASE_URL or BILL_BASE_URL. If any initializer
 * here throws, the class fails to initialize, and each later access to a non-inlined member raises
 * NoClassDefFoundError.
 */
public class VirtualSimConstants {

    public static final String LAUNCH_CHANNEL_KEY = "launchfrom";

    /**
     * Prefix shared by the channel strings further down. Appending KEY_OUTBOUND_GUIDE_VIEW to it
     * gives exactly CHANNEL_OUTBOUND_GUIDE_VIEW, and appending KEY_OTA_GUIDE_VIEW gives
     * CHANNEL_OTA_GUIDE_VIEW. Keep the three in step if the prefix text ever changes.
     */
    public static final String LAUNCH_CHANNEL_PREFIX = "virtualsim_channel_";

    public static final String NO_CHANNEL = "no_channel";

    public static final String OWN_CHANNEL = "own_channel";

    public static final String CREATE_KEY_CHANNEL = "createKeyChannel";

    public static final String ACCESS_CHANNEL = "accessChannel";

    /**
     * Evaluated once, at class initialization: true unless MmSettings reports staging. Every
     * environment-dependent field below reads this snapshot, including BASE_URL, BILL_BASE_URL,
     * WEB_PAY_REFERER, ONLINE_INVOICE_URL and several token types. Toggling staging after the
     * class has loaded does not move them until the process restarts.
     */
    public static final boolean IS_ONLINE = !MmSettings.isStagingEnabled();

    /**
     * Must stay below IS_ONLINE. If it were read before its own initializer ran, it would see the
     * default false, so debug would be taken as staging. The && short-circuits, so
     * UserPreferenceManager.getLogStatus() is called only in staging. Online, IS_DEBUG is false
     * whatever log status is stored.
     */
    public static final boolean IS_DEBUG = !IS_ONLINE && UserPreferenceManager.getLogStatus();

    /**
     * A constant expression, so the compiler fixes every branch guarded by it at build time, and
     * the guarded code cannot be switched on at run time.
     */
    public static final boolean IS_OLDDEVICE_USE_MTK_JAVACOS = false;

    /**
     * The TYPE_ tag strings here and further down are compared by exact value. All the shown TYPE_
     * values differ from one another, so an equality test against one cannot match another kind.
     */
    public static final String TYPE_GUEST = "guestaccount";

    public static final String TYPE_MI_SIM = "misim";

    public static final String TYPE_MI_FLOW = "miflow";

    public static final String TYPE_DATA_STAT = "datastat";

    public static final String TYPE_MI_ROAMING = "miroaming";

    public static final String TYPE_LOGOUT_MIACCOUNT = "logout_miaccount";

    public static final String TYPE_OVERDUE_LEAVE = "overdue_leave";

    public static final String TYPE_RECOMMEND_PURCHASE_NOTIFICATION = "recommendPurchasenotification";

    public static final String BUY_CHANNEL = "buy_channel";

    public static final String BUY_CHANNEL_NONE = "none";

    public static final String REFUNDABLE = "refundable";

    public static final String REFUNDABLE_REASON = "refundReason";

    public static final int VALUE_NON_REFUNDABLE = 1; // 不可退款

    /**
     * Fully qualified with the app's package name, which keeps this action string apart from
     * broadcast actions defined by other packages on the device.
     */
    public static final String QUERY_NETWORK_START_ACTION = "com.miui.virtualsim.query.network.start.action";

    public static final String RECOVERY_TYPE = "recoveryType";

    public static final int OBTAINSERVICETOKEN = 1;

    public static final String SERVICE_TOKEN = "serviceToken";

    public static final String IMSI = "imsi";

    public static final String IS_BILL_SELF = "isBillSelf";

    /**
     * Built by InternationalManager from the environment flag and the argument 1. It must come
     * before every endpoint that concatenates it, because an endpoint initialized earlier would
     * read null and Java string concatenation would give text such as "null/pay/createOrder".
     */
    public static final String BASE_URL = InternationalManager.getBaseUrl(IS_ONLINE, 1);

    /**
     * Each endpoint is the base followed by a path that starts with "/". With a base B the result
     * here is B/pay/createOrder, and a base ending in "/" would produce a doubled slash.
     */
    public static final String CREATE_ORDER_URL = BASE_URL + "/pay/createOrder";

    public static final String GET_ACTIVE_BILL_URL = BASE_URL + "/account/activeBillsV3";

    public static final String GET_HISTORY_BILL_URL = BASE_URL + "/account/historyBillsV3";

    public static final String UPLOAD_KEY_URL = BASE_URL + "/simInfo/uploadKey";

    public static final String CHECK_PAY_RESULT = BASE_URL + "/pay/orderAck";

    /**
     * Despite the V5 in the constant's name, the path it builds ends in applyMultiSimV2, and
     * requests go to exactly that path.
     */
    public static final String APPLY_BUSINESS_SIM_URL_V5 = BASE_URL + "/simInfo/applyMultiSimV2";

    public static final String RECOVERY_BUSINESS_SIM_INFO_URL = BASE_URL + "/simInfo/recovery";

    public static final String ACTIVE_REPORT_URL = BASE_URL + "/simInfo/activeReport";

    public static final String REFUND_SIM_ORDER_URL = BASE_URL + "/account/refundSimOrder";

    public static final String GET_SKB_PRIVATE_KEY = BASE_URL + "/simInfo/getRsaKey";

    public static final String GET_SKB_INFO = BASE_URL + "/simInfo/getSkbInfo";

    /**
     * Not to be confused with KEY_REPORT_DAU further down, which is the short event string
     * "report_dau" and not a URL.
     */
    public static final String REPORT_DAU = BASE_URL + "/activity/bossLog/logIdEvent";

    public static final String GET_GIFT_TRAFFIC = BASE_URL + "/give/getPackage";

    public static final String GET_RECOM_PRODUCT_BY_MCC = BASE_URL + "/commendProduct/getProduct";

    public static final String GET_AVAILABLE_PRODUCTS_BY_MCC = BASE_URL + "/simProduct/getAvailableProducts";

    /**
     * API versions live only in the literal path text, either as a /v4/, /v6/ or /v7/ segment or
     * as a V3 suffix on the bill paths. Moving an endpoint to another version means editing the
     * string itself.
     */
    public static final String GET_PRODUCT_DETAIL_BY_ID = BASE_URL + "/v4/simProduct/getProductById";

    public static final String ASK_PACKAGE_INFO_BY_AREA_V6 = BASE_URL + "/v6/simProduct/getProductDetails";

    public static final String GET_PRODUCT_QA_BY_AREA_V6 = BASE_URL + "/v6/simProduct/getProductQa";

    public static final String GET_FEEDBACK_URL = BASE_URL + "/feedback/productId/one";

    public static final String GET_NOTICE_INFO = BASE_URL + "/notice/info";

    public static final String GET_EVENT_GETCHANNELS = BASE_URL + "/activity/getChannels";

    public static final String GET_FUNC_DIVERSION = BASE_URL + "/activity/functionDiversion";

    public static final String GET_MARKET_SIGNATURE = BASE_URL + "/signature/market";

    public static final String UPLOAD_LOG = BASE_URL + "/upload/networkMonitoringFile";

    public static final String KEY_LOG = "file";

    public static final String UPLOAD_DATA_USAGE = BASE_URL + "/upload/dataUsage";

    public static final String VERIFY_EXCHANGE_CODE = BASE_URL + "/chargeCode/checkChargeId";

    public static final String OBTAIN_ORDER_BY_EXCHANGE_CODE = BASE_URL + "/chargeCode/exchangeChargeId";

    public static final String GET_NONCE = BASE_URL + "/verify/getNonce";

    /**
     * Several configuration endpoints have similar names but distinct paths: /config/switch here,
     * /setting/getConfig for GET_CONFIG, /config/checkUpdate for GET_APP_UPDATE_STRATEGY and
     * /client/static/versionUpdate for VERSIONUPDATE. Pick by path, not by name.
     */
    public static final String GET_APP_CONFIG = BASE_URL + "/config/switch";

    public static final String SENT_APP_ABILITY = BASE_URL + "/client/ability";

    public static final String GET_GETGUIDEBANNER = BASE_URL + "/give/getGuideBanner";

    public static final String VERSIONUPDATE = BASE_URL + "/client/static/versionUpdate";

    public static final String IS_FINISHED_ORDER = BASE_URL + "/order/isFinishedOrder";

    public static final String GET_ACTIVEONEBILL = BASE_URL + "/account/activeOneBill";

    public static final String GET_GUESTMERGE = BASE_URL + "/account/guestMerge";

    public static final String GET_AGREE_TO_USE = BASE_URL + "/account/agreeToUseForInternational";

    public static final String GET_SMART_REMINDER = BASE_URL + "/account/smartReminder";

    public static final String GET_ACTIVITY_ORDER = BASE_URL + "/activity/getActivityOrder";

    public static final String GET_CONFIG = BASE_URL + "/setting/getConfig";

    public static final String POST_CLICK_ACTIVITY = BASE_URL + "/activity/clickActivity";

    public static final String GET_USER_ROLE = BASE_URL + "/account/getUserRole";

    public static final String GET_APP_UPDATE_STRATEGY = BASE_URL + "/config/checkUpdate";

    public static final String BUY_NUM = "buyNum";

    public static final String BUY_TIME = "buyTime";

    /**
     * Each _LONG key sits beside a key with the same stem, as in buyTime and buyTimeLong or
     * validEndTime and validEndTimeLong. They are separate field names, so a value stored under
     * one is not found under the other.
     */
    public static final String BUY_TIME_LONG = "buyTimeLong";

    public static final String REMAIN_TIME = "remainTime";

    public static final String REMAIN_TIME_LONG = "remainTimeLong";

    public static final String VALID_END_TIME = "validEndTime";

    public static final String VALID_END_TIME_LONG = "validEndTimeLong";

    public static final String VALID_CODE = "validCode";

    public static final String VALID_DESC = "validDesc";

    public static final String ORDERID = "orderId";

    public static final String PUSH_SUBTITLE = "subTitle";

    public static final String PUSH_ACTIONINTENT = "actionIntent";

    public static final String TEST_ORDER = "testOrder";

    public static final String TEST_DOWNLOAD_URL = "testDownloadUrl";

    public static final String HASREPURCHASE = "hasRepurchase";

    public static final String ANDROID_VERSION = "androidVersion";

    public static final String MIUI_VERSION = "miuiVersion";

    public static final String DEFAULT = "default";

    public static final String SIM_STATUS = "simStatus";

    public static final String SIM_STATUS_STR = "simStatusStr";

    public static final String PRODUCT = "product";

    public static final String PRODUCTS = "products";

    public static final String PRODUCT_NAME = "productName";

    public static final String SUPER_PRODUCT_NAME = "superProductName";

    public static final String PRODUCT_TAG = "productTag";

    public static final String PRODUCT_ID = "productId";

    public static final String PRODUCT_TYPE = "productType";

    public static final String PRODUCT_DESCRIPTION = "productDescription";

    public static final String PRODUCT_GROUP = "productGroup";

    public static final String REMAIN_TRAFFIC_SIZE = "remainTraffic";

    public static final String REMAIN_DESC = "remainDesc";

    public static final String TRAFFIC_DESC = "trafficDesc";

    public static final String TRAFFIC_KEYWORD = "trafficKeyWord";

    public static final String SUMMARY_TRAFFIC_DES = "summaryTrafficDes";

    public static final String SUMMARY_DAY_DES = "summaryDayDesc";

    public static final String MONEYUNIT = "moneyUnit";

    public static final String USE_START_TIME = "useStartTime";

    public static final String USE_END_TIME = "useEndTime";

    public static final String PRODUCT_TYPE_NAME = "productTypeName";

    /**
     * The key text is instructionUrl. Lookups match that text, whatever the constant's name
     * suggests.
     */
    public static final String INTRODUCTION_URL = "instructionUrl";

    public static final String VALID_TIMEDESC = "validTimeDesc";

    public static final String TOTAL_BUY_DAYS = "totalBuyDays";

    public static final String INCLUDE_DAY_NUM = "includeDaysNum";

    public static final String AREA_NAME = "areaName";

    public static final String BUY_PRODUCT_NUM = "buyProductNum";

    public static final String HASFEEDBACK = "hasFeedback";

    public static final String FEEDBACKURL = "feedbackUrl";

    public static final String ANSWER = "answer";

    public static final String QUESTION = "question";

    public static final String CONTENT = "content";

    /**
     * Starts with a capital letter. JSON field lookups are case-sensitive, so "countryName" would
     * not match this key.
     */
    public static final String COUNTRY_NAME = "CountryName";

    public static final String COUNTRY_BACKGROUND_URL = "countryBackgroundUrl";

    public static final String COUNTRY_ICON_URL = "countryIconUrl";

    public static final String ORDER_TYPE = "order_type";

    public static final String PRICE_LIST = "priceList";

    public static final String PRICE_DESC = "priceDesc";

    public static final String PRICE_TAXINFOGROUP = "taxInfoGroup";

    public static final String PRESENT_PRICE = "presentPrice";

    public static final String UNITPRICE = "unitPrice";

    /**
     * Holds the same text as UNITPRICE, so either constant reads the same field. Editing one alone
     * would split them into two different keys.
     */
    public static final String UNIT_PRICE = "unitPrice";

    public static final String UNIT_PRICE_STR = "unitPriceString";

    public static final String LIMIT_STATUS = "limitStatus";

    public static final String LIMIT_SPEED_SIZE = "limitSpeedSize";

    public static final String LIMIT_TRAFFIC_SIZE = "limitTrafficSize";

    public static final String TOTAL_TRAFFIC_SIZE = "totalTraffic";

    public static final String USED_TRAFFIC = "usedTraffic";

    public static final String TOTAL_FEE = "totalFee";

    public static final String TIME_LEFT = "timeLeft";

    public static final String CPU_ABI = "cpu_abi";

    public static final String VERSION = "version";

    public static final String IMEI_MD5 = "imeimd5";

    public static final String ID = "id";

    public static final String SIGN = "sign";

    public static final String MIUI_CHANNEL = "miuiChannel";

    public static final String MIUI_COUNTRY = "miui_country";

    public static final String SOURCE = "source";

    public static final String CUSTOMIZATION = "customization";

    public static final String SEID = "seID";

    public static final String LANGUAGE = "language";

    public static final String MCC = "mcc";

    public static final String MCC_MNC = "mccMnc";

    public static final String MMID = "mmId";

    public static final String FID = "fid";

    public static final String MODEL = "model";

    public static final String MANUFACTURER = "manufacturer";

    public static final String APP_ABILITY  = "appAbility";

    public static final String APP_VERSION_CODE  = "appVersionCode";

    public static final String APP_VERSION_NAME  = "appVersion";

    public static final String DEVICE_ALIAS  = "deviceAlias";

    public static final String IS_ROOT  = "root";

    public static final String USER_LOCATION_MCC = "userLocationMCC";

    public static final String SIMCARD_OPERATOR_NUMERIC = "simCardOperatorNumeric";

    public static final String NETWORK = "network";

    public static final String ONLINE_SERVICE = "onlineService";

    public static final String SERVICE_ID = "serviceId";

    public static final String NONCE = "nonce";

    public static final String PUBLIC_KEY = "publicKey";

    public static final String IMSI_EVDO = "imsi_evdo";

    public static final String THIS_MODEL = "thisModel";

    public static final String OAID = "OAID";

    /**
     * Same value as KEY_APN further down, so both name the same "apn" field.
     */
    public static final String APN_CONFIG = "apn";

    public static final String UI_MODE = "uiMode";

    /**
     * A bare directory name with no separator. It has to be joined to a parent directory before it
     * can be used as a path.
     */
    public static final String HYBRID_PROCESS_CACHE_DIR = "hybrid";

    public static final String KEY_WEBVIEW_TITLE = "title";

    public static final String TAG_COLOR = "tagColor";

    public static final String TAG_DESC = "tagDesc";

    /**
     * The guest keys use a v prefix (vUserId, vServiceToken), which keeps them distinct from
     * ACCOUNT_CUSER_ID ("cUserId") and the "serviceToken" key shared by SERVICE_TOKEN and
     * ACCOUNT_SERVICE_TOKEN.
     */
    public static final String GUESTACCOUNT_CUSER_ID = "vUserId";

    public static final String GUESTACCOUNT_SERVICE_TOKEN = "vServiceToken";

    /**
     * The four operator states are 0 to 3, all distinct. NORMAL, at 0, is also the starting value
     * of sOperatorStatus.
     */
    public static final int OPERATOR_STATUS_NORMAL = 0;

    public static final int OPERATOR_STATUS_ENABLING = 1;

    public static final int OPERATOR_STATUS_DISABLING = 2;

    public static final int OPERATOR_STATUS_ACTIVING = 3;

    /**
     * Mutable, process-wide state set to OPERATOR_STATUS_NORMAL (0) at class initialization.
     * Unlike the constants around it, any class can assign it. Its value lasts only as long as the
     * process, because nothing here saves it.
     */
    public static int sOperatorStatus = VirtualSimConstants.OPERATOR_STATUS_NORMAL;

    public static final String OPERATOR_TYPE = "operatorType";

    /**
     * Case matters in these field names: this one is "imeiSHA256" with capitals, while IMEI_MD5 is
     * the all-lowercase "imeimd5".
     */
    public static final String IMEI_SHA256 = "imeiSHA256";

    public static final String PUSH_ACTIONPACKAGENAME = "actionPackageName";

    public static final String PUSH_TITLE = "title";

    public static final String TYPE_MIPUSH = "mipush";

    public static final String SLOTID = "slotId";

    public static final String DAY_NUM = "dayNum";

    public static final String DISCOUNT_PRICE = "discountPrice";

    public static final String ORIGINAL_PRICE = "originalPrice";

    public static final String ORDER_AMOUNT = "orderAmount";

    public static final String DISCOUNT_NAME = "discountName";

    public static final String IS_CALL = "isCall";

    public static final String CALLCOST = "callCost";

    public static final String CALLDESC = "callDesc";

    public static final String CALLTIME = "callTime";

    public static final String KEY_DATA_USAGE = "dataUsage";

    public static final String OPERATOR_NAME = "operatorName";

    public static final String TYPE_MIMOBILE_CLOUDSIM = "mimobilecloudsim";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int. Multiplying it by 25 days gives
     * 2,160,000,000, which exceeds Integer.MAX_VALUE (2,147,483,647) and wraps negative. Widen to
     * long before scaling past 24 days.
     */
    public static final int MILLISECOND_PER_DAY = 24 * 60 * 60 * 1000;

    /**
     * 3,600,000 as an int. sHour, declared further down, holds the same number as a long.
     */
    public static final int MILLISECOND_PER_HOUR = 60 * 60 * 1000;

    /**
     * 60,000. Multiplying by minute counts stays inside int range up to 35,791 minutes.
     */
    public static final int MILLISECOND_PER_MINUTE = 60 * 1000;

    public static final String PAY_ID = "payId";

    public static final String PAYNAME = "payName";

    public static final String PAYNOTIFYURL = "payNotifyUrl";

    public static final String PAYPALURL = "payPalUrl";

    public static final String PAYTYPE = "payType";

    public static final String PAYURL = "payUrl";

    public static final String PAY_PRICE = "payPrice";

    public static final String PAY_TAX = "tax";

    public static final String OUT_ORDER_ID = "outOrderId";

    public static final String CODAPAY = "codapay";

    public static final String PRODUCT_CODAURL = "codaUrl";

    public static final String WEIXIN_PAY_TAG = "supportWeixin";

    public static final String KEY_SIM_ENABLED_NOTIFICATION = "sim_enabled_notification";

    public static final String KEY_ACTIVED_NOTIFICATION = "actived_notification";

    public static final String KEY_PURCHASED_NOTIFICATION = "purchased_notification";

    public static final String KEY_PURCHASED_AGAIN_BEFORE_DUETIME_NOTIFACTION = "purchased_again_before_duetime_notification";

    public static final String KEY_RETURN_HOME_NOTIFICATION = "return_home_notification";

    public static final String CLICK_PURCHASED_AGAIN_BEFORE_DUETIME_NOTIFACTION = "click_purchased_again_before_duetime_notification";

    public static final String CLCIK_PURCHASED_AGAIN_IN_HISTORYORDER = "click_purchased_again_in_historyorder";

    public static final String CLCIK_ABROAD_PURCHASED_NOTIFICATION = "click_abroad_purchased_notification";

    public static final String KEY_RECOM_CONTINUE_USE_VIEW = "showRecomContinueUseViewFlag";

    public static final String KEY_RECOM_TRAFFIC_VIEW = "showRecomTrafficViewFlag";

    public static final String KEY_REGISTER_GIFT_TRAFFIC_VIEW = "showRegisterGiftTrafficViewFlag";

    public static final String KEY_UNREGISTER_GIFT_TRAFFIC_VIEW = "showUnregisterGiftTrafficViewFlag";

    public static final String GIFT_TRAFFIC_JSON = "giftTrafficJson";

    public static final String KEY_SHOW_OUTBOUND_GUIDE_VIEW = "showOutboundGuideViewFlag";

    public static final String OUTBOUND_GUIDE_VIEW_JSON = "outboundGuideView";

    /**
     * See KEY_CACHE_AREA_GROUP_LIST_V7 below.
     */
    public static final String KEY_CACHE_AREA_GROUP_LIST = "cache_area_group_list";

    /**
     * A separate key from KEY_CACHE_AREA_GROUP_LIST, so a list cached under either key neither
     * overwrites nor is read through the other.
     */
    public static final String KEY_CACHE_AREA_GROUP_LIST_V7 = "cache_area_group_list_v7";

    public static final String PRODUCT_TYPE_OF_FREE_PACKAGE = "freePackage";

    public static final String PRODUCT_TYPE_OF_LIMIT_DAY_PACKAGE = "limitDayPackage";

    public static final String PRODUCT_TYPE_OF_LIMIT_TRAFFIC_PACKAGE = "limitTrafficPackage";

    public static final String PRODUCT_TYPE_OF_MORE_DAYS_PACKAGE = "moreDaysPackage";

    public static final int PAD_JUMP_UNICOMLIVEWEBVIEWACTIVITY = 1;

    /**
     * Shares the notification ID range with the NOTIFY_ constants further down (100 to 116).
     * Android's NotificationManager replaces a posted notification that has the same ID, and 111
     * is not reused by any of them.
     */
    public static final int MM_NOTIFY_ENABLED_VIRTUALSIM = 111;

    public static final String VIRTUALSIM_MARKET_REF = "VirtualSim";

    public static final String VIRTUALSIM_MARKET_APP_CLIENT_ID = "YOUR_APP_ID";

    /**
     * The install action uses the stock launcher namespace while the uninstall action uses the
     * com.miui.home namespace, so the pair is not symmetric.
     */
    public static final String EXTRA_CUSTOMIZED_ICON_SHORTCUT = "android.intent.extra.CUSTOMIZED_ICON_SHORTCUT";
    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    public static final String ACTION_UNINSTALL_SHORTCUT = "com.miui.home.launcher.action.UNINSTALL_SHORTCUT";

    public static final String PACKAGE_CARD_SIM_LOADED = "package_card_sim_loaded";

    public static final String SHOULD_SHOW_DIALOG = "should_show_dialog";
    public static final String SHOW_DIALOG = "show_dialog";

    /**
     * Endpoints declared this far down still resolve correctly because BASE_URL was initialized
     * near the top and text order decides initialization.
     */
    public static final String GET_SIM_AUTH = BASE_URL + "/simInfo/authentication";

    public static final String POST_UPLOAD_PAY_MSG = BASE_URL + "/moreService/uploadPayMsg";

    public static final String iS_SECURE_REQUEST = "isSecureRequest";

    public static final String GET_PRIVACY_POLICY = BASE_URL + "/account/getPrivacyPolicy";

    public static final String AGREE_PRIVACY_POLICY = BASE_URL + "/account/agreePrivacyPolicy";

    public static final String KEY_AGREE_PROTOCAL_UPLOADED = "key_agree_protocal_uploaded";

    public static final String KEY_REVOKE_PROTOCAL = "key_revoke_protocal";

    /**
     * Returns a list path under /config, separate from the /config/switch and /config/checkUpdate
     * endpoints.
     */
    public static final String GET_SENSITIVE_AREA_CONFIG = BASE_URL + "/config/unsupportedAreaList";

    public static final String V7_ASK_PACKAGE_INFO_BY_TYPE = BASE_URL + "/v7/simProduct/getAreaList";

    public static final String GET_BANNERS = BASE_URL + "/activity/getBanners";

    public static final String GET_KEY_INFO = BASE_URL + "/account/getKeyInfo";

    public static final String GET_VERIFY_STATUS = BASE_URL + "/verify/getVerifyStatus";

    /**
     * Despite the ORC in the constant's name, the path text is accountOcr.
     */
    public static final String VERIFY_ACCOUNT_ORC = BASE_URL + "/verify/accountOcr";

    public static final String VERIFY_IDENTIFY_SIMPLE= BASE_URL + "/verify/verifyIdentifySimple";

    public static final String VERIFY_LIVENESS = BASE_URL + "/verify/accountLiving";

    public static final String REQUEST_TAG_WITHDRAW_PERMISSION = "withdraw_permission";

    /**
     * Its value equals the last path segment of GET_VERIFY_STATUS, but it is only a tag string,
     * not a URL.
     */
    public static final String REQUEST_TAG_VERIFY_STATUS = "getVerifyStatus";

    /**
     * Same text as SERVICE_ID, so both read the "serviceId" field.
     */
    public static final String PLUGIN_SERVICE_ID = "serviceId";

    public static final String PLUGIN_SERVICE_TOKEN_URL = "serviceTokenUrl";

    public static final String PLUGIN_FUNC_NAME = "functionName";

    public static final String PLUGIN_FUNC_DESC = "functionDesc";

    public static final String PLUGIN_FUNC_ICON_URL = "functionIconUrl";

    public static final String PLUGIN_FUNC_NEW_ICON_URL = "functionNewIconUrl";

    public static final String PLUGIN_FREQUENCY = "frequency";

    public static final String PLUGIN_ACTIVITY_ID = "activityId";

    public static final String PLUGIN_ACTIVITY_TEXT = "activityText";

    public static final String PLUGIN_FUNC_JUMP_URL = "functionJumpUrl";

    public static final String PLUGIN_NEW_FUN_JUMP_URL = "functionNewJumpUrl";

    public static final String TARGET_PLUGIN_KEY = "target";

    public static final String TARGET_CLOUD_SIM = "CloudSim";

    /**
     * The permission check and the actual deregistration use two endpoints,
     * checkAccountCancellation here and accountCancellation next.
     */
    public static final String GET_WITHDRAW_PERMISSION_URL = BASE_URL + "/account/checkAccountCancellation";

    public static final String GET_DEREGISTER_SERVICE_URL = BASE_URL + "/account/accountCancellation";

    public static final String ACCOUNT_TYPE = "com.xiaomi";
    /**
     * Same text as SERVICE_TOKEN ("serviceToken"). Both constants name one field.
     */
    public static final String ACCOUNT_SERVICE_TOKEN = "serviceToken";
    public static final String ACCOUNT_CUSER_ID = "cUserId";
    public static final String ACCOUNT_USER_ID = "userId";
    public static final String ACCOUNT_ID = "accountId";
    public static final String BBS_PACKAGE = "com.miui.miuibbs";
    /**
     * 300 is above BBS_NOT_SUPPORT_CALLBACK_VERISON_CODE (273), so a version code that meets the
     * 300 minimum is also past 273. For example, 301 satisfies both, while 280 is past 273 but
     * below 300.
     */
    public static final int BBS_CHANGE_URI_VERSION_CODE_MIN = 300;
    public static final int BBS_NOT_SUPPORT_CALLBACK_VERISON_CODE = 273;
    public static final String FILE_PACKAGE = "com.android.fileexplorer";
    public static final String GLOBAL_FILE_PACKAGE = "com.mi.android.globalFileexplorer";
    public static final String IS_PUSH = "isPush";

    /**
     * Ordered 1 to 3 from don't-remind to force. A range test such as value >=
     * APP_UPDATE_RECOMMEND therefore covers both recommend and force.
     */
    public static final int APP_UPDATE_DONT_REMIND = 1;
    public static final int APP_UPDATE_RECOMMEND = 2;
    public static final int APP_UPDATE_FORCE = 3;

    public static final String ACCOUNT_NICK_NAME = "acc_nick_name";
    public static final String ACCOUNT_USER_NAME = "acc_user_name";
    public static final String ACCOUNT_AVATAR_URL = "acc_avatar_url";
    public static final String ACCOUNT_USER_EMAIL = "acc_user_email";
    public static final String ACCOUNT_USER_PHONE = "acc_user_phone";
    public static final String IS_CHILD_ACCOUNT = "isChildAccount";
    /**
     * Same "apn" text as APN_CONFIG.
     */
    public static final String KEY_APN = "apn";
    public static final String KEY_SPN = "spn";
    public static final String KEY_FPLMN = "fplmn";
    public static final String KEY_ICCID = "iccid";
    public static final String KEY_KI = "ki";
    public static final String KEY_OPC = "opc";
    public static final String KEY_R15 = "r15";
    public static final String KEY_HRPD_SS = "hrpd_ss";
    public static final String KEY_DATA = "data";
    public static final String KEY_ERROR_CODE = "errCode";
    /**
     * The two error-text keys read different fields: KEY_ERROR_MESSAGE is "errMsg" and
     * KEY_ERROR_MSG is "errMessage". Choose by value, since the names point the other way.
     */
    public static final String KEY_ERROR_MESSAGE = "errMsg";
    public static final String KEY_ERROR_MSG = "errMessage";
    public static final String KEY_IS_ERROR_STATUS = "is_error_status";
    public static final String KEY_NOTIFICATION_CONTENT = "notificationContent";
    public static final String KEY_NOTIFICATION_TITLE = "notificationTitle";
    public static final String KEY_NOTIFICATION_TYPE = "notificationType";
    public static final String KEY_DIALOG_CONTENT = "dialogContent";
    public static final String KEY_DIALOG_TITLE = "dialogTitle";

    public static final String ACTIVATE_SIM = "activate_sim";
    public static final String KEY_ACTIVATE_SIM_TAG = "key_activate_sim_tag";
    public static final String KEY_ACTIVATE_SIM_INDEX ="key_activate_sim_index";

    public static final String STATUS_ENABLING = "status_enabing";
    public static final String STATUS_CLOSING = "status_closing";
    public static final String STATUS_ENABLE_COMPLETED = "status_enable_completed";
    public static final String STATUS_CLOSE_COMPLETED = "status_close_completed";
    public static final String STATUS_CHANGE_TYPE = "status_change_type";

    /**
     * Exact-value comparisons separate the exhaust strings. MIPUSH_SIM_ALMOST_EXHAUST is
     * "almostExhaust", while TYPE_ALMOST_EXHAUST_NOTIFICATION below is
     * "almostExhaustNotification", so they never compare equal.
     */
    public static final String MIPUSH_SUBTYPE = "subType";
    public static final String TYPE_MIPUSH_SIM_EXHAUST = "exhaustBusinessSim";
    public static final String TYPE_MIPUSH_SIM_OVERTIME = "overtimeBusinessSim";
    public static final String MIPUSH_SIM_ALMOST_EXHAUST = "almostExhaust";
    public static final String MIPUSH_SIM_ALMOST_OVERTIME = "almostOvertime";

    public static final String TYPE_OVERDUE_LOCALTIME = "overdue_localtime";
    public static final String TYPE_OPEN_MOCK_LOCATIN = "open_mock_location";
    public static final String TYPE_NOT_OPEN_LOCATION_PERMISSION = "not_location_permission_granted";
    public static final String TYPE_NOT_OPEN_GPS = "not_open_gps";
    public static final String TYPE_ORDER_FINISHED = "order_finished";
    public static final String TYPE_PUSH_UPDATA = "push_updata";
    public static final String TYPE_TZ_FAILED = "tz_failed";
    public static final String TYPE_REFUND_ORDER = "refund_order";
    public static final String TYPE_ROOTED = "root_device";
    public static final String TYPE_ICC_ABSENT = "icc_absent";
    public static final String TYPE_REBOOT_PHONE = "reboot_phone";
    public static final String TYPE_IN_SENSITIVE_AREA = "in_sensitive_area";
    public static final String TYPE_ALMOST_EXHAUST_NOTIFICATION = "almostExhaustNotification";
    public static final String TYPE_ALMOST_USED_OVERTIME_NOTIFICATION = "almostUsedOvertimeNotification";
    /**
     * The only tag in this group written in upper case ("STOP_SERVICE"). Case-sensitive
     * comparisons need that exact form.
     */
    public static final String TYPE_SOP_SERVICE = "STOP_SERVICE";
    public static final String TYPE_GENERATE_RSAKEY_SKB = "generate_rsakey_skb";
    public static final String TYPE_GENERATE_RSAKEY_TZ = "generate_rsakey_tz";
    public static final String TYPE_REFUND = "refund";
    /**
     * Differs from TYPE_MIMOBILE_CLOUDSIM ("mimobilecloudsim"), so the two cloud SIM tags are
     * distinct values.
     */
    public static final String TYPE_VIRTUALSIM_CLOUDSIM = "virtualsimcloudsim";

    public static final String SERVICE_ID_MI_ROAMING = "netroam";

    public static final String KEYTYPE = "keyType";
    /**
     * Contains a dot and a version number as part of the literal, so it matches only "tz_v2.0"
     * exactly.
     */
    public static final String KEYTYPE_TZV20 = "tz_v2.0";
    public static final String VERSION_V3 = "v3";
    public static final String DEVID = "devId";
    public static final String DEVICE = "device";

    public static final String  PUSH_WEBURL = "weburl";
    /**
     * Not final, so its value of 2 is read at run time and any class can reassign it.
     */
    public static int MERGE_USER = 2;

    public static final String BASE_OPERATOR = "baseOperator";

    public static final String IS_SUPPORT_5G = "isSupport5g";

    public static final String DUAL_VOLTE_SUPPORTED = "dualVolteSupported";

    /**
     * Parameter names written in upper case, except TM_RETURN_URL and TM_SIGN, which are lower
     * case. The case is part of each name.
     */
    public static final String TM_CHANNEL_ID = "CHANNEL_ID";
    public static final String TM_REQUEST_TYPE = "REQUEST_TYPE";
    public static final String TM_MID = "MID";
    public static final String TM_ORDER_ID = "ORDER_ID";
    public static final String TM_TXN_AMOUNT = "TXN_AMOUNT";
    public static final String TM_WEBSITE = "WEBSITE";
    public static final String TM_CHECKSUMHASH = "CHECKSUMHASH";
    public static final String TM_CUST_ID = "CUST_ID";
    public static final String TM_EMAIL = "EMAIL";
    public static final String TM_MOBILE_NO = "MOBILE_NO";
    public static final String TM_CALLBACK_URL = "CALLBACK_URL";
    public static final String TM_INDUSTRY_TYPE_ID = "INDUSTRY_TYPE_ID";
    public static final String TM_ORDER_DETAILS = "ORDER_DETAILS";
    public static final String TM_RETURN_URL = "return_url";
    public static final String TM_SIGN = "sign";

    /**
     * Several store keys share text with other constants: STORE_BANNNERURL and
     * ACTIVITY_BANNDER_URL are both "bannerUrl", STORE_ACTIONDEST and ACTIVITY_DEST are both
     * "actionDest", and STORE_AREANAME and AREA_NAME are both "areaName".
     */
    public static final String STORE_BANNNERURL = "bannerUrl";
    public static final String STORE_ACTIONDEST = "actionDest";
    public static final String STORE_GUIDE_BANNER_URL = "guideBackgroundUrl";
    public static final String STORE_BANNERTYPE = "bannerType";
    public static final String STORE_SUPPORT = "support";
    public static final String STORE_AREANAME = "areaName";
    public static final String STORE_AREADESC = "areaDesc";
    public static final String STORE_USEDESC = "useDesc";
    /**
     * "orderType" in camel case, unlike ORDER_TYPE, which is "order_type". They are different
     * field names.
     */
    public static final String STORE_ORDER_TYPE = "orderType";

    public static final String AREA_ID = "areaId";

    public static final String ACTIVITY_TYPE = "activityType";

    /**
     * The value is "activityText", the same text as PLUGIN_ACTIVITY_TEXT, not "activityName".
     */
    public static final String ACTIVITY_NAME = "activityText";

    public static final String ACTIVITY_DESC = "activityDesc";

    public static final String ACTIVITY_URL = "activityUrl";

    public static final String BOTTOM_BANNER_URL = "bottomBannerUrl";

    public static final String BOTTOM_BANNER_INTENT = "bottomActionIntent";

    public static final String MINI_BANNER_URL = "miniBannerUrl";

    public static final String MINI_BANNER_ACTION = "miniBannerAction";

    public static final String ACTIVITY_COLOR = "activityColor";

    public static final String ACTIVITY_TEXT_COLOR = "activityTextColor";

    /**
     * One of many constants whose value is the bare word "type". Others include
     * PRODUCT_PAYTYPE_CATEGORY, MESSAGE_TYPE and KEY_NOTICE_INFO_TYPE, so they all read the same
     * field name.
     */
    public static final String ACTIVITY_SHOW_TYPE = "type";

    public static final String ACTIVITY_MAIN_TERRITORY = "main_territory";

    // 浮窗
    public static final String ACTIVITY_MAIN_FLOATING_ICON = "main_floating_small";

    public static final String ACTIVITY_BANNDER_URL = "bannerUrl";

    public static final String ACTIVITY_AREA_ITEM = "area_item";

    public static final String ACTIVITY_PAYRESULT_BANNER = "payresult_banner";

    public static final String ACTIVITY_PRODUCT_BOTTOM_BANNER = "product_bottom_banner";

    public static final String ACTIVITY_PRODUCT_IMG_BANNER = "product_img_banner";

    public static final String ACTIVITY_PRODUCT_TEXT_BANNER = "product_text_banner";

    public static final String ACTIVITY_SEARCH_BANNER = "seach_banner";

    public static final String AREA_DESCRIPTION = "areaDescription";

    public static final String AREA_PRODUCT = "areaProduct";

    public static final String INTENT_ORIGNIN_EXTRA = "intent_origin";

    public static final String INTENT_URI = "intentUri";

    /**
     * Same "actionIntent" text as PUSH_ACTIONINTENT.
     */
    public static final String ACTIVITY_ACTIONINTENT = "actionIntent";

    public static final String ACTIVITY_TO_DOWNLOAD = "toDownload";

    public static final String ACTIVITY_TO_WEB = "toWeb";

    public static final String ACTIVITY_TO_INTERNAL = "toInternal";

    public static final String ACTIVITY_TO_OTHER_APP = "toOtherApp";

    public static final String ACTIVITY_DEST = "actionDest";

    /**
     * Same "newActionDest" text as STORE_NEWACTIONDEST, and a different field from ACTIVITY_DEST.
     */
    public static final String ACTIVITY_NEW_DEST = "newActionDest";

    public static final String ACTIVITY_ACTION = "activityAction";

    public static final String NEW_ACTIVITY_ACTION = "newActivityAction";

    public static final String NEW_MINI_BANNER_ACTION = "newMiniBannerAction";

    public static final String CHARGE_ID = "chargeId";

    public static final String KEY_WITHDRAW_PERMISSION_OPERATE_TYPE = "withdraw_permission_operate_type";

    /**
     * The value is "channel", whatever the constant's name suggests.
     */
    public static final String KEY_WITHDRAW_PERMISSION_TYPE = "channel";

    public static final String FIXEDDAY =  "fixedDay";

    public static final String DEFAULT_DAY = "defaultDay";

    public static final String FORCECANCELDESC = "forceCancelDesc";

    public static final String PAY_PAYPAL_RETURN_URL = "returnUrlPath";

    public static final String SIM_TYPE = "simType";

    public static final String SIM_INFO_ID = "simInfoId";

    public static final String EVENT = "event";

    public static final String EVENT_TRAFFICPACKAGE_FREE_TASTE = "event_trafficPackage_free_taste";

    /**
     * These IDs are JobScheduler job IDs. Scheduling a job with an ID that is already pending
     * replaces the earlier job, so every job kind here needs its own number. They currently run
     * from 1 to 14.
     */
    public static final int JOB_ID_PING_REPEAT = 1;

    public static final int JOB_ID_PING_ONCE = 2;

    public static final int JOB_ID_LOCATION_REPEAT = 3;

    public static final int  JOB_ID_ONE_POINT = 4;

    public static final int JOB_ID_ZERO_POINT = 5;

    public static final int JOB_ID_REQUEST = 6;

    public static final int JOB_ID_RECYCLE = 7;

    public static final int JOB_ID_UPLOAD_LOG = 8;

    public static final int JOB_ID_FLOW_UPLOAD_STATUS = 9;

    public static final int JOB_ID_MISIM_UPLOAD_STATUS = 10;

    public static final int JOB_ID_MIROAM_UPLOAD_STATUS = 11;

    public static final int JOB_ID_PRIVACY = 12;

    public static final int JOB_ID_CHECK_SENSITIVE_AREA = 13;

    public static final int JOB_ID_REPORT_DATA_SWITCH = 14;

    /**
     * This and the following strings are declared without final. They are read at run time rather
     * than copied into callers, and any class can reassign them.
     */
    public static String MY_APP_ID = "YOUR_APP_ID";

    public static String MY_APP_KEY = "YOUR_APP_KEY";

    /**
     * Holds digits as a String, so comparing it with an int needs Integer.parseInt. For example,
     * "100" parses to 100. CHANNEL_ID works the same way with "101".
     */
    public static String CHANNEL = "100";

    public static String CHANNEL_ID = "101";

    /**
     * Like the strings above, the CATEGORY_ and KEY_ event strings from here on are not final. A
     * reassignment anywhere changes what every later reader sees.
     */
    public static String CATEGORY_BUY = "buy";

    public static String CATEGORY_BUY_ABROAD = "buy_abroad";

    public static String CATEGORY_BUY_REPURCHASE = "buy_repurchase";

    public static String KEY_CREATE_ORDER = "create_order";

    public static String KEY_CREATE_ORDER_NO_ACCOUNT = "create_order_no_account";

    public static String KEY_CREATE_ORDER_SUCCESS = "create_order_success";

    public static String KEY_CREATE_ORDER_FAIL = "create_order_fail";

    public static String KEY_PAY_SUCCESS = "pay_success";

    public static String KEY_PAY_FAIL = "pay_fail";

    public static String KEY_CONFIRM_ORDER_SUCCESS = "confirm_order_success";

    public static String KEY_CONFIRM_ORDER_CREATE_FAIL = "confirm_order_create_fail";

    public static String KEY_CONFIRM_ORDER_OTHER_FAIL = "confirm_order_other_fail";

    public static String CATEGORY_VIRTUAL_SIM_OPERATOR = "virtual_sim_operator";

    public static String KEY_VIRTUAL_SIM_ENABLE = "virtual_sim_enable";

    public static String KEY_VIRTUAL_SIM_ENABLE_FAIL = "virtual_sim_enable_fail";

    public static String KEY_VIRTUAL_SIM_ENABLE_SUCCESS = "virtual_sim_enable_success";

    public static String KEY_VIRTUAL_SIM_DOWNLOAD_SIM = "virtual_sim_download_sim";

    public static String KEY_VIRTUAL_SIM_DOWNLOAD_SIM_SUCCESS = "virtual_sim_download_sim_success";

    public static String KEY_VIRTUAL_SIM_DOWNLOAD_SIM_FAIL = "virtual_sim_download_sim_fail";

    public static String CATEGORY_USER_LOCATION = "user_location";

    public static String KEY_USER_LOCATION_COUNTRY_NAME = "user_location_country_name";

    public static String CATEGORY_GO_ABROAD = "go_abroad";

    public static String KEY_APP_BE_ACTIVATED = "app_be_activated";

    /**
     * The short event key, distinct from the REPORT_DAU endpoint URL.
     */
    public static String KEY_REPORT_DAU = "report_dau";

    public static String CATEGORY_NOTIFICATION = "notification";

    public static String KEY_NOTIFY_ACTIVED = "notify_enable_virtual_sim";

    public static String KEY_NOTIFY_RECOMMEND_PURCHASED = "notify_purchased_virtual_sim";

    public static String KEY_NOTIFY_RETURN_HOME = "notify_return_home";

    public static String KEY_OUTBOUND_GUIDE_VIEW = "outbound_guide_view";

    public static String KEY_OUTBOUND_GUIDE_VIEW_CLICK = "outbound_guide_view_click";

    public static String KEY_OTA_GUIDE_VIEW = "ota_guide_view";

    public static String KEY_OTA_GUIDE_VIEW_CLICK = "ota_guide_view_click";

    public static String KEY_NOTIFY_DATA_ROAMING = "notify_data_roaming";

    public static String CHANNEL_OUTBOUND_GUIDE_VIEW = "virtualsim_channel_outbound_guide_view";

    public static String CHANNEL_OTA_GUIDE_VIEW = "virtualsim_channel_ota_guide_view";

    public static String CATEGORY_USER_NETWORK = "user_network";

    public static String KEY_USER_NETWORK_TYPE = "user_network_type";

    /**
     * Holds non-ASCII text, as do USER_NETWORK_TYPE_LOCAL_DATA, USER_NETWORK_TYPE_ROAMING_DATA and
     * USER_NETWORK_TYPE_NULL, while USER_NETWORK_TYPE_WIFI is ASCII. The source must be compiled
     * as UTF-8 for these literals to keep their characters, and equality requires the exact same
     * characters.
     */
    public static String USER_NETWORK_TYPE_MI_ROAMING = "小米漫游";

    public static String USER_NETWORK_TYPE_WIFI = "WIFI";

    public static String USER_NETWORK_TYPE_LOCAL_DATA = "本地数据";

    public static String USER_NETWORK_TYPE_ROAMING_DATA = "漫游数据";

    public static String USER_NETWORK_MOBILE_DATA = "mobileData";

    public static String USER_NETWORK_WIFI = "wifi";

    public static String USER_NETWORK_WIFI_SWITCH = "wifiSwitch";

    public static String USER_NETWORK_MOBILE_SWITCH = "mobileSwitch";

    /**
     * The switch values are upper case ("ON", "OFF"), while the connection values are capitalized
     * words ("Connected", "Disconnected"). Each comparison must use the matching form.
     */
    public static String USER_NETWORK_SWITCH_ON = "ON";

    public static String USER_NETWORK_SWITCH_OFF = "OFF";

    public static String USER_NETWORK_TYPE_NULL = "未使用网络";

    public static String USER_NETWORK_CONNECTED = "Connected";

    public static String USER_NETWORK_DISCONNECTED = "Disconnected";

    public static String USER_NETWORK_ROAMING_SWITCH = "roamingSwitch";

    public static String KEY_REPORT_USER_NETWORK_TYPE_TIME = "report_user_network_type_time";

    /**
     * "dataSlotId", a different field from SLOTID's "slotId".
     */
    public static String DEFAULT_DATA_SLOTID = "dataSlotId";

    public static String PUSH_TYPE = "push_type";

    public static String APDU = "apdu";

    public static String AUTH = "auth";

    public static String USER_SIGNAL_VOICE_REG_STATE = "voiceRegState";

    public static String USER_SIGNAL_DATA_REG_STATE = "dataRegState";

    public static String CATEGORY_CONSULTATION_HELP = "consultation_help";

    public static String KEY_BUY_CONSULTATION = "buy_consultation";

    public static String KEY_ORDER_CONSULTATION = "order_consultation";

    public static String KEY_ORDER_CONSULTATION_HOTLINE= "order_consultation_hotline";

    public static String KEY_USERCENTER_CONSULTATION= "usercenter_consultation";

    public static String KEY_USERCENTER_CONSULTATION_HOTLINE= "usercenter_consultation_hotline";

    public static String CATEGORY_BANNER = "banner";

    public static String CATEGORY_MAIN_PAGE = "mainpage";

    public static String KEY_CLICK_FREE_WIFI = "click_free_wifi";

    public static String KEY_CLICK_PHONE_MSG = "click_phone_msg";

    public static String KEY_CLICK_CLOUD_SIM = "click_cloud_sim";

    public static String CATEGORY_D9_PAD_ACTIVE ="pad_active";

    public static String KEY_CLICK_ICCID ="click_iccid";

    public static String KEY_CLICK_PIC ="click_pic";

    public static String KEY_CLICK_VIDEO ="click_video";

    public static String KEY_CLICK_OPEN_WIFI ="click_open_wifi";

    public static String KEY_CLICK_UPLOAD_Video ="click_upload_video";

    /**
     * The value is "click_upload_code", the text an event key comparison must match.
     */
    public static String KEY_CLICK_CODE ="click_upload_code";

    public static String KEY_CLICK_MESSAGE ="click_upload_message";

    public static String CATEGORY_EXTENSION ="store_extension";

    public static String KEY_CLICK_EXTENSION = "click_extension";

    public static String EXTENSION_TITLE ="extension_title";

    public static String EXTENSION_URL ="extension_url";

    public static String CATEGORY_SEARCH ="search";

    public static String KEY_CLICK_SEARCH_BOX = "click_search_box";

    public static String CODAPAY_EXTENSION = "coda_pay_type_extension";

    public static String CODAPAY_TYPE ="coda_type";

    public static String CODAPAY_MONEY ="coda_money";

    public static String CATEGORY_PAYRESULT_EXTENSION ="store_payresult_extension";

    public static String KEY_CLICK_PAYRESULT_EXTENSION = "click_payresult_extension";

    public static String PAYRESULT_EXTENSION_TITLE ="payresult_extension_title";

    public static String PAYRESULT_EXTENSION_URL ="payresult_extension_url";

    public static String CATEGORY_SPEADINFO_LOG ="speadInfo";

    public static String KEY_CLICK_SPEADINFO = "click_speadInfo";

    /**
     * "title" and "url" are shared by many constants, such as KEY_NOTICE_INFO_TITLE,
     * KEY_NOTICE_INFO_URL and SPEAD_URL, so they all address the same plain field names.
     */
    public static String SPEADINFO_TITLE ="title";

    public static String SPEADINFO_URL ="url";

    public static String CATEGORY_STARTUP_DETAIL ="startup_detail";

    public static String CATEGORY_OPERATOR_GUIDE = "operator_guide";

    public static String CATEGORY_MAIN ="main";

    public static String CATEGORY_CARD_VIEW ="viewpager";

    public static String KEY_START_LAUNCH ="start_launch";

    public static String KEYEGORY_START_CLOSE ="start_close";

    public static String CATEGORY_STORE_LOGIN ="store_login";

    public static String CATEGORY_STORE_WELCOME ="store_welcome";

    public static String CATEGORY_HISTORY_ORDER ="history_order";

    public static String KEY_ORDER_AGAIN ="order_again";

    public static String KEY_ORDER_RATE ="order_rate";

    public static String CATEGORY_SERVICE_TOKEN ="service_token";

    public static String KEY_MIROAMING_ENTER ="miroaming_enter";

    public static String KEY_MIROAMING_CREATE_ORDER ="miroaming_create_order";

    public static String KEY_MIROAMING_RELOGIN ="miroaming_relogin";

    public static String KEY_MISIM_RELOGIN ="misim_relogin";

    public static String KEY_MIGUEST_RELOGIN ="guest_relogin";

    public static String KEY_GUEST ="guest_token";

    public static String KEY_GET_TOKEN_FAIL ="get_token_fail";

    public static final int TEST_PURCHASEDTRAFFIC_TYPE = 1;

    public static final String PRODUCT_ACTIVITY_TYPE_NEW = "type_new";

    public static final String PRODUCT_ACTIVITY_TYPE_RECOMMEND = "type_recommend";

    public static final String PRODUCT_ACTIVITY_TYPE_DISCOUNT = "type_discount";

    public static final String KEY_FROM_TRAVEL_ASSIT = "travel_assit";

    public static final String KEY_FROM_SPEED_LIMIT_NOTI = "noti_speed_limit";

    /**
     * Each guide view has two strings: a long one with a guide_view_ prefix, and a short field key
     * ("title", "content", "buttonText") declared next to it.
     */
    public static final String GUIDE_VIEW_TITLE = "guide_view_title";

    public static final String KEY_GUIDE_VIEW_TITLE = "title";

    public static final String GUIDE_VIEW_CONTENT = "guide_view_content";

    public static final String KEY_GUIDE_VIEW_CONTENT = "content";

    public static final String GUIDE_VIEW_BTN_TEXT = "guide_view_btn_text";

    public static final String KEY_GUIDE_VIEW_BUTTON_TEXT = "buttonText";

    /**
     * A JSON-style string. Its "\\/" Java escapes put "\/" into the text, which a JSON parser
     * reads as "/". The outer quotes are escaped so the value can sit inside a Java literal.
     */
    public static final String NEW_USER_ACTION = "{\"intent\":\"https:\\/\\/assets.vendor.example\\/static\\/guidefornewuser.html\"}}";

    /**
     * All the CONFIGKEY_ values start with "virtualsim_", but none starts with
     * LAUNCH_CHANNEL_PREFIX ("virtualsim_channel_"), so a startsWith test on that prefix matches
     * none of them.
     */
    public static String CONFIGKEY_NOTIFICATION = "virtualsim_notification";

    public static String CONFIGKEY_USER_LOCATION = "virtualsim_userlocation";

    public static String CONFIGKEY_PAGE_VIEW = "virtualsim_pageview";

    public static String CONFIGKEY_USER_NETWORK = "virtualsim_usernetwork";

    public static String NEW_USER_FUNNEL_CLICK = "welcome_page_click";

    public static String PARAM_AREA_NAME = "area_name";

    public static String PARAM_AREA_ID = "area_id";

    /**
     * The value is "activityId", the same text as PLUGIN_ACTIVITY_ID.
     */
    public static String PARAM_BANNER_ID = "activityId";

    public static String PARAM_CLICK_BANNER_RESULT = "clickResult";

    public static String PARAM_ACTIVITY_URL = "activityUrl";

    public static String CONFIGKEY_BANNER = "virtualsim_click_banner";

    public static final String KEY_BACK_TO_MAIN = "backMain";

    public static final String STOREFRAGMENT_CARDVIEWDATA = "storefragment_cardviewdata";

    /**
     * The value reads "launch" in full, and listeners must match that literal.
     */
    public static final String UPDATE_STORE_LUNCH_LOGIN_VIEW = "update_store_launch_login_view";

    public static final String UPDATE_STORE_UPDATE_VIEW = "update_store_update_view";

    public static final String STOREFRAGMENT_UPLOAD_BILLDATA = "storefragment_upload_billdata";

    public static final String UPDATE_STORE_STARTUP_VIRTUALSIM = "update_store_startup_virtualsim";

    /**
     * Unlike the broadcast actions that follow, these three are bare words with no package prefix.
     */
    public static final String ACTION_START_THIRD_APP_KEEPLIVE = "action_keeplive";

    public static final String ACTION_START_THIRD_APP_FINISH_BOOTING = "action_finish_booting";

    public static final String ACTION_LOGOUT = "action_logout";

    public static final String ACTION_DATAUSAGE_CHANGE = "com.miui.virtualsim.action.DATAUSAGE_CHANGE";

    public static final String ACTION_STATUS_CHANGE = "com.miui.virtualsim.action.STATUS_CHANGE";

    public static final String ACTION_SHUTDOWN = "com.miui.virtualsim.action.SHUTDOWN";

    public static final String ACTION_QCUIMSERVICE_DISABLE = "com.miui.virtualsim.action.QCUIMSERVICE_DISABLE";

    public static final String ACTION_UPDATED_AUTH_CACHE = "com.miui.virtualsim.authentication.action.UPDATE_CACHE";

    public static final String DISABLE_NOTIFICATION_ACTON = "com.miui.virtualsim.disable.notification.action";

    public static final String NETWORK_STATUS_CHANGE = "com.miui.virtualsim.action.NETWOR_AVAILABLE";

    public static final String PURCHASE_VIRTUALSIM_ACTION = "com.miui.virtualsim.action.PURCHASE";

    public static final String PURCHASE_VIRTUALSIM_ACTION_SCHEME = "productid://";

    public static final String PURCHASE_VIRTUALSIM_ACTION_SCHEME_PREFIX = "productid";

    /**
     * Resolved once at class initialization from the external storage directory. The trailing "/"
     * lets a file name be appended directly, for example BUGREPORT_PATH + "a.log". DIAG_LOGS_PATH
     * and MTKLOG_PATH follow the same pattern.
     */
    public static final String BUGREPORT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MIUI/debug_log/";

    public static final String DIAG_LOGS_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/diag_logs/";

    public static final String MTKLOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mtklog/";

    public static final int SUB_LOG_LENGTH = 5;

    public static final String FROM_WELCOME_ACTIVITY = "from_welcome_activity";

    public static final String WELCOME_JUMP_TYPE = "jump_activity_by_welcome";

    public static final String NOTIFICATION_ID = "notifyId";

    public static final String NOTIFICATION_TYPE = "notifyType";

    /**
     * The notification IDs shown (100, 101, 103 to 107, 109 to 116, counting
     * MM_NOTIFY_ENABLED_VIRTUALSIM) are all distinct, and 102 and 108 are not taken. A new ID must
     * avoid these, because a repeated ID replaces the visible notification.
     */
    public static final int NOTIFY_ENABLING_VIRTUALSIM = 100;

    public static final int NOTIFY_DISABLING_VIRTUALSIM = 101;

    public static final int NOTIFY_PACKAGE_CAN_BE_ACTIVED = 103;

    public static final int NOTIFY_PACKAGE_CAN_BE_PURCHASED = 104;

    public static final int NOTIFY_RETURN_HOME = 105;

    /**
     * Out of numeric order in the list: 116 is the highest ID here, declared between 105 and 106.
     */
    public static final int NOTIFY_PAD_CAN_BE_MIFANS = 116;

    public static final int NOTIFY_ENABLED_VIRTUALSIM = 106;

    public static final int NOTIFY_CLOSED_ORDER = 107;

    public static final int NOTIFY_PURCHASED_AGAIN_BEFORE_DUETIME = 109;

    public static final int NOTIFY_AUTO_CLOSE_SIM_REASON = 110;

    public static final int NOTIFY_GIFT_RECOM_TRAFFIC_ACTIVITY = 112;

    public static final int NOTIFY_FOREGROUND_AGENT_SERVICE = 113;

    public static final int NOTIFY_AUTH_FAIL = 114;

    public static final int NOTIFY_SENSITIVE_AREA_CHECK = 115;

    public static final String PAD_MIFANS_MANAGER = "https://assets.vendor.example/static/globalonlinealreadyactivation.html?number=";

    public static final String PAD_MIFANS_ACTIVE = "https://assets.vendor.example/static/globalonlineactivation.html";

    // 当前
    public static final int CURRENT_ORDER = 1;
    //历史
    public static final int HISTORY_ORDER = 2;
    /**
     * The SIM_ status values are -3, -2, 0, 1, 2, 3, 4 and 6, all distinct, and the two negatives
     * are the payment states. CURRENT_ORDER and HISTORY_ORDER reuse 1 and 2, so an int alone does
     * not tell a list kind from a status.
     */
    public static final int SIM_PAY_ERROR = -3;
    //等待支付
    public static final int SIM_WAITING_PAY = -2;
    //用完
    public static final int SIM_USED_OVER = 2;
    //使用中的卡
    public static final int SIM_ACTIVATED_STATUS = 1;
    //未激活、不使用的卡
    public static final int SIM_NOT_ACTIVATED_STATUS = 0;
    /**
     * 4 sits between SIM_ACTIVAED_ORDERTIME (3) and SIM_REFUND_PAID (6) and differs from every
     * other status code here.
     */
    public static final int SIM_REFUND_UNPROCCESS = 4;
    //已退款
    public static final int SIM_REFUND_PAID = 6;

    /**
     * A tag string, different from the /pay/orderAck path used by CHECK_PAY_RESULT.
     */
    public static final String PAY_ORDERACK = "pay_orderack";

    //激活但订单未结束
    public static final int SIM_ACTIVAED_ORDERTIME = 3;

    public static final String SIM_INFO_MD5 = "simInfoMd5";

    public static final String DEVICE_SOC_TYPE = "socType";

    //加密设备信息键值
    public static final String ENCRYPT_SIM_INFO_KEY = "publicKey1";

    public static final String PRODUCT_INSTRUSTION = "productInstruction";

    public static final String SIM_INFO = "simInfo";

    public static final String OTA_GUIDE_VIEW_JSON = "otaGuideView";

    public static final String PAY_NAME = "payName";

    public static final String STORE_NEWACTIONDEST = "newActionDest";

    public static final String TEXT_CONTENT_TYPE = "textContentType";

    public static final String TEXT_CONTENT_TYPE_WELCOME_PAGE = "textContentTypeWelcomePage";

    public static final String TEXT_CONTENT_VALUE = "textContentValue";

    public static final String RECOM_CONTINUE_USE_JSON = "recomContinueUseJson";

    public static final String RECOM_TRAFFIC_JSON = "recomTrafficJson";

    /**
     * The key text uses "commend", as do RECOM_TRAFFIC_RECOM_NUM ("commendBuyNum") and the
     * /commendProduct path. Lookups must use the value, not the RECOM spelling of the name.
     */
    public static final String RECOM_TRAFFIC_BUTTON_DESC = "commendProductButtonDesc";

    public static final String RECOM_TRAFFIC_MORE_DESC = "moreProductDesc";

    public static final String RECOM_TRAFFIC_MORE_URL = "moreProductUrl";

    public static final String RECOM_TRAFFIC_PUSH_CONTENT_DESC = "pushContentDesc";

    public static final String RECOM_TRAFFIC_RECOM_NUM = "commendBuyNum";

    public static final String CONTINUE_USE_CLICKED = "continue_use_clicked";

    public static final String EXPE_NOW_CLICKED = "expe_now_clicked";

    public static final String USE_SERVICE_CLICKED = "use_service_clicked";

    public static final String MORE_DETAIL_CLICKED = "more_detail_clicked";

    public static final String START_NOW_CLICKED = "start_now_clicked";

    public static final String SEE_ORDER_CLICKED = "see_order_clicked";

    public static final String BACK = "back";

    public static final String KEY_DATA3 = "data3";

    public static final String KEY_DATA2 = "data2";

    public static final String KEY_DATA1 = "data1";

    public static final String UPDATE_SEARCH_KEY = "update_search_key";

    public static final String VALUE = "value";

    /**
     * 5, a number that none of the SIM_ status codes above uses.
     */
    public static final int FREE_ORDER = 5;

    /**
     * String.hashCode() is defined over the characters, so this number is the same on every run
     * and device. Because it comes from a method call rather than a constant expression, it cannot
     * be used as a switch case label. Two different strings can still produce the same hash.
     */
    public static final int EVENT_CODE_FREE_WIFI = "eventcode.freewifi".hashCode();

    public static final int EVENT_CODE_PHONE_MSG = "eventcode.phonemsg".hashCode();

    public static final String IS_LOGIN = "login";

    public static final String IS_UNLOCK = "unlock";

    public static final String ASSIST_INFO = "assistInfo";

    public static final String ASSIST_KEY1 = "assistKey1";

    public static final String ASSIST_KEY2 = "assistKey2";

    /**
     * The value is "assistBalance", not "assistKey3".
     */
    public static final String ASSIST_KEY3 = "assistBalance";

    public static final String ASSIST_CENTER = "assistCenter";

    public static final String ASSIST_ACTION = "action";

    public static final String NOTI_INFO = "notiInfo";

    public static final String NOTI_KEY1 = "notiKey1";

    public static final String NOTI_KEY2 = "notiKey2";

    public static final String NOTI_KEY3 = "notiKey3";

    /**
     * Same "action" text as ASSIST_ACTION.
     */
    public static final String NOTI_ACTION = "action";

    public static final String NOTI_ICON_URI = "iconUri";

    public static final String PAY_RESULT_TAG = "result";

    public static final String PURCHASE_RESULT_TAG = "purchase_result";

    public static final String PURCHASE_FAIL = "purchase_fail";

    public static final String PURCHASE_SUCCESS = "purchase_success";

    public static final String EXCHANGE_PRODUCTS = "exchangeInfo";

    public static final String EXCHANGE_ORDER_SUCCESS_TEXT = "chargeOrderSuccessText";

    public static final String LOCATION_ADDRESS = "location_address";

    public static final String LOCATION = "location";

    public static final String IS_REGISTER = "isRegister";

    /**
     * The value is "isVerify", without the trailing "ed".
     */
    public static final String IS_VERIFIED = "isVerify";

    public static final String HOME_BACKGROUND_URL = "homeBackgroundUrl";

    public static final String HOME_AREA_ICON = "homeAreaIcon";

    public static final String KEY_NOTI_VERSION = "toolsVersionCode";

    public static final String KEY_CLOUDSIM_VERSION = "cloudsimVersionCode";

    public static final String ENTRANCE_FREQUENCY = "frequency";

    public static final String ENTRANCE_HEADING = "heading";

    public static final String ENTRANCE_OPERATE = "operate";

    public static final String ENTRANCE_SUBHEADING = "subheading";

    public static final String ENTRANCE_ACTIONPIC = "actionPic";

    public static final String INSTRUCTION_TITLE = "instructionTitle";

    public static String KEY_PRODUCT_DETAIL_BANNER = "click_banner";

    public static final String KEY_NOTICE_INFO_TYPE = "type";

    public static final String KEY_NOTICE_INFO_TITLE = "title";

    public static final String KEY_NOTICE_INFO_URL = "url";

    public static final String KEY_NOTICE_INFO_VALID_TIME = "validTime";

    public static final String GIFT_TRAFFIC_START_UP = "startUp";

    /**
     * Same "simInfoId" text as SIM_INFO_ID.
     */
    public static final String GIFT_TRAFFIC_SIM_INFO_ID = "simInfoId";

    public static final String GIFT_TRAFFIC_CONTENT = "content";

    public static final String GIFT_TRAFFIC_VICE_DESC = "viceDesc";

    public static final String GIFT_TRAFFIC_VICE_URL = "viceUrl";

    public static final String GIFT_PURCHASE_TITLE = "title";

    public static final String GIFT_PURCHASE_DESCRIPTION = "description";

    public static final String GIFT_PURCHASE_EXPLAIN_BANNER = "explainBanner";

    /**
     * "publicKey", the same text as PUBLIC_KEY, and distinct from ENCRYPT_SIM_INFO_KEY's
     * "publicKey1".
     */
    public static final String SKB_PUBLIC_KEY_TAG = "publicKey";

    public static final String SKB_PRIVATE_KEY_TAG = "privateKey";

    public static final String SKB_IDENTTITY_KEY_TAG = "identityKey";

    public static final String SKB_VERSION = "skbVersion";

    /**
     * The bare library file name that SKB_DATA_PATH and SKB_SYSTEM_PATH both append after a
     * separator.
     */
    public static final String SKB_SO_NAME = "libskbcli.so";

    public static final String SKB_SO_MD5 = "skbFileMd5";

    public static final String SKB_SO_GZIP_URL_TAG = "skbZipFileUrl";

    /**
     * Lowercase hexadecimal text, 32 characters long, as is LIBSKBCLI_SO_MD5_64. A case-sensitive
     * comparison against upper-case hex would fail.
     */
    public static final String LIBSKBCLI_SO_MD5_32 = "8ddb1c1185942de9b6a92086c26c3333";

    public static final String LIBSKBCLI_SO_MD5_64 = "96c98a70c037dcea819d25ec32277ab5";

    public static final String REQUEST_TAG_RECOM_TRAFFIC_PAY = "recom_traffic_pay";

    // 继续使用请求
    public static final String REQUEST_TAG_CONTINUE_USE_PAY = "continue_use_pay";

    public static final String PRODUCT_PAYTYPE = "payType";

    public static final String PRODUCT_PAYTYPE_CATEGORY = "type";

    public static final String REQUEST_TAG_RAYRESULT = "pay_result";

    /**
     * Keeps its name as written; only the value "createorder_h5" matters for matching.
     */
    public static final String REQEUST_TAG_CREATEORDER_H5 = "createorder_h5";

    public static final String REQUEST_TAG_CREATEORDER_PAY = "createorder_pay";

    public static final String REQUEST_TAG_CREATEORDER_FREE = "createorder_free";

    /**
     * Chosen from IS_ONLINE at class initialization: the https address online, the http staging
     * address otherwise.
     */
    public static final String WEB_PAY_REFERER = IS_ONLINE ?
            "https://checkout.example" : "http://staging.checkout.example";

    public static final String MESSAGE_TYPE = "type";

    public static final String IS_LAUNCH_BY_PAY_RESULT = "is_launch_by_pay_result";

    public static final String ORDER_JSON = "orderJson";

    public static final String TITLE = "title";

    /**
     * 3,600,000 as a long, because the literal 1000L makes the whole product long. Multiples
     * beyond about 596 hours therefore do not wrap, unlike the int MILLISECOND_PER_HOUR.
     */
    public static final long sHour = 60 * 60 * 1000L;

    public static final String CHARGE_ORDER_SUCCESS_POP_TEXT = "chargeOrderSuccessPopText";

    /**
     * 0 and 1 for disabled and enabled, so a stored int maps to a state by exact value.
     */
    public static final int VSIM_DISABLE = 0;

    public static final int VSIM_ENABLE = 1;

    public static final String KEY_ABILITY = "ability";

    /**
     * The search endpoints share the /search/v1/ prefix. A version change means editing all four
     * paths.
     */
    public static final String SEARCH_DEFUALT_DATA_URL = BASE_URL + "/search/v1/searchDefaultData";

    public static final String SEARCH_REAL_TIME_DATA_URL = BASE_URL + "/search/v1/searchRealTimeData";

    public static final String SEARCH_DATA_URL = BASE_URL + "/search/v1/searchData";

    public static final String SEARCH_BANNER_URL = BASE_URL + "/search/v1/getBanner";

    /**
     * Joins the app's files directory, a separator and SKB_SO_NAME at class initialization. This
     * needs VirtualSimApp.getInstance() to return a usable instance at that moment; otherwise
     * initializing this class fails.
     */
    public static final String SKB_DATA_PATH = VirtualSimApp.getInstance().getFilesDir().getAbsolutePath()
            + File.separator + SKB_SO_NAME;

    /**
     * Fixed to /system/lib64 followed by a separator and SKB_SO_NAME, giving
     * /system/lib64/libskbcli.so on Android, where File.separator is "/".
     */
    public static final String SKB_SYSTEM_PATH = "/system/lib64" + File.separator + SKB_SO_NAME;

    /**
     * A bare file name with no directory part. It must be resolved against a location before
     * opening.
     */
    public static final String LOCAL_COUNTRY_MCC_FILE = "country_mcc.txt";

    // 国际化发票地址
    public static final String ONLINE_INVOICE_URL = IS_ONLINE ?
            "https://billing.vendor.example/invoice/GlobalOnlineInvoiceIssued?channelId=app" :
            "http://staging-billing.vendor.example/invoice/GlobalOnlineInvoiceIssued?channelId=app";

    /**
     * Taken from InternationalManager once, using the IS_ONLINE snapshot.
     */
    public static final String ACCOUNT_TOKEN_TYPE = InternationalManager.getSID(IS_ONLINE);

    /**
     * Calls the staging check again instead of reading IS_ONLINE. Staging yields "misim_api_pre";
     * otherwise it is "misim_api_pro".
     */
    public static final String MI_MOBILE_ACCOUNT_TOKEN_TYPE = MmSettings.isStagingEnabled() ?
            "misim_api_pre" : "misim_api_pro";

    /**
     * Copies whatever XFConstant.appName holds when this class initializes.
     */
    public static final String MI_FLOW_ACCOUNT_TOKEN_TYPE = XFConstant.appName;

    public static final  String  DATA_STAT_ACCOUNT_TOKEN_TYPE = InternationalManager.getBillSID(IS_ONLINE);

    /**
     * "netroamapi" online and "snetroamapi" in staging. The staging value is the online one with a
     * leading s.
     */
    public static final String SNETROAMAPI_ACCOUNT_TOKEN_TYPE = IS_ONLINE ? "netroamapi" :
            "snetroamapi";

    public static final String REQ_COUNT = "reqCount";

    public static final String NETWORK_TYPE = "networkType";

    public static final String NETWORK_TYPEDESC = "networkTypeDesc";

    public static final String CONTAIN_AREALIST = "containAreaList";

    public static final String LOCAL_SIM = "localSim";

    public static final String SPEAD_TYPE = "speadType";

    public static final String SPEAD_NAME = "speadName";

    public static final String SPEAD_DESC = "speadDesc";

    public static final String SPEAD_TOTALCONTENT = "totalContent";

    public static final String SPEAD_INTENT = "intent";

    public static final String SPEAD_URL = "url";

    public static final String SPEAD_PNAME = "packageName";

    public static final String TOP_BANNER_NAME = "bannerName";

    public static final String REQUEST_TAG_CREATEORDER_INDONESIA = "createorder_indonesia";

    public static final String REQUEST_TAG_CREATEORDER_INDIA = "createorder_india";

    /**
     * A second base address, also chosen from IS_ONLINE. It must stay above the three bill
     * endpoints that follow, or they would be built from null.
     */
    public static final String BILL_BASE_URL = InternationalManager.getBillUrl(IS_ONLINE);

    /**
     * Built as BILL_BASE_URL plus /account/uploadStatus. With a base C the result is
     * C/account/uploadStatus.
     */
    public static final String UPLOAD_STATUS = BILL_BASE_URL + "/account/uploadStatus";

    public static final String QUERY_TRAFFIC_TIME = BILL_BASE_URL + "/queryTrafficTime";

    /**
     * Like QUERY_TRAFFIC_TIME, it hangs directly off BILL_BASE_URL without an /account segment.
     * With a base C it becomes C/uploadTrafficData.
     */
    public static final String UPLOAD_TRAFFIC_USAGE = BILL_BASE_URL + "/uploadTrafficData";
}
