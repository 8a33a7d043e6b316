package com.miui.virtualsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.ui.MainActivity;
import com.miui.virtualsim.ui.MainFragment;
import com.miui.virtualsim.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The first launch goes through the consent page: MainActivity hands its intent to
     * WelcomeActivity, whose "agree" button records consent and opens the original intent again.
     */
    static Intent agreeOnWelcome(Intent launch) {
        ActivityController<MainActivity> gated = Robolectric.buildActivity(MainActivity.class, launch).setup();
        assertTrue(gated.get().isFinishing());
        Intent welcome = shadowOf(gated.get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        gated.pause().stop().destroy();

        ActivityController<WelcomeActivity> consent = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
        consent.get().findViewById(R.id.btn_agree).performClick();
        assertTrue(consent.get().isFinishing());
        Intent next = shadowOf(consent.get()).getNextStartedActivity();
        consent.pause().stop().destroy();
        return next;
    }

    @Test
    public void launcherStartsMainActivityInVirtualSimApp() {
        assertSame(VirtualSimApp.getInstance(), RuntimeEnvironment.getApplication());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.miui.virtualsim");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);

        Intent next = agreeOnWelcome(new Intent(launcher).setClassName("com.miui.virtualsim", MainActivity.class.getName()));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(activity.findViewById(R.id.fragment_container));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainFragment);
        assertNotNull(activity.getAppCompatActionBar());
        assertFalse(activity.isTabletLayout());
    }

    @Test
    public void foregroundFollowsStartedActivities() {
        agreeOnWelcome(new Intent());
        assertFalse(VirtualSimApp.isAppInForeground());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(VirtualSimApp.isAppInForeground());
        controller.pause().stop();
        assertFalse(VirtualSimApp.isAppInForeground());
    }
}
