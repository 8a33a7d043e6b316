/*
 * Wraps key/value storage for the feature. Most values live in one named SharedPreferences file
 * opened with MODE_MULTI_PROCESS through the application instance. The popup-activity keys are the
 * exception: they go to the default SharedPreferences of the Context passed in. Writes use
 * apply(), which is asynchronous, except saveLocalImsi, which uses commit() and writes
 * synchronously. Each getter supplies its own default for a missing key.
 */
package com.miui.mimobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.miui.virtualsim.base.VirtualSimApp;

public class MmPreferenceUtil {
    static final String TAG = LogUtils.debugTag(MmPreferenceUtil.class);
    /**
     * Name of the preferences file used by getMiMobileSharePreferences. Changing it orphans every
     * value already stored.
     */
    static final String FILENAME_MiMOBILE_PREFERENCE = "com.miui.mimobile.preference";
    static final String MM_LAUNCH_CHANNEL = "mm_lastest_launch_channel";
    static final String MM_POPUP_ACTIVITY_TIME = "mm_popup_activity_time";
    static final String MM_POPUP_ACTIVITY_ONCE = "mm_popup_activity_once";

    public final static String MM_ENTER_WITH_RECOMMED_BACK = "mm_enter_with_recommend_back";
    public final static String MM_CLOUD_CONFIG = "mm_cloud_config";
    public final static String MM_CHECK_SHOW_TIMER = "mm_check_show_timer";
    public final static String MM_SHOW_LEAK_DATA_DIALOG = "mm_show_leak_data_dialog";

    public final static String MM_LOCAL_IMSI = "mm_local_imsi";
    public final static String MM_PRODUCT_NAME = "mm_product_name";

    public static SharedPreferences getMiMobileSharePreferences() {
        // Opened again on every call. MODE_MULTI_PROCESS makes the framework reload the file when
        // another process has changed it on disk.
        SharedPreferences preferences = VirtualSimApp.getInstance().getSharedPreferences(FILENAME_MiMOBILE_PREFERENCE, Context.MODE_MULTI_PROCESS);
        return preferences;
    }

    public static void putString(String key, String value) {
        getMiMobileSharePreferences().edit().putString(key, value)
                .apply();
    }

    public static String getString(String key, String defaultValue) {
        return getMiMobileSharePreferences().getString(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        getMiMobileSharePreferences().edit().putBoolean(key, value)
                .apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getMiMobileSharePreferences().getBoolean(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        getMiMobileSharePreferences().edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return getMiMobileSharePreferences().getLong(key, defaultValue);
    }

    public static void remove(String key) {
        getMiMobileSharePreferences().edit().remove(key).apply();
    }

    /**
     * Wipes only the named file. The popup time and once-flag in the default preferences survive.
     */
    public static void clearAll() {
        getMiMobileSharePreferences().edit().clear().apply();
    }

    public static void saveLatestChannel(String channel) {
        getMiMobileSharePreferences().edit().putString(MM_LAUNCH_CHANNEL, channel).apply();
    }

    public static String getLatestChannel() {
        return getMiMobileSharePreferences().getString(MM_LAUNCH_CHANNEL, null);
    }

    /**
     * Returns 0 when no popup time has ever been saved.
     */
    public static long getPopupActivityTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(MM_POPUP_ACTIVITY_TIME, 0);
    }

    /**
     * save and update time to show popup activity
     */
    public static void savePopupActivityTime(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(MM_POPUP_ACTIVITY_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * Stays false until savePopupActivity has run once in this context's default preferences, and
     * then stays true.
     */
    public static boolean gethasPopupActivity(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MM_POPUP_ACTIVITY_ONCE, false);
    }

    public static void savePopupActivity(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(MM_POPUP_ACTIVITY_ONCE, true).apply();
    }

    public static void saveEnterTimeWithBack() {
        MmPreferenceUtil.getMiMobileSharePreferences().edit().putLong(MM_ENTER_WITH_RECOMMED_BACK, System.currentTimeMillis()).apply();
    }

    public static long getEnterTimeWithBack() {
        return MmPreferenceUtil.getMiMobileSharePreferences().getLong(MM_ENTER_WITH_RECOMMED_BACK, 0);
    }

    public static void saveCheckShowTimer() {
        MmPreferenceUtil.getMiMobileSharePreferences().edit().putBoolean(MM_CHECK_SHOW_TIMER, true).apply();
    }

    public static boolean getCheckShowTimer() {
        return MmPreferenceUtil.getMiMobileSharePreferences().getBoolean(MM_CHECK_SHOW_TIMER, false);
    }

    public static void saveCloudConfig(String config) {
        MmPreferenceUtil.getMiMobileSharePreferences().edit().putString(MM_CLOUD_CONFIG, config).apply();
    }

    public static String getCloudConfig() {
        // Returns an empty string, not null, when no cloud config has been stored.
        return MmPreferenceUtil.getMiMobileSharePreferences().getString(MM_CLOUD_CONFIG, "");
    }

    public static void saveLocalImsi(String imsi) {
        // commit() blocks until the IMSI is written, so a read made right after this returns sees
        // the new value even from another process.
        MmPreferenceUtil.getMiMobileSharePreferences().edit().putString(MM_LOCAL_IMSI, imsi).commit();
    }

    public static String getLocalImsi() {
        return MmPreferenceUtil.getMiMobileSharePreferences().getString(MM_LOCAL_IMSI, "");
    }

    public static void saveProductName(String name) {
        MmPreferenceUtil.getMiMobileSharePreferences().edit().putString(MM_PRODUCT_NAME, name).apply();
    }

    public static String getProductName() {
        // Returns this fixed product-name string until saveProductName has stored one.
        return MmPreferenceUtil.getMiMobileSharePreferences().getString(MM_PRODUCT_NAME, "1元800M");
    }
}
