/*
 * Posts a notification offering a gift or recommended traffic package; tapping it opens the
 * purchase page with the same view type, and the service stops after each start.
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
import com.miui.virtualsim.ui.GiftPurchaseActivity;
import com.miui.virtualsim.utils.NotificationUtils;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.VirtualSimConstants;

import org.json.JSONObject;

/**
 * Offers a gift or recommended package while the app is in the background, where its page may
 * not be opened: a notification opens the page when tapped.
 */
public class GiftPurchaseViewService extends Service {
    /**
     * The page's intent carries the view type under this same key.
     */
    private static final String EXTRA_VIEW_TYPE = "key_record_type";
    private static final String EXTRA_MCC = "mcc";

    public static void start(Context context, String viewType, String mcc) {
        Intent intent = new Intent(context, GiftPurchaseViewService.class);
        intent.putExtra(EXTRA_VIEW_TYPE, viewType);
        intent.putExtra(EXTRA_MCC, mcc);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            notifyOffer(intent.getStringExtra(EXTRA_VIEW_TYPE));
        }
        // stopSelf with the start ID stops the service only if no later start has arrived
        // meanwhile.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void notifyOffer(String viewType) {
        Intent page = new Intent(this, GiftPurchaseActivity.class);
        page.putExtra(EXTRA_VIEW_TYPE, viewType);
        page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and FLAG_UPDATE_CURRENT mean a newer offer rewrites the extras of the one
        // pending intent rather than adding another.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, page,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The channel ID used is the package name.
        Notification notification = new Notification.Builder(this, getPackageName())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(offerText(viewType))
                .setSmallIcon(R.drawable.noti_small_icon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NotificationUtils.applyStyle(notification, true);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed notification ID, so a new offer replaces the one already shown.
        nm.notify(VirtualSimConstants.NOTIFY_GIFT_RECOM_TRAFFIC_ACTIVITY, notification);
    }

    /**
     * The text the server sent with the offer, or the app's welcome text.
     */
    private String offerText(String viewType) {
        String json;
        String key;
        // The recommended view reads the recommended-traffic JSON; any other type, null included,
        // reads the gift JSON.
        if (VirtualSimConstants.KEY_RECOM_TRAFFIC_VIEW.equals(viewType)) {
            json = UserPreferenceManager.getTextContent(VirtualSimConstants.RECOM_TRAFFIC_JSON);
            key = VirtualSimConstants.RECOM_TRAFFIC_PUSH_CONTENT_DESC;
        } else {
            json = UserPreferenceManager.getTextContent(VirtualSimConstants.GIFT_TRAFFIC_JSON);
            key = VirtualSimConstants.GIFT_TRAFFIC_CONTENT;
        }
        try {
            // Missing JSON, a parse error or an empty value for the key all fall through to the
            // welcome text.
            if (!TextUtils.isEmpty(json)) {
                String text = new JSONObject(json).optString(key);
                if (!TextUtils.isEmpty(text)) {
                    return text;
                }
            }
        } catch (Exception e) {
            // The welcome text below is shown instead.
        }
        return getString(R.string.welcome_description);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
