package com.miui.virtualsim.service;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MiuiSettings;
import android.util.Log;

import com.miui.common.thread.ThreadUtils;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.DeviceUtils;
import com.miui.virtualsim.utils.NetworkUtils2;

import vsim.adaptor.client.vsimmain;

/**
 * The authentication service of MediaTek phones whose SIM card OS runs in the app (Java COS):
 * the vsim adaptor asks the app for every challenge. Started with enable it switches the
 * virtual SIM on in the modem; started for a restart it brings the SIM back after a reboot.
 */
public class AuthMTKServiceV2 extends AuthenticationService {
    private static final String TAG = "VS-AuthMTKServiceV2";
    private static final String EXTRA_ENABLE = "enable";
    private static final String EXTRA_RESTART = "restart";
    private static final int RETRY_TIMES = 60;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SimServiceManager.getInstance().prepare();
        boolean restart = intent != null && intent.getBooleanExtra(EXTRA_RESTART, false);
        boolean enable = intent != null && intent.getBooleanExtra(EXTRA_ENABLE, false);
        if (restart || enable) {
            ThreadUtils.execute(() -> enableVsim(restart));
        }
        return START_STICKY;
    }

    /**
     * Asks the adaptor to switch the SIM on, once a second while it is busy (-1), for at most a
     * minute. Any other failure turns the virtual SIM off again.
     */
    private static void enableVsim(boolean forRestart) {
        int slotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
        for (int retry = RETRY_TIMES; retry > 0; retry--) {
            int result = forRestart ? vsimmain.restartVSIM(slotId) : vsimmain.processVSIM(1, slotId);
            Log.i(TAG, "enable vsim on slot " + slotId + ", result " + result);
            if (result == 0) {
                return;
            }
            if (result != -1) {
                break;
            }
            SystemClock.sleep(1000);
        }
        Log.e(TAG, "failed to enable vsim");
        String imsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
        NetworkUtils2.setDisableReason(1);
        EnableService.startService(VirtualSimApp.getInstance(), imsi, slotId, false);
    }

    @Override
    protected void resetService() {
        restartService();
    }

    private static void start(Context context, Intent intent) {
        intent.setClass(context, AuthMTKServiceV2.class);
        if (VirtualSimApp.isAppInForeground() || !DeviceUtils.isAtLeastO()) {
            context.startService(intent);
        } else {
            ForegroundAgentService.start(intent);
        }
    }

    public static void startService(VirtualSimApp app, boolean enable) {
        start(app, new Intent().putExtra(EXTRA_ENABLE, enable));
    }

    public static void startServiceForRestart(VirtualSimApp app) {
        start(app, new Intent().putExtra(EXTRA_RESTART, true));
    }

    /**
     * Stops the running service and starts it again with a new session.
     */
    public static void restartService() {
        Log.i(TAG, "restart AuthMTKServiceV2");
        AuthSession.reset();
        releaseResources();
        ThreadUtils.executeDelayed(() -> startService(VirtualSimApp.getInstance(), false), 100);
    }
}
