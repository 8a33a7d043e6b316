/*
 * Reads and writes typed secure settings through ExtraSettings.Secure with the application's
 * content resolver, and decides whether the staging service is in use. Staging needs both an
 * internal build and the stagingKey setting, while setStaging writes that setting on any build.
 */
package com.miui.mimobile.utils;

import android.text.TextUtils;

import com.miui.virtualsim.base.VirtualSimApp;

import miui.os.Build;

import miuix.provider.ExtraSettings;

public class MmSettings {
    /**
     * Evaluates to "mmm_d_MmSettings", the same value LogUtils.debugTag(MmSettings.class) gives.
     */
    static final String tag = LogUtils.debugTagFor(MmSettings.class.getSimpleName());

    public interface SettingConstants {

        /**
         * secure setting key; the staging service is used only on internal builds with this set
         */
        public static final String stagingKey = "msim_is_staging";
    }

    /**
     * Each wrapper reaches the resolver through VirtualSimApp.getInstance(), so the application
     * instance must already exist.
     */
    public static String getSecureString(String key, String defVal) {
        return ExtraSettings.Secure.getString(VirtualSimApp.getInstance().getContentResolver(), key, defVal);
    }

    public static void putSecureString(String key, String value) {
        ExtraSettings.Secure.putString(VirtualSimApp.getInstance().getContentResolver(), key, value);
    }

    public static boolean getSecureBoolean(String key, boolean defVal) {
        return ExtraSettings.Secure.getBoolean(VirtualSimApp.getInstance().getContentResolver(), key, defVal);
    }

    public static void putSecureBoolean(String key, boolean value) {
        ExtraSettings.Secure.putBoolean(VirtualSimApp.getInstance().getContentResolver(), key, value);
    }

    public static long getSecureLong(String key, long defVal) {
        return ExtraSettings.Secure.getLong(VirtualSimApp.getInstance().getContentResolver(), key, defVal);
    }

    public static void putSecureLong(String key, long value) {
        ExtraSettings.Secure.putLong(VirtualSimApp.getInstance().getContentResolver(), key, value);
    }

    public static int getSecureInt(String key, int defVal) {
        return ExtraSettings.Secure.getInt(VirtualSimApp.getInstance().getContentResolver(), key, defVal);
    }

    public static void putSecureInt(String key, int value) {
        ExtraSettings.Secure.putInt(VirtualSimApp.getInstance().getContentResolver(), key, value);
    }

    /**
     * 判断是不是staging服务
     */
    public static boolean isStagingEnabled() {
        // On a non-internal build this returns false even when the setting is true; on an internal
        // one an absent setting counts as false.
        return isInternalBuild() && getSecureBoolean(SettingConstants.stagingKey, false);
    }

    public static boolean isInternalBuild() {
        // Internal means an alpha or development build, or an incremental version ending in
        // "-internal" or "_internal" in any letter case; "V12-INTERNAL" lowercases to
        // "v12-internal" and matches, while "internal-V12" does not.
        return Build.IS_ALPHA_BUILD || Build.IS_DEVELOPMENT_VERSION || (
                !TextUtils .isEmpty(android.os.Build.VERSION.INCREMENTAL) &&
                        (android.os.Build.VERSION.INCREMENTAL.toLowerCase().endsWith("-internal")
                                || android.os.Build.VERSION.INCREMENTAL.toLowerCase().endsWith("_internal")));
    }

    public static void setStaging(boolean flag) {
        putSecureBoolean(SettingConstants.stagingKey, flag);
    }

}
