package com.miui.mimobile.receiver;

import android.content.Context;

import com.miui.flow.util.XFPushUtils;
import com.miui.mimobile.utils.MmPushUtils;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * The app's push receiver: each message goes to both handlers, and each acts only on a message for its own
 * account (MmPushUtils the Mi Mobile account's mmId, XFPushUtils the XF account's).
 */
public class MmPushReceiver extends PushMessageReceiver {
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        MmPushUtils.onMessageReceived(context, message);
        XFPushUtils.receivePushMessage(context, message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        MmPushUtils.onMessageArrived(context, message);
        XFPushUtils.showPushMessage(context, message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        MmPushUtils.onMessageClicked(context, message);
        XFPushUtils.clickPushMessage(context, message);
    }
}
