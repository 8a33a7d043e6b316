/*
 * Drives one push end to end against the local Backend server. It signs in as account 10001, waits
 * for its mmId to load, then delivers a cancelAccount pass-through message to the app's
 * PushMessageReceiver as a broadcast. It checks two results of that one message: a CANCEL_SUBINFO
 * broadcast naming the sub account, and a notification whose tap opens XFRouterActivity with the
 * whole message. The server is stopped in finally, so a failed assert still shuts it down.
 */
package com.miui.mimobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.miui.flow.XFAgainstServerTest;
import com.miui.flow.account.XFAccountMgr;
import com.miui.flow.entry.XFRouterActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import backend.Backend;
import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    /** Account 10001 of flow.json (mmId 70001) holds sub account 700011; the push server cancels it. */
    @Test
    public void cancelPushForTheXFAccountShowsItsNoticeAndCancelsTheSubAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = Backend.start();
        try {
            XFAgainstServerTest.signIn("10001");
            XFAccountMgr.getInstance().refreshAccountInfo(null, null);
            // Waits until the refresh has loaded mmId 70001, the id the push names below.
            XFAgainstServerTest.await(() -> XFAccountMgr.getInstance().getMmId() == 70001);

            // The push client delivers a pass-through message to the app's receiver as a broadcast.
            MiPushMessage message = new MiPushMessage();
            message.setPassThrough(1);
            message.getExtra().put("mmId", "70001");
            message.getExtra().put("type", "cancelAccount");
            message.getExtra().put("subMmId", "700011");
            app.sendBroadcast(new Intent(PushMessageReceiver.RECEIVE_MESSAGE).setPackage(app.getPackageName())
                    .putExtra(PushMessageReceiver.KEY_MESSAGE, message));
            // Runs the receiver and whatever it posts to the main looper before the asserts.
            ShadowLooper.idleMainLooper();

            // findFirst().get() throws if no cancel broadcast was sent, which fails the test.
            Intent cancel = shadowOf(app).getBroadcastIntents().stream()
                    .filter(sent -> "com.miui.virtualsim.flow.intent.action.CANCEL_SUBINFO".equals(sent.getAction()))
                    .findFirst().get();
            assertEquals("700011", cancel.getStringExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID"));
            // Reads the notice posted under id 11000. Robolectric returns the Intent saved in its
            // content PendingIntent.
            Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(11000);
            Intent open = shadowOf(notice.contentIntent).getSavedIntent();
            assertEquals(XFRouterActivity.class.getName(), open.getComponent().getClassName());
            // The push travels under key_message as a serializable extra, so the router receives
            // all of it, type included.
            assertEquals("cancelAccount", ((MiPushMessage) open.getSerializableExtra("key_message")).getExtra().get("type"));
        } finally {
            // Placed in finally so the server is stopped even when an assert throws.
            Backend.stop(server);
        }
    }
}
