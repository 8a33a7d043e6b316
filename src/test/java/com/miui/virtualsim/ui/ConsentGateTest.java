/*
 * A Robolectric test that opening MainActivity before consent hands its intent to WelcomeActivity
 * and closes, and that pressing exit on the welcome screen leaves consent refused. gatedIntent
 * builds MainActivity from a given intent, checks that it finishes and started WelcomeActivity,
 * and returns that started intent. The test builds the welcome screen from it, clicks exit, and
 * then calls gatedIntent again so that the redirect is checked a second time after the refusal.
 */
package com.miui.virtualsim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.miui.virtualsim.R;
import com.miui.virtualsim.utils.NetworkUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsentGateTest {

    /** A BaseActivity screen opened before consent hands its intent to WelcomeActivity and closes. */
    private static Intent gatedIntent(Intent origin) {
        MainActivity gated = Robolectric.buildActivity(MainActivity.class, origin).setup().get();
        assertTrue(gated.isFinishing());
        Intent welcome = shadowOf(gated).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        return welcome;
    }

    @Test
    public void refusingKeepsBaseActivityScreensShut() {
        // The welcome screen is built from the intent the gate produced, just as the redirect
        // would start it.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, gatedIntent(new Intent())).setup().get();
        welcome.findViewById(R.id.btn_exit).performClick();

        assertFalse(NetworkUtils2.isProtocolAgreed());
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // The return value is unused: the asserts inside gatedIntent show that MainActivity still
        // redirects after the user refused.
        gatedIntent(new Intent());
    }
}
