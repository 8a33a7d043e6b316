package com.miui.flow.util;

import android.content.SharedPreferences;

/**
 * Key-value access to the XF preference file, the same file XFPreferenceUtil uses. Writes are
 * applied in the background; commit() blocks until the writes made so far are on disk.
 */
public class XFPrefUtils {

    private XFPrefUtils() {
    }

    public static void putString(String key, String value) {
        XFPreferenceUtil.putString(key, value);
    }

    public static String getString(String key, String defaultValue) {
        return XFPreferenceUtil.getString(key, defaultValue);
    }

    public static void remove(String key) {
        XFPreferenceUtil.remove(key);
    }

    /**
     * An empty commit goes through the same writer queue, so it returns only after every earlier
     * apply() has been written.
     */
    public static boolean commit() {
        SharedPreferences.Editor editor = XFPreferenceUtil.getMiMobileSharePreferences().edit();
        return editor.commit();
    }

    /**
     * Stores the account's mmId, which XFMiSimUtils reads back to tell XF SIMs from the Mi SIM.
     */
    public static void putMmId(long mmId) {
        XFPreferenceUtil.putFlowMmId(mmId);
    }

    /**
     * The channel the XF screens were last opened from, "" when none was recorded.
     */
    public static String getAccessChannel() {
        return XFPreferenceUtil.getLaunchChannel();
    }
}
