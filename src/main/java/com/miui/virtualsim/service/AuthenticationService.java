package com.miui.virtualsim.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.NetworkUtils2;

import java.util.List;

/**
 * Base of the services that answer the modem's SIM authentication for the enabled virtual SIM.
 * One runs at a time; it is started sticky, so the system brings it back after it is killed.
 */
public abstract class AuthenticationService extends Service {
    private static final String TAG = "VS-AuthenticationService";
    /**
     * Challenges that may fail in a row before the service is restarted.
     */
    private static final int MAX_FAILURES = 3;

    private static AuthenticationService sRunning;

    @Override
    public void onCreate() {
        super.onCreate();
        sRunning = this;
        // An app update that moves the virtual SIM to another service restarts it from here.
        NetworkUtils2.saveAppRole(getClass().getName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sRunning == this) {
            sRunning = null;
        }
    }

    /**
     * Stops and starts the service again, with a new session towards the modem.
     */
    protected abstract void resetService();

    /**
     * Stops the running authentication service, if any.
     */
    protected static void releaseResources() {
        AuthenticationService running = sRunning;
        if (running != null) {
            running.stopSelf();
        }
    }

    /**
     * The pid of the process the authentication service runs in, or -1 when none runs.
     */
    public static int getAuthenticationServicePid() {
        Context context = VirtualSimApp.getInstance();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (!context.getPackageName().equals(info.service.getPackageName())) {
                    continue;
                }
                try {
                    Class<?> cls = Class.forName(info.service.getClassName());
                    if (AuthenticationService.class.isAssignableFrom(cls)) {
                        return info.pid;
                    }
                } catch (ClassNotFoundException e) {
                    Log.w(TAG, "unknown service " + info.service.getClassName());
                }
            }
        }
        return -1;
    }

    /**
     * Called by the native SIM when a challenge could not be answered. After several failures in
     * a row the service is restarted.
     */
    public static void authenticationFailed() {
        int failures = AuthSession.onAuthenticationFailed();
        Log.w(TAG, "authentication failed, " + failures + " in a row");
        AuthenticationService running = sRunning;
        if (failures >= MAX_FAILURES && running != null) {
            new Handler(Looper.getMainLooper()).post(running::resetService);
        }
    }
}
