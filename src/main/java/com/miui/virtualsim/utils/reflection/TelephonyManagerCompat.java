/*
 * Covers telephony queries the public SDK doesn't expose. It turns mobile data on or off, reads
 * that state and reads a subscription's data network type through reflection on the app's
 * TelephonyManager. It also asks the MIUI TelephonyManager about dual VoLTE and multi-SIM.
 * getNetworkClass folds network type constants into four classes, and isLte chains the
 * slot-to-subscription lookup, the network type and the class. Reflection failures are logged at
 * info level and turned into false or 0, so callers cannot tell a failure from a real negative
 * answer.
 */
package com.miui.virtualsim.utils.reflection;

import static android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT;
import static android.telephony.TelephonyManager.NETWORK_TYPE_CDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GPRS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GSM;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IDEN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IWLAN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_TD_SCDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.DisableVirtualSimPermission;

import java.lang.reflect.Method;

import miui.telephony.SubscriptionManager;

public class TelephonyManagerCompat {
    private static final String TAG = "VS-TelMgrCompat";

    /**
     * Without the phone-state permission the request is dropped silently. The lookup needs the
     * exact primitive boolean.class signature.
     */
    public static void setDataEnabled(boolean enabled) {
        if(!DisableVirtualSimPermission.isHavePhoneStatePermission()){
            return;
        }

        Log.i(TAG,"setMobileDataState "+enabled);
        // The service comes from the application instance, so no Activity is needed.
        TelephonyManager manager = (TelephonyManager) VirtualSimApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Method method = manager.getClass().getMethod("setDataEnabled",boolean.class);
            method.invoke(manager, enabled);
        } catch (Exception e) {
            Log.i(TAG, "failed to setMobileDataState", e);
        }
    }

    /**
     * Returns false both when the permission is missing and when reflection fails.
     */
    public static boolean getDataEnabled() {
        if(!DisableVirtualSimPermission.isHavePhoneStatePermission()){
            return false;
        }
        TelephonyManager manager = (TelephonyManager) VirtualSimApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        boolean result = false;
        try {
            Method m = manager.getClass().getMethod("getDataEnabled");
            result = (boolean)m.invoke(manager);
        } catch (Exception e) {
            Log.i(TAG, "failed to getDataEnabled", e);
        }
        return result;
    }

    /**
     * A failure returns 0, the value of NETWORK_TYPE_UNKNOWN, which getNetworkClass maps to
     * NETWORK_CLASS_UNKNOWN.
     */
    public static int getDataNetworkType(int subId) {
        TelephonyManager manager = (TelephonyManager) VirtualSimApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Method method = manager.getClass().getMethod("getDataNetworkType", int.class);
            return (Integer)method.invoke(manager, subId);
        } catch (Exception e) {
            Log.i(TAG, "failed to getDataNetworkType", e);
        }
        return 0;
    }

    /**
     * phoneId is a SIM slot index, converted to its subscription id first. For example, an LTE
     * data type gives NETWORK_CLASS_4_G and so true, and IWLAN also counts as 4G here.
     */
    public static boolean isLte(int phoneId) {
        int subId = SubscriptionManager.getDefault().getSubscriptionIdForSlot(phoneId);
        int netWorkType = getDataNetworkType(subId);
        Log.i(TAG,"isLte slotId:"+ phoneId + ", getDataNetworkType: " + netWorkType);
        return NETWORK_CLASS_4_G == getNetworkClass(netWorkType);
    }

    /**
     * Returns false when the method is absent or the call fails, as well as when the device
     * reports no support.
     */
    public static boolean isDualVolteSupported() {
        miui.telephony.TelephonyManager manager = miui.telephony.TelephonyManager.getDefault();
        try {
            Method method = manager.getClass().getMethod("isDualVolteSupported");
            boolean result = (boolean)method.invoke(manager);
            Log.i(TAG, "isDualVolteSupported is " + result);
            return result;
        } catch (Exception e) {
            Log.i(TAG, "failed to isDualVolteSupported", e);
        }
        return false;
    }

    /**
     * The multi-SIM branch returns the suffixed key, and single-SIM devices use the plain name.
     */
    public static String getMobileDataSettingName() {
        if (miui.telephony.TelephonyManager.getDefault().isMultiSimEnabled()) {
            return "mobile_data0";
        } else {
            return "mobile_data";
        }
    }

    /**
     * Any type not listed, including NETWORK_TYPE_UNKNOWN and any newer type value, falls to
     * NETWORK_CLASS_UNKNOWN, so isLte returns false for it.
     */
    public static int getNetworkClass(int networkType) {
        switch (networkType) {
            case NETWORK_TYPE_GPRS:
            case NETWORK_TYPE_EDGE:
            case NETWORK_TYPE_CDMA:
            case NETWORK_TYPE_1xRTT:
            case NETWORK_TYPE_IDEN:
            case NETWORK_TYPE_GSM:
                return NETWORK_CLASS_2_G;
            case NETWORK_TYPE_UMTS:
            case NETWORK_TYPE_EVDO_0:
            case NETWORK_TYPE_EVDO_A:
            case NETWORK_TYPE_HSDPA:
            case NETWORK_TYPE_HSUPA:
            case NETWORK_TYPE_HSPA:
            case NETWORK_TYPE_EVDO_B:
            case NETWORK_TYPE_EHRPD:
            case NETWORK_TYPE_HSPAP:
            case NETWORK_TYPE_TD_SCDMA:
                return NETWORK_CLASS_3_G;
            case NETWORK_TYPE_LTE:
            case 19: // NETWORK_TYPE_LTE_CA, hidden in the public SDK
            case NETWORK_TYPE_IWLAN:
                return NETWORK_CLASS_4_G;
            case NETWORK_TYPE_UNKNOWN:
            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }

    /**
     * Class codes returned by getNetworkClass. isLte compares only against NETWORK_CLASS_4_G.
     */
    public static final int NETWORK_CLASS_UNKNOWN = 0;
    public static final int NETWORK_CLASS_2_G = 1;
    public static final int NETWORK_CLASS_3_G = 2;
    public static final int NETWORK_CLASS_4_G = 3;
}
