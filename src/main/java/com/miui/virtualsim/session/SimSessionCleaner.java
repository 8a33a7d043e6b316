package com.miui.virtualsim.session;

import android.provider.MiuiSettings;
import android.text.TextUtils;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.SimInfoList;

/**
 * Ends the on-chip SIM session of the enabled virtual SIM: its profile is dropped from memory, so
 * the next session reads it from the secure store again.
 */
public class SimSessionCleaner {

    public static void clean() {
        String imsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        if (!TextUtils.isEmpty(imsi)) {
            SimInfoList.remove(imsi);
        }
    }
}
