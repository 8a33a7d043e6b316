/*
 * Starts EnableService on the app context for one IMSI and slot. Before that, it resets the enable
 * or the disable type to 0, depending on which direction is requested.
 */
package com.miui.virtualsim.runnable;

import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.service.EnableService;
import com.miui.virtualsim.utils.CommonUtil;

public class StartServiceRunnable implements Runnable {

    private static final String TAG = "VS-StartServiceRunnable";

    private String imsi;
    private boolean enable;
    private int slotid;

    public StartServiceRunnable(String imsi, int slotid, boolean enable) {
        this.imsi = imsi;
        this.enable = enable;
        this.slotid = slotid;
    }

    @Override
    public void run() {
        Log.i(TAG, "EnableService.startService in KEY_AIR_MODE");
        // Only the type that matches the enable flag is reset; the other type keeps its value.
        if (enable) {
            CommonUtil.setEnableType(0);
        } else {
            CommonUtil.setDisableType(0);
        }
        EnableService.startService(VirtualSimApp.getInstance(), imsi, slotid, enable);
    }
}
