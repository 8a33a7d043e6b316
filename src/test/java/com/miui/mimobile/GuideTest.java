/*
 * Covers the guide flow from the guide broadcast to the guide dialog. One test lets the receiver
 * schedule a job and then runs GuideService by hand against the local backend, so the server's
 * texts reach the dialog. The other passes the guide as JSON in the broadcast. It then checks that
 * the dialog's positive button records consent and opens the flow router with the channel.
 */
package com.miui.mimobile;

import static com.miui.flow.XFAgainstServerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;

import com.miui.common.ReportJobsTest;
import com.miui.flow.entry.XFRouterActivity;
import com.miui.mimobile.service.GuideService;
import com.miui.mimobile.ui.MmGuideDialogActivity;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.mobile.businesshall.Views;

import backend.Backend;
import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import miuix.appcompat.app.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /** Asked for a guide, the guide job fetches the server's texts and the dialog shows them. */
    @Test
    public void guideJobShowsTheServersGuide() throws Exception {
        BackendServer server = Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // With needRequest set, the receiver schedules a job to fetch the guide and does not take
        // the texts from the intent.
        app.sendBroadcast(new Intent("com.miui.mimobile.action.MISIM_GUIDE_RECEIVER")
                .setPackage(app.getPackageName())
                .putExtra("needRequest", true)
                .putExtra("accessChannel", "push"));
        ShadowLooper.idleMainLooper();
        // The receiver is expected to have scheduled the job under ID 6, and the job's extras
        // carry what it needs.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(6);
        // JobScheduler is not run by Robolectric, so the service is built and its onStartJob is
        // called with params made from the job's extras.
        Robolectric.setupService(GuideService.class).onStartJob(ReportJobsTest.params(job.getExtras()));

        // The receiver may hold the guide back three seconds.
        await(() -> {
            // Each poll advances the main looper by 3 s, which covers the receiver's delay before
            // it starts the guide activity.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        // The dialog activity is built from the intent the app started, so it receives the
        // receiver's extras.
        Robolectric.buildActivity(MmGuideDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertTrue(Views.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Try the Mobile Plan"));
        Backend.stop(server);
    }

    @Test
    public void guideBroadcastShowsTheGuideDialogWhoseButtonAgreesAndOpensTheXFRouter() {
        Application app = RuntimeEnvironment.getApplication();
        // Here the guide arrives as JSON in EXTRA_TEXT, so no server is involved.
        app.sendBroadcast(new Intent("com.miui.mimobile.action.MISIM_GUIDE_RECEIVER")
                .setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_TEXT, "{\"guideTitle\":\"Mi SIM\",\"guideStart\":1}")
                .putExtra("accessChannel", "push"));
        // The looper is advanced by 5 s, which is past any hold-back before the dialog activity
        // starts.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(MmGuideDialogActivity.class.getName(), guide.getComponent().getClassName());
        MmGuideDialogActivity dialogActivity = Robolectric.buildActivity(MmGuideDialogActivity.class, guide).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button must both record protocol consent and start the router.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(NetworkUtils2.isProtocolAgreed());
        Intent router = shadowOf(dialogActivity).getNextStartedActivity();
        assertEquals(XFRouterActivity.class.getName(), router.getComponent().getClassName());
        // The broadcast's accessChannel reaches the router as its launchfrom extra.
        assertEquals("push", router.getStringExtra("launchfrom"));
        assertTrue(dialogActivity.isFinishing());
    }
}
