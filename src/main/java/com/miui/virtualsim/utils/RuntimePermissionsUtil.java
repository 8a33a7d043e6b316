/*
 * Wraps Android runtime-permission checks and requests and holds the permission name lists and
 * description texts used with them. requestRuntimePermissions filters the given names down to
 * those not yet granted, logs any description found in sPermissionAndDescMap, and asks the
 * activity for just those. checkPermission and requestLocationPermission build on it, and
 * checkPermission reports one of three status codes. The nested PermissionStatus class asks a
 * separate system package, through its metadata and then a content provider call, whether a
 * permission was explicitly rejected, and caches whether that query is supported at all.
 */
package com.miui.virtualsim.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RuntimePermissionsUtil {
    /**
     * Request codes come back unchanged in the activity's permission result callback. This one and
     * REQUEST_CODE are both 0, the same code the two-argument requestRuntimePermissions passes.
     */
    public static final int MIUI_RUNTIME_PERMISSION_REQUESTCODE = 0;
    public static final int D9_RECORD_AUDIO_RUNTIME_PERMISSION_REQUESTCODE = 1;

    /**
     * These three values are what checkPermission returns.
     */
    public static final int PERMISSION_AUTHORIZED = 0;
    /**
     * checkPermission returns this after it has just sent a request; the grant or denial arrives
     * later in the activity's result callback.
     */
    public static final int PERMISSION_WAIT_REQUEST_RESULT = 1;
    /**
     * checkPermission returns this below API 23 when the permission is not held; no request is
     * sent in that case.
     */
    public static final int PERMISSION_SHOW_DIALOG = 2;

    public static final String RUNTIME_PERMISSION_SMARTCARD = "org.simalliance.openmobileapi.SMARTCARD";
    public static final String[] RUNTIME_PERMISSION_LIST_SMARTCARD = new String[]{
        RUNTIME_PERMISSION_SMARTCARD
    };

    public static final String RUNTIME_PERMISSION_VIDEO = "android.permission.CAMERA";
    public static final String[] RUNTIME_PERMISSION_LIST_MIFANS = new String[]{
        RUNTIME_PERMISSION_VIDEO,
        "android.permission.RECORD_AUDIO"
    };

    public static final String[] RUNTIME_PERMISSION_LIST_PHONE = {
        "android.permission.READ_PHONE_STATE",
    };
    public static final String[] SA_RUNTIME_PERMISSION_LIST_ALL = {
        "android.permission.READ_PHONE_STATE",
        "android.permission.GET_ACCOUNTS",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    public static final String[] MM_PERMISSION_LIST_ALL = {
        "android.permission.READ_PHONE_STATE",
    };
    public static final String[] REQUIRED_PERMISSION_LIST_ALL = {
        "android.permission.READ_PHONE_STATE",
    };

    public static final String[] BH_PERMISSION_LIST_ALL = {
            "android.permission.READ_PHONE_STATE",
    };

    /**
     * Mixes permission-group names with single permission names.
     */
    public static final String[] OPTIONAL_PERMISSION_LIST = {
        "android.permission-group.LOCATION",
        "android.permission-group.CAMERA",
        "android.permission-group.CALENDAR",
        "android.permission.READ_CONTACTS",
        "android.permission.READ_CALL_LOG"
    };

    /**
     * Index-aligned with OPTIONAL_PERMISSION_LIST, so entry 0 (location group) pairs with the
     * fine-location text. The strings are resolved once, when the class is initialized, so
     * VirtualSimApp.getInstance() must be usable by then and a later locale change is not
     * reflected.
     */
    public static final String[] OPTIONAL_PERMISSION_DESC_LIST = {
        VirtualSimApp.getInstance().getString(R.string.permission_access_fine_location_desc),
        VirtualSimApp.getInstance().getString(R.string.permission_camera_desc),
        VirtualSimApp.getInstance().getString(R.string.permission_write_calender),
        VirtualSimApp.getInstance().getString(R.string.permission_contact_desc),
        VirtualSimApp.getInstance().getString(R.string.permission_read_call_log_desc)
    };

    public static final String[] MM_OPTIONAL_PERMISSION_LIST = {
        "android.permission.READ_CONTACTS",
        "android.permission-group.LOCATION",
        "android.permission-group.CAMERA"
    };

    /**
     * Index-aligned with MM_OPTIONAL_PERMISSION_LIST (contacts, location, camera), resolved once
     * at class initialization like the list above.
     */
    public static final String[] MM_OPTIONAL_PERMISSION_DESC_LIST = {
        VirtualSimApp.getInstance().getString(R.string.mm_perm_contact_read_desc),
        VirtualSimApp.getInstance().getString(R.string.mm_perm_location_desc),
        VirtualSimApp.getInstance().getString(R.string.mm_perm_camera_desc)
    };

    public static final int REQUEST_CODE = 0;
    public static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";


    /**
     * Maps a permission name to a string resource id. A permission with no entry has no
     * description text.
     */
    public static HashMap<String, Integer> sPermissionAndDescMap = new HashMap<>();

    static {
        // Only some names have an entry. READ_CONTACTS, READ_CALL_LOG and POST_NOTIFICATIONS have
        // none, so requesting them logs no description. WRITE_CALENDAR and its group share one
        // text.
        sPermissionAndDescMap.put("android.permission.READ_PHONE_STATE", R.string.permission_read_phone_state_desc);
        sPermissionAndDescMap.put("android.permission.GET_ACCOUNTS", R.string.permission_get_accounts_desc);
        sPermissionAndDescMap.put("android.permission.WRITE_EXTERNAL_STORAGE", R.string.permission_write_external_storage_desc);
        sPermissionAndDescMap.put("android.permission.ACCESS_FINE_LOCATION", R.string.permission_access_fine_location_desc);
        sPermissionAndDescMap.put("android.permission.RECORD_AUDIO", R.string.permission_record_audio_desc);
        sPermissionAndDescMap.put("android.permission.CAMERA", R.string.permission_camera_desc);
        sPermissionAndDescMap.put("android.permission.WRITE_CALENDAR", R.string.permission_write_calender);
        sPermissionAndDescMap.put("android.permission-group.CALENDAR", R.string.permission_write_calender);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public static boolean isPermissionDenied(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
            == PackageManager.PERMISSION_DENIED;
    }

    public static void requestRuntimePermissions(Activity activity, String[] permissions) {
        requestRuntimePermissions(activity, permissions, 0);
    }

    /**
     * Only permissions not yet granted are requested. An empty input array, or one where
     * everything is already granted, sends nothing.
     */
    public static void requestRuntimePermissions(Activity activity, String[] permissions,
            int requestCode) {
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (!isPermissionGranted(activity, permission)) {
                permissionList.add(permission);
                // a known permission has its description text logged
                Integer permDesc = sPermissionAndDescMap.get(permission);
                if (permDesc != null) {
                    Log.i("RuntimePermissionsUtil", permission + ": " + activity.getResources().getString(permDesc));
                }
            }
        }
        // With nothing missing no request is made, so the activity gets no result callback for
        // this requestCode.
        if (permissionList.size() > 0) {
            Log.i("RuntimePermissionsUtil", "requestPermissions");
            // Result arrays follow this filtered list, not the caller's. Asking for {CAMERA,
            // RECORD_AUDIO} with CAMERA already granted produces a one-entry result for
            // RECORD_AUDIO only.
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), requestCode);
        }
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * A granted permission gives PERMISSION_AUTHORIZED. Otherwise, on API 23 and up, it starts a
     * request and gives PERMISSION_WAIT_REQUEST_RESULT. Below API 23 it gives
     * PERMISSION_SHOW_DIALOG without requesting.
     */
    public static int checkPermission(Activity activity, String permission, int requestCode) {
        if (!isPermissionGranted(activity, permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestRuntimePermissions(activity, new String[]{permission}, requestCode);
                return PERMISSION_WAIT_REQUEST_RESULT;
            }
            return PERMISSION_SHOW_DIALOG;
        }
        return PERMISSION_AUTHORIZED;
    }

    /**
     * Does nothing below API 23; from API 23 on it goes through requestRuntimePermissions, so an
     * already granted permission sends no request.
     */
    public static void requestLocationPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRuntimePermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, requestCode);
        }
    }

    public static boolean hasLocationPermission(Context context) {
        // From API 23 the plain self-check decides. Below that, the context is asked with
        // this process's pid and uid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return isPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION");
        }
        return context.checkPermission("android.permission.ACCESS_FINE_LOCATION", android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Always returns true without any check.
     */
    public static boolean hasReadPhoneStatePermission() {
        return true;
    }

    /**
     * Always returns true without any check.
     */
    public static boolean hasGetAccountPermission() {
        return true;
    }

    /**
     * Checks need two steps: isSupportGetPermissionStatus must report support before
     * getPermissionStatus is called, and checkPermissionHadRejected enforces that order.
     */
    public static class PermissionStatus {
        public static final int PERMISSION_FLAG_DENIED = -1;
        private static final String TAG = "PermissionStatus";
        /**
         * -1 means not yet known, 1 supported, 0 not supported. Only a successful metadata read
         * stores 1 or 0. A failed read leaves -1, so the next call queries the package again.
         */
        private static int mIsSupportGetPermissionStatus = -1;

        public static boolean isSupportGetPermissionStatus(Context context) {
            int supportStatus = mIsSupportGetPermissionStatus;
            if (supportStatus == -1) {
                try {
                    // Without GET_META_DATA, the returned metaData would not be filled in.
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.lbe.security.miui", PackageManager.GET_META_DATA);
                    // The integer key equal to 1 is tried first, and the boolean key is only a
                    // fallback. If metaData is null, the NullPointerException falls into the
                    // generic catch and the result is false, without caching.
                    boolean isSupported = info.metaData.getInt("miui.supportGetPermissionStateVersion", 0) == 1;
                    if (!isSupported) {
                        isSupported = info.metaData.getBoolean("miui.supportGetPermissionState", false);
                    }
                    mIsSupportGetPermissionStatus = isSupported ? 1 : 0;
                    return isSupported;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else if (supportStatus != 1) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * True only when the status query is supported and its flag equals PERMISSION_FLAG_DENIED.
         * An unsupported query reports false, not rejected.
         */
        public static boolean checkPermissionHadRejected(Context context, String permission, String from) {
            boolean hadRejected = false;
            if (!isSupportGetPermissionStatus(context)) {
                return false;
            }
            if (getPermissionStatus(context, permission, from) == PERMISSION_FLAG_DENIED) {
                hadRejected = true;
            }
            return hadRejected;
        }

        private static int getPermissionStatus(Context context, String permission, String from) {
            Bundle arg = new Bundle();
            arg.putString("permissionName", permission);
            // The answer is the "flag" entry of the provider's result bundle, and -1 marks
            // rejection. The permission name goes in through the "permissionName" bundle argument.
            int flag = context.getContentResolver().call(Uri.parse("content://com.lbe.security.miui.autostartmgr"), "getPermissionState", null, arg).getInt("flag");
            // from only labels the log line with the caller.
            Log.i(TAG, "getPermissionStatus: ." + from + ", flag = " + flag);
            return flag;
        }
    }
}
