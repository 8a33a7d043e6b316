/*
 * Checks and changes this app's permission states. The checks call AppOpsManager.checkOpNoThrow
 * through reflection, with an op code chosen by SDK level, for this process's UID and package; any
 * reflection failure reads as not granted. setAutoStart runs an AutoStartManager query-then-switch
 * flow on API 33 and later, and on older levels, or when that switch does not succeed, it calls a
 * security content provider method instead.
 */
package com.miui.virtualsim.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.miui.perm.autostart.AutoStartManager;
import com.miui.virtualsim.base.VirtualSimApp;

import java.lang.reflect.Method;

public class PermssionUtil {

    private static final String TAG = "VS-PermssionUtil";

    /**
     * D9-series devices return true immediately, without querying app ops.
     */
    public static boolean canAutoStart(Context context) {
        if (CommonUtil.isD9Series()) {
            Log.i(TAG, "D9 support auto start");
            return true;
        }

        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Method method;
        try {
            // The op code differs below API 23 and from API 23 on; the result counts as granted
            // only when it equals MODE_ALLOWED.
            int op = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? 50 : 10008;
            method = appOpsManager.getClass().getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Object result = method.invoke(appOpsManager, op, Process.myUid(), context.getPackageName());
            return ((Integer) result) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Log.e(TAG, "not support", e);
            return false;
        }
    }


    public static void setAutoStart(boolean allow) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AutoStartManager.checkAutoStart(VirtualSimApp.getInstance(), new InnerAutoStartStateObserver(allow));
        } else {
            setAutoStartDeprecated(VirtualSimApp.getInstance(), allow);
        }
    }

    /**
     * Sends the package name and the desired state in a Bundle to the provider's setAutoStart
     * call; any exception, such as the provider being absent, is only logged.
     */
    private static void setAutoStartDeprecated(Context context, boolean allow) {
        Bundle bundle = new Bundle();
        bundle.putString("pkg", context.getPackageName());
        bundle.putBoolean("status", allow);
        try {
            Log.i(TAG, "setAutoStart " + allow);
            context.getContentResolver().call(Uri.parse("content://com.miui.security.permission"), "setAutoStart", null, bundle);
        } catch (Exception e) {
            Log.e(TAG, "not support", e);
        }
    }

    /**
     * Chooses the op code from VersionManager's SDK level rather than from Build.VERSION directly;
     * only MODE_ALLOWED returns true.
     */
    public static boolean canIntallShortcut(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Method method;
        try {
            int op = VersionManager.getCurrentSdkVersion() < Build.VERSION_CODES.M ? 63 : 10017;
            method = appOpsManager.getClass().getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Object result = method.invoke(appOpsManager, op, Process.myUid(), context.getPackageName());
            return ((Integer) result) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Log.e(TAG, "not support", e);
            return false;
        }
    }

    public static boolean isAllowedOrAskedInstallShortcut(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Method method;
        try {
            int op = VersionManager.getCurrentSdkVersion() < Build.VERSION_CODES.M ? 63 : 10017;
            method = appOpsManager.getClass().getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Object result = method.invoke(appOpsManager, op, Process.myUid(), context.getPackageName());
            // Any mode other than MODE_IGNORED counts, so allowed, default and other ask states
            // all return true; a reflection failure still returns false.
            return ((Integer) result) != AppOpsManager.MODE_IGNORED;
        } catch (Exception e) {
            Log.e(TAG, "not support", e);
            return false;
        }
    }

    /**
     * Observer for the API 33 and later path; it carries the requested state into the asynchronous
     * callbacks.
     */
    static class InnerAutoStartStateObserver implements AutoStartManager.AutoStartStateObserver {

        private boolean mAllow;

        public InnerAutoStartStateObserver(boolean allow) {
            mAllow = allow;
        }

        @Override
        public void onStateReceived(int state) {
            // Only a reported state of 1 triggers a switch; any other state leaves the setting
            // untouched, with no fallback.
            if (state == 1) {
                AutoStartManager.switchAutoStart(mAllow, VirtualSimApp.getInstance(), switchState -> {
                    Log.d(TAG, "message: switchState = " + switchState);
                    // fall back to the content provider when switching did not succeed
                    if (switchState != 1) {
                        setAutoStartDeprecated(VirtualSimApp.getInstance(), mAllow);
                    }
                });
            }
        }
    }
}
