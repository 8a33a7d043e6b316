/*
 * After the app package is replaced, restarts the virtual SIM service when a previously recorded
 * app role no longer matches and the virtual SIM is enabled.
 */
package com.miui.virtualsim.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.service.EnableService;
import com.miui.virtualsim.utils.NetworkUtils2;

public class AppInstallReceiver extends BroadcastReceiver {
    private static final String TAG = "VS-AppInstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "action: " + intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            String lastAppRole = NetworkUtils2.getLastAppRole();
            // An empty recorded role skips everything, as does a role that still matches.
            if (!TextUtils.isEmpty(lastAppRole) && !NetworkUtils2.matchesAppRole(context, lastAppRole)) {
                if (MiuiSettings.VirtualSim.isVirtualSimEnabled(VirtualSimApp.getInstance())) {
                    Log.i(TAG, "onReceive enableVirtualSimService");
                    String iccId = MiuiSettings.VirtualSim.getVirtualSimIccId(VirtualSimApp.getInstance());
                    int slotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
                    String slotIccId = NetworkUtils2.getIccid(slotId);
                    // Passes true when the configured virtual SIM ICCID differs from the ICCID
                    // currently read from its slot.
                    EnableService.enableVirtualSimService(!iccId.equals(slotIccId));
                }
            }
        }
    }
}
