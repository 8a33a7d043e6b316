/*
 * Posts a notification carrying the abroad guide's title, text and button label, taken from saved
 * server JSON where present. Tapping it opens the guide page with them, and each start posts once
 * and then stops the service.
 */
package com.miui.virtualsim.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.miui.virtualsim.R;
import com.miui.virtualsim.ui.GuidePageActivity;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NotificationUtils;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.VirtualSimConstants;

import org.json.JSONObject;

/**
 * Shows the abroad guide while the app is in the background, where the guide page may not be
 * opened: a notification carries the guide and opens the page when tapped.
 */
public class NotificationPageService extends Service {
    private static final String EXTRA_LAUNCH_FROM = "launchfrom";

    public static void start(Context context, String launchFrom) {
        Intent intent = new Intent(context, NotificationPageService.class);
        intent.putExtra(EXTRA_LAUNCH_FROM, launchFrom);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            notifyGuide(intent.getStringExtra(EXTRA_LAUNCH_FROM));
        }
        // Stops only if no newer start is pending.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void notifyGuide(String launchFrom) {
        String title = getString(R.string.app_name);
        String content = getString(R.string.welcome_description);
        String button = getString(R.string.outbound_guide_view_btn);
        // The OTA launch source reads the OTA guide JSON; any other source, null included, reads
        // the outbound guide JSON.
        String saved = UserPreferenceManager.getTextContent(AppConstants.LAUNCH_FROM_OTA_GUIDE.equals(launchFrom)
                ? VirtualSimConstants.OTA_GUIDE_VIEW_JSON : VirtualSimConstants.OUTBOUND_GUIDE_VIEW_JSON);
        try {
            if (!TextUtils.isEmpty(saved)) {
                JSONObject json = new JSONObject(saved);
                // optString falls back only when the key is missing, so a key with an empty value
                // yields empty text; each field falls back on its own.
                title = json.optString(VirtualSimConstants.KEY_GUIDE_VIEW_TITLE, title);
                content = json.optString(VirtualSimConstants.KEY_GUIDE_VIEW_CONTENT, content);
                button = json.optString(VirtualSimConstants.KEY_GUIDE_VIEW_BUTTON_TEXT, button);
            }
        } catch (Exception e) {
            // The app's own guide texts are shown instead.
        }
        // The current MCC picks the recommended purchase link handed to the page; it may be null
        // when the country cannot be told.
        String mcc = SimServiceManager.getInstance().getCurrentMcc();
        Intent page = new Intent(this, GuidePageActivity.class);
        page.putExtra(EXTRA_LAUNCH_FROM, launchFrom);
        page.putExtra(VirtualSimConstants.GUIDE_VIEW_TITLE, title);
        page.putExtra(VirtualSimConstants.GUIDE_VIEW_CONTENT, content);
        page.putExtra(VirtualSimConstants.GUIDE_VIEW_BTN_TEXT, button);
        page.putExtra(VirtualSimConstants.INTENT_URI, UserPreferenceManager.getRecommendPurchaseUri(mcc));
        page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent, whose extras each new
        // guide overwrites.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, page,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(this, getPackageName())
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.noti_small_icon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NotificationUtils.applyStyle(notification, true);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed notification ID: a later guide replaces the one shown.
        nm.notify(VirtualSimConstants.NOTIFY_PACKAGE_CAN_BE_PURCHASED, notification);
        // The posting time is recorded after notify, under the outbound guide source and this
        // notification ID.
        UserPreferenceManager.recordNotificationTime(this, AppConstants.LAUNCH_FROM_OUTBOUND_GUIDE,
                VirtualSimConstants.NOTIFY_PACKAGE_CAN_BE_PURCHASED);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
