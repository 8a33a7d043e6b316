/*
 * Resolves which server endpoints, service IDs, payment type and localized pages the app uses,
 * based on the build flavour (international or domestic), an isMaster flag, the region and the
 * device language. Each get*(isMaster) entry point picks one of the *_TYPE constants and passes it
 * to a matching *ByType resolver. On non-online builds, that resolver first returns any non-empty
 * override stored in UserPreferenceManager; otherwise it maps the type through a switch. The
 * country comes from a stored override or the region system property, defaulting to CN, and drives
 * pay type, customer service and component hiding. The language is reduced to zh, in or en and
 * selects among asset and license variants.
 */
package com.miui.virtualsim.utils;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.miui.common.utils.SystemProperties;
import com.miui.virtualsim.base.VirtualSimApp;

import java.util.Locale;

public class InternationalManager {
    /**
     * Type codes accepted by getUrl, getSIDByType, getBillUrlByType and getBillSIDByType; in each
     * of them any value outside 0..4 falls to the CN online default.
     */
    public static final int CN_ONLINE_TYPE = 0;
    public static final int CN_TEST_TYPE = 1;
    public static final int CN_DEV_TYPE = 2;
    public static final int ID_ONLINE_TYPE = 3;
    public static final int ID_TEST_TYPE = 4;
    private static final String TAG = "VS-InternationalManager";
    /**
     * Bill service hosts chosen in getBillUrlByType, where CN_DEV_TYPE shares the CN test host.
     */
    public static final String INTL_BILL_ONLINE = "https://bill-intl.example";
    public static final String INTL_BILL_TEST = "http://staging.bill-intl.example";
    public static final String CN_BILL_ONLINE = "https://bill.example";
    public static final String CN_BILL_TEST = "http://bill-staging.example";
    /**
     * Country codes compared against getContry(); only CN, ID and IN change the result of
     * getPayType.
     */
    public static final String COUNTRY_CHINA = "CN";
    public static final String COUNTRY_INDONESIA = "ID";
    public static final String COUNTRY_INDIA = "IN";

    /**
     * Values getLanguage can return besides an empty string; getStringByInternation compares
     * against the same literals.
     */
    public static final String LANGUAGES_ZH = "zh";
    public static final String LANGUAGES_EN = "en";
    public static final String LANGUAGES_ID = "in";

    public static final String LANGUAGES_TW = "zh_TW";
    public static final String LANGUAGES_US = "en_US";
    public static final String LANGUAGES_BO = "bo_CN";
    public static final String LANGUAGES_UG = "ug_CN";

    /**
     * Roam API base URLs, one per type in getUrl.
     */
    public static final String BASE_DEV_TEST = "http://dev.roam-test.example";
    public static final String BASE_TEST = "https://roam-test.example";
    public static final String ID_TEST_ONLINE = "http://staging.roam-intl.example";
    public static final String CN_BASE_ONLINE = "https://roam.example";
    public static final String ID_BASE_ONLINE = "https://roam-intl.example";
    /**
     * Service IDs paired with the type codes in getSIDByType and getBillSIDByType.
     */
    public static final String CN_ONLINE_SID = "netroamapi";
    public static final String CN_BILL_ONLINE_SID = "billapi";
    public static final String CN_BILL_TEST_SID = "billapi_staging";
    public static final String ID_ONLINE_SID = "netroamapi_global";
    public static final String ID_TEST_SID = "snetroamapi_global";
    public static final String CN_TEST_SID = "snetroamapi";
    public static final String INTL_BILL_ONLINE_SID = "billapi_global";
    public static final String INTL_BILL_TEST_SID = "billapi_global_stag";
    /**
     * Privacy pages chosen by the default locale in getPrivacyUrl on domestic builds;
     * international builds always get the en_US page.
     */
    private static final String CN_PRIVACY_URL = "https://privacy.example/global-internet/zh_CN/";
    // 移动业务独有的 隐私政策
    private static final String MM_PRIVACY_URL_CN = "https://privacy.example/mobile/zh_CN/";
    // 移动业务独有的用户协议
    private static final String MM_UG_PRIVACY_URL = "https://static.example/static/privacy.html";
    private static final String TW_PRIVACY_URL = "https://privacy.example/global-internet/zh_TW/";
    private static final String UG_PRIVACY_URL = "https://privacy.example/global-internet/ug_CN/";
    private static final String EN_PRIVACY_URL = "https://privacy.example/global-internet/en_US/";
    private static final String BO_PRIVACY_URL = "https://privacy.example/global-internet/bo_CN/";

