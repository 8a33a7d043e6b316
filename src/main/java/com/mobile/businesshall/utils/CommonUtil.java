/*
 * Static helpers that read SIM, device, build, package, connectivity and display state for the
 * rest of the app. Several results are memoized in static fields that start at a sentinel (-1,
 * null or empty) and are filled on the first successful lookup. A failed lookup is therefore
 * retried on the next call, while a successful one is kept for the life of the process. getModel
 * builds on the device predicates further down, and getAppAbility builds on the cached isSupportCT
 * answer. A Context is passed only where package, resource or system services are needed.
 */
package com.mobile.businesshall.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.mobile.businesshall.R;
import com.mobile.businesshall.common.ModuleApplication;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

import miui.os.Build;
import miui.telephony.TelephonyManager;

import miuix.core.util.SystemProperties;

public class CommonUtil {

    private static final String TAG = "VS-" + CommonUtil.class.getSimpleName();

    /**
     * Returns "" rather than null in every failure case: a null or empty subscriber id falls
     * through to the final return, and any exception from the telephony call is logged and
     * swallowed.
     */
    public static String getIMSI(int slot) {
        String imsi = "";
        try {
            imsi = TelephonyManager.getDefault().getSubscriberIdForSlot(slot);
            if (!TextUtils.isEmpty(imsi)) {
                return imsi;
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot get imsi");
        }
        return "";
    }

    /**
     * Builds "<prefix0>-<prefix1>" from the first five characters of the IDs in slots 0 and 1, and
     * the separator is always present. Only IDs longer than five characters contribute. Example:
     * "123456789012345" in slot 0 and nothing in slot 1 gives "12345-"; with no SIM at all the
     * result is "-".
     */
    public static String getSimCardOperatorNumeric() {
        String imsi1 = getIMSI(0);
        String imsi2 = getIMSI(1);
        StringBuilder result = new StringBuilder();
        if (!TextUtils.isEmpty(imsi1) && imsi1.length() > 5) {
            result.append(imsi1.substring(0, 5));
        }
        result.append("-");
        if (!TextUtils.isEmpty(imsi2) && imsi2.length() > 5) {
            result.append(imsi2.substring(0, 5));
        }
        return result.toString();
    }

    /**
     * 获取机型信息，具体型号需要根据persist.radio.modem或机型代号区分
     */
    public static String getModel() {
        // Each listed model value has its own predicates, tested in order, so the first one that
        // matches wins. A model outside the list, or a listed model whose predicates all fail, is
        // returned exactly as read.
        String model = Build.MODEL;

        if ("MI 4LTE".equals(model)) {
            if (CommonUtil.isX4_LTE_CMCC()) {
                model = "MI 4LTE-CMCC"; // 移动版
            } else if (CommonUtil.isX4_LTE_CU()) {
                model = "MI 4LTE-CU";
            } else if (CommonUtil.isX4_LTE_CT()) {
                model = "MI 4LTE-CT";
            }
        } else if ("MI NOTE LTE".equals(model)) {
            if (CommonUtil.isX5LteAll()) {
                model = "MI NOTE LTE-ALL";
            }
        } else if ("MI NOTE Pro".equals(model)) {
            if (CommonUtil.isX7LteAll()) {
                model = "MI NOTE Pro-ALL";
            }
        } else if ("MI MAX".equals(model)) {
            if(CommonUtil.isB3Pro()){
                model = "MI MAX Pro";
            }
        } else if ("Redmi Note 3".equals(model)) {
            if (isH3A()) {
                model = "Redmi Note 3-ALL";
            }
        } else if ("Redmi Note 4X".equals(model)) {
            if (isC6()) {
                model = "Redmi Note 4X-QC";
            } else if (isB6L()) {
                model = "Redmi Note 4X-MTK";
            }
        }
        return model;
    }

    /**
     * 获取机型代号
     */
    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getVersionName(Context context) {
        // The cache counts only when non-empty, so a failed or empty lookup is repeated on every
        // call.
        if (!TextUtils.isEmpty(sAppVersionName)) {
            return sAppVersionName;
        }
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                sAppVersionName = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sAppVersionName;
    }

    public static int getVersionCode(Context context) {
        // -1 marks the code as not yet read. If the package lookup throws, the sentinel stays and
        // -1 is returned, so the next call tries again.
        if (sAppVersionCode != -1) {
            return sAppVersionCode;
        }
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                sAppVersionCode = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sAppVersionCode;
    }

    /**
     * Nothing is cached here, unlike the two methods above: each call queries the package manager
     * for the fixed package name. It returns null when that package is absent or the lookup
     * throws.
     */
    public static String getVirtualSimVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        String packageName = "com.miui.virtualsim";
        try {
            info = manager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            if (info != null) {
                return info.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Same lookup as getVirtualSimVersionName, but returns the version code, or -1 when the
     * package cannot be read.
     */
    public static int getVirtualSimVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        String packageName = "com.miui.virtualsim";
        try {
            info = manager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            if (info != null) {
                return info.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    private static String sAppVersionName;
    private static int sAppVersionCode = -1;
    private static int virtualSimAppVersionCode = -1;

    private static String sMiuiVersion;

    /**
     * Appends a suffix to the incremental build string, taken from the first build flag that is
     * set, checked in the order alpha, development, stable. If no flag is set, sMiuiVersion stays
     * null and null is returned, and the flags are checked again on the next call.
     */
    public static String getMiuiVersion() {
        if (!TextUtils.isEmpty(sMiuiVersion)) {
            return sMiuiVersion;
        }

        String buildVersion = android.os.Build.VERSION.INCREMENTAL;

        if (Build.IS_ALPHA_BUILD) {
            sMiuiVersion = buildVersion + "-alpha";
        } else if (Build.IS_DEVELOPMENT_VERSION) {
            sMiuiVersion = buildVersion + "-dev";
        } else if (Build.IS_STABLE_VERSION) {
            sMiuiVersion = buildVersion + "-stable";
        }
        return sMiuiVersion;
    }

    public static boolean isX7LteAll() {
        // Exact, case-sensitive comparison against the whole persist.radio.modem value.
        return "X7-LTE-ALL".equals(SystemProperties.get("persist.radio.modem"));
    }

    public static boolean isX5LteAll() {
        return "LTE-X5-ALL".equals(SystemProperties.get("persist.radio.modem"));
    }

    public static boolean isX3X4Cancro() {
        return "cancro".equals(Build.DEVICE);
    }

    /**
     * The carrier variants require both the device codename check and an exact modem property
     * value, so the same property value on another device yields false.
     */
    public static boolean isX4_LTE_CT() {
        return isX3X4Cancro() && "LTE-CT".equals(SystemProperties.get("persist.radio.modem"));
    }

    public static boolean isX4_LTE_CU() {
        return isX3X4Cancro() && "LTE-CU".equals(SystemProperties.get("persist.radio.modem"));
    }

    public static boolean isX4_LTE_CMCC() {
        return isX3X4Cancro() && "LTE-CMCC".equals(SystemProperties.get("persist.radio.modem"));
    }

    public static boolean isB3Pro() {
        return "helium".equals(Build.DEVICE);
    }

    public static boolean isH3A() {
        return "kenzo".equals(Build.DEVICE);
    }

    public static boolean isB6L(){
        return "nikel".equals(Build.DEVICE);
    }

    public static boolean isC6(){
        return "mido".equals(Build.DEVICE);
    }

    /**
     * ril.limit_service_mnc is preferred: when it has at least three characters, its last three
     * are returned if they parse as an integer, e.g. "12345" gives "345". ril.limit_service_mcc is
     * considered only when the first property is empty or shorter, and it must be exactly three
     * numeric characters. A non-numeric tail in the first property does not fall back to the
     * second one; it leads straight to null.
     */
    public static String getMccInLimitService() {
        String mnc = SystemProperties.get("ril.limit_service_mnc", "");
        String mcc = SystemProperties.get("ril.limit_service_mcc", "");
        if (!TextUtils.isEmpty(mnc) && mnc.length() >= 3) {
            Log.i(TAG, "current network_mcc is " + mnc);
            String result = mnc.substring(mnc.length() - 3, mnc.length());
            try {
                Integer.parseInt(result);
                return result;
            } catch (NumberFormatException ignore) {
            }
        } else if (!TextUtils.isEmpty(mcc) && mcc.length() == 3) {
            Log.i(TAG, "current mcc is " + mcc);
            try {
                Integer.parseInt(mcc);
                return mcc;
            } catch (NumberFormatException ignore) {
            }
        }

        return null;
    }

    /**
     * Tri-state cache: -1 not yet computed, 0 unsupported, 1 supported.
     */
    private static int sIsSupportCTCapability = -1;

    public static boolean isSupportCT() {
        if (sIsSupportCTCapability != -1) {
            return sIsSupportCTCapability == 1;
        } else {
            // After the first call, the stored 0 or 1 answers without querying the capability
            // again.
            sIsSupportCTCapability = TelecomCapability.isCtSupported() ? 1 : 0;
            return sIsSupportCTCapability != 0;
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were removed with their data
            // kept, so such a package counts as installed here.
            pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When there is no active network, the method returns false rather than dereferencing
        // null.
        NetworkInfo curNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return null != curNetworkInfo && curNetworkInfo.isAvailable();
    }

    /**
     * Produces a pipe-separated list in a fixed order:
     * "COS_CU|COS_CT|COS_CM|CLIENT_BILL_MIROAMING" when isSupportCT is true, otherwise the same
     * string without "|COS_CT".
     */
    public static String getAppAbility() {
        StringBuffer sb = new StringBuffer();

        sb.append("COS_CU");

        if (isSupportCT()) {
            sb.append("|COS_CT");
        }

        sb.append("|COS_CM");
        sb.append("|CLIENT_BILL_MIROAMING");
        return sb.toString();
    }

    // moves the time to HH:59:59.999 of the same hour
    public static long ceilToHour(long timeMillis) {
        // Calendar.getInstance uses the default time zone, so the hour is the local hour; e.g. a
        // local 10:15:30.000 becomes 10:59:59.999 on the same day.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(timeMillis));
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTimeInMillis();
    }

    public static boolean isDarkTheme(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Only the night bits of uiMode are compared, so other mode bits such as the device type
        // don't affect the result.
        if ((config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            return true;
        }
        return false;
    }

    public static int dp2Px(final Context context, final float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    private static String AGREE_PROTOCAL_FLAG;

    public static CharSequence formatAgreeMiRoamingUserProtocolContent(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // Only the first segment is parsed as HTML, so its markup becomes spans; the second
        // segment is appended as plain text.
        ssb.append(Html.fromHtml(context.getResources().getString(R.string.cta_content_seg1)));
        ssb.append(context.getResources().getString(R.string.cta_content_seg2));
        return ssb;
    }

    /**
     * Empty means not fetched yet. It stays empty after a failed or non-String lookup, so those
     * cases are retried on every call.
     */
    private static String sOAIDCache = "";

    public static String getOAID() {
        // The identifier class is resolved and invoked by reflection with the application context.
        // This happens only when AndroidVersionUtil.supportsOaid() returns true. Any exception
        // leaves the cache empty, and "" is returned.
        if (TextUtils.isEmpty(sOAIDCache) && AndroidVersionUtil.supportsOaid()) {
            try {
                Class identifier = Class.forName("com.android.id.IdentifierManager");
                Method method = identifier.getMethod("getOAID", Context.class);
                Object oaid = method.invoke(identifier.newInstance(), ModuleApplication.getApplicationContext());
                if (oaid instanceof String) {
                    sOAIDCache = (String) oaid;
                }
            } catch (Exception e) {
                sOAIDCache = "";
            }
        }
        return sOAIDCache;
    }

}
