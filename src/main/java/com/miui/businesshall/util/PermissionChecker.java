package com.miui.businesshall.util;

import android.app.Activity;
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
     * Request code of the permission asked for by checkPermission.
     */
    public static final int REQUEST_CODE_PERMISSION = 100;

    /**
     * Returns PERMISSION_GRANTED when the permission is granted. Otherwise it asks for it (the
     * answer comes to the activity's onRequestPermissionsResult with REQUEST_CODE_PERMISSION),
     * shows desc first when the system advises explaining it, and returns PERMISSION_DENIED.
     */
    public static int checkPermission(Activity activity, String permission, String desc) {
        if (hasPermission(activity, permission)) {
            return PackageManager.PERMISSION_GRANTED;
        }
        if (activity.shouldShowRequestPermissionRationale(permission)) {
            Toast.makeText(activity, desc, Toast.LENGTH_LONG).show();
        }
        activity.requestPermissions(new String[]{permission}, REQUEST_CODE_PERMISSION);
        return PackageManager.PERMISSION_DENIED;
    }

    /**
     * Shown after a permission was denied for good (the system dialog is no longer offered): the
     * description of what the permission is used for, so the user can grant it in settings.
     */
    public static void showPermissionDeniedTip(Context context, int descId) {
        Toast.makeText(context, descId, Toast.LENGTH_LONG).show();
    }
}
