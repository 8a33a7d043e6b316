/*
 * Keeps the app's settings, server data, key material, virtual SIM state, notification times and
 * page caches as entries of one private SharedPreferences file, each behind a getter and a setter.
 * Every method reaches the file through prefs() or prefs(Context), and both open it by the same
 * name through the application context, so the two routes see the same data. Keys are fixed
 * strings, or a prefix joined with an order id, IMSI, MCC, slot, platform or user id, so each such
 * id gets its own entry. Writes use apply(), so a value can be read back at once while the disk
 * write finishes later, and getters return a default when nothing was saved.
 */
package com.miui.virtualsim.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.miui.virtualsim.base.VirtualSimApp;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's saved settings and state, all in one preferences file. Methods that take a Context
 * read the same file through it.
 */
public class UserPreferenceManager {
    /**
     * Name of the one file every method uses; a different name would leave all values saved under
     * this one unread.
     */
    private static final String PREF_NAME = "virtualsim_preferences";

    /**
     * Stored as the notification time of a notification type the user turned off.
     */
    public static final long DISABLE_NOTIFICATION_FLAG = -1L;
    /**
     * Default of getNotificationTime, kept apart from DISABLE_NOTIFICATION_FLAG and from any real
     * millisecond time, so one long tells a caller never sent, turned off, or sent at that time.
     */
    private static final long NEVER_SENT = -2L;

    /**
     * Prefix joined with an IMSI, so each card keeps its own auto-close type and deleting one
     * card's entry leaves the others.
     */
    private static final String KEY_AUTO_CLOSE_SIM_TYPE = "auto_close_sim_type_";
    /**
     * A fixed key, so only one order is recorded as being enabled at a time; saving another id
     * overwrites the first.
     */
    private static final String KEY_ENABLING_SIM_INFO_ID = "enabling_business_sim_info_id";
    /**
     * This key and the five below it, apart from KEY_SKB_VERSION, are the ones
     * clearAuthenticationSimData() removes; a new key entry of this kind has to be added there too
     * or it survives the reset.
     */
    private static final String KEY_SKB_PUBLIC_KEY = "skb_public_key";
    private static final String KEY_SKB_PRIVATE_KEY = "skb_private_key";
    private static final String KEY_SKB_IDENTITY_KEY = "skb_identity_key";
    /**
     * Not among the entries clearAuthenticationSimData() removes, so the saved version stays after
     * the keys are dropped.
     */
    private static final String KEY_SKB_VERSION = "skb_version";
    private static final String KEY_TRANSFER_KEY = "transfer_key";
    private static final String KEY_TZ_PUBLIC_KEY = "tz_public_key";
    private static final String KEY_TZ_PUBLIC_KEY_NE_SIGN = "tz_public_key_ne_sign";
    /**
     * Prefix joined with a user id; clearAuthenticationSimData() finds these entries by the
     * prefix, so every user's upload flag goes in one pass.
     */
    private static final String KEY_FLAG_UPLOAD_KEY = "flag_upload_key_";
    /**
     * Prefix joined with a platform name, so each platform keeps its own security mode.
     */
    private static final String KEY_SECURITY_MODE = "security_mode_";
    /**
     * Prefix joined with an IMSI; the value is JSON text, kept per card.
     */
    private static final String KEY_PREFERENCE_FPLMN = "preference_fplmn_";
    /**
     * Fixed key holding a string set that saveUserNetworkType grows one type at a time.
     */
    private static final String KEY_USER_NETWORK_TYPE = "user_network_type";

    /**
     * Opens the file through the application object, for callers that have no Context at hand.
     */
    private static SharedPreferences prefs() {
        return prefs(VirtualSimApp.getInstance());
    }

