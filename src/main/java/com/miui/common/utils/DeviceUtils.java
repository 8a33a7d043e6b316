package com.miui.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils {
    /**
     * Low-end means a low-RAM device, as Utilities.isLowRamDevice decides it.
     */
    public static boolean isLowEndDevice() {
        return Utilities.isLowRamDevice();
    }

    /**
     * The app needs a phone radio: devices without telephony, such as Wi-Fi-only tablets, are not
     * supported.
     */
    public static boolean isSupportedDevice(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
