package com.miui.virtualsim.utils;

import android.text.TextUtils;

import com.miui.virtualsim.service.SimServiceManager;

/**
 * Mobile country codes of regions that have more than one (the US, India, Japan, the UK ...).
 */
public class MccUtils {

    /**
     * The MCC's country uses more than one MCC.
     */
    public static boolean isRegionalMcc(String mcc) {
        String iso = CountryCode.getIsoByMcc(mcc);
        if (iso == null) {
            return false;
        }
        int count = 0;
        for (int code = 200; code < 800; code++) {
            if (iso.equals(CountryCode.getIsoByMcc(String.valueOf(code)))) {
                count++;
            }
        }
        return count > 1;
    }

    /**
     * The MCC belongs to the same country as the network the phone is on.
     */
    public static boolean isSameRegionMcc(String mcc) {
        String currentMcc = SimServiceManager.getInstance().getCurrentMcc();
        if (TextUtils.isEmpty(currentMcc)) {
            return false;
        }
        String iso = CountryCode.getIsoByMcc(mcc);
        return iso != null && iso.equals(CountryCode.getIsoByMcc(currentMcc));
    }
}
