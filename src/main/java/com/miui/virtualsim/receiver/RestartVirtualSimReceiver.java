/*
 * Reacts to boot, shutdown and modem-reset broadcasts to keep the virtual SIM consistent across
 * restarts. Each branch starts from the stored virtual SIM IMSI, and an empty IMSI ends boot and
 * shutdown handling after their first flag is set. On boot it either restarts the authentication
 * service that the platform support checks select, or disables the virtual SIM when the stored
 * status is neither 2 nor 0. On shutdown it records timing, may switch mobile data off and
 * persists a rebooting flag. On a modem reset it restarts the UIM authentication service when the
 * stored status is 2.
 */
package com.miui.virtualsim.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.miui.common.thread.ThreadPool;
import android.provider.MiuiSettings;
import com.miui.mimobile.control.MmHaltManager;
import com.miui.mimobile.control.MmSimManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.quality.VirtualSimInfoSampler;
import com.miui.virtualsim.service.AuthMTKServiceV2;
import com.miui.virtualsim.service.AuthQcUIMServiceMrg;
import com.miui.virtualsim.service.AuthenticationService;
import com.miui.virtualsim.service.EnableService;
import com.miui.virtualsim.service.VirtualSimNetworkHelper;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.PermssionUtil;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.reflection.TelephonyManagerCompat;

public class RestartVirtualSimReceiver extends BroadcastReceiver {
    private static final String ACTION_MODEM_RESET = "com.miui.intent.action.MODEM_RESET";
    private static String TAG = "VS-RestartVirtualSimReceiver";

    private static final String PROVISION_COMPLETE_BROADCAST = "android.provision.action.PROVISION_COMPLETE";

    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive " + intent);
        String action = intent.getAction();
        String currentImsi = MiuiSettings.VirtualSim.getVirtualSimImsi(context);
        if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
            // The finish-booting flag is set before the IMSI check, so it is recorded even when no
            // virtual SIM is configured.
            UserPreferenceManager.setFinishBootingFlag(context, true);
            if (TextUtils.isEmpty(currentImsi)) {
                return;
            }
            if (MmSimManager.getInstance().isSimApplied()) {
                // checkRecycle and haltByUsage run on the thread pool, so onReceive does not wait
                // for them.
                ThreadPool.runOnPool(() -> {
                    MmSimManager.getInstance().checkRecycle();
                    MmHaltManager.getInstance().haltByUsage(MmHaltManager.HALT_FROM_REBOOT, true);
                });
            }
            int slotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
            int status = MiuiSettings.VirtualSim.getVirtualSimStatus(VirtualSimApp.getInstance());
            // Status 2 or 0 leads to a restart. Any other stored status falls to the else branch,
            // which disables the virtual SIM through EnableService with disable type 6.
            if (status == 2 || status == 0) {
                if (CommonUtil.isSupportQualUimRemote()) {
                    // When notAllowtoUse is true the SIM is not restarted. Instead "root_device"
                    // is saved as the auto-close type for this IMSI, mobile data is turned off if
                    // on, and EnableService is started with false and disable type 7.
                    if (CommonUtil.notAllowtoUse()) {
                        UserPreferenceManager.saveAutoCloseSimType(currentImsi, "root_device");
                        if (TelephonyManagerCompat.getDataEnabled()) {
                            TelephonyManagerCompat.setDataEnabled(false);
                        }
                        CommonUtil.setDisableType(7);
                        EnableService.startService(VirtualSimApp.getInstance(), currentImsi, slotId, false);
                    } else {
                        AuthQcUIMServiceMrg.startService(VirtualSimApp.getInstance(), true, true);
                    }
                } else if (CommonUtil.isSupportVsim3Adaptor()) {
                    Log.i(TAG, "boot completed, restart VirtualSim");
                    CommonUtil.isEnableFromMiSim();
                    if (CommonUtil.isUseMTKJavaCOS()) {
                        AuthMTKServiceV2.startServiceForRestart(VirtualSimApp.getInstance());
                    }
                }
            } else {
                Log.i(TAG, "Don't complete to disable VirtualSim last time, disable it!");
                Log.i(TAG, "EnableService.startService in RestartVirtualSimReceiver because status invalid");
                CommonUtil.setDisableType(6);
                EnableService.startService(VirtualSimApp.getInstance(), currentImsi, slotId, false);
            }

