/*
 * Keeps one static receiver, sPending, between two paths: scheduleActiveReport sends the report at
 * once when a network is up, and otherwise registers that receiver for connectivity broadcasts.
 * When a broadcast finds a network, onReceive unregisters the receiver and sends the report. Both
 * touch sPending under the class lock.
 */
package com.miui.virtualsim.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.utils.NetworkUtils;

/**
 * Sends the first-use report of the enabled virtual SIM's order once the phone has a network:
 * at once when it has one, otherwise on the next connectivity change.
 */
public class ConnectivityChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "VS-ConnectivityChanged";
    /**
     * The registered receiver still waiting for a network, or null when none is waiting.
     */
    private static ConnectivityChangedReceiver sPending;

    public static synchronized void scheduleActiveReport() {
        if (NetworkUtils.isNetworkAvailable(VirtualSimApp.getInstance())) {
            sendActiveReport();
            return;
        }
        // A second call while one is already waiting registers nothing more, so only one report
        // follows a reconnection.
        if (sPending == null) {
            sPending = new ConnectivityChangedReceiver();
            VirtualSimApp.getInstance().registerReceiver(sPending,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private static void sendActiveReport() {
        String imsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        long simInfoId = PurchasedTrafficPackageList.getSimInfoIdByImsi(imsi);
        // -1 means no order matches the SIM's IMSI.
        if (TextUtils.isEmpty(imsi) || simInfoId == -1) {
            Log.i(TAG, "no enabled order to report");
            return;
        }
        NetworkRequestMgr.getInstance().sendActiveReport(simInfoId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without a usable network leaves the receiver registered, so it waits for the
        // next change.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        synchronized (ConnectivityChangedReceiver.class) {
            if (sPending != null) {
                VirtualSimApp.getInstance().unregisterReceiver(sPending);
                sPending = null;
            }
        }
        sendActiveReport();
    }
}
