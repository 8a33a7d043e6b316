package com.miui.virtualsim.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.miui.virtualsim.base.VirtualSimApp;

/**
 * Permission checks and requests of the SIM screens and services, over RuntimePermissionsUtil
 * (runtime permissions) and PermssionUtil (the launcher shortcut permission).
 */
public class PermissionUtils {

    public static boolean hasPhoneStatePermission() {
        return RuntimePermissionsUtil.isPermissionGranted(VirtualSimApp.getInstance(),
                Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasAccountsPermission() {
        return RuntimePermissionsUtil.isPermissionGranted(VirtualSimApp.getInstance(),
                Manifest.permission.GET_ACCOUNTS);
    }

    /**
     * The launcher lets the app add shortcuts.
     */
    public static boolean hasShortcutPermission(Context context) {
        return PermssionUtil.canIntallShortcut(context);
    }

    /**
     * Every permission the virtual SIM cannot run without is granted.
     */
    public static boolean hasRequiredPermissions(Context context) {
        for (String permission : RuntimePermissionsUtil.REQUIRED_PERMISSION_LIST_ALL) {
            if (!RuntimePermissionsUtil.isPermissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static void requestRequiredPermissions(Activity activity, int requestCode) {
        RuntimePermissionsUtil.requestRuntimePermissions(activity,
                RuntimePermissionsUtil.REQUIRED_PERMISSION_LIST_ALL, requestCode);
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        RuntimePermissionsUtil.requestRuntimePermissions(activity, permissions);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        RuntimePermissionsUtil.requestRuntimePermissions(activity, permissions, requestCode);
    }
}
