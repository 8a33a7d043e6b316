package com.miui.virtualsim.utils;

import android.app.Notification;

/**
 * The look of the app's notifications in the MIUI shade.
 */
public class NotificationUtils {

    /**
     * Shows the app's own icon and, when floating, lets the notification pop up over the screen.
     */
    public static void applyStyle(Notification notification, boolean floating) {
        MiuiNotificationUtils.setCustomizedIcon(notification, true);
        MiuiNotificationUtils.setEnableFloat(notification, floating);
    }
}
