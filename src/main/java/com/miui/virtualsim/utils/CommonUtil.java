/*
 * Static helpers shared across the virtual SIM app. They read device identity (IMEI, MAC address,
 * OAID), falling back through several settings stores and keeping the first good value in static
 * fields, and hash these into per-user aliases and device ids. They read SIM, slot, operator and
 * network state, and switch data roaming, mobile data and VoLTE. Device-name predicates decide
 * which modem adaptor path and auth service apply. URI-driven jumps go to a web page, an in-app
 * intent or another app, and each click is reported. Most helpers reach the application through
 * VirtualSimApp.getInstance(), so they need that instance to exist first.
 */
package com.miui.virtualsim.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.id.IdentifierManager;
import com.miui.common.thread.ThreadPool;
import com.miui.common.utils.MD5FileUtil;
import android.provider.MiuiSettings;
import com.miui.common.utils.SystemProperties;
import com.miui.common.utils.SystemPropertiesUtils;
import com.miui.common.utils.ToastUtils;
import com.miui.flow.util.XFMiSimUtils;
import com.miui.mimobile.control.MmPrivacyManager;
import com.miui.mimobile.utils.RootUtil;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.control.SecurityDeviceMgr;
import com.miui.virtualsim.model.ActivityURI;
import com.miui.virtualsim.model.PluginEntranceInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.quality.VirtualSimInfoSampler;
import com.miui.virtualsim.security.Crypto;
import com.miui.virtualsim.service.AuthQcUIMServiceMrg;
import com.miui.virtualsim.service.VirtualSimNetworkHelper;
import com.miui.virtualsim.ui.DialogActivity;
import com.miui.virtualsim.ui.EventWebViewActivity;
import com.miui.virtualsim.ui.HomeActivity;
import com.miui.virtualsim.ui.IntentSpan;
import com.miui.virtualsim.ui.LicenseActivity;
import com.miui.virtualsim.ui.PluginWebViewActivity;
import com.miui.virtualsim.ui.WebViewActivity;
import com.miui.virtualsim.utils.reflection.ImsManagerCompat;
import com.miui.virtualsim.utils.reflection.ReflectionUtils;
import com.miui.virtualsim.utils.reflection.TelephonyManagerCompat;
import com.miui.virtualsim.vsimcore.VsimCoreModem;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import miui.os.Build;
import miui.telephony.SubscriptionManager;
import miui.telephony.TelephonyManager;
import miui.telephony.TelephonyManagerEx;
import miui.util.FeatureParser;

import miuix.appcompat.app.AlertDialog;
import miuix.provider.ExtraSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vsim.adaptor.client.vsimmain;

public class CommonUtil {
    /**
     * Tri-state cache for getIsMtkDevice: -1 means not yet decided, 1 means yes, 0 means no. It is
     * only filled on V or later, so on earlier versions it stays -1 and the check keeps returning
     * false.
     */
    static int isMtkDevice = -1;
    public static final int TZ_FLAG_NOT_INIT = -1;
    /**
     * Maps a user id to its alias hash from getAlias. This class only adds entries and never
     * removes them, so an alias computed once is reused for the rest of the process.
     */
    private static HashMap<String, String> sAliasCache = new HashMap<>();
    /**
     * -1 means not read yet; getVersionCode treats any other value as cached.
     */
    private static int sAppVersionCode = -1;
    private static String sAppVersionName = null;
    private static String sMacAddress;
    private static String sMiuiVersion;
    private static String sNonce;
    /**
     * An empty value means the OAID has not been read, or the last read failed, so getOAID tries
     * again on its next call.
     */
    private static String sOAIDCache = "";
    /**
     * Milliseconds in a day, 24 × 60 × 60 × 1000 = 86,400,000; used as the 24-hour window for
     * channels and daily reports.
     */
    private static final int sDay = 86400000;
    /**
     * Milliseconds the pool thread in openWifi sleeps after turning Wi-Fi on.
     */
    private static final int sDelayTime = 2000;
    /**
     * Milliseconds in an hour, 60 × 60 × 1000 = 3,600,000; the next field is one minute, 60 × 1000
     * = 60,000.
     */
    private static final int sHour = 3600000;
    private static final int sMi = 60000;
    private static final String TAG = "VS-CommonUtil";
    /**
     * An empty value means the hash has not been computed; getIMEIMD5 fills it once.
     */
    private static String CURRENT_IMEIMD5 = "";
    /**
     * Filled by getCurrentImei with the first non-empty device id it finds.
     */
    private static String CURRENT_IMEI = null;
    private static String CURRENT_IMEISHA256 = null;
    private static final String Launcher_COMPONENT = "com.miui.home/com.miui.home.launcher.Launcher";
    private static final int MB = 1024;
    private static final int GB = 1048576;
    private static final int USE_APP_LIBDIR_SKB = 1;
    private static final int DONT_USE_APP_LIBDIR_SKB = 2;
    private static final String sLogFile = "logFiles";
    private static final String sUrl = "content://com.miui.home.launcher.settings/favorites?notify=true";
    /**
     * Built during class initialisation from the application's files directory. Loading CommonUtil
     * therefore needs VirtualSimApp.getInstance() to return a live instance, or class
     * initialisation fails.
     */
    private static final String sLogFilePath = VirtualSimApp.getInstance().getFilesDir().getAbsolutePath()
            + File.separator + sLogFile;
    /**
     * Set only through setShutDowning and read through isShutDowning.
     */
    private static boolean sIsShutDowning = false;
    /**
     * Tri-state cache for CT support: -1 means unknown, 1 supported, 0 not supported.
     * getSupportCTCapability and isSupportCT both write it.
     */
    private static int sIsSupportCTCapability = -1;

    /**
     * On every device except the one isC2 matches, the live IMEI is returned straight away. On
     * that device three stored settings keys are tried in order, and the live IMEI is used only
     * when all are empty. Any exception gives an empty string, so callers never receive null from
     * this method.
     */
    @Deprecated
    public static String getIMEI() {
        try {
            if (isNewDevice()) {
                return getCurrentImei();
            }
            String imei = VsimSettings.getFromSystemSettings("virtualsim.key1");
            if (!TextUtils.isEmpty(imei)) {
                // The value under this key is Base64. The decoded bytes become a String using the
                // platform default charset.
                return new String(Base64Coder.decode(imei));
            }
            String newKeyImei = VsimSettings.getFromSystemSettings("com.miui.virtualsim.imei.new");
            if (!TextUtils.isEmpty(newKeyImei)) {
                return newKeyImei;
            }
            String legacyKeyImei = VsimSettings.getFromSystemSettings("android.system.com.miui.virtualsim.imei");
            if (!TextUtils.isEmpty(legacyKeyImei)) {
                return legacyKeyImei;
            }
            return getCurrentImei();
        } catch (Exception e) {
            Log.w(TAG, "failed to get imei");
            return "";
        }
    }

    /**
     * Tries the telephony device id first and the modem core second, and keeps the first non-empty
     * value in CURRENT_IMEI. When both are empty the field keeps the empty or null result, so the
     * next call queries both sources again.
     */
    private static String getCurrentImei() {
        if (!TextUtils.isEmpty(CURRENT_IMEI)) {
            return CURRENT_IMEI;
        }
        CURRENT_IMEI = TelephonyManager.getDefault().getMiuiDeviceId();
        if (!TextUtils.isEmpty(CURRENT_IMEI)) {
            return CURRENT_IMEI;
        }
        CURRENT_IMEI = VsimCoreModem.getImeiByVSCore();
        if (!TextUtils.isEmpty(CURRENT_IMEI)) {
            return CURRENT_IMEI;
        }
        return "";
    }

    /**
     * Once a non-empty hash is stored, later calls return it without calling getIMEI again, even
     * if the IMEI source changes.
     */
    public static String getIMEIMD5() {
        if (!TextUtils.isEmpty(CURRENT_IMEIMD5)) {
            return CURRENT_IMEIMD5;
        }
        CURRENT_IMEIMD5 = MD5FileUtil.getMD5String(getIMEI());
        return CURRENT_IMEIMD5;
    }

    public static boolean isC2() {
        return "centaur".equals(Build.DEVICE);
    }

    /**
     * True on every device except the one isC2 matches; it decides both the IMEI source in getIMEI
     * and the alias formula in getAlias.
     */
    private static boolean isNewDevice() {
        return !isC2();
    }

    /**
     * Both conditions must hold: Q or later, and the system property set to exactly "1". Any other
     * value, or an absent property, gives false.
     */
    public static boolean isRestrictImei() {
        return VersionManager.isQorLater() && "1".equals(SystemProperties.get("ro.miui.restrict_imei"));
    }

    /**
     * New devices outside the listed set get the MAC-free alias in getAlias. Listed devices, and
     * the isC2 device, must also supply a MAC address.
     */
    private static boolean isNewDevceGetAlias() {
        return isNewDevice() && !isE1() && !isD5X() && !isE7S() && !isE4() && !isE2() && !isE6() && !isD2S() && !isD1S() && !isC3C() && !isC3D() && !isE10() && !isD9Series() && !isE8() && !isE7T() && !isE20() && !isE7T660() && !isD2T() && !isD1SIndia();
    }

