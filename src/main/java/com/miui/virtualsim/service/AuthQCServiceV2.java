/*
 * Connects the app's virtual SIM data and authentication to the external VsimOnchipService.
 * onCreate binds to it; on connection a single static callback is registered and the virtual SIM
 * slot is registered to the modem. The callback serves stored SIM fields by key and forwards
 * authentication to the account-state manager. With multi-SIM and the feature flag enabled, a
 * receiver watches default data slot changes and re-enables the virtual SIM 10 s later. onDestroy
 * unregisters and unbinds; an unexpected disconnect rebinds only while an IMSI is stored and the
 * status is 2.
 */
package com.miui.virtualsim.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Log;

import com.miui.common.thread.ThreadUtils;
import com.miui.virtualsim.security.AccountStateManager;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.model.SimInfoList;
import com.miui.virtualsim.session.SimSessionCleaner;
import com.miui.virtualsim.utils.FeatureUtils;
import com.miui.virtualsim.utils.NetworkUtils;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.vsimcore.service.IVsimOnchipService;
import com.miui.vsimcore.service.IVsimOnchipServiceCallback;

import java.util.ArrayList;

import miui.telephony.TelephonyManager;

import usb.uicc.client.virtualsim;

public class AuthQCServiceV2 extends AuthenticationService {

    private static String TAG = "VS-AuthQCServiceV2";

    /**
     * Non-null only between onServiceConnected and a disconnect or onDestroy; both teardown paths
     * check it before unregistering.
     */
    private IVsimOnchipService mService = null;
    /**
     * Created on the first bind and reused on rebinds; cleared in onDestroy so the unbind runs
     * once.
     */
    private VsimOnchipServiceConnection mServiceConnection = null;

    /**
     * Set only when the condition in onCreate held; onDestroy unregisters only when it is
     * non-null.
     */
    private DefaultDateSlotChangeReceiver mSlotChangeReceiver;

    /**
     * Static, so every service instance registers the same stub; its methods run on binder
     * threads.
     */
    private static final IVsimOnchipServiceCallback.Stub mCallback = new IVsimOnchipServiceCallback.Stub() {

        @Override
        public byte[] getSimData(String key) {
            // Unknown keys, including null, fall through to the error log and return null.
            if ("imsi".equals(key)) {
                return SimInfoList.getEnableImsi();
            } else if ("iccid".equals(key)) {
                return SimInfoList.getEnableIccid();
            } else if ("ki".equals(key)) {
                return SimInfoList.getEnableKI();
            } else if ("opc".equals(key)) {
                return SimInfoList.getEnableOpc();
            } else if ("plmnwact".equals(key)) {
                return SimInfoList.getEnablePlmnwact();
            } else if ("fplmn".equals(key)) {
                return SimInfoList.getEnableFplmn();
            } else if ("imsi_evdo".equals(key)) {
                return SimInfoList.getEnableImsiEvdo();
            } else if ("uimid".equals(key)) {
                return SimInfoList.getEnableUimid();
            } else if ("hrpdss".equals(key)) {
                return SimInfoList.getEnableHrpdSS();
            } else if ("r15".equals(key)) {
                return SimInfoList.getEnableR15();
            }
            Log.e(TAG, "unkown dataType: " + key);
            return null;
        }

        @Override
        public byte[] authenticate(byte[] clientId) {
            // Without a network it returns the fixed reply {100, 0} and skips the account manager;
            // otherwise isMiSimMode selects the "misim" or "miroaming" manager.
            if (!NetworkUtils.isNetworkAvailable(VirtualSimApp.getInstance())) {
                Log.i(TAG, "don't have network, failed to auth for cloudsim");
                return new byte[]{100, 0};
            }
            return AccountStateManager.getInstance(NetworkUtils2.isMiSimMode() ? "misim" : "miroaming").authenticate(clientId);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Binds through the application context; onDestroy and the disconnect path use the same
        // context.
        bindVsimOnchipService();

        if (NetworkUtils2.isMultiSimEnabled() && FeatureUtils.isDataSlotMonitorEnabled()) {
            Log.i(TAG, "register DefaultDateSlotChangeReceiver ");
            mSlotChangeReceiver = new DefaultDateSlotChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("miui.intent.action.ACTION_DEFAULT_DATA_SLOT_CHANGED");
            registerReceiver(mSlotChangeReceiver, intentFilter);
        }
    }

    private class DefaultDateSlotChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive, action is " + action);

            if ("miui.intent.action.ACTION_DEFAULT_DATA_SLOT_CHANGED".equals(action)) {
                int virtualSimStatus = MiuiSettings.VirtualSim.getVirtualSimStatus(VirtualSimApp.getInstance());
                // Statuses 0 and 1 are ignored; any other value schedules reenableVirtualSim after
                // 10000 ms.
                if (0 != virtualSimStatus
                        && 1 != virtualSimStatus) {
                    Log.i(TAG, "delayed 10S virtualSimStatus: " + virtualSimStatus);
                    ThreadUtils.executeDelayed(() -> reenableVirtualSim(), 10000);
                }
            }

        }

