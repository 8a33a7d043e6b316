/*
 * Relays a service start through a short-lived foreground service. start wraps the real intent as
 * the "originIntent" extra. On O and later it launches this service with startForegroundService,
 * earlier with startService. onCreate posts a status notification, using MiSim strings when
 * CommonUtil.isEnableFromMiSim is true and virtual SIM strings otherwise. onStartCommand starts
 * the wrapped intent and schedules stopSelf five seconds later. onDestroy removes the
 * notification.
 */
package com.miui.virtualsim.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.VersionManager;
import com.miui.virtualsim.utils.VirtualSimConstants;

public class ForegroundAgentService extends Service {
    private static final String TAG = "VS-FgAgentService";

    private static final int MSG_STOP_SERVICE = 1;

    /**
     * The no-argument Handler binds to the creating thread's looper, the main thread for a
     * service, so stopSelf runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_STOP_SERVICE) {
                Log.i(TAG, "receive MSG_STOP_SERVICE");
                ForegroundAgentService.this.stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        String notificationMessage;
        String contentTitle;

        if (CommonUtil.isEnableFromMiSim()) {
            notificationMessage = VirtualSimApp.getInstance().getString(R.string.mm_mism_running_notification);
            contentTitle = VirtualSimApp.getInstance().getString(R.string.mm_app_name);
        } else {
            notificationMessage = VirtualSimApp.getInstance().getString(R.string.virtual_sim_running_notification);
            contentTitle = VirtualSimApp.getInstance().getString(R.string.app_name);
        }

        // A service launched with startForegroundService must call startForeground soon after
        // starting; calling it in onCreate meets that before any intent is handled.
        startForeground(VirtualSimConstants.NOTIFY_FOREGROUND_AGENT_SERVICE,
                EnableService.buildStatusNotification(contentTitle, notificationMessage, notificationMessage));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The extra is read back under the same key that start writes.
            Intent originIntent = intent.getParcelableExtra("originIntent");
            VirtualSimApp.getInstance().startService(originIntent);
            Log.i(TAG,"startService " + originIntent);
            // Every start posts another delayed message, and stopSelf() without a start id stops
            // the service at the first one. Starts arriving within five seconds therefore share
            // the earliest stop.
            mHandler.sendEmptyMessageDelayed(MSG_STOP_SERVICE, 5000);
            Log.i(TAG, "send MSG_STOP_SERVICE");
        }
        // The base implementation ignores the flags argument and returns a sticky result, so a
        // restarted service can get a null intent; the check above skips relaying then.
        return super.onStartCommand(intent, 3, startId);
    }

    public static void start(Intent originIntent) {
        Intent intent = new Intent();
        intent.putExtra("originIntent", originIntent);
        intent.setClass(VirtualSimApp.getInstance(), ForegroundAgentService.class);

        if (VersionManager.isOorLater()) {
            VirtualSimApp.getInstance().startForegroundService(intent);
        } else {
            VirtualSimApp.getInstance().startService(intent);
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Passing true also removes the foreground notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; only started use applies.
        return null;
    }
}
