/*
 * Builds and posts a notification that opens a given Intent when tapped. showNotification
 * assembles it and applies the extended options, then sendNotification posts it through the system
 * NotificationManager under the caller's id, replacing any earlier notification with the same id.
 */
package com.miui.virtualsim.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;

public class RoamNotificationManager {
    public static String TAG = "RoamNotificationManager";
    public static final int PUSH_CODA = 22000;
    public static final int PUSH_AD = 21000;

    public RoamNotificationManager() {
    }


    public static void showNotification(Context context, String title, String content, Intent intent, int notificationId) {
        // Request code 0 combined with FLAG_UPDATE_CURRENT means repeat calls reuse one
        // PendingIntent, whose extras are replaced by those of the newest intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // On O and later the package name serves as the channel id, so a channel with that id must
        // exist for the notification to be shown.
        Notification.Builder builder = VersionManager.isOorLater() ? new Notification.Builder(context, context.getPackageName()) : new Notification.Builder(context);
        Notification notification = builder.setContentTitle(title).setContentText(content).setAutoCancel(false).setContentIntent(contentIntent).setSmallIcon(R.drawable.noti_small_icon).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon)).setColor(context.getResources().getColor(R.color.noti_small_icon_bg)).build();
        // Assigning flags overwrites the builder's flags with FLAG_AUTO_CANCEL, so the
        // notification still dismisses on tap despite setAutoCancel(false).
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        MiuiNotificationUtils.setCustomizedIcon(notification, true);
        MiuiNotificationUtils.setEnableFloat(notification, true);
        sendNotification(notificationId, notification);
    }

    public static void sendNotification(int notificationId, Notification notification) {
        ((NotificationManager) VirtualSimApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
    }
}
