/*
 * Reads and writes values in the platform secure settings store through ExtraSettings.Secure, each
 * time using the application's content resolver, so values persist beyond this process's memory.
 * Typed getters and setters wrap the store. The report helpers build each key from a prefix, the
 * subscriber id and an optional type, joined with underscores.
 */
package com.miui.virtualsim.datastatistic;

import com.miui.virtualsim.base.VirtualSimApp;

import miuix.provider.ExtraSettings;

public class DataSettings {
    public static String getString(String key, String def) {
        return ExtraSettings.Secure.getString(VirtualSimApp.getInstance().getContentResolver(), key, def);
    }

    public static void setString(String key, String value) {
        ExtraSettings.Secure.putString(VirtualSimApp.getInstance().getContentResolver(), key, value);
    }

    public static boolean getBoolean(String key, boolean def) {
        return ExtraSettings.Secure.getBoolean(VirtualSimApp.getInstance().getContentResolver(), key, def);
    }

    public static void setBoolean(String key, boolean value) {
        ExtraSettings.Secure.putBoolean(VirtualSimApp.getInstance().getContentResolver(), key, value);
    }

    public static long getLong(String key, long def) {
        return ExtraSettings.Secure.getLong(VirtualSimApp.getInstance().getContentResolver(), key, def);
    }

    public static void setLong(String key, long value) {
        ExtraSettings.Secure.putLong(VirtualSimApp.getInstance().getContentResolver(), key, value);
    }

    public static int getInt(String key, int def) {
        return ExtraSettings.Secure.getInt(VirtualSimApp.getInstance().getContentResolver(), key, def);
    }

    public static void setInt(String key, int value) {
        ExtraSettings.Secure.putInt(VirtualSimApp.getInstance().getContentResolver(), key, value);
    }

    /**
     * The key is "reportTime_" plus subscriber id, "_" and type, so subscriber "A" with type "B"
     * is stored under reportTime_A_B.
     */
    public static void saveLastReportDataTime(String subscriberId, String type, long time) {
        setLong("reportTime_"+subscriberId+"_"+type, time);
    }
    /**
     * Returns -1 when no time was ever saved under that key.
     */
    public static long getLastReportDataTime(String subscriberId, String type) {
        return getLong("reportTime_"+subscriberId+"_"+type, -1);
    }

    public static void saveLastReportDataUsageInfo(String subscriberIds, long usage ) {
        setLong("reportUsageInfo_"+subscriberIds, usage);
    }
    /**
     * Keyed only by the subscriberIds string, with no type part; -1 means nothing was saved.
     */
    public static long getLastReportDataUsageInfo(String subscriberIds) {
        return getLong("reportUsageInfo_"+subscriberIds, -1);
    }

    /**
     * Both counters go into one string as rx, underscore, tx, so rx 100 and tx 20 become "100_20";
     * readers must split it back into two numbers.
     */
    public static void saveFlashAllDataUsageInfo(String subscriberId, String type, long rx, long tx) {
        setString("flashall_" +subscriberId+"_"+type, rx+"_"+tx);
    }

    public static String getFlashAllDataUsageInfo(String subscriberId, String type) {
        return getString("flashall_" +subscriberId+"_"+type, "");
    }

    /**
     * Clears by writing an empty string rather than removing the entry; that matches the getter's
     * default, so a cleared key and a never-written key read the same.
     */
    public static void deleteFlashAllDataUsageInfo(String subscriberId, String type) {
        setString("flashall_" +subscriberId+"_"+type, "");
    }
}
