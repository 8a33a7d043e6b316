package com.miui.virtualsim.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ServiceManager;
import android.util.NtpTrustedTime;

import com.miui.virtualsim.base.VirtualSimApp;

/**
 * What the phone is and what it can do: Android version, maker, RAM class and the secure
 * services the virtual SIM needs.
 */
public class DeviceUtils {
    /**
     * The binder service of the TrustZone app on phones that ship it.
     */
    private static final String TZ_SERVICE_NAME = "com.xiaomi.vsimservice";

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isAtLeastO() {
        return VersionManager.isOorLater();
    }

    /**
     * The phones on Android N or later, whose SKB library is checked against its own MD5.
     */
    public static boolean isA1N() {
        return VersionManager.isNorLater();
    }

    /**
     * From Android Q other apps' secret-code receivers can no longer be reached by broadcast; the
     * code has to go through the telephony service.
     */
    public static boolean isSecretCodeBroadcastRestricted() {
        return VersionManager.isQorLater();
    }

    public static boolean isXiaomiDevice() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The platform's trusted time can sync itself only where it has forceSync.
     */
    public static boolean isNtpSyncSupported() {
        try {
            NtpTrustedTime.class.getMethod("forceSync");
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public static boolean isTzSupported() {
        return ServiceManager.checkService(TZ_SERVICE_NAME) != null;
    }

    public static boolean isLowEndDevice() {
        ActivityManager am = (ActivityManager) VirtualSimApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    /**
     * A virtual SIM needs a phone radio.
     */
    public static boolean isSupportedDevice(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
