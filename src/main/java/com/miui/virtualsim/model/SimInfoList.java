package com.miui.virtualsim.model;

import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.miui.virtualsim.algorithm.Utils;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.SimDataStoreMgr;
import com.miui.virtualsim.utils.ImsiUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SIM profiles on this phone, by IMSI. Profiles come from the server (add) or, on first use,
 * from the secure store. The getEnable* methods give the enabled virtual SIM's data in the byte
 * form the modem and the authentication code take.
 */
public class SimInfoList {
    private static final String TAG = "VS-SimInfoList";
    private static final String[] PLATFORMS = {"miroaming", "misim"};

    private static final Map<String, SimInfo> sSimInfos = new HashMap<>();

    public static synchronized void add(ArrayList<SimInfo> simInfos) {
        for (SimInfo info : simInfos) {
            if (!TextUtils.isEmpty(info.getImsi())) {
                sSimInfos.put(info.getImsi(), info);
            }
        }
    }

    public static synchronized void remove(String imsi) {
        sSimInfos.remove(imsi);
    }

    public static synchronized void clear() {
        sSimInfos.clear();
    }

    /**
     * The profile of the IMSI, read from the secure store when it is not yet in memory; null when
     * the phone has none.
     */
    public static SimInfo getSimInfo(String imsi) {
        if (TextUtils.isEmpty(imsi)) {
            return null;
        }
        synchronized (SimInfoList.class) {
            SimInfo info = sSimInfos.get(imsi);
            if (info != null) {
                return info;
            }
        }
        SimInfo stored = null;
        for (String platform : PLATFORMS) {
            try {
                stored = SimDataStoreMgr.getInstance().getSimInfo(imsi, platform);
            } catch (RuntimeException e) {
                Log.w(TAG, "failed to read sim data of " + platform, e);
            }
            if (stored != null) {
                break;
            }
        }
        if (stored != null) {
            synchronized (SimInfoList.class) {
                sSimInfos.put(imsi, stored);
            }
        }
        return stored;
    }

    public static boolean isImsiAllExist(List<String> imsiList) {
        for (String imsi : imsiList) {
            if (getSimInfo(imsi) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * -1 when the IMSI has no profile.
     */
    public static long getSimInfoId(String imsi) {
        SimInfo info = getSimInfo(imsi);
        return info == null ? -1 : info.getSimInfoId();
    }

    public static String getIccId(String imsi) {
        SimInfo info = getSimInfo(imsi);
        return info == null ? null : info.getIccid();
    }

    public static String getSimType(String imsi) {
        SimInfo info = getSimInfo(imsi);
        return info == null ? null : info.getSimType();
    }

    public static String getNetworkType(String imsi) {
        SimInfo info = getSimInfo(imsi);
        return info == null ? null : info.getNetworkType();
    }

    public static String getApn(String imsi) {
        SimInfo info = getSimInfo(imsi);
        return info == null ? null : info.getApn();
    }

    public static ArrayList<String> getFPLMN(String imsi) {
        SimInfo info = getSimInfo(imsi);
        return info == null ? new ArrayList<>() : new ArrayList<>(info.getFplmnArr());
    }

    /**
     * The first PLMN the profile lists, or null.
     */
    public static String getOnePreferredMccMnc(String imsi) {
        SimInfo info = getSimInfo(imsi);
        if (info == null) {
            return null;
        }
        List<String> mccMncList = info.getMccMncArr();
        return mccMncList.isEmpty() ? null : mccMncList.get(0);
    }

    /**
     * The IMSI and every other IMSI of the same order, so usage of all of them can be added up.
     */
    public static ArrayList<String> getAllImsi(String imsi) {
        ArrayList<String> all = new ArrayList<>();
        if (TextUtils.isEmpty(imsi)) {
            return all;
        }
        all.add(imsi);
        PurchasedTrafficPackageInfo order = PurchasedTrafficPackageList.getCurrentOrderByImsi(imsi);
        if (order != null) {
            for (String other : order.getImsiList()) {
                if (!all.contains(other)) {
                    all.add(other);
                }
            }
        }
        long simInfoId = getSimInfoId(imsi);
        synchronized (SimInfoList.class) {
            for (SimInfo info : sSimInfos.values()) {
                if (simInfoId != -1 && info.getSimInfoId() == simInfoId && !all.contains(info.getImsi())) {
                    all.add(info.getImsi());
                }
            }
        }
        return all;
    }

    private static SimInfo getEnableSimInfo() {
        String imsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        return getSimInfo(imsi);
    }

    private static byte[] fromHex(String hex) {
        return TextUtils.isEmpty(hex) ? null : Utils.hexStringToBytes(hex);
    }

    private static byte[] fromBase64(String text) {
        return TextUtils.isEmpty(text) ? null : Base64.decode(text, Base64.DEFAULT);
    }

    /**
     * EF_IMSI content of the enabled virtual SIM.
     */
    public static byte[] getEnableImsi() {
        SimInfo info = getEnableSimInfo();
        return info == null || TextUtils.isEmpty(info.getImsi()) ? null
                : fromHex(ImsiUtil.getPureImsi(info.getImsi()));
    }

    public static byte[] getEnableImsiEvdo() {
        SimInfo info = getEnableSimInfo();
        return info == null || TextUtils.isEmpty(info.getImsi_evdo()) ? null
                : fromHex(ImsiUtil.getPureImsi(info.getImsi_evdo()));
    }

    /**
     * EF_ICCID content: the ICCID digits swapped in pairs.
     */
    public static byte[] getEnableIccid() {
        SimInfo info = getEnableSimInfo();
        return info == null || TextUtils.isEmpty(info.getIccid()) ? null
                : fromHex(ImsiUtil.getBCDIccid(info.getIccid()));
    }

    public static byte[] getEnableKI() {
        SimInfo info = getEnableSimInfo();
        return info == null ? null : fromBase64(info.getData1());
    }

    public static byte[] getEnableOpc() {
        SimInfo info = getEnableSimInfo();
        return info == null ? null : fromHex(info.getData2());
    }

    public static byte[] getEnableHrpdSS() {
        SimInfo info = getEnableSimInfo();
        return info == null ? null : fromBase64(info.getData3());
    }

    /**
     * null when the profile has no R15 value.
     */
    public static byte[] getEnableR15() {
        SimInfo info = getEnableSimInfo();
        return info == null ? null : fromHex(info.getR15());
    }

    /**
     * EF_PLMNwAcT content: each PLMN followed by the access technology 0x8000.
     */
    public static byte[] getEnablePlmnwact() {
        SimInfo info = getEnableSimInfo();
        if (info == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String mccMnc : info.getMccMncArr()) {
            byte[] lai = ImsiUtil.getLAI(mccMnc);
            out.write(lai, 0, 3);
            out.write(0x80);
            out.write(0x00);
        }
        return out.size() == 0 ? null : out.toByteArray();
    }

    /**
     * EF_FPLMN content: three bytes per forbidden PLMN.
     */
    public static byte[] getEnableFplmn() {
        SimInfo info = getEnableSimInfo();
        if (info == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String fplmn : info.getFplmnArr()) {
            byte[] lai = ImsiUtil.getLAI(fplmn);
            out.write(lai, 0, 3);
        }
        return out.size() == 0 ? null : out.toByteArray();
    }

    /**
     * The UIM id of the CDMA profile, as the soft SIM gives it.
     */
    public static byte[] getEnableUimid() {
        return com.bravonor.softsim.SimInfoList.getEnableUimid();
    }
}
