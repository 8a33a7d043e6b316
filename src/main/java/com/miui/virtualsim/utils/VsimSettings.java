/*
 * Reads and writes keys in the platform's System, Secure and Global settings through the
 * application's content resolver, and names the keys the app uses there. Balance, server-flow and
 * user-role values go through MmSettings helpers instead of the resolver calls here. Getters
 * return null when a key is unset. Writing Secure or Global settings needs the platform's
 * WRITE_SECURE_SETTINGS permission, otherwise the write throws SecurityException.
 */
package com.miui.virtualsim.utils;

import android.provider.Settings;

import com.miui.mimobile.utils.MmSettings;
import com.miui.virtualsim.base.VirtualSimApp;

public class VsimSettings {
    public static final String SETTINGS_KEY_IMEI = "android.system.com.miui.virtualsim.imei";
    public static final String SETTINGS_KEY_IMEI_KEY1 = "virtualsim.key1";
    public static final String SETTINGS_KEY_MAC_ADDRESS = "android.system.com.miui.virtualsim.macaddress";
    public static final String SETTINGS_KEY_MAC_ADDRESS_KEY2 = "virtualsim.key2";
    public static final String SETTINGS_KEY_IMEI_NEW = "com.miui.virtualsim.imei.new";
    public static final String SETTINGS_KEY_ENTER_MISIM = "com.miui.mimobile.enter_misim";
    public static final String SETTINGS_KEY_USER_ROLE = "com.miui.virtualsim.userrole";

    public static final String SEETINGS_KEY_AGREE_PROTOCAL = "android.system.com.miui.virtualsim.agree_protocal_flag";

    public static final String SEETINGS_KEY_REVOKE_PROTOCAL = "android.system.com.miui.virtualsim.revoke_protocal_flag";

    public static final String SEETINGS_KEY_REVOKE_PROTOCAL_MISIM = "android.system.com.miui.mimobile.revoke_protocal_flag";

    public static final String SEETINGS_KEY_AGREE_PROTOCAL_UPLOADED = "android.system.com.miui.virtualsim.agree_protocal_flag_uploaded";

    public static final String RESET_OLD_VSIM_STATE = "reset_old_vsim_state";

    public static final String SETTINGS_KEY_SERVER_FLOW = "vsim_server_flow_data";

    /**
     * The balance methods repeat this prefix as a literal rather than using the constant, so both
     * must stay equal.
     */
    private static final String BALANCE_DIFF_PREFIX = "balance_diff_";

    public static final String SETTINGS_SIMINFOID = "com.miui.virtualsim.siminfoid";

    public VsimSettings() {
    }

    public static String getFromSystemSettings(String key) {
        return Settings.System.getString(VirtualSimApp.getInstance().getContentResolver(), key);
    }

    public static String getFromSecureSettings(String key) {
        return Settings.Secure.getString(VirtualSimApp.getInstance().getContentResolver(), key);
    }

    public static String getFromGlobalSettings(String key) {
        return Settings.Global.getString(VirtualSimApp.getInstance().getContentResolver(), key);
    }

    public static void saveToSecureSettings(String key, String value) {
        Settings.Secure.putString(VirtualSimApp.getInstance().getContentResolver(), key, value);
    }

    public static void saveToGlobalSettings(String key, String value) {
        Settings.Global.putString(VirtualSimApp.getInstance().getContentResolver(), key, value);
    }

    /**
     * One key per SIM: simId 7 is stored under "balance_diff_7".
     */
    public static void saveBalanceDiff(long simId, long value) {
        MmSettings.putSecureLong("balance_diff_" + simId, value);
    }

    public static long getBalanceDiff(long simId) {
        // An unset SIM entry reads as 0.
        return MmSettings.getSecureLong("balance_diff_" + simId, 0L);
    }

    public static void saveServerFlow(String flow) {
        MmSettings.putSecureString(SETTINGS_KEY_SERVER_FLOW, flow);
    }

    public static void saveUserRole(int roleFlag) {
        MmSettings.putSecureInt(SETTINGS_KEY_USER_ROLE, roleFlag);
    }

    public static int getUserRole() {
        // An unset role reads as 0, the same value as a stored role of 0.
        return MmSettings.getSecureInt(SETTINGS_KEY_USER_ROLE, 0);
    }
}
