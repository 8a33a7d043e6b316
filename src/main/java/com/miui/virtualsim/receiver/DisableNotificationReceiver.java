/*
 * Handles a notification's disable action by persisting a disable flag for that type and id, then
 * cancelling the shown notification.
 */
package com.miui.virtualsim.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.miui.virtualsim.service.EnableService;
import com.miui.virtualsim.utils.UserPreferenceManager;

public class DisableNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "VS-DisableNotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        String notificationType = extras.getString("notifyType");
        // getInt yields 0 when the "notifyId" extra is missing, so that id is flagged and
        // cancelled.
        int notificationId = extras.getInt("notifyId");
        Log.i(TAG, "onReceive, NOTIFICATION_TYPE is " + notificationType + " " +
                "NOTIFICATION_ID is " + notificationId + " is Disabled");
        // The flag is saved before cancelling, so the disable choice is kept even if cancelling
        // fails.
        UserPreferenceManager.setNotificationDisableFlag(context, notificationType, notificationId);
        EnableService.cancelNotification(notificationId);
    }
}