    /**
     * Bundled HTML asset pages for the zh, in and en language sets, passed to
     * getStringByInternation as indexes 0, 1 and 2.
     */
    private static final String CN_ASSETS_EXCHARGE = "file:///android_asset/other/excharge_desc.html";
    private static final String EN_ASSETS_EXCHARGE = "file:///android_asset/other_en/excharge_desc.html";
    private static final String ID_ASSETS_EXCHARGE = "file:///android_asset/other_id/excharge_desc.html";
    private static final String CN_ASSETS_FAQ = "file:///android_asset/other/FAQ.html";
    private static final String EN_ASSETS_FAQ = "file:///android_asset/other_en/FAQ.html";
    private static final String ID_ASSETS_FAQ = "file:///android_asset/other_id/FAQ.html";

    /**
     * All three license entries hold the same address, so getLicense returns it whatever the
     * language.
     */
    private static final String CN_LICENSE = "https://static.example/static/globalonline-useragreement.html";
    private static final String ID_LICENSE = "https://static.example/static/globalonline-useragreement.html";
    private static final String EN_LICENSE = "https://static.example/static/globalonline-useragreement.html";
    public static final int VERSION_PRIVACY = 1;

    /**
     * International builds ignore sub and choose ID online or ID test. A domestic master build
     * uses CN online; otherwise sub goes straight to getUrl, so sub = CN_DEV_TYPE yields
     * BASE_DEV_TEST unless a stored override exists.
     */
    public static String getBaseUrl(boolean isMaster, int sub) {
        if (isInternational()) {
            if (isMaster) {
                return getUrl(ID_ONLINE_TYPE);
            } else {
                return getUrl(ID_TEST_TYPE);
            }
        } else {
            if (isMaster) {
                return getUrl(CN_ONLINE_TYPE);
            } else {
                return getUrl(sub);
            }
        }
    }

    /**
     * Unlike getBaseUrl, the domestic non-master case is fixed to CN_TEST_TYPE; getSIDByType maps
     * CN_DEV_TYPE to the same SID in any case.
     */
    public static String getSID(boolean isMaster) {
        if (isInternational()) {
            if (isMaster) {
                return getSIDByType(ID_ONLINE_TYPE);
            } else {
                return getSIDByType(ID_TEST_TYPE);
            }
        } else {
            if (isMaster) {
                return getSIDByType(CN_ONLINE_TYPE);
            } else {
                return getSIDByType(CN_TEST_TYPE);
            }
        }
    }

    /**
     * type is one of the *_TYPE constants. On non-online builds, a non-empty base
     * URL stored in user preferences overrides every type. An empty stored value falls through to
     * the table.
     */
    public static String getUrl(int type) {
        String url;
        // Online builds skip the stored preference, so only the table below can apply.
        if (VirtualSimConstants.IS_ONLINE) {
            url = "";
        } else {
            url = UserPreferenceManager.getBaseUrl();
        }

        // TextUtils.isEmpty treats null the same as an empty string, so a preference that was
        // never set also falls through to the table.
        if (!TextUtils.isEmpty(url)) {
            return url;
        }

        switch (type) {
            case CN_ONLINE_TYPE:
                url = CN_BASE_ONLINE;
                break;
            case CN_TEST_TYPE:
                url = BASE_TEST;
                break;
            case CN_DEV_TYPE:
                url = BASE_DEV_TEST;
                break;
            case ID_ONLINE_TYPE:
                url = ID_BASE_ONLINE;
                break;
            case ID_TEST_TYPE:
                url = ID_TEST_ONLINE;
                break;
            // Unknown types resolve to the CN online host; for example, getUrl(7) returns
            // CN_BASE_ONLINE.
            default:
                url = CN_BASE_ONLINE;
        }

        return url;
    }

    /**
     * Uses the same override-then-table scheme as getUrl, backed by the stored SID preference.
     * CN_TEST_TYPE and CN_DEV_TYPE share CN_TEST_SID, and unknown types get CN_ONLINE_SID.
     */
    public static String getSIDByType(int type) {
        String sid;
        if (VirtualSimConstants.IS_ONLINE) {
            sid = "";
        } else {
            sid = UserPreferenceManager.getSID();
        }

        if (!TextUtils.isEmpty(sid)) {
            return sid;
        }

        switch (type) {
            case CN_ONLINE_TYPE:
                sid = CN_ONLINE_SID;
                break;
            case CN_TEST_TYPE:
            case CN_DEV_TYPE:
                sid = CN_TEST_SID;
                break;
            case ID_ONLINE_TYPE:
                sid = ID_ONLINE_SID;
                break;
            case ID_TEST_TYPE:
                sid = ID_TEST_SID;
                break;
            default:
                sid = CN_ONLINE_SID;
        }

        return sid;
    }

