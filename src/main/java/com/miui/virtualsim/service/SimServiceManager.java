package com.miui.virtualsim.service;

import android.content.Context;
import android.provider.MiuiSettings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.SimInfoList;
import com.miui.virtualsim.utils.UserPreferenceManager;

import org.json.JSONObject;

/**
 * What the SIM side of the app needs to know about where the phone is and which SIM it has: the
 * country code of the network, the inserted SIM's IMSI, the gift on offer, and the enabled virtual
 * SIM's data kept ready for the modem.
 */
public class SimServiceManager {
    private static final String TAG = "VS-SimServiceManager";

    private SimServiceManager() {
    }

    public static SimServiceManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The MCC of the network the phone is in, or null when it cannot be told.
     */
    public String getCurrentMcc() {
        return VirtualSimNetworkHelper.getInstance().getCurrentMcc();
    }

    /**
     * The IMSI of the SIM that carries data, or null without one or without permission.
     */
    public String getImsi() {
        TelephonyManager tm = (TelephonyManager) VirtualSimApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm == null ? null : tm.getSubscriberId();
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to read the imsi");
            return null;
        }
    }

    /**
     * KB of traffic the gift offer of the current country holds; 0 when there is no offer.
     */
    public long getGiftValue() {
        String gift = UserPreferenceManager.getTextContent("giftTrafficJson");
        if (TextUtils.isEmpty(gift)) {
            return 0;
        }
        try {
            return new JSONObject(gift).optLong("giftTraffic");
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads the enabled virtual SIM's profile from the secure store into memory, so the modem's
     * first requests are answered without a store read.
     */
    public void prepare() {
        String imsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        if (!TextUtils.isEmpty(imsi) && SimInfoList.getSimInfo(imsi) == null) {
            Log.w(TAG, "no sim data for the enabled virtual sim");
        }
    }

    private static class Holder {
        static final SimServiceManager INSTANCE = new SimServiceManager();
    }
}
