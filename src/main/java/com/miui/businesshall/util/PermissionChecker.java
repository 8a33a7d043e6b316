package com.miui.businesshall.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * Permission helpers of the hall's screens.
 */
public class PermissionChecker {

    /** Whether the permission is granted to this app. */
    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shown after a permission was denied for good (the system dialog is no longer offered): the
     * description of what the permission is used for, so the user can grant it in settings.
     */
    public static void showPermissionDeniedTip(Context context, int descId) {
        Toast.makeText(context, descId, Toast.LENGTH_LONG).show();
    }
}