    /**
     * Picks the bill type from the build flavour and isMaster in the same way as getSID; the
     * domestic non-master case always uses CN_TEST_TYPE.
     */
    public static String getBillUrl(boolean isMaster) {
        if (isInternational()) {
            if (isMaster) {
                return getBillUrlByType(ID_ONLINE_TYPE);
            } else {
                return getBillUrlByType(ID_TEST_TYPE);
            }
        } else {
            if (isMaster) {
                return getBillUrlByType(CN_ONLINE_TYPE);
            } else {
                return getBillUrlByType(CN_TEST_TYPE);
            }
        }
    }

    /**
     * Uses the same type selection as getBillUrl, so without overrides both calls with one flag
     * resolve to paired entries. For example, an international build with isMaster gives
     * INTL_BILL_ONLINE together with billapi_global.
     */
    public static String getBillSID(boolean isMaster) {
        if (isInternational()) {
            if (isMaster) {
                return getBillSIDByType(ID_ONLINE_TYPE);
            } else {
                return getBillSIDByType(ID_TEST_TYPE);
            }
        } else {
            if (isMaster) {
                return getBillSIDByType(CN_ONLINE_TYPE);
            } else {
                return getBillSIDByType(CN_TEST_TYPE);
            }
        }
    }

    /**
     * The override comes from the stored bill URL preference, which is separate from the base URL
     * override read in getUrl.
     */
    public static String getBillUrlByType(int type) {
        String url;
        if (VirtualSimConstants.IS_ONLINE) {
            url = "";
        } else {
            url = UserPreferenceManager.getBillUrl();
        }

        if (!TextUtils.isEmpty(url)) {
            return url;
        }

        switch (type) {
            case CN_ONLINE_TYPE:
                url = CN_BILL_ONLINE;
                break;
            case CN_TEST_TYPE:
            case CN_DEV_TYPE:
                url = CN_BILL_TEST;
                break;
            case ID_ONLINE_TYPE:
                url = INTL_BILL_ONLINE;
                break;
            case ID_TEST_TYPE:
                url = INTL_BILL_TEST;
                break;
            default:
                url = CN_BILL_ONLINE;
        }
        return url;
    }

    /**
     * Bill SID counterpart of getBillUrlByType, with its own stored override; unknown types fall
     * back to CN_BILL_ONLINE_SID.
     */
    public static String getBillSIDByType(int type) {
        String sid;
        if (VirtualSimConstants.IS_ONLINE) {
            sid = "";
        } else {
            sid = UserPreferenceManager.getBillSID();
        }

        if (!TextUtils.isEmpty(sid)) {
            return sid;
        }

        switch (type) {
            case CN_ONLINE_TYPE:
                sid = CN_BILL_ONLINE_SID;
                break;
            case CN_TEST_TYPE:
            case CN_DEV_TYPE:
                sid = CN_BILL_TEST_SID;
                break;
            case ID_ONLINE_TYPE:
                sid = INTL_BILL_ONLINE_SID;
                break;
            case ID_TEST_TYPE:
                sid = INTL_BILL_TEST_SID;
                break;
            default:
                sid = CN_BILL_ONLINE_SID;
        }

        return sid;
    }

    /**
     * On non-online builds, a non-empty stored dev country takes precedence over the system
     * region.
     */
    public static String getContry() {
        String contry;
        if (VirtualSimConstants.IS_ONLINE) {
            contry = "";
        } else {
            contry = UserPreferenceManager.getDevCountry();
        }

        if (!TextUtils.isEmpty(contry)) {
            return contry;
        }

        // Falls back to CN when the property is unset; trim removes surrounding whitespace so that
        // equality checks against the country codes still match.
        return SystemProperties.get("ro.miui.region", InternationalManager.COUNTRY_CHINA).trim();
    }

    /**
     * Calls getContry again for each comparison; any region other than CN, ID or IN maps to cn_mi.
     */
    public static String getPayType() {
        if (InternationalManager.COUNTRY_CHINA.equals(getContry())) {
            return "cn_mi";
        } else if (InternationalManager.COUNTRY_INDONESIA.equals(getContry())) {
            return "id_coda";
        } else if (InternationalManager.COUNTRY_INDIA.equals(getContry())) {
            return "inter_paypal";
        }
        return "cn_mi";
    }