            // Runs after every boot branch above, including the disable path. Reboot time is
            // sampled only when the IMSI maps to a positive sim info id.
            long simInfoId = PurchasedTrafficPackageList.getSimInfoIdByImsi(currentImsi);
            if (simInfoId > 0) {
                VirtualSimInfoSampler.getInstance().recordReBootTime(simInfoId);
            }
        } else if ("android.intent.action.ACTION_SHUTDOWN".equals(action)
                || "com.miui.virtualsim.action.SHUTDOWN".equals(action)) {
            // The shutting-down flag is set before the IMSI check, so it applies even without a
            // virtual SIM.
            CommonUtil.setShutDowning(true);
            if (TextUtils.isEmpty(currentImsi)) {
                Log.i(TAG, "imsi isEmpty");
                return;
            }
            PermssionUtil.setAutoStart(true);
            long simInfoId = PurchasedTrafficPackageList.getSimInfoIdByImsi(currentImsi);
            if (simInfoId > 0) {
                VirtualSimInfoSampler.getInstance().recordShutDownTime(simInfoId);
            }

            if (CommonUtil.isSupportQualUimRemote() || CommonUtil.isSupportVsim3Adaptor()) {
                if (CommonUtil.isVirtualSimDataEnabled()) {
                    String currentMcc = VirtualSimNetworkHelper.getInstance().getCurrentMcc();
                    // Data is turned off only when virtual SIM data is enabled and the current MCC
                    // is non-empty and differs from 460. An empty MCC leaves data unchanged.
                    if (!TextUtils.isEmpty(currentMcc) && !currentMcc.equals("460")) {
                        Log.i(TAG, "disable mobile data");
                        TelephonyManagerCompat.setDataEnabled(false);
                    }
                }
            }
            // Reads the data state after the possible disable above, so the rebooting flag is set
            // both when data was already off and when it was just turned off.
            if (!TelephonyManagerCompat.getDataEnabled()) {
                UserPreferenceManager.setRebootingFlag(VirtualSimApp.getInstance(), true);
            }
        } else if (ACTION_MODEM_RESET.equals(action)) {
            Log.i(TAG, "Received EVENT_MODEM_RESET broadcast");
            if (CommonUtil.isSupportQualUimRemote()) {
                int status = MiuiSettings.VirtualSim.getVirtualSimStatus(VirtualSimApp.getInstance());

                // Only the last four characters are logged; a null IMSI or one of four characters
                // or fewer is logged whole. For a 15-digit IMSI, substring(11) keeps characters 11
                // through 14.
                String currentImsiNumbers = currentImsi;
                if (currentImsi != null && currentImsi.length() > 4) {
                    currentImsiNumbers = currentImsi.substring(currentImsi.length() - 4);
                }
                Log.i(TAG, "current imsi " + currentImsiNumbers + " status "+ status);

                // A restart needs a non-empty IMSI and status 2. When the authentication service
                // pid is positive, the virtual SIM is first disabled with false, and only then is
                // startService called.
                if (!TextUtils.isEmpty(currentImsi) && status == 2) {
                    if (AuthenticationService.getAuthenticationServicePid() > 0) {
                        AuthQcUIMServiceMrg.disableVirtualSim(VirtualSimApp.getInstance(), false);
                    }
                    Log.i(TAG, "Restart AuthQcUIMService");
                    AuthQcUIMServiceMrg.startService(VirtualSimApp.getInstance(), true, true);
                }
            }
        }
    }
}
