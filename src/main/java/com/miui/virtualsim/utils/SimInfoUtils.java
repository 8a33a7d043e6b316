package com.miui.virtualsim.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.miui.virtualsim.base.VirtualSimApp;

/**
 * Small per-order and per-device records. get/put mark the orders whose SIM data this phone has
 * loaded (by simInfoId); putSetting/getSetting keep the protocol flags in the system settings,
 * where the other apps of the phone read them.
 */
public class SimInfoUtils {
    private static final String PREF_NAME = "virtualsim_sim_info";
    private static final String KEY_REMAIN_TRAFFIC = "remain_traffic_";

    private static SharedPreferences prefs() {
        return VirtualSimApp.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The value recorded for the order, or null.
     */
    public static String get(String simInfoId) {
        return prefs().getString(simInfoId, null);
    }

    public static void put(String simInfoId, String value) {
        prefs().edit().putString(simInfoId, value).apply();
    }

    /**
     * Writes a system setting; an empty value clears the flag.
     */
    public static void putSetting(String key, String value) {
        Settings.System.putString(VirtualSimApp.getInstance().getContentResolver(), key, value);
    }

    public static String getSetting(String key) {
        return Settings.System.getString(VirtualSimApp.getInstance().getContentResolver(), key);
    }

    /**
     * Keeps the server's remaining traffic less what the server has not yet counted, in KB, so the
     * order list can add the phone's own count to it.
     */
    public static void saveRemainTraffic(long simInfoId, long traffic) {
        prefs().edit().putLong(KEY_REMAIN_TRAFFIC + simInfoId, traffic).apply();
    }

    public static long getSimExtraFlow(long simInfoId) {
        return prefs().getLong(KEY_REMAIN_TRAFFIC + simInfoId, 0);
    }
}
