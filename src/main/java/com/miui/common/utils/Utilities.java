/*
 * Holds the application context and main process name, both set by initEnvironment, and classifies
 * the device by memory. getApplicationContext requires initEnvironment to have run first.
 * isLowRamDevice feeds getSampleSize, while isLowMemoryEnvironment is a separate check on physical
 * memory read through reflection.
 */
package com.miui.common.utils;

import android.app.Application;
import android.content.Context;

import com.mi.mibridge.DeviceLevel;
import android.util.Log;
import com.miui.virtualsim.utils.reflection.ReflectionUtils;

import miui.os.Build;

import miuix.device.DeviceUtils;

public class Utilities {
    static Context sApplicationContext;
    static String sMainProcessName;
    static String TAG = "Utilities";
    public static void initEnvironment(Application application, String mainProcessName) {
        sApplicationContext = application;
        sMainProcessName = mainProcessName;
    }

    /** retrieve the application context set by initEnvironment. **/
    public static Context getApplicationContext() {
        // Fails fast instead of returning null when initEnvironment has not run.
        if (sApplicationContext == null) {
            throw new IllegalStateException(
                    "sApplicationContext is null. Common library is used before initialize!");
        }
        return sApplicationContext;
    }

    public static boolean isLowRamDevice() {
        boolean isLowRamDevice = false;
        boolean isMiuiLite = DeviceLevel.IS_MIUI_LITE_VERSION || DeviceUtils.isMiuiMiddle();
        if (!isMiuiLite) {
            int totalRam = getDeviceTotalRam();
            // Parses as (totalRam > 0 && totalRam <= 4) || level == 0, so a failed read of -1
            // leaves only the device level to decide.
            isLowRamDevice = totalRam > 0 && totalRam <= 4 || miuix.animation.utils.DeviceUtils.getDeviceLevel() == 0;
        } else {
            isLowRamDevice = true;
        }
        return isLowRamDevice;
    }

    public static int getSampleSize() {
        // 2 for low-RAM devices, otherwise 1.
        return isLowRamDevice() ? 2 : 1;
    }

    private static int getDeviceTotalRam() {
        // Stays -1 when the TOTAL_RAM field is missing or inaccessible.
        int totalRam = -1;
        try {
            totalRam = Build.class.getField("TOTAL_RAM").getInt(Build.class);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e(TAG, "get device total ram error. ", e);
        }
        return totalRam;
    }

    public static boolean isLowMemoryEnvironment() {
        // Stays 0 on any failure, which the final check treats as not low memory.
        long ramSize = 0;
        try {
            ramSize = ReflectionUtils.callStaticObjectMethod(Class.forName("miui.util.HardwareInfo"), long.class,
                    "getTotalPhysicalMemory", null).longValue();
        } catch (Exception e) {
            android.util.Log.d(TAG, "getTotalPhysicalMemory exception ", e);
        }

        // Three integer divisions by 1024 each truncate, so 5368709119 gives 4 and counts as low,
        // while 5368709120 gives 5 and does not.
        return ramSize > 0 && ((int) ((ramSize / 1024) / 1024 / 1024)) <= 4;
    }
}