    /**
     * Never returns null: an empty IMSI and a thrown exception both give an empty string. Callers
     * take substrings of the result after checking its length.
     */
    public static String getIMSI(int slotId) {
        try {
            String imsi = TelephonyManager.getDefault().getSubscriberIdForSlot(slotId);
            if (!TextUtils.isEmpty(imsi)) {
                return imsi;
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot get imsi");
        }
        return "";
    }

    /**
     * Without phone-state permission the ICCID comes from the modem core and is returned exactly
     * as given. With permission, telephony is asked, and an empty answer or an exception gives an
     * empty string.
     */
    public static String getIccid(int slotId) {
        if (!DisableVirtualSimPermission.isHavePhoneStatePermission()) {
            return VsimCoreModem.getIccid(slotId);
        }
        try {
            String iccid = TelephonyManager.getDefault().getSimSerialNumberForSlot(slotId);
            if (!TextUtils.isEmpty(iccid)) {
                return iccid;
            }
        } catch (Exception e) {
            Log.w(TAG, "failed to get iccid");
        }
        return "";
    }

    /**
     * Each slot contributes its first five IMSI digits only when the IMSI is longer than five
     * characters. For example, "460011234567890" in slot 0 and an empty slot 1 give "46001-". Two
     * empty slots give just "-".
     */
    public static String getSimCardOperatorNumeric() {
        String imsi0 = getIMSI(0);
        String imsi1 = getIMSI(1);
        StringBuilder sb = new StringBuilder();
        if (imsi0.length() > 5) {
            sb.append(imsi0.substring(0, 5));
        }
        sb.append("-");
        if (imsi1.length() > 5) {
            sb.append(imsi1.substring(0, 5));
        }
        return sb.toString();
    }

    /**
     * Slot 1 is checked only when slot 0 did not match. An IMSI of five characters or fewer is
     * ignored.
     */
    public static boolean hasCUCCSimCard() {
        ArrayList<String> cuccSim = new ArrayList<>();
        cuccSim.add("46001");
        cuccSim.add("46006");
        cuccSim.add("46009");
        String imsi0 = getIMSI(0);
        String imsi1 = getIMSI(1);
        boolean hasCUCCSimCard = false;
        if (imsi0.length() > 5) {
            hasCUCCSimCard = cuccSim.contains(imsi0.substring(0, 5));
        }
        if (!hasCUCCSimCard && imsi1.length() > 5) {
            hasCUCCSimCard = cuccSim.contains(imsi1.substring(0, 5));
        }
        return hasCUCCSimCard;
    }

    /**
     * Does nothing when no virtual SIM IMSI is stored. Roaming is turned on when the IMSI's
     * country code is not 460 or the device is outside China. This method never turns roaming off.
     */
    public static void checkOrOpenDataRoaming() {
        String miroamingImsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        if (TextUtils.isEmpty(miroamingImsi)) {
            return;
        }
        if (!miroamingImsi.startsWith("460") || !VirtualSimNetworkHelper.getInstance().isInChina()) {
            setDataRoamingEnabled(true);
        }
    }

    /**
     * The Global setting is written only when it differs from the current state. Enabling also
     * sets the roaming flag in user preferences on every call, even when roaming was already on.
     */
    public static void setDataRoamingEnabled(boolean roaming) {
        if (roaming != getDataRoamingEnabled()) {
            Settings.Global.putInt(VirtualSimApp.getInstance().getContentResolver(), getDataRoamingName(), roaming ? 1 : 0);
        }
        if (roaming) {
            UserPreferenceManager.setEnableRoamingFlag(VirtualSimApp.getInstance());
        }
        Log.i(TAG, "set data roaming state is " + roaming);
    }

    public static boolean getDataRoamingEnabled() {
        return Settings.Global.getInt(VirtualSimApp.getInstance().getContentResolver(), getDataRoamingName(), 0) != 0;
    }

    /**
     * When the system property is true, the key carries the subscription id of the virtual SIM
     * slot: for subId 3 the key is "data_roaming3". Otherwise the plain key is shared by all
     * subscriptions.
     */
    private static String getDataRoamingName() {
        if (SystemPropertiesUtils.getBoolean("radio.dataroaming.enable.suffix.subid", false)) {
            int slotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
            int subId = SubscriptionManager.getDefault().getSubscriptionIdForSlot(slotId);
            Log.i(TAG, "current subId " + subId);
            return "data_roaming" + subId;
        }
        return "data_roaming";
    }

    public static void saveSimInfoId(long simInfoId) {
        VsimSettings.saveToSecureSettings("com.miui.virtualsim.siminfoid", "" + simInfoId);
    }

    /**
     * Needs an active network that also reports itself available; a null active network gives
     * false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    /**
     * With no active network, the literal text "null" is returned rather than a null reference.
     * Otherwise a subtype is added after a dash: for example type MOBILE with subtype LTE gives
     * "MOBILE-LTE", and WIFI with no subtype gives "WIFI".
     */
    public static String getActiveNetworkName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        if (nInfo == null) {
            return "null";
        }
        return TextUtils.isEmpty(nInfo.getSubtypeName()) ? nInfo.getTypeName() : String.format("%s-%s", nInfo.getTypeName(), nInfo.getSubtypeName());
    }

    /**
     * Gathers the fields common to enable statistics: country from the current MCC, network name,
     * model, app and system versions, purchase channel, the system country rendered in the Chinese
     * locale, and the default locale string.
     */
    public static HashMap<String, String> buildEnableStatParams() {
        HashMap<String, String> params = new HashMap<>();
        String mcc = VirtualSimNetworkHelper.getInstance().getCurrentMcc();
        params.put(VirtualSimConstants.KEY_USER_LOCATION_COUNTRY_NAME, CountryCode.getCountryNameByMcc(mcc));
        params.put("network", getActiveNetworkName(VirtualSimApp.getInstance()));
        params.put("model", getModel());
        params.put("appVersion", getVersionName(VirtualSimApp.getInstance()));
        params.put("miuiVersion", getMiuiVersion());
        params.put("buy_channel", getUserChannel());
        params.put("miui_country", new Locale("", InternationalManager.getContry()).getDisplayCountry(Locale.CHINA));
        params.put("language", Locale.getDefault().toString());
        return params;
    }

    /**
     * This overload drops the event when the map is null. A HashMap argument binds to this
     * overload at compile time, and any other Map binds to the next one, which forwards without
     * the check.
     */
    public static void recordCountEvent(String category, String key, HashMap<String, String> paramsMap) {
        if (paramsMap != null) {
            VsimTrackMgr.transformOneTrackEvent(category, key, paramsMap);
        }
    }

    public static void recordCountEvent(String category, String key, Map<String, String> map) {
        VsimTrackMgr.transformOneTrackEvent(category, key, map);
    }

    public static void recordStringPropertyEvent(String category, String key, String content) {
        VsimTrackMgr.transformOneTrackEvent(category, key, content);
    }