        /**
         * For each slot other than the virtual one whose operator is empty or the same as the
         * virtual slot's, enableVirtualSim is called with the stored data. Example: three slots,
         * virtual on slot 1, slots 0 and 2 both empty, gives two calls.
         */
        private void reenableVirtualSim() {
            int simSlotCount = TelephonyManager.getDefault().getPhoneCount();
            String imsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
            int slotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
            String op = TelephonyManager.getDefault().getSimOperatorForSlot(slotId);
            String mccMnc = SimInfoList.getOnePreferredMccMnc(imsi);
            ArrayList<String> fplmn = SimInfoList.getFPLMN(imsi);
            String iccId = SimInfoList.getIccId(imsi);
            String simType = SimInfoList.getSimType(imsi);
            Log.i(TAG, " simSlotsCount:" + simSlotCount);
            for (int i = 0; i < simSlotCount; i++) {
                if (slotId != i) {
                    String simOperator = TelephonyManager.getDefault().getSimOperatorForSlot(i);
                    if (TextUtils.isEmpty(simOperator) || TelephonyManager.getDefault().isSameOperator(simOperator, op)) {
                        /*重启下Qc vsim*/
                        Log.i(TAG, "restart QCService");
                        virtualsim.enableVirtualSim(imsi, slotId, simType, mccMnc, fplmn, iccId);
                    }
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void resetService() {
        killService();
    }

    /**
     * Always uses a plain startService on the application; unlike AuthMTKService there is no
     * foreground-agent branch.
     */
    public static void startQcService() {
        Intent intent = new Intent();
        intent.setClass(VirtualSimApp.getInstance(), AuthQCServiceV2.class);
        VirtualSimApp.getInstance().startService(intent);
    }

    public static void killService() {
        Log.i(TAG, "kill AuthQCServiceV2");
        AuthSession.reset();
        // Unlike AuthMTKService.killService, SIM sessions are also cleaned before resources are
        // released and the 100 ms restart is posted.
        SimSessionCleaner.clean();
        releaseResources();
        ThreadUtils.executeDelayed(() -> restartService(), 100);
    }

    private static void restartService() {
        Log.i(TAG, "restart AuthQCServiceV2");
        startQcService();
    }

    public static void stopQcService(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AuthQCServiceV2.class);
        context.stopService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSlotChangeReceiver != null) {
            unregisterReceiver(mSlotChangeReceiver);
        }
        // The callback is unregistered before unbinding; any exception is only logged, so the
        // unbind still runs.
        if (mServiceConnection != null) {
            try {
                if (mService != null) {
                    mService.unregisterCallback(mCallback);
                }
            } catch (Exception e) {
                Log.e(TAG, "failed to unregisterCallback mCb", e);
            }
            VirtualSimApp.getInstance().unbindService(mServiceConnection);
            mServiceConnection = null;
            mService = null;
        }
    }

    /**
     * Returns 0 when bindService accepts the request and -1 otherwise; the shown callers do not
     * read the result.
     */
    private int bindVsimOnchipService() {
        Log.i(TAG, "Binding to the mService VsimOnchipService");

        if (mServiceConnection == null) {
            mServiceConnection = new VsimOnchipServiceConnection();
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.miui.vsimcore", "com.miui.vsimcore.service.VsimOnchipService"));
        boolean bindSuccess = VirtualSimApp.getInstance().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

        Log.i(TAG, "bind VsimOnchipService " + (bindSuccess ? "successed" : "failed"));
        if (!bindSuccess) {
            return -1;
        }
        return 0;
    }


    class VsimOnchipServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IVsimOnchipService.Stub.asInterface(service);

            Log.d(TAG, "onServiceConnected()");
            try {
                // The callback is registered before the slot is registered to the modem; a
                // RemoteException from either is only logged, and mService stays set.
                mService.registerCallback(mCallback);
                int slotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
                mService.registerToModem(slotId);
            } catch (RemoteException e) {
                Log.e(TAG, "failed to registerToModem", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected()");
            try {
                if (mService != null) {
                    mService.unregisterCallback(mCallback);
                }
            } catch (Exception e) {
                Log.e(TAG, "failed to unregisterCallback mCb", e);
            }
            mService = null;
            // Rebinds only when an IMSI is stored and the status is 2; otherwise the service stays
            // unbound until the service is created again.
            int virtualSimStatus = MiuiSettings.VirtualSim.getVirtualSimStatus(VirtualSimApp.getInstance());
            if (!TextUtils.isEmpty(MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance()))
                    && 2 == virtualSimStatus) {
                Log.i(TAG, "Abnormal disconnect, reconnect uimremoteclient service");
                bindVsimOnchipService();
            }
        }
    }
}
