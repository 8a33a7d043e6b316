/*
 * Posts and cancels app notifications, each under a fixed integer ID from the constants below.
 * showNotification builds a big-text notification whose tap opens the given Intent, then hands it
 * to sendNotification. Posting again under the same ID replaces the earlier notification, and
 * cancelNotification removes it by that ID.
 */
package com.miui.mimobile.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.MiuiNotificationUtils;
import com.miui.virtualsim.utils.VersionManager;

public class MmNotificationUtils {

    static String TAG = LogUtils.debugTag(MmNotificationUtils.class);
    /**
     * These IDs are also the PendingIntent request codes. Each notification kind needs its own
     * value so it can be replaced or cancelled without touching the others.
     */
    public static final int NOTIFY_ENABLE_MIMOBILE_ID = 1000;
    public static final int NOTIFY_LEAK_FLOW_ID = 10001;
    public static final int NOTIFY_LEAK_MONEY_ID = 10002;
    public static final int NOTIFY_ACCOUNT_IDENTITY_STATUS_ID = 10003;
    public static final int NOTIFY_AUTO_ORDER_SUCCESS_ID = 10004;
    public static final int NOTIFY_MODIFY_PACKAGE_BY_ADMIN_ID = 10005;
    public static final int NOTIFY_ACCOUNT_SHUT_DOWN_OF_MONEY_ID = 10006;
    public static final int NOTIFY_AD_PUSH_ID = 10007;
    public static final int NOTIFY_COMMON_MSG = 10008;
    public static final int NOTIFY_FUTURE_VIEW = 10009;
    public static final int NOTIFY_SHORTCUT = 10010;
    public static final int NOTIFY_HALT_ID = 10011;
    public static final int NOTIFY_CANCEL_USER = 11000;


    public static void showNotification(final Context context, final String title, final String content, final Intent intent, final int notifyId) {
        // This changes the caller's Intent object itself. NEW_TASK lets the activity start from a
        // context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification ID is the request code with FLAG_UPDATE_CURRENT. Intents that differ
        // only in extras share one PendingIntent only when posted with the same ID, so the newest
        // extras apply to the notification shown under that ID.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        // On Android O and later, the notification is posted to a channel whose ID is the app's
        // package name.
        if (VersionManager.isOorLater()) {
            builder = new Notification.Builder(context, context.getPackageName());
        } else {
            builder = new Notification.Builder(context);
        }
        Notification notification = builder
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.mm_noti_small_icon)
                .setStyle(new Notification.BigTextStyle().bigText(content))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.mm_app_icon))
                .setColor(context.getResources().getColor(R.color.main_color))
                .build();
        // Assigning flags overwrites whatever build() set, so the notification is auto-cancelled
        // when tapped even though setAutoCancel(false) was used above.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Assigning defaults likewise replaces any defaults, leaving only the sound.
        notification.defaults = Notification.DEFAULT_SOUND;
        MiuiNotificationUtils.setCustomizedIcon(notification, true);
        MiuiNotificationUtils.setMessageCount(notification, 0);
        MiuiNotificationUtils.setEnableFloat(notification, true);
        sendNotification(notifyId, notification);
    }


    /**
     * Uses the application context from VirtualSimApp rather than the caller's context, so it
     * works from any component.
     */
    static void sendNotification(int id, Notification notification) {
        NotificationManager nm = (NotificationManager) VirtualSimApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notification);
    }

    public static void cancelNotification(int id) {
        NotificationManager nm = (NotificationManager) VirtualSimApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }

}
