/*
 * Follows a card-activate action through the router activity. Without consent, the router is
 * expected to start the privacy screen for a result. Once that screen returns OK with the device
 * offline, the router shows its own container and activate button.
 */
package com.miui.mimobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.miui.mimobile.ui.entry.PrivacyActivity;
import com.miui.mimobile.ui.entry.RouterActivity;
import com.miui.virtualsim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CardActivateTest {

    @Test
    public void cardActivationLinkAsksForConsentFirst() {
        Intent link = new Intent("com.miui.virtualsim.action.CARD_ACTIVATE");
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, link).setup().get();
        // The privacy screen is started for a result, so the router waits for that result before
        // it goes on.
        Intent privacy = shadowOf(router).getNextStartedActivityForResult().intent;
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
    }

    /** Consent given offline: the router shows its activate button for the user to go on. */
    @Test
    public void afterConsentOfflineTheActivateButtonShows() {
        Intent link = new Intent("com.miui.virtualsim.action.CARD_ACTIVATE");
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, link).setup().get();
        // The network is removed after setup but before the consent result arrives, so the router
        // handles the result while offline.
        shadowOf(router.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ShadowActivity.IntentForResult privacy = shadowOf(router).getNextStartedActivityForResult();
        // This feeds RESULT_OK back as the reply to the privacy intent recorded above, which
        // simulates consent.
        shadowOf(router).receiveResult(privacy.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, router.findViewById(R.id.container).getVisibility());
        assertEquals(View.VISIBLE, router.findViewById(R.id.btn_active).getVisibility());
    }
}
