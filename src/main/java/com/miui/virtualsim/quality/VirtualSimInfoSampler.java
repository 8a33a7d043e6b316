package com.miui.virtualsim.quality;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes what happens to an order's SIM data into the order's network log (LogUtil), which is
 * uploaded to the server for quality checks: downloads, removals, losses, disables and restarts.
 */
public class VirtualSimInfoSampler {

    private VirtualSimInfoSampler() {
    }

    public static VirtualSimInfoSampler getInstance() {
        return Holder.INSTANCE;
    }

    private static void record(long simInfoId, String event, Map<String, String> values) {
        LogUtil.writeLog(simInfoId, LogUtil.TYPE_NETWORK_LOG, event, values);
    }

    private static Map<String, String> result(boolean success, String reason) {
        Map<String, String> values = new HashMap<>();
        values.put("result", success ? "success" : "fail");
        values.put("reason", reason);
        return values;
    }

    private static Map<String, String> reason(String reason) {
        Map<String, String> values = new HashMap<>();
        values.put("reason", reason);
        return values;
    }

    /**
     * The roaming SIM's data was downloaded, or why it was not.
     */
    public void recordSimInfoLoaded(long simInfoId, boolean success, String reason) {
        record(simInfoId, LogUtil.EVENT_DOWLOAD_SIM, result(success, reason));
    }

    /**
     * The MVNO SIM's data was applied for, or why it was not.
     */
    public void recordApplyResult(long mmId, boolean success, String reason) {
        record(mmId, LogUtil.EVENT_DOWLOAD_SIM, result(success, reason));
    }

    public void recordClearSimData(long simInfoId, String source) {
        record(simInfoId, LogUtil.EVENT_CLEAR_SIMDATA, reason(source));
    }

    public void recordSimRemoved(long simInfoId, String reason) {
        record(simInfoId, LogUtil.EVENT_CLEAR_SIMDATA, reason(reason));
    }

    public void recordSimDisabled(long simInfoId, String reason) {
        record(simInfoId, LogUtil.EVENT_DISABLE_VIRTUAL_SIM, reason(reason));
    }

    public void recordDataLoss(long simInfoId) {
        record(simInfoId, LogUtil.EVENT_LOSS_SIMDATA, null);
    }

    public void recordReBootTime(long simInfoId) {
        record(simInfoId, LogUtil.EVENT_BOOT, null);
    }

    public void recordShutDownTime(long simInfoId) {
        record(simInfoId, LogUtil.EVENT_SHUT_DOWN, null);
    }

    /**
     * The network the SIM is on at this moment: operator and radio technology.
     */
    public void sample(long simInfoId) {
        TelephonyManager tm = (TelephonyManager) VirtualSimApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        Map<String, String> values = new HashMap<>();
        if (tm != null) {
            values.put("operator", tm.getNetworkOperator());
            try {
                values.put("networkType", String.valueOf(tm.getDataNetworkType()));
            } catch (SecurityException e) {
                values.put("networkType", "unknown");
            }
        }
        record(simInfoId, LogUtil.EVENT_NETWORK, values);
    }

    private static class Holder {
        static final VirtualSimInfoSampler INSTANCE = new VirtualSimInfoSampler();
    }
}