    /**
     * A stored channel counts only if it was saved less than 24 hours ago. For example, a channel
     * saved 25 hours earlier gives "none".
     */
    public static String getUserChannel() {
        String channel = UserPreferenceManager.getLatestChannel();
        long time = UserPreferenceManager.getLatestChannelTime();
        if (channel != null && System.currentTimeMillis() - time < sDay) {
            return channel;
        }
        return "none";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Masks the night-mode bits out of uiMode, so only an explicit night setting counts as dark.
     */
    public static boolean isDarkTheme(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Checks run in this order. First the adaptor capability: 1 maps to slot 0, 2 to slot 1, and
     * any other value falls through. Next, the stored slot if a virtual SIM IMSI exists. On
     * multi-SIM phones, two physical cards give INVALID_SLOT_ID, one card gives the slot other
     * than the default one, and no card gives slot 1. Single-SIM phones use the default slot.
     */
    public static int getDefaultVirtualSimSlotId() {
        if (isSupportVsimAdaptor()) {
            // The adaptor reports which single slot can host the virtual SIM.
            int slot = vsimmain.getCapability();
            Log.i(TAG, "Support vsim slots is " + slot);
            if (slot == 1) {
                return 0;
            }
            if (slot == 2) {
                return 1;
            }
        }
        if (!TextUtils.isEmpty(MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance()))) {
            return MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
        }
        if (TelephonyManager.getDefault().isMultiSimEnabled()) {
            if (TelephonyManager.getDefault().getIccCardCount() > 1) {
                return SubscriptionManager.INVALID_SLOT_ID;
            }
            if (TelephonyManager.getDefault().getIccCardCount() == 1) {
                return SubscriptionManager.getDefault().getDefaultSlotId() == 0 ? 1 : 0;
            }
            return 1;
        }
        return SubscriptionManager.getDefault().getDefaultSlotId();
    }

    /**
     * Returns at once; the work runs on the shared pool. After enabling Wi-Fi, the pool thread
     * sleeps for sDelayTime, and the caller is never told whether Wi-Fi came up.
     */
    public static void openWifi(final Context context) {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ThreadPool.runOnPool(new Runnable() {
            public void run() {
                if (!wifiManager.isWifiEnabled()) {
                    try {
                        wifiManager.setWifiEnabled(true);
                        Thread.sleep(sDelayTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sources are tried in order: the in-memory cache, then the Base64 secure key, then the same
     * key in the system table, then a plain legacy system key, then the live wlan0 interface. Both
     * legacy values are re-saved under the secure key, so the next process finds them in step two.
     * When the interface is missing or its address is empty, Wi-Fi is switched on in the
     * background and "" is returned without caching, so a later call can succeed.
     */
    public static String getMacAddress(Context context) {
        if (!TextUtils.isEmpty(sMacAddress)) {
            return sMacAddress;
        }
        String macAddressBase64 = VsimSettings.getFromSecureSettings("virtualsim.key2");
        if (!TextUtils.isEmpty(macAddressBase64)) {
            sMacAddress = new String(Base64Coder.decode(macAddressBase64));
            return sMacAddress;
        }
        String legacyMacAddressBase64 = VsimSettings.getFromSystemSettings("virtualsim.key2");
        if (!TextUtils.isEmpty(legacyMacAddressBase64)) {
            sMacAddress = new String(Base64Coder.decode(legacyMacAddressBase64));
            saveMacAddress(sMacAddress);
            return sMacAddress;
        }
        String macAddress = VsimSettings.getFromSystemSettings("android.system.com.miui.virtualsim.macaddress");
        if (!TextUtils.isEmpty(macAddress)) {
            saveMacAddress(macAddress);
            sMacAddress = macAddress;
            return sMacAddress;
        }
        StringBuffer addressBuffer = new StringBuffer();
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
            if (networkInterface == null) {
                openWifi(context);
                return "";
            }
            byte[] macAddressBytes = networkInterface.getHardwareAddress();
            for (byte b : macAddressBytes) {
                // Each byte becomes two uppercase hex digits plus a colon. For example, bytes 0x0A
                // and 0xBC give "0A:BC:" before the trailing colon is removed and the text is
                // lowercased to "0a:bc".
                addressBuffer.append(String.format("%02X:", b));
            }
            if (addressBuffer.length() > 0) {
                addressBuffer.deleteCharAt(addressBuffer.length() - 1);
            }
            String address = addressBuffer.toString().toLowerCase();
            if (!TextUtils.isEmpty(address)) {
                saveMacAddress(address);
                sMacAddress = address;
                return sMacAddress;
            }
            openWifi(context);
            return "";
        } catch (SocketException e) {
            Log.e(TAG, "failed to get MacAddress", e);
            return "";
        }
    }

    private static void saveMacAddress(String macAddress) {
        // Stores the Base64 form under the same secure key that getMacAddress reads and decodes
        // first.
        VsimSettings.saveToSecureSettings("virtualsim.key2", new String(Base64Coder.encode(macAddress.getBytes())));
    }

    /**
     * Any non-empty stored value counts as enabled; the content itself is never examined.
     */
    public static boolean getOrderEnabledFlag(String key) {
        String flag = VsimSettings.getFromSecureSettings(key);
        return !TextUtils.isEmpty(flag);
    }

    public static void saveOrderEanbledFlag(String key, String orderEnabledFlag) {
        VsimSettings.saveToSecureSettings(key, orderEnabledFlag);
    }

    /**
     * Returns null for an empty user id. The device id is the security-device id on
     * restricted-IMEI devices, falling back to the OAID; elsewhere it is the IMEI. Devices passing
     * isNewDevceGetAlias hash userId + deviceId. All others also need the MAC address, which is
     * only read before R. Only non-null results are cached, so a null alias is recomputed on the
     * next call.
     */
    public static String getAlias(Context context, String UserId) {
        String deviceId;
        if (TextUtils.isEmpty(UserId)) {
            Log.i(TAG, "UserId is null");
            return null;
        }
        String alias = sAliasCache.get(UserId);
        if (!TextUtils.isEmpty(alias)) {
            return alias;
        }
        if (isRestrictImei()) {
            Log.w(TAG, "use fid at restrict imei device");
            deviceId = SecurityDeviceMgr.getInstance().getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                Log.w(TAG, "fid is null, use oaid");
                deviceId = getOAID();
            }
        } else {
            deviceId = getIMEI();
        }
        StringBuffer sb = new StringBuffer();
        if (VirtualSimConstants.IS_DEBUG) {
            Log.i(TAG, "UserId:" + UserId + "\ndeviceId:" + deviceId);
        }
        if (isNewDevceGetAlias() && !TextUtils.isEmpty(deviceId)) {
            // The same builder serves both branches. Each branch returns after appending, so the
            // builder is never appended to twice.
            String md5 = Crypto.getMd5(sb.append(UserId).append(deviceId).toString());
            sAliasCache.put(UserId, md5);
            return md5;
        }
        String macAddress = null;
        if (!VersionManager.isRorLater()) {
            macAddress = getMacAddress(context);
        }
        if (VirtualSimConstants.IS_DEBUG) {
            Log.i(TAG, "macAddress : " + macAddress);
        }
        // On R or later the MAC stays null, so for devices on this path the method returns null
        // there.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(macAddress)) {
            return null;
        }
        String md5WithMac = Crypto.getMd5(sb.append(UserId).append(deviceId).append(macAddress).toString());
        sAliasCache.put(UserId, md5WithMac);
        return md5WithMac;
    }

    /**
     * A failed lookup, or a missing versionName, leaves the cache empty and returns null. Once a
     * name is read, it is returned for the rest of the process.
     */
    public static String getVersionName(Context context) {
        if (!TextUtils.isEmpty(sAppVersionName)) {
            return sAppVersionName;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            // A lookup failure leaves the cache empty, so the next call retries.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                sAppVersionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sAppVersionName;
    }

    /**
     * sAppVersionCode stays -1 when the lookup fails, and -1 is then returned to the caller.
     */
    public static int getVersionCode(Context context) {
        int versionCode = sAppVersionCode;
        if (versionCode != -1) {
            return versionCode;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                sAppVersionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sAppVersionCode;
    }

    /**
     * Appends a suffix for the build type, for example "V12.5.1-stable". Only a suffixed value is
     * cached. A plain incremental string is returned uncached, and a missing one gives "".
     */
    public static String getMiuiVersion() {
        if (!TextUtils.isEmpty(sMiuiVersion)) {
            return sMiuiVersion;
        }
        String version = android.os.Build.VERSION.INCREMENTAL;
        if (miui.os.Build.IS_ALPHA_BUILD) {
            sMiuiVersion = version + "-alpha";
        } else if (miui.os.Build.IS_DEVELOPMENT_VERSION) {
            sMiuiVersion = version + "-dev";
        } else if (miui.os.Build.IS_STABLE_VERSION) {
            sMiuiVersion = version + "-stable";
        } else if (!TextUtils.isEmpty(version)) {
            return version;
        } else {
            return "";
        }
        return sMiuiVersion;
    }

    public static String getMiuiChannel() {
        if (miui.os.Build.IS_ALPHA_BUILD) {
            return "Alpha";
        }
        if (miui.os.Build.IS_DEVELOPMENT_VERSION) {
            return "Develop";
        }
        if (miui.os.Build.IS_STABLE_VERSION) {
            return "Stable";
        }
        return "Other";
    }

    /**
     * Unlike the cached overload, this reads another package each time and gives 0 when that
     * package is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, packageName + " don't installed");
        }
        return versionCode;
    }

    /**
     * Always the opposite of isSupportVsimAdaptor, so exactly one of the two paths applies on any
     * device.
     */
    public static boolean isSupportQualUimRemote() {
        return !isSupportVsimAdaptor();
    }

    public static boolean isC3C() {
        return "cactus".equals(Build.DEVICE);
    }

    public static boolean isC3D() {
        return "cereus".equals(Build.DEVICE);
    }

    public static boolean isE1() {
        return "dipper".equals(Build.DEVICE);
    }

    public static boolean isD5X() {
        return "polaris".equals(Build.DEVICE);
    }

    public static boolean isE7S() {
        return "whyred".equals(Build.DEVICE);
    }

    public static boolean isE4() {
        return "nitrogen".equals(Build.DEVICE);
    }

    public static boolean isE2() {
        return "sirius".equals(Build.DEVICE);
    }

    public static boolean isE6() {
        return "ysl".equals(Build.DEVICE);
    }

    public static boolean isD2S() {
        return "wayne".equals(Build.DEVICE);
    }

    public static boolean isD1S() {
        return "sakura".equals(Build.DEVICE);
    }

    public static boolean isE10() {
        return "beryllium".equals(Build.DEVICE);
    }

    public static boolean isD9Series() {
        return "clover".equals(Build.DEVICE);
    }

    /**
     * The property defaults to "d9", so a device with this name and no variant property counts as
     * isD9 and never as isD9P.
     */
    public static boolean isD9() {
        return "clover".equals(Build.DEVICE) && "d9".equals(SystemProperties.get("ro.board.variant", "d9"));
    }

    private static boolean isD9P() {
        return "clover".equals(Build.DEVICE) && "d9p".equals(SystemProperties.get("ro.board.variant", "d9"));
    }

    public static boolean isE8() {
        return "ursa".equals(Build.DEVICE);
    }

    public static boolean isE7T() {
        return "tulip".equals(Build.DEVICE);
    }

    public static boolean isE20() {
        return "comet".equals(Build.DEVICE);
    }

    public static boolean isE7T660() {
        return "lilium".equals(Build.DEVICE);
    }

    public static boolean isD2T() {
        return "platina".equals(Build.DEVICE);
    }

    public static boolean isD1SIndia() {
        return "sakura_india".equals(Build.DEVICE);
    }

    public static boolean isE1S() {
        return "equuleus".equals(Build.DEVICE);
    }

    public static boolean isE5() {
        return "perseus".equals(Build.DEVICE);
    }

    public static boolean isF9() {
        return "lotus".equals(Build.DEVICE);
    }

    public static boolean isG7() {
        return "begonia".equals(Build.DEVICE);
    }

    public static boolean isF7A() {
        return "lavender".equals(Build.DEVICE);
    }

    public static boolean isC3J() {
        return "ginkgo".equals(Build.DEVICE);
    }

    public static boolean isJ15S() {
        return "merlin".equals(Build.DEVICE);
    }

    public static boolean isJ7A() {
        return "atom".equals(Build.DEVICE);
    }

    public static boolean isJ19() {
        return "lancelot".equals(Build.DEVICE);
    }

    public static boolean isJ9A() {
        return "vangogh".equals(Build.DEVICE);
    }

    public static boolean isJ7B() {
        return "bomb".equals(Build.DEVICE);
    }

    public static boolean isC3L() {
        return "dandelion".equals(Build.DEVICE);
    }

    public static boolean isJ10() {
        return "cezanne".equals(Build.DEVICE);
    }

    public static boolean isJ22() {
        return "cannon".equals(Build.DEVICE);
    }

    public static boolean isK19() {
        return "camellia".equals(Build.DEVICE);
    }

    public static boolean isK10() {
        return "ares".equals(Build.DEVICE);
    }

    public static boolean isK10A() {
        return "chopin".equals(Build.DEVICE);
    }

    public static boolean isK11T() {
        return "agate".equals(Build.DEVICE);
    }

    public static boolean isK16A() {
        return "evergo".equals(Build.DEVICE);
    }

    public static boolean isK16() {
        return "pissarro".equals(Build.DEVICE);
    }

    public static boolean isK16U() {
        return "pissarropro".equals(Build.DEVICE);
    }

    public static boolean isK19S() {
        return "selene".equals(Build.DEVICE);
    }

    public static boolean isL11() {
        return "matisse".equals(Build.DEVICE);
    }

    public static boolean isL11A() {
        return "rubens".equals(Build.DEVICE);
    }

    public static boolean isL19() {
        return "light".equals(Build.DEVICE);
    }

    public static boolean isL16() {
        return "xaga".equals(Build.DEVICE);
    }

    public static boolean isL16U() {
        return "xagapro".equals(Build.DEVICE);
    }

    public static boolean isL12A() {
        return "plato".equals(Build.DEVICE);
    }

    public static boolean isL2M() {
        return "daumier".equals(Build.DEVICE);
    }

    public static boolean isM16() {
        return "ruby".equals(Build.DEVICE);
    }

    public static boolean isM16U() {
        return "rubypro".equals(Build.DEVICE);
    }

    public static boolean isM11R() {
        return "rembrandt".equals(Build.DEVICE);
    }

    public static boolean isM9() {
        return "yuechu".equals(Build.DEVICE);
    }

    public static boolean isM12() {
        return "corot".equals(Build.DEVICE);
    }

    public static boolean isL16S() {
        return "pearl".equals(Build.DEVICE);
    }

    public static boolean isN17() {
        return "gold".equals(Build.DEVICE);
    }

    public static boolean isN16U() {
        return "zircon".equals(Build.DEVICE);
    }

    public static boolean isM12A() {
        return "aristotle".equals(Build.DEVICE);
    }

    public static boolean isN11A() {
        return "duchamp".equals(Build.DEVICE);
    }

    public static boolean isC3V() {
        return "air".equals(Build.DEVICE);
    }

    public static boolean isO16() {
        return "malachite".equals(Build.DEVICE);
    }

    public static boolean isO17() {
        return "beryl".equals(Build.DEVICE);
    }

    public static boolean isN12() {
        return "rothko".equals(Build.DEVICE);
    }

    public static boolean isN12A() {
        return "degas".equals(Build.DEVICE);
    }

    public static boolean isN8() {
        return "ruyi".equals(Build.DEVICE);
    }

    public static boolean isN18() {
        return "goku".equals(Build.DEVICE);
    }

    public static boolean isO10() {
        return "rodin".equals(Build.DEVICE);
    }

    public static boolean isN19A() {
        return "moon".equals(Build.DEVICE);
    }

    /**
     * True for any device in the fixed list below; no other property is consulted.
     */
    public static boolean isNewDeviceNotSupportYYLL() {
        return isN8() || isN18() || isL16S() || isM12() || isN17() || isM12A() || isN16U() || isN11A() || isC3V() || isN12() || isN12A() || isO17() || isO16() || isO10() || isN19A();
    }

    /**
     * A fixed device list; only the Build.DEVICE name is checked.
     */
    public static boolean useSingleModemNumber() {
        return isE7S() || isD2S() || isD1S() || isE7T() || isD9Series() || isE7T660() || isD1SIndia() || isE5() || isJ9A();
    }

    public static boolean noNeedSetPackage() {
        return isE7S() || isE6() || isD2S() || isD1S() || isE7T() || isD9Series() || isE7T660() || isD1SIndia() || isE5();
    }

    /**
     * Both this method and isUseMTKJavaCOS delegate to isSupportVsim3Adaptor, so all three always
     * give the same answer.
     */
    public static boolean isSupportVsimAdaptor() {
        return isSupportVsim3Adaptor();
    }

    public static boolean isUseMTKJavaCOS() {
        return isSupportVsim3Adaptor();
    }

    /**
     * True for the listed device names, or, on V or later, for any device whose SoC reports the
     * matching manufacturer or model prefix.
     */
    public static boolean isSupportVsim3Adaptor() {
        return isC3C() || isC3D() || isF9() || isG7() || isJ15S() || isJ7A() || isJ19() || isJ7B() || isC3L() || isJ10() || isJ22() || isK19() || isK10() || isK10A() || isK11T() || isK16A() || isK16() || isK16U() || isK19S() || isL11() || isL11A() || isL19() || isL16() || isL12A() || isL2M() || isM16() || isM16U() || isM11R() || isL16U() || isM9() || isL16S() || isM12() || isN17() || isM12A() || isN16U() || isN11A() || isC3V() || isN12() || isN12A() || isO17() || isO16() || isN19A() || getIsMtkDevice();
    }

    /**
     * Decided once on V or later, from the SoC manufacturer string or a model starting with "MT",
     * and then cached. On earlier versions it is never computed and gives false.
     */
    private static boolean getIsMtkDevice() {
        if (isMtkDevice == -1 && VersionManager.isAtLeastV()) {
            isMtkDevice = (Build.SOC_MANUFACTURER.equals("Mediatek") || Build.SOC_MODEL.startsWith("MT")) ? 1 : 0;
        }
        return isMtkDevice == 1;
    }

    /**
     * Needs N or later and the stored security mode for "miroaming" equal to "skb"; a missing mode
     * gives false.
     */
    public static boolean isNeedCheckPubKey() {
        String enableFrom = UserPreferenceManager.getSecurityMode(VirtualSimApp.getInstance(), "miroaming");
        if (VersionManager.isNorLater() && "skb".equals(enableFrom)) {
            return true;
        }
        return false;
    }

    /**
     * The mnc property is preferred: when it has three or more characters, its last three are
     * used, for example "12345" gives "345". If those are not numeric, null is returned with no
     * fallback to the mcc property. The mcc property is used only when it is exactly three
     * characters and numeric.
     */
    public static String getMccInLimitService() {
        String networkMcc = SystemProperties.get("ril.limit_service_mnc", "");
        String mcc = SystemProperties.get("ril.limit_service_mcc", "");
        if (!TextUtils.isEmpty(networkMcc) && networkMcc.length() >= 3) {
            Log.i(TAG, "current network_mcc is " + networkMcc);
            String mccCode = networkMcc.substring(networkMcc.length() - 3);
            try {
                Integer.parseInt(mccCode);
                return mccCode;
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (TextUtils.isEmpty(mcc) || mcc.length() != 3) {
            return null;
        } else {
            Log.i(TAG, "current mcc is " + mcc);
            try {
                Integer.parseInt(mcc);
                return mcc;
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /**
     * Migrates a legacy agreement: when the preference flag is unset but the old secure flag is
     * non-empty, the preference is set, the old flag is cleared and true is returned. After that,
     * only the preference is read.
     */
    public static boolean getAgreeProtocalTag() {
        boolean agreeProtocalFlag = UserPreferenceManager.getNotFirstEnterFlag(VirtualSimApp.getInstance());
        if (!agreeProtocalFlag) {
            String legacyUserAgreeProtocalFlag = VsimSettings.getFromSecureSettings("android.system.com.miui.virtualsim.agree_protocal_flag");
            if (!TextUtils.isEmpty(legacyUserAgreeProtocalFlag)) {
                UserPreferenceManager.saveNotFirstEnterFlag(VirtualSimApp.getInstance(), true);
                VsimSettings.saveToSecureSettings("android.system.com.miui.virtualsim.agree_protocal_flag", "");
                return true;
            }
        }
        return agreeProtocalFlag;
    }

    /**
     * Withdrawing agreement also clears the legacy flag, so getAgreeProtocalTag cannot migrate it
     * back to true.
     */
    public static void setAgreeProtocalFlag(boolean agree) {
        if (agree) {
            UserPreferenceManager.saveNotFirstEnterFlag(VirtualSimApp.getInstance(), true);
            return;
        }
        UserPreferenceManager.saveNotFirstEnterFlag(VirtualSimApp.getInstance(), false);
        VsimSettings.saveToSecureSettings("android.system.com.miui.virtualsim.agree_protocal_flag", "");
    }

    /**
     * Needs both a recorded agreement and no revoke flag; either one alone gives false.
     */
    public static boolean isAgreeVirtualSimProtocal() {
        return getAgreeProtocalTag() && !isVirtualSimProtocalRevoked();
    }

    public static boolean isVirtualSimProtocalRevoked() {
        return !TextUtils.isEmpty(VsimSettings.getFromSecureSettings("android.system.com.miui.virtualsim.revoke_protocal_flag"));
    }

    public static boolean isAgreeProtocalUploaded() {
        String uploadFlag = VsimSettings.getFromSecureSettings("android.system.com.miui.virtualsim.agree_protocal_flag_uploaded");
        return !TextUtils.isEmpty(uploadFlag);
    }

    public static boolean isMiSimProtocalRevoked() {
        return MmPrivacyManager.getInstance().hasRevokedProtocol();
    }

    /**
     * Shares the agreement flag with the roaming check above, but uses the mobile privacy manager
     * for revocation.
     */
    public static boolean isAgreeMiSimProtocal() {
        return getAgreeProtocalTag() && !isMiSimProtocalRevoked();
    }

    /**
     * Queries the launcher's favorites table for rows whose icon package is this app; any row
     * counts as a shortcut. An ordinary exception is logged and gives false. Any other throwable
     * is rethrown after the cursor is closed.
     */
    public static boolean hasShortcut(Context context) {
        boolean isInstalled = false;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Uri.parse(sUrl), null, "iconPackage=?", new String[]{context.getPackageName()}, null);
            if (c != null) {
                isInstalled = c.moveToFirst();
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "failed to query VirtualSim shortcut");
            if (c != null) {
                c.close();
            }
        } catch (Throwable t) {
            if (c != null) {
                c.close();
            }
            throw t;
        }
        return isInstalled;
    }

    /**
     * Title, message and url come from the JSON, and title and message fall back to resources when
     * absent. The positive button opens the url only when one was given. The negative button
     * returns to home only when backMain is true. Both buttons dismiss the dialog.
     */
    public static void showOutofServiceDialog(JSONObject data, final Activity activity, final boolean backMain) {
        Resources resources = VirtualSimApp.getInstance().getResources();
        String title = data.optString("dialogTitle", resources.getString(R.string.outof_service_title));
        String message = data.optString("dialogContent", resources.getString(R.string.outof_service_msg));
        final String url = data.optString("url", null);
        final AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
        dlg.setTitle(title);
        dlg.setMessage(message);
        dlg.setPositiveButton(R.string.view_details, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (url != null) {
                    Intent intent = new Intent(VirtualSimApp.getInstance(), WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("backMain", backMain);
                    activity.startActivity(intent);
                }
                dialog.dismiss();
            }
        });
        dlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (backMain) {
                    Intent intent = new Intent(activity, HomeActivity.class);
                    // An existing HomeActivity is reused before this activity finishes.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(intent);
                    activity.finish();
                }
                dialog.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Without the adaptor, CT is always supported; with it, the adaptor decides. The result
     * replaces the in-memory cache but is not saved to preferences here.
     */
    public static boolean getSupportCTCapability() {
        boolean isSupportCTRemote;
        if (!isSupportVsimAdaptor() || (isSupportVsimAdaptor() && vsimmain.isSupportCTSimCapability())) {
            isSupportCTRemote = true;
        } else {
            isSupportCTRemote = false;
        }
        sIsSupportCTCapability = isSupportCTRemote ? 1 : 0;
        return isSupportCTRemote;
    }

    /**
     * Uses the in-memory value when set. Otherwise it loads the saved preference once and caches
     * it as 1 or 0, so later calls skip the preference read.
     */
    public static boolean isSupportCT() {
        int capability = sIsSupportCTCapability;
        if (capability == -1) {
            sIsSupportCTCapability = UserPreferenceManager.getSupportCTCapability() ? 1 : 0;
            if (sIsSupportCTCapability != 0) {
                return true;
            }
            return false;
        } else if (capability == 1) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSupportCloudSim() {
        return isE4() || isF7A() || isC3J();
    }

    /**
     * Holds a value for the process; it stays null until setNonce is called.
     */
    public static String getNonce() {
        return sNonce;
    }

    public static void setNonce(String nonce) {
        sNonce = nonce;
    }

    /**
     * Restricted-IMEI devices get the OAID. Others get the last 16 characters of the SHA-1 hex of
     * the IMEI: a 40-character hash yields characters 24 to 39. A hash of 15 characters or fewer
     * gives "".
     */
    public static String getDevId() {
        if (isRestrictImei()) {
            return getOAID();
        }
        String sha1 = MD5FileUtil.SHA1(getIMEI());
        if (sha1.length() > 15) {
            return sha1.substring(sha1.length() - 16);
        }
        return "";
    }

    /**
     * Reads the Global table and treats any non-zero value as on. isOnAirMode and getAirplaneMode
     * read the System table instead and require exactly 1.
     */
    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;
    }

    /**
     * Uses the platform's CDMA phone-type constant for the given slot.
     */
    public static boolean isCDMACard(int slotId) {
        if (TelephonyManager.getDefault().getPhoneTypeForSlot(slotId) == android.telephony.TelephonyManager.PHONE_TYPE_CDMA) {
            return true;
        }
        return false;
    }

    /**
     * The thresholds treat the input as kilobytes, not bytes. For example, 1536 gives 1536 / 1024
     * = 1.5 with the MB unit, and 500 gives "500.0" with the KB unit. The pattern "#0.0#" keeps
     * one or two decimals.
     */
    public static Pair<String, String> formatRemainTrafficSize(long remainBytes) {
        String value = "";
        String unit = "";
        DecimalFormat formatter = new DecimalFormat("#0.0#");
        if (remainBytes >= 1048576) {
            value = formatter.format((((double) remainBytes) * 1.0d) / 1048576.0d);
            unit = VirtualSimApp.getInstance().getString(R.string.gb);
        } else if (1024 <= remainBytes && remainBytes < 1048576) {
            value = formatter.format((((double) remainBytes) * 1.0d) / 1024.0d);
            unit = VirtualSimApp.getInstance().getString(R.string.mb);
        } else if (remainBytes < 1024) {
            value = formatter.format(remainBytes);
            unit = VirtualSimApp.getInstance().getString(R.string.kb);
        }
        return new Pair<>(value, unit);
    }

    /**
     * The input is divided by 1024 first, so the value is in kilobytes before the thresholds
     * apply. For example, 3,145,728 becomes 3072, which formats as "3.0" followed by the MB unit
     * text.
     */
    public static String formatTrafficSizeToString(long originalBytes) {
        double bytes = originalBytes / 1024.0f;
        String value = "";
        String unit = "";
        DecimalFormat formatter = new DecimalFormat("#0.0#");
        if (bytes >= 1048576.0d) {
            value = formatter.format((1.0d * bytes) / 1048576.0d);
            unit = VirtualSimApp.getInstance().getString(R.string.gb);
        } else if (1024.0d <= bytes && bytes < 1048576.0d) {
            value = formatter.format((1.0d * bytes) / 1024.0d);
            unit = VirtualSimApp.getInstance().getString(R.string.mb);
        } else if (bytes < 1024.0d) {
            value = formatter.format(bytes);
            unit = VirtualSimApp.getInstance().getString(R.string.kb);
        }
        return value + unit;
    }

    /**
     * Looks only at the top running task, and true means its base activity is the launcher
     * component. An empty task list gives false.
     */
    public static boolean isInLauncher(Context context) {
        boolean isInLauncher = false;
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService("activity")).getRunningTasks(2);
        if (tasks.size() > 0 && Launcher_COMPONENT.equals(tasks.get(0).baseActivity.flattenToString())) {
            isInLauncher = true;
        }
        return isInLauncher;
    }

    public static boolean isScreenOn() {
        return ((PowerManager) VirtualSimApp.getInstance().getSystemService("power")).isScreenOn();
    }

    /**
     * Gives -1 when no running process has the phone process name.
     */
    public static int getPhonePid() {
        ActivityManager activityManager = (ActivityManager) VirtualSimApp.getInstance().getSystemService("activity");
        for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
            if ("com.android.phone".equals(info.processName)) {
                return info.pid;
            }
        }
        return -1;
    }

    /**
     * Reads the system flag. The overloads below instead test a sim info id or compare an IMSI.
     */
    public static boolean isMiSim() {
        return MiuiSettings.VirtualSim.isMiSimEnabled(VirtualSimApp.getInstance());
    }

    public static boolean isEnableFromMiSim() {
        return "misim".equals(getEnableFrom());
    }

    public static boolean isEnableFromMiRoam() {
        return "miroaming".equals(getEnableFrom());
    }

    public static boolean isMiSim(long simInfoId) {
        return XFMiSimUtils.isMiSim(simInfoId);
    }

    /**
     * True only for a non-empty IMSI equal to the stored mobile IMSI; a missing stored IMSI gives
     * false.
     */
    public static boolean isMiSim(String imsi) {
        String miSimImsi = getMiMobileImsi();
        if (TextUtils.isEmpty(imsi) || !imsi.equals(miSimImsi)) {
            return false;
        }
        return true;
    }

    public static String getMiMobileImsi() {
        return ExtraSettings.Secure.getString(VirtualSimApp.getInstance().getContentResolver(), "misim_imsi", null);
    }

    /**
     * Masking with 255 turns negative bytes into 0 to 255 before hex. For example, bytes 0x0A and
     * 0xFF give "0A FF " with a trailing space. byteToString builds the same text but returns it
     * instead of logging it.
     */
    public static void printHexString(String tag, byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 255);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase() + " ");
        }
        Log.i("VS-UIM-COMMOND", tag + " is " + sb.toString());
    }

    public static String byteToString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 255);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase() + " ");
        }
        return sb.toString();
    }

    /**
     * Checks at most the first 200 running services, by exact class name; the first match stops
     * the scan.
     */
    public static boolean isServiceRunning(Context context, String ServiceName) {
        List<ActivityManager.RunningServiceInfo> serviceInfos = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(200);
        if (serviceInfos.size() == 0) {
            return false;
        }
        boolean isContainService = false;
        int i = 0;
        while (true) {
            if (i < serviceInfos.size()) {
                if (serviceInfos.get(i).service.getClassName().equals(ServiceName)) {
                    isContainService = true;
                    break;
                }
                i++;
            } else {
                break;
            }
        }
        return isContainService;
    }

    /**
     * Records only for agreed users abroad: the MCC must be known and not 460, and the user must
     * be marked as going abroad. Wi-Fi wins over mobile. On mobile, an active roaming virtual SIM
     * on the default data slot counts first; otherwise, with phone-state permission, the slot's
     * roaming state chooses roaming or local data. With no connection, nothing is saved.
     */
    public static void recordUserNetworkType() {
        String mcc;
        if (!isAgreeVirtualSimProtocal() || TextUtils.isEmpty(mcc = VirtualSimNetworkHelper.getInstance().getCurrentMcc()) || "460".equals(mcc) || !UserPreferenceManager.isGoAbroadUser(VirtualSimApp.getInstance())) {
            return;
        }
        if (NetworkUtils.isWifiConnected()) {
            UserPreferenceManager.saveUserNetworkType(VirtualSimConstants.USER_NETWORK_TYPE_WIFI);
        } else if (!NetworkUtils.isMobileConnected()) {
        } else {
            if (!TextUtils.isEmpty(MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance())) && !isMiSim() && !isVirtualSimInThirdApp() && SubscriptionManager.getDefault().getDefaultDataSlotId() == MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance())) {
                UserPreferenceManager.saveUserNetworkType(VirtualSimConstants.USER_NETWORK_TYPE_MI_ROAMING);
            } else if (!RuntimePermissionsUtil.hasReadPhoneStatePermission()) {
                Log.w(TAG, "Don't have android.permission.READ_PHONE_STATE");
            } else {
                int slotId = SubscriptionManager.getDefault().getDefaultDataSlotId();
                boolean isRoaming = TelephonyManagerEx.getDefault().isNetworkRoamingForSlot(slotId);
                UserPreferenceManager.saveUserNetworkType(isRoaming ? VirtualSimConstants.USER_NETWORK_TYPE_ROAMING_DATA : VirtualSimConstants.USER_NETWORK_TYPE_LOCAL_DATA);
            }
        }
    }

    /**
     * Runs at most once per 24 hours, and only at 20:00 or later in GMT+8. The collected set is
     * sent as its toString text, or the null marker when unset. Afterwards the set and Wi-Fi name
     * are cleared and the report time saved, which starts the next 24-hour wait.
     */
    public static void reportUserNetworkType() {
        String cta;
        if (!isAgreeVirtualSimProtocal() || !isNeedReportUserNetworkType()) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // Read in GMT+8 regardless of the device time zone.
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 20) {
            Set<String> userNetworkType = UserPreferenceManager.getUserNetworkType();
            if (userNetworkType == null) {
                cta = VirtualSimConstants.USER_NETWORK_TYPE_NULL;
            } else {
                cta = userNetworkType.toString();
            }
            if (isAgreeVirtualSimProtocal()) {
                HashMap<String, String> params = buildEnableStatParams();
                params.put(VirtualSimConstants.KEY_USER_NETWORK_TYPE, cta);
                recordCountEvent(VirtualSimConstants.CATEGORY_USER_NETWORK, VirtualSimConstants.KEY_USER_NETWORK_TYPE, params);
            }
            UserPreferenceManager.deleteUserNetworkType();
            UserPreferenceManager.saveRecordTime(VirtualSimApp.getInstance(), VirtualSimConstants.KEY_REPORT_USER_NETWORK_TYPE_TIME, System.currentTimeMillis());
            UserPreferenceManager.deleteUserWifiName();
        }
    }

    /**
     * True when at least 24 hours have passed since the saved time; a zero saved time makes it
     * true at once.
     */
    public static boolean isNeedReportUserNetworkType() {
        long localRecordTime = UserPreferenceManager.getRecordTime(VirtualSimApp.getInstance(), VirtualSimConstants.KEY_REPORT_USER_NETWORK_TYPE_TIME);
        if (System.currentTimeMillis() - localRecordTime >= sDay) {
            return true;
        }
        return false;
    }

    /**
     * An empty name, or any exception from the lookup, gives false.
     */
    public static boolean isInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any existing file at destPath is deleted, then the asset is copied in 1 KB chunks. True
     * means the whole asset was written. Both streams are closed whether the copy failed or not,
     * and a failed copy can leave a partial file behind.
     */
    public static boolean copyApkFromAssets(Context context, String assetName, String destPath) {
        boolean copied = false;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            input = context.getAssets().open(assetName);
            File file = new File(destPath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            output = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
            copied = true;
        } catch (IOException e) {
            Log.w(TAG, e);
        }
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }
        return copied;
    }

    public static void launchMiniCard(Context context, ActivityURI uri, String nonce, String signature) {
        // Fields are joined without encoding. A null nonce or signature becomes the text "null"
        // under Java string concatenation.
        String url = "market://details/detailmini?id=" + uri.getPackageName() + "&ref=" + uri.getRef() + "&finishWhenOpen=" + uri.getFinishWhenOpen() + "&startDownload=" + uri.getStartDownLoad() + "&finishWhenDownload=" + uri.getFinishWhenDownload() + "&appClientId=" + "YOUR_APP_CLIENT_ID" + "&appSignature=" + signature + "&nonce=" + nonce;
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setPackage("com.xiaomi.market");
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Opens the details page for the package in the market app, in a new task kept out of recents.
     */
    public static void gotoMarket(Context context, String packagename) {
        Uri uri = Uri.parse("market://details?id=" + packagename);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setPackage("com.xiaomi.market");
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * True when at least one activity can handle the intent.
     */
    public static boolean isIntentAvailable(Intent intent) {
        return VirtualSimApp.getInstance().getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES).size() > 0;
    }

    /**
     * All three must hold: the virtual SIM enabled, mobile data on, and the default data slot
     * equal to the virtual SIM slot.
     */
    public static boolean isVirtualSimDataEnabled() {
        ConnectivityManager connectivityManager = (ConnectivityManager) VirtualSimApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        int dataSlotId = SubscriptionManager.getDefault().getDefaultDataSlotId();
        int virtualSimSlotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
        return MiuiSettings.VirtualSim.isVirtualSimEnabled(VirtualSimApp.getInstance()) && TelephonyManagerCompat.getDataEnabled() && dataSlotId == virtualSimSlotId;
    }

    public static boolean isOnAirMode(Context context) {
        int airplaneMode = Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0);
        Log.i(TAG, "AirMode :" + airplaneMode);
        boolean airModeOn = true;
        if (airplaneMode != 1) {
            airModeOn = false;
        }
        return airModeOn;
    }

    /**
     * False when no ICCID is stored. Otherwise the stored ICCID must match the one the modem
     * reports for its slot, ignoring case. A mismatch is logged with shortened values.
     */
    public static boolean isVsimEnableInModem() {
        String iccIdInPref = MiuiSettings.VirtualSim.getVirtualSimIccId(VirtualSimApp.getInstance());
        int iccIdSlot = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
        String virtualSimiccid = getIccid(iccIdSlot);
        boolean isVsimEnable = !TextUtils.isEmpty(iccIdInPref);
        if (isVsimEnable && !iccIdInPref.equalsIgnoreCase(virtualSimiccid)) {
            Log.i(TAG, "virtualsim iccid = " + LogUtil.subLogStr(iccIdInPref) + ", slotId = " + iccIdSlot + ", curIccid = " + LogUtil.subLogStr(virtualSimiccid));
            isVsimEnable = false;
        }
        return isVsimEnable;
    }

    /**
     * Reads the height from the default display's metrics; getScreenWidth below asks the display
     * directly.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * With CT support this builds "COS_CU|COS_CT|COS_CM|CLIENT_BILL_MIROAMING"; without it, the
     * COS_CT part is left out.
     */
    public static String getAppAbility() {
        StringBuffer sb = new StringBuffer();
        sb.append("COS_CU");
        if (isSupportCT()) {
            sb.append("|COS_CT");
        }
        sb.append("|COS_CM");
        sb.append("|CLIENT_BILL_MIROAMING");
        return sb.toString();
    }

    public static String getAuthServiceName() {
        // Devices without the adaptor use the UIM service name from AuthQcUIMServiceMrg. Adaptor
        // devices use the V2 service class name.
        return isSupportQualUimRemote() ? AuthQcUIMServiceMrg.getServiceName() : isSupportVsim3Adaptor() ? "com.miui.virtualsim.service.AuthMTKServiceV2" : isSupportVsimAdaptor() ? "com.miui.virtualsim.service.AuthMTKService" : null;
    }

    /**
     * Works in the default time zone. For example, 10:37:12.500 becomes 10:00:00.000.
     */
    public static long floorToHour(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamp));
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long ceilToHour(long timestamp) {
        // Moves to the last millisecond of the same hour in the default time zone: 10:37:12.500
        // becomes 10:59:59.999.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timestamp));
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    public static long zeroPoint() {
        // Starts from the trusted clock, not the device clock, then moves to midnight of that day
        // in the default time zone.
        long now = TrustedTimeUtils.getInstance().getTrustedTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static void formatAgreeMiRoamingUserProtocol(Context context, TextView textView) {
        textView.setText(formatAgreeMiRoamingUserProtocolContent(context));
        // Link spans in the text only react to taps when this movement method is set.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static CharSequence formatAgreeMiRoamingUserProtocolContent(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The first segment is parsed as HTML, so its links become spans; the second is appended
        // as plain text.
        ssb.append(Html.fromHtml(context.getResources().getString(R.string.cta_content_seg1)));
        ssb.append(context.getResources().getString(R.string.cta_content_seg2));
        return ssb;
    }

    public static CharSequence formatAgreeMiMobileUserProtocolContent(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        Resources res = context.getResources();
        // The three link addresses fill the placeholders of the resource string before the HTML is
        // parsed.
        ssb.append(Html.fromHtml(res.getString(R.string.mm_cta_content_seg1, "https://static.account.example/html/agreement/account/cn.html", "https://sec-boss.static.example/static/privacy.html", "https://privacy.example/mobile/zh_CN")));
        ssb.append(res.getString(R.string.cta_content_seg2));
        return ssb;
    }

    /**
     * The first and third segments are parsed as HTML and the middle one stays plain text,
     * appended in that order.
     */
    public static CharSequence formatReAgreeMiRoamingUserProtocolContent(Context context) {
        Spanned t1 = Html.fromHtml(context.getResources().getString(R.string.cta_newcontent_seg1));
        String t2 = context.getResources().getString(R.string.cta_newcontent_seg2);
        Spanned t3 = Html.fromHtml(context.getString(R.string.cta_newcontent_seg3));
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(t1);
        ssb.append(t2);
        ssb.append(t3);
        return ssb;
    }

    public static void formatAgreeMiRoamingUserProtocolShort(Context context, TextView textView) {
        String seg1 = context.getResources().getString(R.string.dialog_agreement_content1);
        String seg2 = context.getResources().getString(R.string.dialog_agreement_content2);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // seg1 stays plain text, and the span range below is worked out from the two segment
        // lengths.
        ssb.append(seg1 + seg2);
        int startIndex = seg1.length();
        int endIndex = startIndex + seg2.length();
        // The link and colour cover seg2 only; for example, seg1 of length 10 and seg2 of length 4
        // give 10 to 14.
        ssb.setSpan(new IntentSpan(context, new Intent(context, LicenseActivity.class)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_blue)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ssb);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static boolean getAirplaneMode(Context context) {
        int isAirplaneMode = Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0);
        boolean airplaneModeOn = false;
        if (isAirplaneMode == 1) {
            airplaneModeOn = true;
        }
        return airplaneModeOn;
    }

    public static boolean isWifiConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks up the Wi-Fi network info by type and returns its connected state.
        return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    public static boolean isShutDowning() {
        return sIsShutDowning;
    }

    /**
     * Only stores the flag; the class does nothing else with it.
     */
    public static void setShutDowning(boolean isShutdowning) {
        sIsShutDowning = isShutdowning;
    }

    /**
     * Nothing happens for a null context, an empty string or an unparsable URI. The "internal"
     * target goes through jumpToInternal; every other target goes through jumpToExternal. A click
     * is reported only when a destination label comes back, and type is passed both as the page
     * title and as the report source.
     */
    public static void jump(Context context, String uriString, String type, ActivityOptions options) {
        String to;
        if (context != null && !TextUtils.isEmpty(uriString)) {
            ActivityURI uri = ActivityURI.parse(uriString);
            if (uri == null) {
                return;
            }
            if ("internal".equals(uri.getTarget())) {
                to = jumpToInternal(context, uri.getIntent(), options, type);
            } else {
                to = jumpToExternal(context, uri);
            }
            if (to != null) {
                NetworkRequestMgr.getInstance().reportActivityClick(uri, to, type);
            }
        }
    }

    /**
     * Same flow as the overload above, but the title and the report source come from separate
     * arguments.
     */
    public static void jump(Context context, String uriString, String from, String targetData, ActivityOptions options) {
        String to;
        if (context != null && !TextUtils.isEmpty(uriString)) {
            ActivityURI uri = ActivityURI.parse(uriString);
            if (uri == null) {
                return;
            }
            if ("internal".equals(uri.getTarget())) {
                to = jumpToInternal(context, uri.getIntent(), options, targetData);
            } else {
                to = jumpToExternal(context, uri);
            }
            if (to != null) {
                NetworkRequestMgr.getInstance().reportActivityClick(uri, to, from);
            }
        }
    }

    /**
     * Web addresses always return "toWeb". Without a network only a toast is shown, so the click
     * is still reported. Low-RAM devices open the system viewer; others open the event web view.
     * Any other string is parsed as an intent URI and marked as coming from this app. It is
     * started only if it passes isLaunchableIntent, yet "toInternal" is returned either way. A
     * parse error gives null.
     */
    public static String jumpToInternal(Context context, String intent, ActivityOptions options, String targetData) {
        if (!TextUtils.isEmpty(intent) && (intent.startsWith("http://") || intent.startsWith("https://"))) {
            if (!isNetworkAvailable(context)) {
                ToastUtils.show(R.string.network_unavailable_msg, Toast.LENGTH_LONG);
            } else if (com.miui.common.utils.Utilities.isLowRamDevice()) {
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(intent)));
            } else {
                Intent webAct = new Intent(context, EventWebViewActivity.class);
                webAct.putExtra("activityUrl", intent);
                webAct.putExtra("title", targetData);
                ActivityUtil.gotoActivity(context, webAct, options);
            }
            return "toWeb";
        }
        try {
            Intent parsedIntent = Intent.getIntent(intent);
            parsedIntent.putExtra("own_channel", true);
            if (isLaunchableIntent(context, parsedIntent)) {
                ActivityUtil.gotoActivity(context, parsedIntent, options);
            }
            return "toInternal";
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * intentString must be non-null because it is trimmed first. Unlike jumpToInternal, the
     * network is checked before anything else and null is returned without it. An intent that
     * fails isLaunchableIntent also gives null, so no click is reported.
     */
    public static String jumpPluginToInternal(Context context, String intentString, PluginEntranceInfo plugin, ActivityOptions options) {
        String activityUrl = intentString.trim();
        if (!isNetworkAvailable(context)) {
            ToastUtils.show(R.string.network_unavailable_msg, Toast.LENGTH_LONG);
            return null;
        } else if (!TextUtils.isEmpty(activityUrl) && (activityUrl.startsWith("http://") || activityUrl.startsWith("https://"))) {
            if (com.miui.common.utils.Utilities.isLowRamDevice()) {
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(activityUrl)));
            } else {
                Intent webAct = new Intent(context, PluginWebViewActivity.class);
                webAct.putExtra("plugin", plugin);
                ActivityUtil.gotoActivity(context, webAct, options);
            }
            return "toWeb";
        } else {
            try {
                Intent intent = Intent.getIntent(activityUrl);
                intent.putExtra("own_channel", true);
                if (!isLaunchableIntent(context, intent)) {
                    return null;
                }
                ActivityUtil.gotoActivity(context, intent, options);
                return "toInternal";
            } catch (URISyntaxException e) {
                return null;
            }
        }
    }

    /**
     * Changes the intent in place. The selector is cleared and the four URI-grant flags are
     * removed before resolving, so the later launch uses the same stripped intent. Only an
     * exported activity, or one in this app's own package, is accepted; an unresolved intent gives
     * false.
     */
    private static boolean isLaunchableIntent(Context context, Intent intent) {
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        ActivityInfo info = intent.resolveActivityInfo(context.getPackageManager(), 0);
        if (info == null) {
            return false;
        }
        return info.exported || context.getPackageName().equals(info.packageName);
    }

    public static String jumpToExternal(Context context, ActivityURI uri) {
        String to;
        if (isInstalled(VirtualSimApp.getInstance(), uri.getPackageName())) {
            to = "toOtherApp";
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(uri.getIntent()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        } else if (isD9Series()) {
            gotoMarket(VirtualSimApp.getInstance(), uri.getPackageName());
            to = "toDownload";
        } else {
            to = "toDownload";
            if ("true".equals(uri.getStartDownLoad())) {
                NetworkRequestMgr.getInstance().requestMarketSignature(uri);
            } else {
                launchMiniCard(context, uri, null, null);
            }
        }
        return to;
    }

    /**
     * Reaches AbsListView's private fling runnable by reflection and calls its endFling to stop
     * scrolling. Every reflection failure is silently ignored, and the list is left as it was.
     */
    public static void stop(ListView mListView) {
        Field field = null;
        Method method = null;
        try {
            field = AbsListView.class.getDeclaredField("mFlingRunnable");
            field.setAccessible(true);
            method = field.getType().getDeclaredMethod("endFling");
            method.setAccessible(true);
        } catch (Exception e) {
        }
        if (method != null) {
            try {
                method.invoke(field.get(mListView));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only activities in CATEGORY_DEFAULT count.
     */
    public static boolean isActionExisting(Context context, String action) {
        return context.getPackageManager().queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Removes every non-empty push user account registered for this app.
     */
    public static void unsetMipushUserAccounts() {
        List<String> accounts = MiPushClient.getAllUserAccount(VirtualSimApp.getInstance());
        if (accounts != null) {
            for (String account : accounts) {
                if (!TextUtils.isEmpty(account)) {
                    MiPushClient.unsetUserAccount(VirtualSimApp.getInstance(), account, null);
                }
            }
        }
    }

    /**
     * Unlike the accounts loop above, aliases are removed without an emptiness check.
     */
    public static void unsetMipushAlias() {
        List<String> alias = MiPushClient.getAllAlias(VirtualSimApp.getInstance());
        if (alias != null) {
            for (String item : alias) {
                MiPushClient.unsetAlias(VirtualSimApp.getInstance(), item, null);
            }
        }
    }

    /**
     * Tri-state cache for useAppLibDirSkb: -1 unknown, USE_APP_LIBDIR_SKB (1) or
     * DONT_USE_APP_LIBDIR_SKB (2).
     */
    private static int sIsUseAppLibDirSkb = -1;

    /**
     * A test card always gives false, and that check runs before the cache and is never cached
     * itself. Otherwise the answer is decided once: true on N or later when this app is a data
     * app, false in every other case.
     */
    public static boolean useAppLibDirSkb() {
        if (UserPreferenceManager.getIsTestCard()) {
            return false;
        }
        int useAppLibDirSkb = sIsUseAppLibDirSkb;
        if (useAppLibDirSkb == USE_APP_LIBDIR_SKB) {
            return true;
        }
        if (useAppLibDirSkb == DONT_USE_APP_LIBDIR_SKB) {
            return false;
        }
        if (VersionManager.isNorLater() && isDataApp(VirtualSimApp.getInstance(), VirtualSimApp.getInstance().getPackageName())) {
            Log.i(TAG, "use app lib dir skb");
            sIsUseAppLibDirSkb = USE_APP_LIBDIR_SKB;
            return true;
        }
        Log.i(TAG, "don't use app lib dir skb");
        sIsUseAppLibDirSkb = DONT_USE_APP_LIBDIR_SKB;
        return false;
    }

    /**
     * True for a non-system app or an updated system app; an unknown package gives false.
     */
    public static boolean isDataApp(Context context, String packageName) {
        ApplicationInfo appInfo = null;
        PackageManager pm = context.getPackageManager();
        try {
            // A missing package is logged and leaves appInfo null, which the next check turns into
            // false.
            appInfo = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo == null || (isSystemApp(appInfo) && !isUpdateSystemApp(appInfo))) {
            return false;
        }
        return true;
    }

    public static boolean isSystemApp(ApplicationInfo pInfo) {
        // Tests the system flag bit; isUpdateSystemApp below tests the updated-system bit the same
        // way.
        return (pInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
    }

    public static boolean isUpdateSystemApp(ApplicationInfo pInfo) {
        return (pInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0;
    }

    public static void openMobileData() {
        // Turns mobile data on only when it is off and the default data slot is the virtual SIM
        // slot; it never turns data off.
        if (!NetworkUtils.isMobileEnabled() && SubscriptionManager.getDefault().getDefaultDataSlotId() == MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance())) {
            TelephonyManagerCompat.setDataEnabled(true);
        }
    }

    public static void recordClearSimData(String source) {
        // Records one clear event per valid package on this phone, all with the same source.
        ArrayList<PurchasedTrafficPackageInfo> infos = PurchasedTrafficPackageList.getThisPhoneValidPurchasedInfos();
        for (int i = 0; i < infos.size(); i++) {
            VirtualSimInfoSampler.getInstance().recordClearSimData(infos.get(i).getSimInfoId(), source);
        }
    }

    public static void showOrderExpiredDialog(PurchasedTrafficPackageInfo dbInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            Context context = VirtualSimApp.getInstance();
            // An empty right button text together with a left "OK" button gives a single-action
            // notice.
            jsonObject.put("buttonRight", "");
            jsonObject.put("title", context.getResources().getString(R.string.purchased_dialog_title, dbInfo.getAreaName()));
            jsonObject.put("desc", context.getResources().getString(R.string.purchased_dialog_content));
            jsonObject.put("buttonLeft", context.getResources().getString(R.string.purchased_dialog_ok));
            DialogActivity.showPushNoticeDialog(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing MCC counts as not abroad, and so does 460. The no-argument overload applies the
     * same rule to the current network MCC.
     */
    public static boolean isAboard(String mcc) {
        return !TextUtils.isEmpty(mcc) && !"460".equals(mcc);
    }

    public static boolean isAboard() {
        String mcc = VirtualSimNetworkHelper.getInstance().getCurrentMcc();
        return !TextUtils.isEmpty(mcc) && !"460".equals(mcc);
    }

    public static boolean isAutoTime() {
        // Any positive value counts as automatic time.
        return Settings.Global.getInt(VirtualSimApp.getInstance().getContentResolver(), "auto_time", 0) > 0;
    }

    /**
     * Needs the virtual SIM enabled and a non-empty third-party app name.
     */
    public static boolean isVirtualSimInThirdApp() {
        return MiuiSettings.VirtualSim.isVirtualSimEnabled(VirtualSimApp.getInstance()) && !TextUtils.isEmpty(getThirdVsimAppName());
    }

    /**
     * A non-empty cloud SIM IMSI in Global settings counts as enabled.
     */
    public static boolean isCloudSimEnabled() {
        return !TextUtils.isEmpty(VsimSettings.getFromGlobalSettings("cloudsim_sim_imsi"));
    }

    public static boolean isCloudSimInThirdApp() {
        String appName = getThirdVsimAppName();
        // The app's own cloud SIM name does not count as a third-party app.
        return isCloudSimEnabled() && !TextUtils.isEmpty(appName) && !"virtualsimcloudsim".equals(appName);
    }

    public static void setCloudSimImsi(String imsi) {
        Settings.Global.putString(VirtualSimApp.getInstance().getContentResolver(), "cloudsim_sim_imsi", imsi);
    }

    public static String getThirdVsimAppName() {
        return Settings.Global.getString(VirtualSimApp.getInstance().getContentResolver(), "third_virtualsim_appname");
    }

    public static void setThirdVsimAppName(String name) {
        Settings.Global.putString(VirtualSimApp.getInstance().getContentResolver(), "third_virtualsim_appname", name);
    }

    public static void setEnableFrom(String enableFrom) {
        Settings.Global.putString(VirtualSimApp.getInstance().getContentResolver(), "virtualsim_enable_from", enableFrom);
    }

    /**
     * The stored source decides isEnableFromMiSim and isEnableFromMiRoam; null means never set.
     */
    public static String getEnableFrom() {
        return Settings.Global.getString(VirtualSimApp.getInstance().getContentResolver(), "virtualsim_enable_from");
    }

    public static void setEnableType(int vsimType) {
        Settings.Global.putInt(VirtualSimApp.getInstance().getContentResolver(), "virtualsim_enable_type", vsimType);
    }

    public static int getEnableType() {
        // -1 when the type was never stored; getDisableType uses the same default.
        return Settings.Global.getInt(VirtualSimApp.getInstance().getContentResolver(), "virtualsim_enable_type", -1);
    }

    public static void setDisableType(int vsimType) {
        Settings.Global.putInt(VirtualSimApp.getInstance().getContentResolver(), "virtualsim_disable_type", vsimType);
    }

    public static String getStatusExtraData() {
        return Settings.Global.getString(VirtualSimApp.getInstance().getContentResolver(), "virtualsim_status_extra_data");
    }

    public static void setStatusExtraData(String data) {
        Settings.Global.putString(VirtualSimApp.getInstance().getContentResolver(), "virtualsim_status_extra_data", data);
    }

    public static String getSensitiveAreaOrders() {
        return Settings.Global.getString(VirtualSimApp.getInstance().getContentResolver(), "virtualsim_sensitive_area_orders");
    }

    public static void setSensitiveAreaOrders(String data) {
        Settings.Global.putString(VirtualSimApp.getInstance().getContentResolver(), "virtualsim_sensitive_area_orders", data);
    }

    public static int getDisableType() {
        return Settings.Global.getInt(VirtualSimApp.getInstance().getContentResolver(), "virtualsim_disable_type", -1);
    }

    public static void setVirtualSimAuthResult(boolean result) {
        Settings.Global.putInt(VirtualSimApp.getInstance().getContentResolver(), "virtualsim_auth_result", result ? 1 : 0);
    }

    public static boolean getVirtualSimAuthResult() {
        // An unset value counts as success, because the default is 1.
        return Settings.Global.getInt(VirtualSimApp.getInstance().getContentResolver(), "virtualsim_auth_result", 1) == 1;
    }

    public static boolean hasPhysicalSimCard() {
        // Two or more cards always count. Exactly one card counts only while no virtual SIM is
        // enabled, since that card could be the virtual one.
        int cardCount = TelephonyManager.getDefault().getIccCardCount();
        if (cardCount > 1) {
            return true;
        }
        if (cardCount <= 0 || MiuiSettings.VirtualSim.isVirtualSimEnabled(VirtualSimApp.getInstance())) {
            return false;
        }
        return true;
    }

    public static void setCheckSensitive(int value) {
        Settings.Global.putInt(VirtualSimApp.getInstance().getContentResolver(), "virtualsim_check_sensitive", value);
    }

    public static boolean getCheckSensitive() {
        // Only exactly 1 is true; the default 0 and any other value are false.
        return Settings.Global.getInt(VirtualSimApp.getInstance().getContentResolver(), "virtualsim_check_sensitive", 0) == 1;
    }

    public static boolean notAllowtoUse() {
        return notAllowtoUse(null);
    }

    /**
     * An explicit source decides the check: "misim" or "miroaming". With no source, or an unknown
     * one, the stored enable source is used, with the virtual SIM rule as the fallback.
     */
    public static boolean notAllowtoUse(String from) {
        if ("misim".equals(from)) {
            return XFMiSimUtils.isNotAllowToUse();
        }
        if ("miroaming".equals(from)) {
            return notAllowtoUseOnlyVirtualSim();
        }
        if (isEnableFromMiSim()) {
            return XFMiSimUtils.isNotAllowToUse();
        }
        return notAllowtoUseOnlyVirtualSim();
    }

    public static boolean notAllowtoUseOnlyVirtualSim() {
        // Blocks only users whose role is 0, and only when the device is rooted or a risky app is
        // present.
        return (RootUtil.isDeviceRooted() || RootUtil.hasRiskApp()) && VsimSettings.getUserRole() == 0;
    }

    public static void disableVoLTEForCT() {
        // VoLTE is turned off on the physical slot, not the one hosting the virtual SIM.
        int slotId;
        // Slot 1 maps to 0 and every other value, including an invalid slot, maps to 1.
        if (MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance()) == 1) {
            slotId = 0;
        } else {
            slotId = 1;
        }
        String imsi = getIMSI(slotId);
        Log.i(TAG, "ImsManagerCompat.getEnhanced4gLteModeSetting is " + ImsManagerCompat.getEnhanced4gLteModeSetting(VirtualSimApp.getInstance(), slotId));
        Log.i(TAG, "TelephonyManager.getDefault().getCtVolteSupportedMode is " + TelephonyManager.getDefault().getCtVolteSupportedMode());
        int supportedMode = TelephonyManager.getDefault().getCtVolteSupportedMode();
        // VoLTE is turned off only when all hold: a CT card on that slot, dual VoLTE support, the
        // 4G enhanced mode on, and supported mode 1. The slot is saved so enableVoLTEForCT can
        // restore it later.
        if (isCTSimCard(imsi) && TelephonyManagerCompat.isDualVolteSupported() && ImsManagerCompat.getEnhanced4gLteModeSetting(VirtualSimApp.getInstance(), slotId) && 1 == supportedMode) {
            Log.i(TAG, "disable VoLTE for slotId " + slotId);
            ImsManagerCompat.setEnhanced4gLteModeSetting(VirtualSimApp.getInstance(), false, slotId);
            UserPreferenceManager.setDisableVoLTEFlag(slotId);
        }
    }

    public static void enableVoLTEForCT() {
        // Restores VoLTE only for a saved slot 0 or 1 that still holds a CT card. The saved flag
        // is deleted in every case, so restoring happens at most once.
        int slotId = UserPreferenceManager.getDisableVoLTEFlag();
        if (slotId == 0 || slotId == 1) {
            if (isCTSimCard(getIMSI(slotId))) {
                Log.i(TAG, "enable VoLTE for slotId " + slotId);
                ImsManagerCompat.setEnhanced4gLteModeSetting(VirtualSimApp.getInstance(), true, slotId);
            }
        }
        UserPreferenceManager.deleteDisableVoLTEFlag();
    }

    public static boolean isCTSimCard(String imsi) {
        // Matches the three IMSI prefixes counted as CT; an empty or null IMSI gives false.
        return !TextUtils.isEmpty(imsi) && (imsi.startsWith("46003") || imsi.startsWith("46011") || imsi.startsWith("46005"));
    }

    public static boolean hasSimCard(int iccIdSlot) {
        // A slot counts as holding a card when the subscription manager returns info for it.
        return SubscriptionManager.getDefault().getSubscriptionInfoForSlot(iccIdSlot) != null;
    }

    public static String getOAID() {
        // Read only on P or later. A failure, including any throwable, stores "", so the next call
        // retries. Earlier versions always get "".
        if (TextUtils.isEmpty(sOAIDCache) && VersionManager.isPorLater()) {
            try {
                sOAIDCache = IdentifierManager.getOAID(VirtualSimApp.getInstance());
            } catch (Throwable t) {
                sOAIDCache = "";
            }
        }
        return sOAIDCache;
    }

    /**
     * A mobile-SIM enable returns that module's id. Otherwise the package id is found from the
     * virtual SIM IMSI, and a lookup result of 0 means no match, so -1 is returned.
     */
    public static long getOrderIdOrMmId() {
        long mmOrderId = -1;
        if (isEnableFromMiSim()) {
            return XFMiSimUtils.getSimInfoIdIfEnabledFromMiSim();
        }
        long simInfoId = PurchasedTrafficPackageList.getSimInfoIdByImsi(MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance()));
        if (simInfoId != 0) {
            mmOrderId = simInfoId;
        }
        return mmOrderId;
    }

    public static boolean isGpsOpen(Context context) {
        return ((LocationManager) context.getSystemService("location")).isProviderEnabled("gps");
    }

    public static boolean isAboardOrder(String imsi) {
        if (TextUtils.isEmpty(imsi)) {
            return false;
        }
        // A non-empty IMSI needs at least three characters, because its first three form the
        // country code.
        String mccStr = imsi.substring(0, 3);
        if (mccStr.equals("460")) {
            return false;
        }
        return true;
    }

    public static boolean isDomesticOrder(PurchasedTrafficPackageInfo info) {
        try {
            // The stored IMSI field is a JSON array. Any foreign entry makes the order not
            // domestic, while an empty array or a parse failure counts as domestic.
            JSONArray imsiArray = new JSONArray(info.getImsi());
            for (int j = 0; j < imsiArray.length(); j++) {
                if (isAboardOrder(imsiArray.getString(j))) {
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Coarse accuracy and low power, from enabled providers only. Returns null when no
     * provider matches; the last known location may also be null.
     */
    public static Location getLocation() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        LocationManager mLocationManager = (LocationManager) VirtualSimApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // A null or empty provider name is logged as "null" and gives null without asking for a
        // location.
        String name = mLocationManager.getBestProvider(criteria, true);
        Log.i(TAG, "location provider name\uff1a" + (TextUtils.isEmpty(name) ? "null" : name));
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return mLocationManager.getLastKnownLocation(name);
    }

    public static boolean isSupport5GNsa() {
        // Always false before P. After that, the telephony class is loaded and queried by
        // reflection, and a missing class, a null result or false all give false.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
            return false;
        }
        Class<?> telephonyManager = ReflectionUtils.loadClassNoThrow(ClassLoader.getSystemClassLoader(), "miui.telephony.TelephonyManager");
        Object boolResult = null;
        if (telephonyManager != null) {
            Object tmInstance = ReflectionUtils.callStaticMethod(telephonyManager, "getDefault");
            boolResult = ReflectionUtils.callMethod(tmInstance, "isFiveGCapable");
        }
        if (boolResult == null || !((Boolean) boolResult).booleanValue()) {
            Log.i(TAG, "This device does not support 5G capability");
            return false;
        }
        Log.i(TAG, "This device supports 5G capability");
        return true;
    }

    public static boolean isQcomDevice() {
        return "qcom".equals(FeatureParser.getString("vendor"));
    }

    public static boolean isVsimTzU() {
        int apiLevel = -1;
        try {
            // Tries the shared property reader first. If it fails or gives -1, the platform reader
            // is tried next. With both at -1, the comparison below gives false.
            apiLevel = SystemProperties.getInt("ro.board.first_api_level", -1);
            Log.d(TAG, "isVsimTzU: miuix.SystemProperties.getprop(api_level\uff09 = " + apiLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (apiLevel == -1) {
            try {
                apiLevel = android.os.SystemProperties.getInt("ro.board.first_api_level", -1);
                Log.d(TAG, "isVsimTzU: android.os.SystemProperties.getprop(api_level\uff09 = " + apiLevel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // True when the board's first API level is at least UPSIDE_DOWN_CAKE (34).
        return apiLevel >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    public static String getNetworkName(int networkType) {
        // Maps the platform network-type constants to display names; any type not listed gives
        // "UNKNOWN".
        switch (networkType) {
            case android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case android.telephony.TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "CDMA - EvDo rev. 0";
            case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "CDMA - EvDo rev. A";
            case android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT:
                return "CDMA - 1xRTT";
            case android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case android.telephony.TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case android.telephony.TelephonyManager.NETWORK_TYPE_IDEN:
                return "iDEN";
            case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "CDMA - EvDo rev. B";
            case android.telephony.TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD:
                return "CDMA - eHRPD";
            case android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPA+";
            default:
                return "UNKNOWN";
        }
    }
}
