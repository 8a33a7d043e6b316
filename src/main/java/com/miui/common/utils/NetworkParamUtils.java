/*
 * Builds the shared parameter map that is sent with network requests. A static initializer fills a
 * fixed map of device and app values once per class load, and also primes three slower lookups
 * (local SIM info, SIM operator numeric, current MCC) and their timestamp. getCommonNetworkParams
 * copies the fixed map into the caller's map and adds account-dependent fields. It fetches the
 * cached lookups again when they are older than PARAMS_KEEP_INTERVAL, then appends values read
 * fresh on each call, such as locale and root state. All state is static and shared by every
 * caller.
 */
package com.miui.common.utils;

import android.util.Log;

import com.miui.mimobile.utils.BuildModelUtils;
import com.miui.mimobile.utils.MiMobileUtil;
import com.miui.mimobile.utils.RootUtil;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.SecurityDeviceMgr;
import com.miui.virtualsim.service.VirtualSimNetworkHelper;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.InternationalManager;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.VersionManager;
import com.miui.virtualsim.utils.reflection.TelephonyManagerCompat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NetworkParamUtils {
    static final String TAG = "VS-NetworkParamUtil";

    /**
     * Filled by generateHashMap; its entries are copied into each caller's map, so they overwrite
     * caller keys of the same name.
     */
    static HashMap<String, String> mNetworkFixedParamMap;
    static String localSimInfo;
    /**
     * Time of the last fetch of the three cached lookups, in milliseconds since the epoch; zero
     * until addFixedPhoneParams runs.
     */
    static long getLocalSimInfoTime = 0;
    static String securedUserID;
    static String unsecuredUserID;

    static String simCardOperatorNumeric;
    static String curMCC;
    /**
     * 2 * 60 * 1000 = 120000 ms, the age after which the cached lookups are fetched again.
     */
    static final long PARAMS_KEEP_INTERVAL = 2 * 60 * 1000;    // 2分钟

    static {
        // Runs on class load, so the fixed map and cached values exist before the first call to
        // getCommonNetworkParams.
        generateHashMap();
    }

    public static void generateHashMap() {
        // A new map replaces the old one, so calling this again rebuilds the fixed parameters from
        // scratch.
        mNetworkFixedParamMap = new HashMap<>(30);
        UserPreferenceManager.saveSupportCTCapability(CommonUtil.getSupportCTCapability());
        addFixedPhoneParams(mNetworkFixedParamMap);
    }

    public static void getLocalSimInfo() {
        localSimInfo  = MiMobileUtil.getLocalSimInfo();
    }

    public static void getSimCardOperatorNumeric() {
        simCardOperatorNumeric  = CommonUtil.getSimCardOperatorNumeric();
    }

    public static void getCurMcc() {
        curMCC = VirtualSimNetworkHelper.getInstance().getCurrentMcc();
    }

    private static void addFixedPhoneParams(HashMap<String,String> paramMap) {
        paramMap.put("OAID",CommonUtil.getOAID());
        paramMap.put("fid", SecurityDeviceMgr.getInstance().getDeviceIdMd5());
        paramMap.put("device", CommonUtil.getModel());
        paramMap.put("deviceAlias", CommonUtil.getDeviceName());
        paramMap.put("manufacturer",  CommonUtil.getManufacturer());
        paramMap.put("miuiVersion",  CommonUtil.getMiuiVersion());
        paramMap.put("androidVersion",  String.valueOf(VersionManager.getCurrentSdkVersion()));
        paramMap.put("appVersion", CommonUtil.getVersionName(VirtualSimApp.getInstance()));
        paramMap.put("appVersionCode",
                String.valueOf(CommonUtil.getVersionCode(VirtualSimApp.getInstance())));
        paramMap.put("miui_country", InternationalManager.getContry());
        paramMap.put("dualVolteSupported",
                TelephonyManagerCompat.isDualVolteSupported() ? "1" : "0");
        paramMap.put("manufacturer", CommonUtil.getManufacturer());
        paramMap.put("customization", BuildModelUtils.getCustomization());
        paramMap.put("appAbility", CommonUtil.getAppAbility());
        paramMap.put("uiMode", CommonUtil.isDarkTheme(VirtualSimApp.getInstance())? "1":"0");

        // Primes the cached lookups and stamps the time, so requests made within two minutes reuse
        // these values.
        getLocalSimInfo();
        getSimCardOperatorNumeric();
        getCurMcc();

        getLocalSimInfoTime = System.currentTimeMillis();
        Log.i(TAG, "preloaded the time-consumed common parameters!");
    }

    public static Map<String, String> getCommonNetworkParams(boolean isSecureAccount, Map<String, String> networkParamMap) {
        long curTime = System.currentTimeMillis();
        // Example: last fetch at 0 and now 130000 gives 130000 > 120000, so the lookups are
        // fetched again; at exactly 120000 they are not.
        boolean getLocalSimInfoAgain = (curTime - getLocalSimInfoTime) > PARAMS_KEEP_INTERVAL;

        // Mutates and returns the caller's map; fixed entries replace any caller value under the
        // same key.
        networkParamMap.putAll(mNetworkFixedParamMap);
        String userId;

        if (isSecureAccount) {
            if (InternationalManager.isInternational()) {
                securedUserID = VirtualSimAccountManager.getInstance().getMiroamingAccount().getAccountName();
            } else {
                securedUserID = VirtualSimAccountManager.getInstance().getRoamingAccountName();
            }

            networkParamMap.put("nonce", CommonUtil.getNonce());
            // localSim is only sent for secure accounts.
            if (getLocalSimInfoAgain) {
                // Fetched before the put below so the sent value is current; the timestamp is
                // updated further down, together with the other lookups.
                getLocalSimInfo();
            }
            networkParamMap.put("localSim", localSimInfo);
            userId = isSecureAccount ? securedUserID : unsecuredUserID;
            networkParamMap.put("accountId",
                    CommonUtil.getAlias(VirtualSimApp.getInstance(), userId));
            networkParamMap.put("isChildAccount",VirtualSimAccountManager.getInstance().isChildAccount() ? "1":"0");
        } else {
            // Only the account name is recorded in this case; no nonce, localSim, accountId or
            // child flag is added to the map.
            unsecuredUserID = VirtualSimAccountManager.getInstance().getRoamingAccountName();
        }

        if (getLocalSimInfoAgain) {
            if (!isSecureAccount) {
                // The secure path already fetched localSim above, so it is fetched here only for
                // the other account type, giving one fetch per refresh.
                getLocalSimInfo();
            }
            getSimCardOperatorNumeric();
            getCurMcc();
            // Stamped with the time read at the start of the call, so the next interval is
            // measured from there.
            getLocalSimInfoTime = curTime;
        }
        networkParamMap.put("simCardOperatorNumeric",simCardOperatorNumeric);
        networkParamMap.put("userLocationMCC",curMCC);

        // These last values are read on every call and are never cached.
        networkParamMap.put("language",  Locale.getDefault().toString());
        networkParamMap.put("buy_channel", CommonUtil.getUserChannel());
        networkParamMap.put("root", String.valueOf(RootUtil.isRooted()));
        networkParamMap.put("unlock", String.valueOf(RootUtil.isDeviceUnlock()));

        return networkParamMap;
    }
}
