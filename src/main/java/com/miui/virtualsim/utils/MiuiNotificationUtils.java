/*
 * Sets extended notification options through reflection. Each method reads the Notification's
 * extraNotification field and invokes a setter of the matching name on that object. Any failure,
 * such as the field or method being absent on the platform, is logged as a warning and leaves the
 * notification unchanged, so callers need no checks of their own.
 */
package com.miui.virtualsim.utils;

import android.app.Notification;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MiuiNotificationUtils {
    private static String TAG = "VS-MiuiNotificationUtils";
    public static void setEnableFloat(Notification notification, boolean enable) {
        try {
            // getDeclaredField only finds a field declared on the runtime class itself; if the
            // field value is null, the getClass call that follows throws, and the exception is
            // caught below.
            Field extraNotificationField = notification.getClass().getDeclaredField("extraNotification");
            Object miuiNotification = extraNotificationField.get(notification);
            Method setEnableFloatMethod = miuiNotification.getClass().getDeclaredMethod("setEnableFloat", boolean.class);
            setEnableFloatMethod.invoke(miuiNotification, enable);
        } catch (Exception e) {
            Log.w(TAG, "failed to set notification.setEnableFloat", e);
        }
    }

    public static void setMessageCount(Notification notification, int count) {
        try {
            Field extraNotificationField = notification.getClass().getDeclaredField("extraNotification");
            Object miuiNotification = extraNotificationField.get(notification);
            Method setEnableFloatMethod = miuiNotification.getClass().getDeclaredMethod("setMessageCount",int.class);
            setEnableFloatMethod.invoke(miuiNotification, count);
        } catch (Exception e) {
            Log.w(TAG, "failed to set notification.setMessageCount", e);
        }
    }

    public static void setCustomizedIcon(Notification notification, boolean customized) {
        try {
            Field extraNotificationField = notification.getClass().getDeclaredField("extraNotification");
            Object miuiNotification = extraNotificationField.get(notification);
            Method setEnableFloatMethod = miuiNotification.getClass().getDeclaredMethod("setCustomizedIcon",boolean.class);
            setEnableFloatMethod.invoke(miuiNotification, customized);
        } catch (Exception e) {
            Log.w(TAG, "failed to set notification.setCustomizedIcon", e);
        }
    }
}
