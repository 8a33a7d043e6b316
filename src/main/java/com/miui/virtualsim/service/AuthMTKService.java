/*
 * Drives virtual SIM enabling through vsimmain on a background thread, retrying while it reports
 * -1 and disabling the SIM through EnableService on failure. startAuthService and
 * restartAuthService differ only in the restart extra, which makes doEnableVsim call restartVSIM
 * instead of processVSIM. killService resets the session, releases resources and starts the
 * service again after 100 ms.
 */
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

public class AuthMTKService extends AuthenticationService {
    private static String TAG = "VS-AuthMTKService";
    private static String EXTRA_RESTART = "restart";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SimServiceManager.getInstance().prepare();
        // A null intent, as a sticky service may be re-created with, counts as not a restart, so
        // processVSIM is used.
        enableVsim(intent != null ? intent.getBooleanExtra(EXTRA_RESTART, false): false);

        return START_STICKY;
    }

    public void enableVsim(boolean isForReboot) {
        ThreadUtils.execute(() -> doEnableVsim(isForReboot));
    }

    private static void doEnableVsim(boolean isForReboot) {
        int phoneId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
        Log.i(TAG, "enableVSIM slotId is " + phoneId + ", for reboot is " + isForReboot);
        // 0 ends the loop; -1 is retried up to 60 calls with one-second sleeps; any other code, or
        // -1 on the last call, disables the SIM with reason 1. Example: -1 every time gives 60
        // calls, 59 sleeps, then disable.
        int retryTime = 60;
        while (retryTime > 0) {
            int rst = isForReboot ? vsimmain.restartVSIM(phoneId) : vsimmain.processVSIM(1, phoneId);
            Log.i(TAG, "enableVSIM ret is " + rst);
            if (rst == 0) {
                break;
            } else if (rst == -1) {
                retryTime--;
                if (retryTime > 0) {
                    SystemClock.sleep(1000);
                    continue;
                }
            }

            Log.e(TAG, "failed to enable vsim");
            String virtualSimImsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
            NetworkUtils2.setDisableReason(1);
            EnableService.startService(VirtualSimApp.getInstance(), virtualSimImsi, phoneId, false);
            break;
        }
    }

    @Override
    protected void resetService() {
        killService();
    }

    public static void startAuthService(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AuthMTKService.class);
        // Starts directly when the app is in the foreground or isAtLeastO() is false; otherwise
        // hands the intent to ForegroundAgentService.
        if (VirtualSimApp.isAppInForeground() || !DeviceUtils.isAtLeastO()) {
            context.startService(intent);
        } else {
            ForegroundAgentService.start(intent);
        }
    }

    public static void restartAuthService(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AuthMTKService.class);
        intent.putExtra(EXTRA_RESTART, true);
        if (VirtualSimApp.isAppInForeground() || !DeviceUtils.isAtLeastO()) {
            context.startService(intent);
        } else {
            ForegroundAgentService.start(intent);
        }
    }

    public static void killService() {
        Log.i(TAG, "kill AuthMTKService");
        AuthSession.reset();
        releaseResources();
        // The restart is posted 100 ms later through ThreadUtils, after the session reset and
        // resource release have run.
        ThreadUtils.executeDelayed(() -> restartService(), 100);
    }

    private static void restartService() {
        Log.i(TAG, "restart AuthMTKService");
        startAuthService(VirtualSimApp.getInstance());
    }

    public static void stopAuthService(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AuthMTKService.class);
        context.stopService(intent);
    }
}
