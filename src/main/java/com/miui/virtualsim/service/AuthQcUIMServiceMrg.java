package com.miui.virtualsim.service;

import android.content.Context;
import android.content.Intent;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Log;

import com.miui.common.thread.ThreadUtils;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.SimInfoList;
import com.miui.virtualsim.utils.VirtualSimConstants;

import java.util.ArrayList;

import usb.uicc.client.virtualsim;

/**
 * Runs the virtual SIM on Qualcomm phones through the UIM remote client: the modem is told to use
 * the remote SIM (enable/disable), and AuthQCServiceV2 answers its challenges through the on-chip
 * SIM service.
 */
public class AuthQcUIMServiceMrg {
    private static final String TAG = "VS-AuthQcUIMServiceMrg";

    /**
     * The class name of the service that answers the modem, to look it up among running services.
     */
    public static String getServiceName() {
        return AuthQCServiceV2.class.getName();
    }

    /**
     * Starts the answering service. With enable the modem is also told to use the virtual SIM;
     * with restart a running service is stopped and started again first.
     */
    public static void startService(VirtualSimApp app, boolean enable, boolean restart) {
        if (enable) {
            ThreadUtils.execute(AuthQcUIMServiceMrg::enableInModem);
        }
        if (restart) {
            AuthQCServiceV2.stopQcService(app);
        }
        AuthQCServiceV2.startQcService();
    }

    /**
     * Used when a virtual SIM is switched on: the modem is told to use it and the answering
     * service starts afresh.
     */
    public static void restartService() {
        startService(VirtualSimApp.getInstance(), true, true);
    }

    /**
     * Tells the modem to stop using the virtual SIM and stops the answering service. With notify,
     * EnableService is told that the service went away.
     */
    public static void disableVirtualSim(Context context, boolean notify) {
        Log.i(TAG, "disable virtual sim in modem");
        virtualsim.disableVirtualSim();
        AuthQCServiceV2.stopQcService(context);
        if (notify) {
            context.sendBroadcast(new Intent(VirtualSimConstants.ACTION_QCUIMSERVICE_DISABLE)
                    .setPackage(context.getPackageName()));
        }
    }

    private static void enableInModem() {
        Context context = VirtualSimApp.getInstance();
        String imsi = MiuiSettings.VirtualSim.getVirtualSimImsi(context);
        if (TextUtils.isEmpty(imsi)) {
            Log.w(TAG, "no virtual sim to enable");
            return;
        }
        int slotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(context);
        String simType = SimInfoList.getSimType(imsi);
        String mccMnc = SimInfoList.getOnePreferredMccMnc(imsi);
        ArrayList<String> fplmn = SimInfoList.getFPLMN(imsi);
        String iccId = SimInfoList.getIccId(imsi);
        virtualsim.enableVirtualSim(imsi, slotId, simType, mccMnc, fplmn, iccId);
    }
}
