package com.miui.virtualsim.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.ActivityURI;
import com.miui.virtualsim.model.PluginEntranceInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.security.SecurityFactory;
import com.miui.virtualsim.service.SimServiceManager;
import com.miui.virtualsim.utils.reflection.DeviceFeatureUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import miui.telephony.TelephonyManager;

/**
 * What the request, statistics and enable code asks about the phone, the app and the user: the
 * common request and statistics parameters, device and SIM identifiers, the user's consent, the
 * enable/disable reason of the virtual SIM, and the jumps the server's links lead to. Most answers
 * come from CommonUtil; the rest read the system or this app's preferences.
 */
public class NetworkUtils2 {
    private static final String TAG = "VS-NetworkUtils2";
    private static final String PREF_NAME = "virtualsim_state";
    private static final String KEY_LAST_APP_ROLE = "last_app_role";
    private static final String KEY_ABROAD_MCC = "abroad_mcc";
    private static final String KEY_ABROAD_TIME = "abroad_time";
    private static final String KEY_RETURN_HOME_FLAG = "return_home_notification";
    private static final int NOTIFY_RETURN_HOME = 105;
    private static final String CLOUD_SIM_PACKAGE = "com.xiaomi.mimobile.cloudsim";
    private static final String MARKET_PACKAGE = "com.xiaomi.market";
    private static final ComponentName MI_SIM_ENTRY =
            new ComponentName("com.miui.virtualsim", "com.miui.mimobile.ui.MmRouterAlias");

    private NetworkUtils2() {
    }

