package com.miui.virtualsim.control;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.utils.VirtualSimConstants;
import com.miui.virtualsim.utils.VsimSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the security centre's data usage page up to date for the SIM the app runs: the usage and
 * what is left, saved in the settings the security centre reads, followed by the data usage
 * change broadcast.
 */
public class SecCenterFlowInfoMgr {
    private static final String TAG = "VS-SecCenterFlowInfoMgr";

    private SecCenterFlowInfoMgr() {
    }

    public static SecCenterFlowInfoMgr getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The roaming SIM's order: bytes used on the phone and the package's total.
     */
    public void updateFlowInfo(String imsi) {
        PurchasedTrafficPackageInfo order = PurchasedTrafficPackageList.getCurrentOrderByImsi(imsi);
        if (order == null) {
            return;
        }
        publish(imsi, order.getDataUsage(), order.getTotalTraffic() * 1024, -1);
    }

    /**
     * The MVNO SIM as its server counts it: bytes used today and the balance.
     */
    public void updateMiSimServerFlow(long usedBytes, long balance) {
        publish(null, usedBytes, -1, balance);
    }

    /**
     * The MVNO SIM as the phone counts it: bytes used.
     */
    public void updateDataUsage(long usedBytes) {
        publish(null, usedBytes, -1, -1);
    }

    public void clearServerFlow() {
        VsimSettings.saveServerFlow("");
        notifyChanged();
    }

    private void publish(String imsi, long usedBytes, long totalBytes, long balance) {
        JSONObject flow = new JSONObject();
        try {
            if (!TextUtils.isEmpty(imsi)) {
                flow.put("imsi", imsi);
            }
            flow.put("dataUsage", usedBytes);
            if (totalBytes >= 0) {
                flow.put("totalTraffic", totalBytes);
            }
            if (balance >= 0) {
                flow.put("balance", balance);
            }
            flow.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            Log.e(TAG, "failed to build flow info", e);
            return;
        }
        VsimSettings.saveServerFlow(flow.toString());
        notifyChanged();
    }

    private void notifyChanged() {
        VirtualSimApp.getInstance().sendBroadcast(new Intent(VirtualSimConstants.ACTION_DATAUSAGE_CHANGE));
    }

    private static class Holder {
        static final SecCenterFlowInfoMgr INSTANCE = new SecCenterFlowInfoMgr();
    }
}
