/*
 * Checks that a view link to the flow router hands off to the newer flow home and records where
 * the launch came from. Robolectric builds the router from the link, and the test then reads the
 * intent the router started.
 */
package com.miui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.miui.flow.entry.XFRouterActivity;
import com.miui.flow.main.XFMainActivityNew;
import com.miui.flow.util.XFPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XFEntryTest {

    @Test
    public void routerLinkRecordsItsChannelAndOpensTheXFHome() {
        // The launch channel travels in the URI's launchfrom query parameter, while the tab
        // travels as an intent extra.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("misim://router?launchfrom=guide"))
                .putExtra("tab", "product");
        XFRouterActivity router = Robolectric.buildActivity(XFRouterActivity.class, link).setup().get();
        // The router is expected to have started exactly the home, so the next started intent is
        // the hand-off.
        Intent home = shadowOf(router).getNextStartedActivity();
        assertEquals(XFMainActivityNew.class.getName(), home.getComponent().getClassName());
        assertEquals("product", home.getStringExtra("tab"));
        // The channel is read back from preferences, so the router must store it before it
        // finishes.
        assertEquals("guide", XFPreferenceUtil.getLaunchChannel());
        assertTrue(router.isFinishing());
    }
}
