/*
 * Wraps one SharedPreferences file, flow_preference, in static typed getters and setters keyed by
 * the KEY_ constants. Every call reopens the file through getMiMobileSharePreferences with
 * MODE_MULTI_PROCESS. Every write goes through edit() and apply(), so the in-memory value changes
 * at once, the disk write happens in the background, and no success flag is returned. Each named
 * accessor fixes both its key and the default returned when nothing is stored, so "not set" shows
 * up per key as an empty string, false, true or -1. The launch channel stored here is read back by
 * XFMiStatHelper for its accessChannel field.
 */
package com.miui.flow.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.miui.virtualsim.base.VirtualSimApp;

/**
 * MODE_MULTI_PROCESS is deprecated on Android, and this annotation silences that warning for the
 * whole class.
 */
@SuppressWarnings("deprecation")
public class XFPreferenceUtil {

    /**
     * All keys below live in this one file, so clearAll wipes every one of them together.
     */
    static final String FILENAME_MiMOBILE_PREFERENCE = "flow_preference";
    /**
     * Same string as the accessChannel field name used in the analytics parameters.
     */
    public static final String KEY_LAUNCH_CHANNEL = "accessChannel";
    public static final String KEY_FLOWINFO_MMID = "flowInfo.mmid";
    public static final String KEY_TRANSFER = "accountInfo.transfer";
    public static final String KEY_DATA_SWITCH = "accountInfo.data.switch";
    public static final String KEY_DATA_SWITCH_LIST = "accountInfo.data.switch.list";
    public static final String KEY_SHOW_DATA_SWITCH_DIALOG = "accountInfo.dialog.data.switch";
    public static final String KEY_SHOW_BACK_PRESS_DIALOG = "accountInfo.dialog.backpress";
    public static final String KEY_POP_PRODUCT_NUM = "pop.productnum";
    public static final String KEY_SUBINFO_ENABLED = "subinfo.enabled";
    public static final String KEY_SUBINFO_ENABLED_PRODUCT_NAME = "subinfo.enabled.product_name";
    public static final String KEY_SUBINFO_EXPANDED = "subinfo.expanded";
    public static final String KEY_FEEDBACK = "accountInfo.feedback";
    public static final String KEY_SHORTCUT_ENTRY_MAIN = "shortcut.entry.main";
    /**
     * The 5G dialog texts are stored as plain strings with "" as the unset default, so a stored
     * empty text cannot be told apart from a missing one.
     */
    public static final String KEY_5G_SWITCH_PREFERENCE_TITLE = "5g_switch_preference_title";
    public static final String KEY_OPEN_5G_SWTICH_DIAG_TITLE = "open_5g_switch_dialog_title";
    public static final String KEY_OPEN_5G_SWTICH_DIAG_CONTENT = "open_5g_switch_dialog_content";
    public static final String KEY_OPEN_5G_SWTICH_DIAG_BUTTON_OK = "open_5g_switch_button_ok";
    public static final String KEY_OPEN_5G_SWTICH_DIAG_BUTTON_CANCEL = "open_5g_switch_button_cancel";
    public static final String KEY_CLOSE_5G_SWTICH_DIAG_TITLE = "close_5g_switch_dialog_title";
    public static final String KEY_CLOSE_5G_SWTICH_DIAG_CONTENT = "close_5g_switch_dialog_content";
    public static final String KEY_CLOSE_5G_SWTICH_DIAG_BUTTON_OK = "close_5g_switch_button_ok";
    public static final String KEY_CLOSE_5G_SWTICH_DIAG_BUTTON_CANCEL = "close_5g_switch_button_cancel";
    public static final String KEY_5G_SWITCH_STATUS = "5g_switch_status";
    public static final String KEY_COUNT_5G_SWTICH_ON_OFF = "count_5g_switch_on_off";
    public static final String KEY_COUNT_5G_SWTICH_ON_OFF_TIME = "count_5g_switch_on_off_time";