    /**
     * Goes through getApplicationContext(), so an Activity or Service passed in opens the same
     * file that prefs() opens.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null both when the key was never saved and when it was removed.
     */
    private static String getString(String key) {
        return prefs().getString(key, null);
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so a read
     * right after sees the new value; a null value removes the entry.
     */
    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Removing a key that is not there leaves the file as it was.
     */
    private static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    // Generic values

    public static boolean getBoolean(String key, boolean defValue) {
        // defValue comes back only when the key was never saved; a stored false is returned as
        // false.
        return prefs().getBoolean(key, defValue);
    }

    public static void saveBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Reads any key, including the fixed keys of this class, and gives null when it is absent.
     */
    public static String getPrefString(String key) {
        return getString(key);
    }

    public static void savePrefString(String key, String value) {
        putString(key, value);
    }

    public static HashSet<String> getPrefStringSet(String key) {
        Set<String> set = prefs().getStringSet(key, null);
        // Returns a copy and never null: an empty set when nothing is saved. The copy lets callers
        // add or remove items, as SimTaskRunner iterates it, without changing the set the
        // preferences hand out, which must not be changed.
        return set == null ? new HashSet<>() : new HashSet<>(set);
    }

    public static void savePrefStringSet(String key, HashSet<String> value) {
        // Stores a copy, so later changes to the caller's set do not reach the saved value; a null
        // set throws NullPointerException from the copy constructor.
        prefs().edit().putStringSet(key, new HashSet<>(value)).apply();
    }

    public static String getTextContent(String key) {
        // The prefix keeps these names apart from the fixed keys: key sid is stored as
        // text_content_sid, so it never overwrites the entry getSID() reads.
        return getString("text_content_" + key);
    }

    public static void saveTextContent(String key, String value) {
        putString("text_content_" + key, value);
    }

    public static long getRecordTime(Context context, String key) {
        // 0 when never recorded, so a time check such as the one-day rule in
        // StatisticsUtils.recordMcc passes on the first call, since now minus 0 is far more than a
        // day.
        return prefs(context).getLong("record_time_" + key, 0);
    }

    public static void saveRecordTime(Context context, String key, long time) {
        prefs(context).edit().putLong("record_time_" + key, time).apply();
    }

    // Server and account

    public static String getBaseUrl() {
        // Null until saveBaseUrl has stored a value; no default address is supplied here.
        return getString("base_url");
    }

    public static void saveBaseUrl(String url) {
        putString("base_url", url);
    }

    public static String getBillUrl() {
        return getString("bill_url");
    }

    public static void saveBillUrl(String url) {
        putString("bill_url", url);
    }

    public static String getSID() {
        return getString("sid");
    }

    public static void saveSID(String sid) {
        putString("sid", sid);
    }

    public static String getBillSID() {
        return getString("bill_sid");
    }

    public static void saveBillSID(String sid) {
        putString("bill_sid", sid);
    }

    public static String getDevCountry() {
        return getString("dev_country");
    }

    public static void saveDevCountry(String country) {
        putString("dev_country", country);
    }

    public static String getDebugMcc() {
        return getString("debug_mcc");
    }

    public static void saveDebugMcc(String mcc) {
        putString("debug_mcc", mcc);
    }

    public static boolean getLogStatus() {
        // Off unless it was saved as true.
        return getBoolean("log_status", false);
    }

    public static void saveLogStatus(boolean enabled) {
        saveBoolean("log_status", enabled);
    }

    public static String getFID() {
        return getString("fid");
    }

    public static void saveFID(String fid) {
        putString("fid", fid);
    }

    public static String getFIDMd5() {
        return getString("fid_md5");
    }

    public static void saveFIDMd5(String md5) {
        putString("fid_md5", md5);
    }

    public static boolean isDeviceExistInMiClound(Context context) {
        // Defaults to true: before anything is saved the device counts as existing.
        return prefs(context).getBoolean("device_exist_in_cloud", true);
    }

    public static void saveIsDeviceExistInMiClound(Context context, boolean exist) {
        prefs(context).edit().putBoolean("device_exist_in_cloud", exist).apply();
    }

    public static boolean getShouldSetMipushUserAccount(Context context) {
        // Defaults to true until a false is stored under this key.
        return prefs(context).getBoolean("should_set_mipush_user_account", true);
    }

    public static long getUnregisterLoginTime() {
        return prefs().getLong("unregister_login_time", 0);
    }

    public static void saveUnregisterLoginTime(long time) {
        prefs().edit().putLong("unregister_login_time", time).apply();
    }

    public static boolean getNotFirstEnterFlag(Context context) {
        // False until saveNotFirstEnterFlag stores true, so a fresh install reads false.
        return prefs(context).getBoolean("not_first_enter", false);
    }

    public static void saveNotFirstEnterFlag(Context context, boolean value) {
        prefs(context).edit().putBoolean("not_first_enter", value).apply();
    }

    public static long getPrivacyUpdateTime() {
        // 0 when no update time has been saved.
        return prefs().getLong("privacy_update_time", 0);
    }

    public static void savePrivacyUpdateTime(long time) {
        prefs().edit().putLong("privacy_update_time", time).apply();
    }

    /**
     * Records that the user agreed to the privacy policy of the current update time.
     */
    public static void saveAgreePrivacyVersion(Context context) {
        // Copies the current privacy update time, so the agreement matches the last
        // savePrivacyUpdateTime; called before any update time is saved it stores 0.
        prefs(context).edit().putLong("agree_privacy_version", getPrivacyUpdateTime()).apply();
    }

    public static String getAppAbility() {
        return getString("app_ability");
    }

    public static void saveAppAbility(String ability) {
        putString("app_ability", ability);
    }

    public static String getConfigInfo() {
        return getString("config_info");
    }

    public static void saveConfigInfo(String config) {
        putString("config_info", config);
    }

    public static String getSettingConfigInfo() {
        return getString("setting_config_info");
    }

    public static int getIgnoreAppVersion(String operator) {
        // Key joins the operator name, so each operator keeps its own ignored version; -1 when
        // none is saved for it.
        return prefs().getInt("ignore_app_version_" + operator, -1);
    }

    public static boolean getSupportCTCapability() {
        return getBoolean("support_ct_capability", false);
    }

    public static void saveSupportCTCapability(boolean support) {
        saveBoolean("support_ct_capability", support);
    }

    public static String getLatestChannel() {
        return getString("latest_channel");
    }

    public static long getLatestChannelTime() {
        // 0 when setLatestChannel never ran, which reads as a channel set at the start of the
        // epoch.
        return prefs().getLong("latest_channel_time", 0);
    }

    /**
     * Keeps the time too, so a channel counts only for a while after launch.
     */
    public static void setLatestChannel(String channel) {
        // One editor writes both the channel and the time, so they change together in the same
        // apply(); the time is the wall clock at the call.
        prefs().edit().putString("latest_channel", channel)
                .putLong("latest_channel_time", System.currentTimeMillis()).apply();
    }

    // Secure element, SKB and TrustZone keys

    public static String getSecurityMode(Context context, String platform) {
        // Null when no mode was saved for that platform; each platform's mode is its own entry.
        return prefs(context).getString(KEY_SECURITY_MODE + platform, null);
    }

    public static void saveSecurityMode(Context context, String mode, String platform) {
        prefs(context).edit().putString(KEY_SECURITY_MODE + platform, mode).apply();
    }

    public static int getKeyProvisioned() {
        // -1 when the value was never set.
        return prefs().getInt("key_provisioned", -1);
    }

    public static void setKeyProvisioned(int value) {
        prefs().edit().putInt("key_provisioned", value).apply();
    }

    public static String getLocalSkbMd5() {
        return getString("local_skb_md5");
    }

    public static void saveLocalSkbMd5(String md5) {
        putString("local_skb_md5", md5);
    }

    public static String getA1NSkbMd5() {
        return getString("a1n_skb_md5");
    }

    public static void saveA1NSkbMd5(String md5) {
        putString("a1n_skb_md5", md5);
    }

    public static String getSkbPublicKey(Context context) {
        // Null after clearAuthenticationSimData() or before any key was saved.
        return prefs(context).getString(KEY_SKB_PUBLIC_KEY, null);
    }

    public static void saveSkbPublicKey(Context context, String key) {
        prefs(context).edit().putString(KEY_SKB_PUBLIC_KEY, key).apply();
    }

    public static String getSkbPrivateKey(Context context) {
        return prefs(context).getString(KEY_SKB_PRIVATE_KEY, null);
    }

    public static void saveSkbPrivateKey(Context context, String key) {
        prefs(context).edit().putString(KEY_SKB_PRIVATE_KEY, key).apply();
    }

    /**
     * The identity key as the server sent it, still encrypted.
     */
    public static String getCliperSkbIdentityKey(Context context) {
        return prefs(context).getString(KEY_SKB_IDENTITY_KEY, null);
    }

    public static void saveCliperSkbIdentityKey(Context context, String key) {
        prefs(context).edit().putString(KEY_SKB_IDENTITY_KEY, key).apply();
    }

    /**
     * The identity key decrypted with the session AES key; null when none is stored or it
     * cannot be decrypted.
     */
    public static String getPlainSkbIdentityKey(Context context) {
        String cipher = getCliperSkbIdentityKey(context);
        // Null and empty both mean no stored key, so decryption is never tried on them.
        if (TextUtils.isEmpty(cipher)) {
            return null;
        }
        try {
            // A RuntimeException from decryption gives null rather than reaching the caller, so
            // null covers both no key and an unreadable key.
            return AESKeyUtil.decryptByAESKey(cipher);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static int getSkbVersion(Context context) {
        // 0 when never saved, the same value saveSkbVersion stores for a version it cannot read.
        return prefs(context).getInt(KEY_SKB_VERSION, 0);
    }

    public static void saveSkbVersion(Context context, String version) {
        int value;
        try {
            // parseInt takes only a plain decimal: "12" stores 12, while null, "", " 3" or "v2"
            // throw NumberFormatException and store 0.
            value = Integer.parseInt(version);
        } catch (NumberFormatException e) {
            value = 0;
        }
        prefs(context).edit().putInt(KEY_SKB_VERSION, value).apply();
    }

    public static String getTransferKey(Context context) {
        // Null after clearAuthenticationSimData() or before a key was saved.
        return prefs(context).getString(KEY_TRANSFER_KEY, null);
    }

    public static void saveTransferKey(Context context, String key) {
        prefs(context).edit().putString(KEY_TRANSFER_KEY, key).apply();
    }

    public static String getTZPublickKey(Context context) {
        return prefs(context).getString(KEY_TZ_PUBLIC_KEY, null);
    }

    public static void saveTZPublicKey(Context context, String key) {
        prefs(context).edit().putString(KEY_TZ_PUBLIC_KEY, key).apply();
    }

    public static void saveTZPublicKeyNESign(Context context, String value) {
        // Removed together with the TrustZone public key by clearAuthenticationSimData().
        prefs(context).edit().putString(KEY_TZ_PUBLIC_KEY_NE_SIGN, value).apply();
    }

    public static boolean getFlagUploadKey(Context context, String userId) {
        // False until saveFlagUploadKey stores true for that user id.
        return prefs(context).getBoolean(KEY_FLAG_UPLOAD_KEY + userId, false);
    }

    public static void saveFlagUploadKey(Context context, String userId, boolean uploaded) {
        prefs(context).edit().putBoolean(KEY_FLAG_UPLOAD_KEY + userId, uploaded).apply();
    }

    public static void deleteFlagUploadKey(Context context, String userId) {
        // After removal the getter reads false for that user again.
        prefs(context).edit().remove(KEY_FLAG_UPLOAD_KEY + userId).apply();
    }

    /**
     * Drops the keys the SIM data was protected with, for every platform, so new keys are made
     * and the SIM data is fetched again.
     */
    public static void clearAuthenticationSimData() {
        // One editor collects every removal, so all of them land in a single apply().
        SharedPreferences.Editor editor = prefs().edit()
                .remove(KEY_SKB_PUBLIC_KEY)
                .remove(KEY_SKB_PRIVATE_KEY)
                .remove(KEY_SKB_IDENTITY_KEY)
                .remove(KEY_TRANSFER_KEY)
                .remove(KEY_TZ_PUBLIC_KEY)
                .remove(KEY_TZ_PUBLIC_KEY_NE_SIGN);
        // getAll() is a snapshot of the file at this moment; each key that starts with the
        // upload-flag prefix is removed, whatever user id follows it. Entries such as the security
        // mode, SKB version and SKB digests stay.
        for (String key : prefs().getAll().keySet()) {
            if (key.startsWith(KEY_FLAG_UPLOAD_KEY)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * Drops the keys of one platform ("miroaming" or "misim").
     */
    public static void clearAuthenticationSimData(String platform) {
        // Only "misim" takes the narrow path and removes the single entry KEY_FLAG_UPLOAD_KEY
        // joined with "misim"; any other value, null included, clears everything as the form
        // without arguments does.
        if ("misim".equals(platform)) {
            prefs().edit().remove(KEY_FLAG_UPLOAD_KEY + platform).apply();
        } else {
            clearAuthenticationSimData();
        }
    }

    public static String getPreferenceFplmnList(String imsi) {
        // The JSON text savePreferenceFplmnList stored for that IMSI, or null.
        return getString(KEY_PREFERENCE_FPLMN + imsi);
    }

    public static void savePreferenceFplmnList(String imsi, String fplmnJson) {
        putString(KEY_PREFERENCE_FPLMN + imsi, fplmnJson);
    }

    public static void removePreferenceFplmnList(String imsi) {
        remove(KEY_PREFERENCE_FPLMN + imsi);
    }

    // Virtual SIM state

    public static String getAutoCloseSimType(String imsi) {
        // Null when no type was saved for that IMSI or after deleteAutoCloseSimType.
        return getString(KEY_AUTO_CLOSE_SIM_TYPE + imsi);
    }

    public static void saveAutoCloseSimType(String imsi, String type) {
        putString(KEY_AUTO_CLOSE_SIM_TYPE + imsi, type);
    }

    public static void deleteAutoCloseSimType(String imsi) {
        remove(KEY_AUTO_CLOSE_SIM_TYPE + imsi);
    }

    /**
     * -1 when no order is being enabled.
     */
    public static long getEnablingBusinessSimInfoId() {
        // -1 only when nothing is saved; deleteEnablingBusinessSimInfoId removes the entry so -1
        // comes back.
        return prefs().getLong(KEY_ENABLING_SIM_INFO_ID, -1);
    }

    public static void saveEnablingBusinessSimInfoId(long simInfoId) {
        prefs().edit().putLong(KEY_ENABLING_SIM_INFO_ID, simInfoId).apply();
    }

    public static void deleteEnablingBusinessSimInfoId() {
        remove(KEY_ENABLING_SIM_INFO_ID);
    }

    public static boolean getRebootingFlag(Context context) {
        // False when never set or after deletetRebootingFlag.
        return prefs(context).getBoolean("rebooting", false);
    }

    public static void setRebootingFlag(Context context, boolean rebooting) {
        prefs(context).edit().putBoolean("rebooting", rebooting).apply();
    }

    public static void deletetRebootingFlag(Context context) {
        // Removing rather than storing false gives the same false on the next read.
        prefs(context).edit().remove("rebooting").apply();
    }

    public static void setFinishBootingFlag(Context context, boolean finished) {
        prefs(context).edit().putBoolean("finish_booting", finished).apply();
    }

    public static boolean getEnableRoamingFlag(Context context) {
        return prefs(context).getBoolean("enable_roaming", false);
    }

    public static void setEnableRoamingFlag(Context context) {
        // Always stores true; the flag goes off only through deleteEnableRoamingFlag.
        prefs(context).edit().putBoolean("enable_roaming", true).apply();
    }

    public static void deleteEnableRoamingFlag(Context context) {
        prefs(context).edit().remove("enable_roaming").apply();
    }

    public static void setMobileDataFlag(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("mobile_data", enabled).apply();
    }

    public static boolean getSlot1EmptyFlag(Context context) {
        // False when never saved; each slot has its own flag.
        return prefs(context).getBoolean("slot1_empty", false);
    }

    public static void setSlot1EmptyFlag(Context context, boolean empty) {
        prefs(context).edit().putBoolean("slot1_empty", empty).apply();
    }

    public static boolean getSlot2EmptyFlag(Context context) {
        return prefs(context).getBoolean("slot2_empty", false);
    }

    public static void setSlot2EmptyFlag(Context context, boolean empty) {
        prefs(context).edit().putBoolean("slot2_empty", empty).apply();
    }

    public static void savePhysicalBySlot(String displayName, int slotId) {
        // Key joins the slot id, e.g. slot 0 is stored as physical_slot_0, so each slot's name is
        // kept apart.
        putString("physical_slot_" + slotId, displayName);
    }

    public static int getCurrentDefaultApnId(Context context) {
        // -1 when no APN id has been saved.
        return prefs(context).getInt("current_default_apn_id", -1);
    }

    public static void saveCurrentDefaultApnId(Context context, int apnId) {
        prefs(context).edit().putInt("current_default_apn_id", apnId).apply();
    }

    /**
     * The slot whose VoLTE was turned off while the virtual SIM ran; -1 when none.
     */
    public static int getDisableVoLTEFlag() {
        return prefs().getInt("disable_volte_slot", -1);
    }

    public static void setDisableVoLTEFlag(int slotId) {
        // Overwrites any slot saved before, so only one slot is remembered.
        prefs().edit().putInt("disable_volte_slot", slotId).apply();
    }

    public static void deleteDisableVoLTEFlag() {
        remove("disable_volte_slot");
    }

    public static boolean getMobileRestrict() {
        // False when never saved or after deleteMobileRestrict.
        return getBoolean("mobile_restrict", false);
    }

    public static void saveMobileRestrict(boolean restrict) {
        saveBoolean("mobile_restrict", restrict);
    }

    public static void deleteMobileRestrict() {
        remove("mobile_restrict");
    }

    public static boolean getActiveReportFlag(Context context, long simInfoId) {
        // Per order: the key joins simInfoId, e.g. 42 reads active_report_42; false until
        // saveActiveReportFlag.
        return prefs(context).getBoolean("active_report_" + simInfoId, false);
    }

    public static void saveActiveReportFlag(Context context, long simInfoId) {
        // Stores only true; the flag is undone by deleteActiveReportFlag.
        prefs(context).edit().putBoolean("active_report_" + simInfoId, true).apply();
    }

    public static void deleteActiveReportFlag(Context context, long simInfoId) {
        prefs(context).edit().remove("active_report_" + simInfoId).apply();
    }

    public static boolean isRepurchaseNotification(long simInfoId) {
        // Per order, false until set; the key joins simInfoId as active_report_ does.
        return getBoolean("repurchase_notification_" + simInfoId, false);
    }

    public static void setRepurchaseNotification(long simInfoId, boolean shown) {
        saveBoolean("repurchase_notification_" + simInfoId, shown);
    }

    // Test card data entered on the test screen

    public static boolean getIsTestCard() {
        return getBoolean("is_test_card", false);
    }

    public static void saveIsTestCard(Context context, boolean isTestCard) {
        // Saved through the caller's Context while getIsTestCard reads through the application
        // object; both reach the same file, so the two sides agree.
        prefs(context).edit().putBoolean("is_test_card", isTestCard).apply();
    }

    public static String getDefaultIMSI() {
        // Null until saveDefaultIMSI stores a value; the other test-card fields below behave the
        // same way.
        return getString("default_imsi");
    }

    public static void saveDefaultIMSI(Context context, String value) {
        prefs(context).edit().putString("default_imsi", value).apply();
    }

    public static String getDefaultICCID() {
        return getString("default_iccid");
    }

    public static void saveDefaultICCID(Context context, String value) {
        prefs(context).edit().putString("default_iccid", value).apply();
    }

    public static String getDefaultKI() {
        return getString("default_ki");
    }

    public static void saveDefaultKI(Context context, String value) {
        prefs(context).edit().putString("default_ki", value).apply();
    }

    public static String getDefaultOpc() {
        return getString("default_opc");
    }

    public static void saveDefaultOpc(Context context, String value) {
        prefs(context).edit().putString("default_opc", value).apply();
    }

    public static String getDefaultAPN() {
        return getString("default_apn");
    }

    public static void saveDefaultAPN(Context context, String value) {
        prefs(context).edit().putString("default_apn", value).apply();
    }

    public static String getDefaultFPLMN() {
        return getString("default_fplmn");
    }

    public static void saveDefaultFPLMN(Context context, String value) {
        prefs(context).edit().putString("default_fplmn", value).apply();
    }

    public static String getDefaultMccMnc() {
        return getString("default_mcc_mnc");
    }

    public static void saveDefaultMccMnc(Context context, String value) {
        prefs(context).edit().putString("default_mcc_mnc", value).apply();
    }

    public static String getDefaultImsiEvdo() {
        return getString("default_imsi_evdo");
    }

    public static void saveDefaultImsiEvdo(Context context, String value) {
        prefs(context).edit().putString("default_imsi_evdo", value).apply();
    }

    public static String getDefaultHrpdSS() {
        return getString("default_hrpd_ss");
    }

    public static void saveDefaultHrpdSS(Context context, String value) {
        prefs(context).edit().putString("default_hrpd_ss", value).apply();
    }

    public static String getDefaultR15() {
        return getString("default_r15");
    }

    public static void saveDefaultR15(Context context, String value) {
        prefs(context).edit().putString("default_r15", value).apply();
    }

    // Location, network and abroad state

    public static String getUserCurrentCountryMcc() {
        // Null until an MCC is saved.
        return getString("user_current_country_mcc");
    }

    public static void saveUserCurrentCountryMcc(String mcc) {
        putString("user_current_country_mcc", mcc);
    }

    public static void saveIsMainLandUserFlag(Context context, boolean mainland) {
        // The same entry isGoAbroadUser reads.
        prefs(context).edit().putBoolean("is_mainland_user", mainland).apply();
    }

    /**
     * A user seen at home on a mainland network before.
     */
    public static boolean isGoAbroadUser(Context context) {
        return prefs(context).getBoolean("is_mainland_user", false);
    }

    public static String getLocationAddress() {
        return getString("location_address");
    }

    public static Set<String> getUserNetworkType() {
        // May be null, and the set returned belongs to the preferences, so a caller has to copy it
        // before changing it, as saveUserNetworkType does.
        return prefs().getStringSet(KEY_USER_NETWORK_TYPE, null);
    }

    public static void saveUserNetworkType(String type) {
        // Builds a new set instead of adding to the saved one, so the stored set is not changed in
        // place and the editor gets a new object to save.
        HashSet<String> types = new HashSet<>();
        Set<String> saved = getUserNetworkType();
        if (saved != null) {
            types.addAll(saved);
        }
        // A type already present leaves the set as it was; e.g. saved {wifi} plus 4g stores {wifi,
        // 4g}.
        types.add(type);
        prefs().edit().putStringSet(KEY_USER_NETWORK_TYPE, types).apply();
    }

    public static void deleteUserNetworkType() {
        remove(KEY_USER_NETWORK_TYPE);
    }

    public static void deleteUserWifiName() {
        remove("user_wifi_name");
    }

    // Notifications, popups and guides

    /**
     * When the notification was last sent; NEVER_SENT before the first time.
     */
    public static long getNotificationTime(Context context, String flag, int notificationType) {
        // Key joins flag and type with underscores, e.g. flag roam and type 3 read
        // notification_time_roam_3.
        return prefs(context).getLong("notification_time_" + flag + "_" + notificationType, NEVER_SENT);
    }

    public static void recordNotificationTime(Context context, String flag, int notificationType) {
        // Stores the wall clock, which also overwrites a DISABLE_NOTIFICATION_FLAG value, so
        // recording turns a disabled notification back into a sent one.
        prefs(context).edit().putLong("notification_time_" + flag + "_" + notificationType,
                System.currentTimeMillis()).apply();
    }

    public static void clearNotificationTime(Context context, String flag, int notificationType) {
        // After removal the getter returns NEVER_SENT again.
        prefs(context).edit().remove("notification_time_" + flag + "_" + notificationType).apply();
    }

    /**
     * Turns a notification off for good: its time becomes DISABLE_NOTIFICATION_FLAG.
     */
    public static void setNotificationDisableFlag(Context context, String flag, int notificationType) {
        prefs(context).edit().putLong("notification_time_" + flag + "_" + notificationType,
                DISABLE_NOTIFICATION_FLAG).apply();
    }

    public static String getPopupActivityId(Context context, String activityId) {
        // Returns the id itself once savePopupActivityId ran for it, else null, so a non-null
        // result marks that id as saved.
        return prefs(context).getString("popup_activity_id_" + activityId, null);
    }

    public static void savePopupActivityId(Context context, String activityId) {
        prefs(context).edit().putString("popup_activity_id_" + activityId, activityId).apply();
    }

    public static long getPopupActivityTime(Context context) {
        // This overload and the one-argument save share one entry, apart from the entry of any
        // named activity.
        return getPopupActivityTime(context, "");
    }

    public static long getPopupActivityTime(Context context, String activityId) {
        // 0 when no time was saved for that id.
        return prefs(context).getLong("popup_activity_time_" + activityId, 0);
    }

    public static void savePopupActivityTime(Context context) {
        savePopupActivityTime(context, "");
    }

    public static void savePopupActivityTime(Context context, String activityId) {
        // Stores the wall clock at the call.
        prefs(context).edit().putLong("popup_activity_time_" + activityId, System.currentTimeMillis()).apply();
    }

    public static String getGiftPurchaseViewType() {
        return getString("gift_purchase_view_type");
    }

    public static void saveGiftPurchaseViewType(String type) {
        putString("gift_purchase_view_type", type);
    }

    public static boolean getNeedShowGiftPurchaseViewFlag(String key) {
        // Per key, false until saveNeedShowGiftPurchaseViewFlag stores true.
        return getBoolean("need_show_gift_purchase_view_" + key, false);
    }

    public static void saveNeedShowGiftPurchaseViewFlag(String key) {
        // Stores only true; the flag is undone by removal.
        saveBoolean("need_show_gift_purchase_view_" + key, true);
    }

    public static void deleteNeedShowGiftPurchaseViewFlag(String key) {
        remove("need_show_gift_purchase_view_" + key);
    }

    public static void saveNeedShowGuideViewFlag(String key) {
        saveBoolean("need_show_guide_view_" + key, true);
    }

    public static void deleteNeedShowGuideViewFlag(String key) {
        remove("need_show_guide_view_" + key);
    }

    public static void saveRecommendPurchaseUri(String mcc, String uri) {
        // Key joins the MCC, so each country keeps its own uri.
        putString("recommend_purchase_uri_" + mcc, uri);
    }

    public static String getRecommendPurchaseUri(String mcc) {
        return getString("recommend_purchase_uri_" + mcc);
    }

    public static void deleteRecommendPurchaseUri(String mcc) {
        remove("recommend_purchase_uri_" + mcc);
    }

    public static String getNoticeInfo() {
        return getString("notice_info");
    }

    public static void saveNoticeInfo(JSONObject notice) {
        // A null notice passes null to putString, which removes the entry as deleteNoticeInfo
        // would.
        putString("notice_info", notice == null ? null : notice.toString());
    }

    public static void deleteNoticeInfo() {
        remove("notice_info");
    }

    // Store page caches

    public static String getHistorySearch() {
        return getString("history_search");
    }

    public static void saveHistroySearch(String history) {
        putString("history_search", history);
    }

    public static void deleteHistorySearch() {
        remove("history_search");
    }

    public static String getDefaultHotSearch() {
        return getString("default_hot_search");
    }

    public static void saveDefaultHotSearch(String json) {
        putString("default_hot_search", json);
    }

    public static void clearAreaJsonStr() {
        // Removes the area_json entry, so a later read finds it absent.
        remove("area_json");
    }

    public static int getFAQVersion() {
        // -1 when no FAQ version has been saved.
        return prefs().getInt("faq_version", -1);
    }
}
