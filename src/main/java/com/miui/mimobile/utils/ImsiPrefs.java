package com.miui.mimobile.utils;

import android.content.Context;
import android.provider.MiuiSettings;

import com.miui.virtualsim.base.VirtualSimApp;

/**
 * The Mi Mobile SIM's stored state: the IMSI of the applied SIM, the launch channel, the cloud
 * config, cached account JSON and the home pop-up bookkeeping. Values live in MmPreferenceUtil's
 * preference file (the pop-up keys in the default preferences), so both classes see the same data.
 */
public class ImsiPrefs {
    static final String KEY_PRODUCT_KEY = "mm_product_key";

    private ImsiPrefs() {
    }

    public static void putString(String key, String value) {
        MmPreferenceUtil.putString(key, value);
    }

    public static String getString(String key, String defaultValue) {
        return MmPreferenceUtil.getString(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        MmPreferenceUtil.putBoolean(key, value);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return MmPreferenceUtil.getBoolean(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        MmPreferenceUtil.putLong(key, value);
    }

    public static long getLong(String key, long defaultValue) {
        return MmPreferenceUtil.getLong(key, defaultValue);
    }

    public static void remove(String key) {
        MmPreferenceUtil.remove(key);
    }

    /**
     * The IMSI of the Mi Mobile SIM applied on this device; "" clears it. Written synchronously.
     */
    public static void setImsi(String imsi) {
        MmPreferenceUtil.saveLocalImsi(imsi);
    }

    public static String getImsi() {
        return MmPreferenceUtil.getLocalImsi();
    }

    /**
     * The ICCID of the virtual SIM the system has enabled, "" when none.
     */
    public static String getIccid() {
        String iccid = MiuiSettings.VirtualSim.getVirtualSimIccId(VirtualSimApp.getInstance());
        return iccid == null ? "" : iccid;
    }

    /**
     * The channel the Mi Mobile pages were last opened from, "" when none was recorded.
     */
    public static String getAccessChannel() {
        String channel = MmPreferenceUtil.getLatestChannel();
        return channel == null ? "" : channel;
    }

    public static void saveCloudConfig(String config) {
        MmPreferenceUtil.saveCloudConfig(config);
    }

    public static String getCloudConfig() {
        return MmPreferenceUtil.getCloudConfig();
    }

    /**
     * The key of the product the Mi Mobile account holds, saved with each fresh account answer.
     */
    public static void saveProductKey(String productKey) {
        MmPreferenceUtil.putString(KEY_PRODUCT_KEY, productKey);
    }

    public static boolean isPopWindowShown(Context context) {
        return MmPreferenceUtil.gethasPopupActivity(context);
    }

    public static void setPopWindowShown(Context context) {
        MmPreferenceUtil.savePopupActivity(context);
    }

    /**
     * When the home pop-up was last shown, 0 if never.
     */
    public static long getPopWindowTime(Context context) {
        return MmPreferenceUtil.getPopupActivityTime(context);
    }

    public static void savePopWindowTime(Context context) {
        MmPreferenceUtil.savePopupActivityTime(context);
    }
}
