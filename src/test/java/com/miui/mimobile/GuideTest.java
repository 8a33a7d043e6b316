package com.miui.mimobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.miui.flow.entry.XFRouterActivity;
import com.miui.mimobile.ui.MmGuideDialogActivity;
import com.miui.virtualsim.utils.NetworkUtils2;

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

    @Test
    public void guideBroadcastShowsTheGuideDialogWhoseButtonAgreesAndOpensTheXFRouter() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.miui.mimobile.action.MISIM_GUIDE_RECEIVER")
                .setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_TEXT, "{\"guideTitle\":\"Mi SIM\",\"guideStart\":1}")
                .putExtra("accessChannel", "push"));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(MmGuideDialogActivity.class.getName(), guide.getComponent().getClassName());
        MmGuideDialogActivity dialogActivity = Robolectric.buildActivity(MmGuideDialogActivity.class, guide).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(NetworkUtils2.isProtocolAgreed());
        Intent router = shadowOf(dialogActivity).getNextStartedActivity();
        assertEquals(XFRouterActivity.class.getName(), router.getComponent().getClassName());
        assertEquals("push", router.getStringExtra("launchfrom"));
        assertTrue(dialogActivity.isFinishing());
    }
}