    public static SharedPreferences getMiMobileSharePreferences() {
        // The preferences object is not cached in a field; each call requests it again. With
        // MODE_MULTI_PROCESS, that request is when the platform checks the file for changes made
        // by other processes.
        SharedPreferences sp = VirtualSimApp.getInstance().getSharedPreferences(FILENAME_MiMOBILE_PREFERENCE, Context.MODE_MULTI_PROCESS);
        return sp;
    }

    public static void putString(String key, String value) {
        // apply() returns before the write reaches disk. A read right after sees the new value in
        // memory, but the write can be lost if the process dies before the flush.
        getMiMobileSharePreferences().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        // Throws ClassCastException if the key holds a value of another type, for example one
        // written by putLong.
        return getMiMobileSharePreferences().getString(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        getMiMobileSharePreferences().edit().putBoolean(key, value).apply();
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

    /**
     * After removal the typed getter returns its default again; for example, getFlowMmId goes back
     * to -1.
     */
    public static void remove(String key) {
        getMiMobileSharePreferences().edit().remove(key).apply();
    }

    public static void putLaunchChannel(String channel) {
        putString(KEY_LAUNCH_CHANNEL, channel);
    }

    public static String getLaunchChannel() {
        // An empty string, not null, means no channel is stored, and that empty string is what
        // XFMiStatHelper sends as accessChannel.
        return getString(KEY_LAUNCH_CHANNEL, "");
    }

    public static void putFlowMmId(long id) {
        putLong(KEY_FLOWINFO_MMID, id);
    }

    public static long getFlowMmId() {
        // -1 is returned when no id is stored or after removeFlowMmId.
        return getLong(KEY_FLOWINFO_MMID, -1);
    }

    public static void removeFlowMmId() {
        remove(KEY_FLOWINFO_MMID);
    }

    public static void putTransferKey(String key) {
        putString(KEY_TRANSFER, key);
    }

    public static String getTransferKey() {
        return getString(KEY_TRANSFER, "");
    }

    public static void putDataSwitch(boolean flag) {
        putBoolean(KEY_DATA_SWITCH, flag);
    }

    public static boolean getDataSwitch() {
        return getBoolean(KEY_DATA_SWITCH, false);
    }

    /**
     * 数据服务开启的列表，一般用于切卡使用
     */
    public static String getDataSwitchList() {
        // Returns "" rather than null when nothing is stored. Check for empty before splitting on
        // commas, because "".split(",") yields one empty element.
        return getString(KEY_DATA_SWITCH_LIST, "");
    }

    /**
     * 设置数据服务开启的列表，一般用于切卡使用
     *
     * @param oidList 对端卡oid集合字符串， "oid1,oid2,oid3"
     */
    public static void putDataSwitchList(String oidList) {
        putString(KEY_DATA_SWITCH_LIST, oidList);
    }

    public static boolean getShowDataSwitchDialog() {
        // Defaults to true, unlike the back-press flag, so this dialog counts as enabled until
        // putShowDataSwitchDialog(false) is stored.
        return getBoolean(KEY_SHOW_DATA_SWITCH_DIALOG, true);
    }

    public static void putShowDataSwitchDialog(boolean value) {
        putBoolean(KEY_SHOW_DATA_SWITCH_DIALOG, value);
    }

    public static boolean getShowBackPressDialog() {
        return getBoolean(KEY_SHOW_BACK_PRESS_DIALOG, false);
    }

    public static void putShowBackPressDialog(boolean value) {
        putBoolean(KEY_SHOW_BACK_PRESS_DIALOG, value);
    }

    public static void putPopProductNum(int num) {
        // The int is widened and stored as a long, so reading this key with getInt would throw
        // ClassCastException. -1 from getPopProductNum means never set.
        putLong(KEY_POP_PRODUCT_NUM, num);
    }

    public static long getPopProductNum() {
        return getLong(KEY_POP_PRODUCT_NUM, -1);
    }

    public static void clearAll() {
        // Removes every key in flow_preference, not only those with named accessors here. This
        // includes the launch channel used by the analytics parameters and all 5G values.
        getMiMobileSharePreferences().edit().clear().apply();
    }

    public static String get5gSwitchPreferenceTitle() {
        return getString(KEY_5G_SWITCH_PREFERENCE_TITLE, "");
    }

    public static void set5gSwitchPreferenceTitle(String value) {
        putString(KEY_5G_SWITCH_PREFERENCE_TITLE, value);
    }

    public static String getOpen5gSwtichDiagTitle() {
        return getString(KEY_OPEN_5G_SWTICH_DIAG_TITLE, "");
    }

    public static void setOpen5gSwtichDiagTitle(String value) {
        putString(KEY_OPEN_5G_SWTICH_DIAG_TITLE, value);
    }

    public static String getOpen5gSwtichDiagContent() {
        return getString(KEY_OPEN_5G_SWTICH_DIAG_CONTENT, "");
    }

    public static void setOpen5gSwtichDiagContent(String value) {
        putString(KEY_OPEN_5G_SWTICH_DIAG_CONTENT, value);
    }

    public static String getOpen5gSwtichDiagButtonOk() {
        return getString(KEY_OPEN_5G_SWTICH_DIAG_BUTTON_OK, "");
    }

    public static void setOpen5gSwtichDiagButtonOk(String value) {
        putString(KEY_OPEN_5G_SWTICH_DIAG_BUTTON_OK, value);
    }

    public static String getOpen5gSwtichDiagButtonCancel() {
        return getString(KEY_OPEN_5G_SWTICH_DIAG_BUTTON_CANCEL, "");
    }

    public static void setOpen5gSwtichDiagButtonCancel(String value) {
        putString(KEY_OPEN_5G_SWTICH_DIAG_BUTTON_CANCEL, value);
    }

    public static String getClose5gSwtichDiagTitle() {
        return getString(KEY_CLOSE_5G_SWTICH_DIAG_TITLE, "");
    }

    public static void setClsoe5gSwtichDiagTitle(String value) {
        putString(KEY_CLOSE_5G_SWTICH_DIAG_TITLE, value);
    }

    public static String getClose5gSwtichDiagContent() {
        return getString(KEY_CLOSE_5G_SWTICH_DIAG_CONTENT, "");
    }

    public static void setClose5gSwtichDiagContent(String value) {
        putString(KEY_CLOSE_5G_SWTICH_DIAG_CONTENT, value);
    }

    public static String getClose5gSwtichDiagButtonOk() {
        return getString(KEY_CLOSE_5G_SWTICH_DIAG_BUTTON_OK, "");
    }

    public static void setClose5gSwtichDiagButtonOk(String value) {
        putString(KEY_CLOSE_5G_SWTICH_DIAG_BUTTON_OK, value);
    }

    public static String getClose5gSwtichDiagButtonCancel() {
        return getString(KEY_CLOSE_5G_SWTICH_DIAG_BUTTON_CANCEL, "");
    }

    public static void setClose5gSwtichDiagButtonCancel(String value) {
        putString(KEY_CLOSE_5G_SWTICH_DIAG_BUTTON_CANCEL, value);
    }

    public static boolean get5gSwitchStatus() {
        return getBoolean(KEY_5G_SWITCH_STATUS, false);
    }

    public static void set5gSwitchStatus(boolean status) {
        putBoolean(KEY_5G_SWITCH_STATUS, status);
    }

    public static void setCount5gSwitch(int count) {
        // The int count is stored as a long; for example, setCount5gSwitch(3) followed by
        // getCount5gSwitch() returns 3L. -1 means never set.
        putLong(KEY_COUNT_5G_SWTICH_ON_OFF, count);
    }

    public static long getCount5gSwitch() {
        return getLong(KEY_COUNT_5G_SWTICH_ON_OFF, -1);
    }

    public static void setCount5gSwitchTime(long time) {
        // The time is stored unchanged as a long, and -1 from getCount5gSwitchTime means none has
        // been recorded.
        putLong(KEY_COUNT_5G_SWTICH_ON_OFF_TIME, time);
    }

    public static long getCount5gSwitchTime() {
        return getLong(KEY_COUNT_5G_SWTICH_ON_OFF_TIME, -1);
    }

}
