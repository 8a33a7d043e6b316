package com.miui.virtualsim.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.miui.virtualsim.base.VirtualSimApp;

import java.util.Locale;

/**
 * The phone's region and the region's pages, over InternationalManager.
 */
public class RegionUtils {

    /**
     * The region code of the build, e.g. "CN" or "ID".
     */
    public static String getRegion() {
        return InternationalManager.getContry();
    }

    public static boolean isChinaRegion() {
        return InternationalManager.COUNTRY_CHINA.equals(getRegion());
    }

    public static boolean isGlobalRegion() {
        return InternationalManager.isInternational();
    }

    /**
     * The international regions the roaming service runs in, where the user's agreement is
     * reported to the server.
     */
    public static boolean isSupportedRegion() {
        String region = getRegion();
        return isGlobalRegion() && (InternationalManager.COUNTRY_INDONESIA.equals(region)
                || InternationalManager.COUNTRY_INDIA.equals(region));
    }

    /**
     * The country of the inserted SIM, upper case, e.g. "CN"; empty without a SIM.
     */
    public static String getSimCountryIso() {
        TelephonyManager tm = (TelephonyManager) VirtualSimApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        return iso == null ? "" : iso.toUpperCase(Locale.ROOT);
    }

    public static String getLanguage() {
        return InternationalManager.getLanguage();
    }

    public static String getCustomerServiceUrl() {
        return InternationalManager.getCustomerServiceurl();
    }

    public static String getDefaultFaqUrl() {
        return InternationalManager.getFQAAssetsURL();
    }

    public static String getLicenseUrl() {
        return InternationalManager.getLicense();
    }

    public static String getUserAgreementUrl() {
        return InternationalManager.getLicense();
    }

    public static String getPrivacyPolicyUrl() {
        return InternationalManager.getPrivacyUrl();
    }
}