    private static SharedPreferences prefs() {
        return VirtualSimApp.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // Request and statistics parameters

    /**
     * The parameters every statistics event carries: country, network, model, versions, channel
     * and language.
     */
    public static HashMap<String, String> getCommonParams() {
        return CommonUtil.buildEnableStatParams();
    }

    public static void recordEvent(String category, String key, Map<String, String> params) {
        CommonUtil.recordCountEvent(category, key, params);
    }

    public static void recordEvent(String category, String key, String content) {
        CommonUtil.recordStringPropertyEvent(category, key, content);
    }

    /**
     * Statistics are recorded only after the user accepted the protocol.
     */
    public static boolean isStatEnabled() {
        return isProtocolAgreed();
    }

    /**
     * Usage data goes to the server only from the regions the service is offered in.
     */
    public static boolean isDataUploadAllowed() {
        return RegionUtils.isSupportedRegion();
    }

    public static String getImei() {
        return CommonUtil.getIMEI();
    }

    public static String getImeiMd5() {
        return CommonUtil.getIMEIMD5();
    }

    /**
     * Lower-case hex SHA-256 of the IMEI; empty when there is no IMEI.
     */
    public static String getImeiSha256() {
        String imei = CommonUtil.getIMEI();
        if (TextUtils.isEmpty(imei)) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(imei.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static String getDeviceId() {
        return CommonUtil.getDevId();
    }

    public static String getOaid() {
        return CommonUtil.getOAID();
    }

    /**
     * Where the IMEI may not be read, the OAID identifies the phone instead.
     */
    public static boolean shouldUseOaid() {
        return CommonUtil.isRestrictImei();
    }

    public static String getModel() {
        return CommonUtil.getModel();
    }

    public static String getDeviceAlias() {
        return CommonUtil.getDeviceName();
    }

    public static String getManufacturer() {
        return CommonUtil.getManufacturer();
    }

    public static String getMiuiVersion() {
        return CommonUtil.getMiuiVersion();
    }

    public static String getMiuiChannel() {
        return CommonUtil.getMiuiChannel();
    }

    public static String getAppVersion(Context context) {
        return CommonUtil.getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        return CommonUtil.getVersionCode(context);
    }

    public static int getVersionCode(Context context, String packageName) {
        return CommonUtil.getVersionCode(context, packageName);
    }

    public static String getNetworkType() {
        return getNetworkType(VirtualSimApp.getInstance());
    }

    public static String getNetworkType(Context context) {
        return CommonUtil.getActiveNetworkName(context);
    }

    public static String getAppAbility() {
        return CommonUtil.getAppAbility();
    }

    public static String getBuyChannel() {
        return CommonUtil.getUserChannel();
    }

    public static String getNonce() {
        return CommonUtil.getNonce();
    }

    public static void saveNonce(String nonce) {
        CommonUtil.setNonce(nonce);
    }

    /**
     * The account id sent for a user: a hash of the user name and this phone's id.
     */
    public static String getAccountId(Context context, String userName) {
        return CommonUtil.getAlias(context, userName);
    }

    public static void unsetMiPushAlias() {
        CommonUtil.unsetMipushAlias();
    }

    public static void unsetMiPushUserAccount() {
        CommonUtil.unsetMipushUserAccounts();
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    public static void saveSetting(String file, String key, long value) {
        VirtualSimApp.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE)
                .edit().putLong(key, value).apply();
    }

    // Time

    /**
     * The start of the hour the time falls in.
     */
    public static long getHourStart(long time) {
        return CommonUtil.floorToHour(time);
    }

    /**
     * A time read from the phone's clock, moved by how far that clock is off the trusted time.
     */
    public static long getCorrectedTime(long time) {
        return time + TrustedTimeUtils.getInstance().getTrustedTimeMillis() - System.currentTimeMillis();
    }

    // Phone and SIM slots

    public static boolean isAirplaneModeOn(Context context) {
        return CommonUtil.isAirplaneModeOn(context);
    }

    public static boolean isDarkMode(Context context) {
        return CommonUtil.isDarkTheme(context);
    }

    public static boolean isPad() {
        return DeviceFeatureUtils.isPad();
    }

    public static int getScreenWidth(Context context) {
        return CommonUtil.getScreenWidth(context);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static boolean isMtkPlatform() {
        return CommonUtil.isUseMTKJavaCOS();
    }

    public static boolean isMultiSimEnabled() {
        return TelephonyManager.getDefault().isMultiSimEnabled();
    }

    /**
     * Some modems take the short modem-log secret code only.
     */
    public static boolean useShortModemLogCode() {
        return CommonUtil.useSingleModemNumber();
    }

    /**
     * Where the phone cannot place voice calls.
     */
    public static boolean isDialUnsupported() {
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
                VirtualSimApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || !tm.isVoiceCapable();
    }

    /**
     * The location switch is on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isLocationEnabled();
    }

    public static String getSimOperatorNumeric() {
        return CommonUtil.getSimCardOperatorNumeric();
    }

    /**
     * The ICCID of the card in the slot; empty for an empty slot.
     */
    public static String getIccid(int slotId) {
        String iccid = CommonUtil.getIccid(slotId);
        return iccid == null ? "" : iccid;
    }

    /**
     * The IMSI of the card in the slot; empty for an empty slot.
     */
    public static String getImsiBySlot(int slotId) {
        String imsi = CommonUtil.getIMSI(slotId);
        return imsi == null ? "" : imsi;
    }

    /**
     * The slot the virtual SIM goes into, or SubscriptionManager.INVALID_SLOT_ID when both slots
     * hold a card.
     */
    public static int getAvailableSlotId() {
        return CommonUtil.getDefaultVirtualSimSlotId();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(VirtualSimApp.getInstance());
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * The cloud SIM is on and carries the phone's data.
     */
    public static boolean isCloudCardNetworkAvailable() {
        return CommonUtil.isCloudSimEnabled() && NetworkUtils.isMobileConnected();
    }

    /**
     * Usage only grows on mobile data, so that is when it is checked every half hour.
     */
    public static boolean isFrequentCheckEnabled() {
        return NetworkUtils.isMobileConnected();
    }

    public static boolean isVirtualSimDataEnabled(Context context) {
        return CommonUtil.isVirtualSimDataEnabled();
    }

    // Apps

    public static boolean isPackageInstalled(Context context, String packageName) {
        return CommonUtil.isInstalled(context, packageName);
    }

    public static boolean isActionSupported(Context context, String action) {
        return CommonUtil.isActionExisting(context, action);
    }

    public static boolean canOpenMarket() {
        return CommonUtil.isInstalled(VirtualSimApp.getInstance(), MARKET_PACKAGE);
    }

    public static void openMarket(Context context, String packageName) {
        CommonUtil.gotoMarket(context, packageName);
    }

    public static boolean isCloudSimSupported() {
        return CommonUtil.isSupportCloudSim();
    }

    public static boolean isCloudSimEnabled() {
        return CommonUtil.isCloudSimEnabled();
    }

    public static boolean isCloudSimAppInstalled() {
        return CommonUtil.isInstalled(VirtualSimApp.getInstance(), CLOUD_SIM_PACKAGE);
    }

    /**
     * The guide dialog waits a moment when it would come up over another app.
     */
    public static boolean needsGuideDelay() {
        return !VirtualSimApp.isAppInForeground();
    }

    // The virtual SIM and the Mi SIM

    /**
     * A phone with one of the authentication services the virtual SIM needs.
     */
    public static boolean isVirtualSimSupported() {
        return CommonUtil.getAuthServiceName() != null;
    }

    public static boolean checkEnvironment() {
        return isVirtualSimSupported();
    }

    /**
     * The phone's virtual SIM hardware can be reset to its first state.
     */
    public static boolean isResetSupported() {
        return CommonUtil.isSupportVsimAdaptor();
    }

    public static boolean hasActivatedVirtualSim() {
        return MiuiSettings.VirtualSim.isVirtualSimEnabled(VirtualSimApp.getInstance());
    }

    public static boolean isRootRestricted(String from) {
        return CommonUtil.notAllowtoUse(from);
    }

    /**
     * International builds sell packages for every country outside the mainland.
     */
    public static boolean isOverseaMode() {
        return RegionUtils.isGlobalRegion();
    }

    public static boolean isSimEnabling() {
        return VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_ENABLING;
    }

    public static boolean isSimDisabling() {
        return VirtualSimConstants.sOperatorStatus == VirtualSimConstants.OPERATOR_STATUS_DISABLING;
    }

    public static void setEnableReason(int reason) {
        CommonUtil.setEnableType(reason);
    }

    public static void setDisableReason(int reason) {
        CommonUtil.setDisableType(reason);
    }

    /**
     * Marks the order whose SIM data this phone has loaded.
     */
    public static void saveSimInfoId(String simInfoId, String value) {
        SimInfoUtils.put(simInfoId, value);
    }

    public static boolean hasEnabledBefore(String simInfoId) {
        return SimInfoUtils.get(simInfoId) != null;
    }

    /**
     * The secure store holds SIM data for at least one card.
     */
    public static boolean hasSimData(Context context) {
        return !SecurityFactory.getInterface("miroaming").getImsiList().isEmpty();
    }

    /**
     * The order of the virtual SIM now enabled, or -1.
     */
    public static long getCurrentSimInfoId() {
        String simInfoId = VsimSettings.getFromSecureSettings(VsimSettings.SETTINGS_SIMINFOID);
        return TextUtils.isEmpty(simInfoId) ? -1 : Long.parseLong(simInfoId);
    }

    /**
     * An order of the Mi SIM rather than of the roaming service.
     */
    public static boolean isFlowPackage(long simInfoId) {
        return CommonUtil.isMiSim(simInfoId);
    }

    public static boolean isMiSimMode() {
        return CommonUtil.isMiSim();
    }

    public static boolean isMiSimImsi(String imsi) {
        return CommonUtil.isMiSim(imsi);
    }

    public static String getMiSimImsi() {
        return CommonUtil.getMiMobileImsi();
    }

    public static String getSimIccid() {
        return MiuiSettings.VirtualSim.getVirtualSimIccId(VirtualSimApp.getInstance());
    }

    /**
     * Network checks are for the Mi SIM's own network.
     */
    public static boolean isNetworkDiagnosticsEnabled() {
        return CommonUtil.isMiSim();
    }

    /**
     * Usage is checked while the virtual SIM is on.
     */
    public static boolean shouldCheckDataUsage() {
        return MiuiSettings.VirtualSim.isVirtualSimEnabled(VirtualSimApp.getInstance());
    }

    /**
     * The Mi SIM entry on the launcher.
     */
    public static boolean isFeatureEnabled() {
        return VirtualSimApp.getInstance().getPackageManager().getComponentEnabledSetting(MI_SIM_ENTRY)
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    public static void setFeatureEnabled(boolean enabled) {
        VirtualSimApp.getInstance().getPackageManager().setComponentEnabledSetting(MI_SIM_ENTRY,
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * The authentication service that last answered for the virtual SIM; an app update that
     * changes it has to start the new one.
     */
    public static String getLastAppRole() {
        return prefs().getString(KEY_LAST_APP_ROLE, null);
    }

    public static void saveAppRole(String role) {
        prefs().edit().putString(KEY_LAST_APP_ROLE, role).apply();
    }

    public static boolean matchesAppRole(Context context, String role) {
        return TextUtils.equals(role, CommonUtil.getAuthServiceName());
    }

    // Sensitive areas

    /**
     * IMSI → close type of the orders closed in a sensitive area, as JSON.
     */
    public static String getClosedSensitiveOrders() {
        return CommonUtil.getSensitiveAreaOrders();
    }

    public static boolean isSensitiveAreaPackage(PurchasedTrafficPackageInfo info) {
        String orders = getClosedSensitiveOrders();
        if (info == null || TextUtils.isEmpty(orders)) {
            return false;
        }
        try {
            JSONObject closed = new JSONObject(orders);
            for (String imsi : info.getImsiList()) {
                if (closed.has(imsi)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    // Going abroad and coming home

    /**
     * Remembers the country the user is now in abroad.
     */
    public static void updateAbroadState() {
        prefs().edit().putString(KEY_ABROAD_MCC, SimServiceManager.getInstance().getCurrentMcc()).apply();
    }

    public static void updateAbroadTime() {
        prefs().edit().putLong(KEY_ABROAD_TIME, System.currentTimeMillis()).apply();
    }

    public static boolean isReturnHomeReminderDisabled() {
        return UserPreferenceManager.getNotificationTime(VirtualSimApp.getInstance(), KEY_RETURN_HOME_FLAG,
                NOTIFY_RETURN_HOME) == UserPreferenceManager.DISABLE_NOTIFICATION_FLAG;
    }

    /**
     * The reminder was already shown since the user last went abroad.
     */
    public static boolean isReturnHomeReminderShown() {
        long shown = UserPreferenceManager.getNotificationTime(VirtualSimApp.getInstance(), KEY_RETURN_HOME_FLAG,
                NOTIFY_RETURN_HOME);
        return shown > prefs().getLong(KEY_ABROAD_TIME, 0);
    }

    /**
     * Users who have not accepted the protocol are shown each offer once only, not again every
     * few days.
     */
    public static boolean isShowOnceMode() {
        return !isProtocolAgreed();
    }

    // Consent

    public static boolean isProtocolAgreed() {
        return CommonUtil.isAgreeVirtualSimProtocal();
    }

    public static void setProtocolAgreed(boolean agreed) {
        CommonUtil.setAgreeProtocalFlag(agreed);
    }

    public static boolean isAgreeProtocolUploaded() {
        return CommonUtil.isAgreeProtocalUploaded();
    }

    /**
     * The policy line is left out once the user has accepted it.
     */
    public static boolean shouldHidePolicy() {
        return isProtocolAgreed();
    }

    /**
     * Banners are fetched only for users who accepted the protocol.
     */
    public static boolean isBannerEnabled() {
        return isProtocolAgreed();
    }

    public static CharSequence getCtaMessage(Context context) {
        return CommonUtil.formatAgreeMiRoamingUserProtocolContent(context);
    }

    public static void setupAgreementText(Context context, TextView textView) {
        CommonUtil.formatAgreeMiRoamingUserProtocol(context, textView);
    }

    public static void setupPolicyText(Context context, TextView textView) {
        CommonUtil.formatAgreeMiRoamingUserProtocolShort(context, textView);
    }

    // Server answers and links

    /**
     * Shows the server's out-of-service answer; backMain returns to the main screen on close.
     */
    public static void showErrorDialog(JSONObject response, Activity activity, boolean backMain) {
        CommonUtil.showOutofServiceDialog(response, activity, backMain);
    }

    public static void openAction(Context context, String uri, ActivityOptions options) {
        CommonUtil.jump(context, uri, null, options);
    }

    /**
     * Opens a server link and records from where it was opened.
     */
    public static void openAction(Context context, String uri, String from, ActivityOptions options) {
        CommonUtil.jump(context, uri, from, options);
    }

    public static String startInternalIntent(Context context, String intent, PluginEntranceInfo plugin,
            ActivityOptions options) {
        return CommonUtil.jumpPluginToInternal(context, intent, plugin, options);
    }

    public static String startActivityUri(Context context, ActivityURI uri) {
        return CommonUtil.jumpToExternal(context, uri);
    }

    public static void startMarketActivity(Context context, ActivityURI uri, String nonce, String signature) {
        CommonUtil.launchMiniCard(context, uri, nonce, signature);
    }
}
