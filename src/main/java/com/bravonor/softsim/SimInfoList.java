package com.bravonor.softsim;

import android.util.Log;

public class SimInfoList {

    private static final String TAG = "VS-r2f-SimInfoList";

    /**
     * Get enable imsi
     *
     * @return imsi info
     */
    public static byte[] getEnableImsi() {
        Log.i(TAG, "getEnableImsi");
        return com.miui.virtualsim.model.SimInfoList.getEnableImsi();
    }

    /**
     * Get enable imsi_evdo
     *
     * @return imsi_evdo info
     */
    public static byte[] getEnableImsiEvdo() {
        Log.i(TAG, "getEnableImsiEvdo");
        return com.miui.virtualsim.model.SimInfoList.getEnableImsiEvdo();
    }

    /**
     * Get enable uimid
     *
     * @return fixed uimid info
     */
    public static byte[] getEnableUimid() {
        Log.i(TAG, "getEnableUimid");
        // This fixed value is rebuilt on every call, so a caller may modify the returned array.
        byte[] tmp = {(byte) 0x04, (byte) 0x80, (byte) 0xFC, (byte) 0x7C, (byte) 0x98, (byte) 0x00, (byte) 0x00, (byte) 0x00};
        return tmp;
    }

    /**
     * Get enable iccid
     *
     * @return iccid info
     */
    public static byte[] getEnableIccid() {
        Log.i(TAG, "getEnableIccid");
        return com.miui.virtualsim.model.SimInfoList.getEnableIccid();
    }

    /**
     * Get enable plmnwact
     *
     * @return always null
     */
    public static byte[] getEnablePlmnwact() {
        // Always null; callers must handle the absence of this data.
        Log.i(TAG, "getEnablePlmnwact");
        return null;
    }

    /**
     * Get enable fplmn
     *
     * @return always null
     */
    public static byte[] getEnableFplmn() {
        Log.i(TAG, "getEnableFplmn");
        return null;
    }

    /**
     * 比较IMSI与IMSI_EVDO：
     * 两者一致时返回1，否则返回0
     *
     * @return 标志位
     */
    public static byte[] getNetworkSupportFlag() {
        Log.i(TAG, "getNetworkSupportFlag");
        byte[] v_imsi = com.miui.virtualsim.model.SimInfoList.getEnableImsi();
        byte[] v_imsi_evdo = com.miui.virtualsim.model.SimInfoList.getEnableImsiEvdo();
        boolean imsiMatches = true;
        // Only the first v_imsi.length bytes are compared. v_imsi_evdo must be at least that long,
        // and any extra bytes are ignored. An empty IMSI yields {1}.
        for (int i = 0; i < v_imsi.length; i++) {
            if (v_imsi[i] != v_imsi_evdo[i]) {
                imsiMatches = false;
                break;
            }
        }
        return imsiMatches ? new byte[]{1} : new byte[]{0};
    }
}
