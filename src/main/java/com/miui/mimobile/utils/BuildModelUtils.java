/*
 * Static helpers that describe the device and the build. They report the release channel, classify
 * the default-slot SIM into an operator tag, read this app's version, and decide whether the
 * router alias should be enabled. isSupportMiSim combines version, model, activity presence and
 * build properties. checkMiSimRouterComponent then applies that answer to the package manager.
 */
package com.miui.mimobile.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.miui.common.utils.SystemProperties;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.CommonUtil;

import java.util.HashSet;
import java.util.Set;

import miui.os.Build;
import miui.telephony.SubscriptionManager;
import miui.telephony.TelephonyManager;

public class BuildModelUtils {
    /**
     * Holds upper-case model names, filled once in the static block. isSupportMiSim upper-cases
     * the device model before it looks it up here.
     */
    private static final Set<String> sSupportModels = new HashSet<>();
    static String CMCC = "CMCC";
    static String CT = "CT";
    static String CU = "CU";
    static String MM = "MIMOBILE";
    static String CBN = "CBN";

    static {
        sSupportModels.add("MI-4C");
        sSupportModels.add("MI 4S");
        sSupportModels.add("MI NOTE LTE");
        sSupportModels.add("MI NOTE PRO");
        sSupportModels.add("MI NOTE PRO-ALL");
        sSupportModels.add("MI NOTE 2");
        sSupportModels.add("MI 5");
        sSupportModels.add("MI 5S");
        sSupportModels.add("MI 5S PLUS");
        sSupportModels.add("MI MAX");
        sSupportModels.add("MIX");
        sSupportModels.add("MI MAX PRO");
        sSupportModels.add("REDMI NOTE 2");
        sSupportModels.add("REDMI NOTE 3");
        sSupportModels.add("REDMI NOTE 3-ALL");
        sSupportModels.add("REDMI NOTE 4");
        sSupportModels.add("REDMI PRO");
    }

    /**
     * The flags are tested in order and the first true one wins, so a build that reports both
     * alpha and development returns "Alpha".
     */
    public static String getMiuiChannel() {
        if (miui.os.Build.IS_ALPHA_BUILD) {
            return "Alpha";
        } else if (miui.os.Build.IS_DEVELOPMENT_VERSION) {
            return "Develop";
        } else if (miui.os.Build.IS_STABLE_VERSION) {
            return "Stable";
        } else {
            return "Other";
        }
    }

    public static String getCustomization() {
        String simOperatorName = TelephonyManager.getDefault().getSimOperatorNameForSlot(SubscriptionManager.getDefault().getDefaultSlotId());
        // The exact operator-name strings are checked first and return MM without consulting the
        // code table.
        if (simOperatorName != null &&
                (TextUtils.equals(simOperatorName, "小米移动") || TextUtils.equals(simOperatorName, "小米移動") || TextUtils.equals(simOperatorName, "Mi Mobile"))) {
            return MM;
        }
        // Needed before the switch, since switching on a null String throws NullPointerException.
        if (simOperatorName == null) return "other";
        // The operator name is matched against these literal values. Any other value, including an
        // ordinary carrier name, falls through to "other".
        switch (simOperatorName) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008"://中国移动
                return CMCC;
            case "46001":
            case "46006":
            case "46009":
            case "46010"://中国联通
                String iccid = TelephonyManager.getDefault().getSimSerialNumberForSlot(SubscriptionManager.getDefault().getDefaultSlotId());
                // The length check guarantees at least 12 characters, so substring(9, 12) cannot
                // throw. It compares the characters at indexes 9 to 11; for example, an ICCID with
                // "423" in those places yields MM instead of CU.
                if (iccid != null && iccid.length() > 11 && TextUtils.equals(iccid.substring(9, 12), "423")) {
                    return MM;
                }
                return CU;
            case "46003":
            case "46011":
            case "46012"://中国电信
                return CT;
            case "46013":
            case "46015"://中国广电
                return CBN;
            default:
                return "other";
        }
    }

    public static int getVersionCode() {
        return CommonUtil.getVersionCode(VirtualSimApp.getInstance());
    }

    public static String getVersionName() {
        return CommonUtil.getVersionName(VirtualSimApp.getInstance());
    }

    public static boolean isSupportMiSim() {
        Context context = VirtualSimApp.getInstance();
        String model = CommonUtil.getModel();
        int version = getVersionCode();
        Intent intent = new Intent();
        intent.setClassName("com.miui.virtualsim", "com.miui.mimobile.ui.MmRouterActivity");

        // The checks short-circuit left to right, so an empty model skips the activity lookup.
        // Every check must pass: a version code of at least 303, a resolvable router activity, a
        // modem property other than LTE-CMCC, a build without the CM customization, and a model in
        // the set. A model such as "Mi 5" matches "MI 5" after upper-casing.
        return context != null && version >= 303 && !TextUtils.isEmpty(model)
                && isActivityExist(context, intent)
                && !"LTE-CMCC".equals(SystemProperties.get("persist.radio.modem"))
                && !miui.os.Build.IS_CM_CUSTOMIZATION && sSupportModels.contains(model.toUpperCase());
    }

    public static void checkMiSimRouterComponent() {
        Context context = VirtualSimApp.getInstance();
        ComponentName componentName = new ComponentName("com.miui.virtualsim", "com.miui.mimobile.ui.MmRouterAlias");
        // The alias is enabled or disabled to match isSupportMiSim, so calling this again after a
        // change brings the alias into line. DONT_KILL_APP keeps the process alive while the state
        // changes.
        int state = isSupportMiSim() ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        context.getPackageManager().setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
    }

    public static boolean isActivityExist(Context context, Intent intent) {
        // Flags 0 use default resolution, and a null result means no activity matches the intent.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return info != null;
    }
}
