/*
 * Re-enables the virtual SIM when this service is started without the activation flag and the auth
 * service named by CommonUtil is not running. Nothing is done when
 * CommonUtil.isVirtualSimInThirdApp is true. On other starts the process is marked protected
 * through WhetstoneCompat. Binding returns an in-process binder that hands back the service
 * instance.
 */
package com.miui.virtualsim.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import android.provider.MiuiSettings;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.reflection.WhetstoneCompat;

public class RemoteVirtualSimService extends Service {
    private static final String TAG  = "VS-RemoteService";

    private final IBinder mBinder = new LocalBinder();

    /**
     * getService is package-private, so only callers in this package and process can reach the
     * instance.
     */
    public class LocalBinder extends Binder {
        RemoteVirtualSimService getService() {
            return RemoteVirtualSimService.this;
        }
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (CommonUtil.isVirtualSimInThirdApp()) {
            // Returning here skips both re-enabling and process protection.
            return super.onStartCommand(intent, flags, startId);
        }
        boolean isActived = false;
        if (intent != null) {
            // A null intent, as after a sticky restart, leaves isActived false, so the re-enable
            // check still runs.
            isActived = intent.getBooleanExtra(PersisitServiceUtil.FLAG_IS_ACTIVED_KEY, false);
        }
        Log.i(TAG, "onStartCommand isActived : " + isActived);
        String serviceName = CommonUtil.getAuthServiceName();
        if (!isActived && (!TextUtils.isEmpty(serviceName)) && (!CommonUtil.isServiceRunning(RemoteVirtualSimService.this, serviceName))) {
            Context context = VirtualSimApp.getInstance();
            if (MiuiSettings.VirtualSim.isVirtualSimEnabled(context)) {
                Log.i(TAG, "onStartCommand enableVirtualSimService ");
                // The argument is true when the stored virtual SIM ICCID differs from the ICCID
                // read for the stored slot. For example, stored "A" with the slot reading "B"
                // gives true.
                EnableService.enableVirtualSimService(
                        !MiuiSettings.VirtualSim.getVirtualSimIccId(context).equals(
                                CommonUtil.getIccid(MiuiSettings.VirtualSim.getVirtualSimSlotId(context))));
            }
        }

        // Reached on every start outside the third-app case, whether or not re-enabling happened.
        WhetstoneCompat.protectCurrentProcess(true);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return mBinder;
    }
}