    /**
     * The zh entry at index 0 is the fallback, reached when getLanguage returns an empty string.
     */
    public static String getChargeAssetsUrl() {
        return getStringByInternation(0, CN_ASSETS_EXCHARGE, ID_ASSETS_EXCHARGE, EN_ASSETS_EXCHARGE);
    }

    public static String getFQAAssetsURL() {
        return getStringByInternation(0, CN_ASSETS_FAQ, ID_ASSETS_FAQ, EN_ASSETS_FAQ);
    }

    public static String getLicense() {
        return getStringByInternation(0, CN_LICENSE, ID_LICENSE, EN_LICENSE);
    }

    /**
     * Domestic builds compare the full default Locale string, so en_US matches none of the
     * branches and yields CN_PRIVACY_URL; only a bare en gets the English page.
     */
    public static String getPrivacyUrl() {
        String privacy;
        if (!isInternational()) {
            String locale = Locale.getDefault().toString();
            if ("zh_TW".equals(locale)) {
                privacy = TW_PRIVACY_URL;
            } else if ("en".equals(locale)) {
                privacy = EN_PRIVACY_URL;
            } else if ("bo_CN".equals(locale)) {
                privacy = BO_PRIVACY_URL;
            } else if ("ug_CN".equals(locale)) {
                privacy = UG_PRIVACY_URL;
            } else {
                privacy = CN_PRIVACY_URL;
            }
        } else {
            privacy = EN_PRIVACY_URL;
        }
        return privacy;
    }


    /**
     * values are ordered zh, in, en; the language from getLanguage selects the index, and
     * defaultId covers any other result. Passing null or fewer than two values returns an empty
     * string.
     */
    private static String getStringByInternation(int defaultId, String... values) {
        if (values == null || values.length < 2) {
            return "";
        } else {
            String language = getLanguage();

            String value;
            if ("zh".equals(language)) {
                value = values[0];
            } else if ("in".equals(language)) {
                value = values[1];
            } else if ("en".equals(language)) {
                value = values[2];
            } else {
                value = values[defaultId];
            }


            return value;
        }
    }

    /**
     * Disables the MmRouterAlias component whenever the region is not CN; DONT_KILL_APP leaves the
     * running process alive. This method only ever disables the component, never enables it.
     */
    public static void hideMiSim() {
        if (!COUNTRY_CHINA.equals(getContry())) {
            ComponentName componentName = new ComponentName("com.miui.virtualsim", "com.miui.mimobile.ui.MmRouterAlias");
            VirtualSimApp.getInstance().getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }


    /**
     * The CN region gets the support page; every other region gets the same shop service address.
     */
    public static String getCustomerServiceurl() {
        if (COUNTRY_CHINA.equals(getContry())) {
            return "https://support.example/";
        } else {
            getContry();
            return "http://www.shop.example/id/service/online/";
        }
    }


    /**
     * Reads the first locale of the app's resource configuration, using the locale list on API 24
     * and later and the single locale field before that.
     */
    public static String getLanguage() {
        String language;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = VirtualSimApp.getInstance().getResources().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            language = VirtualSimApp.getInstance().getResources().getConfiguration().locale.getLanguage();
        }
        Log.d(TAG, "getLanguage is " + language);
        if (TextUtils.isEmpty(language)) {
            Log.d(TAG, "getLanguage is  null");
            return "";
        }
        // Matching uses contains, so any code containing zh gives zh, one containing in gives in,
        // and everything else, such as fr, becomes en.
        if (language.contains("zh")) {
            return LANGUAGES_ZH;
        } else if (language.contains("in")) {
            return LANGUAGES_ID;
        } else {
            return LANGUAGES_EN;
        }
    }

    /**
     * This flag is fixed by the system build, not by the region, so a CN region on an
     * international build still uses the international endpoints.
     */
    public static boolean isInternational() {
        return miui.os.Build.IS_INTERNATIONAL_BUILD;
    }

    /**
     * Both mobile-business pages are fixed values that do not vary by language or region.
     */
    public static String getMiMobilePrivacyUrl() {
        return MM_PRIVACY_URL_CN;
    }

    public static String getMiMobileUserAgreement() {
        return MM_UG_PRIVACY_URL;
    }
}
