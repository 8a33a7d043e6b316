package com.miui.mimobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.miui.mimobile.ui.entry.PrivacyActivity;
import com.miui.mimobile.ui.entry.RouterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardActivateTest {

    @Test
    public void cardActivationLinkAsksForConsentFirst() {
        Intent link = new Intent("com.miui.virtualsim.action.CARD_ACTIVATE");
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, link).setup().get();
        Intent privacy = shadowOf(router).getNextStartedActivityForResult().intent;
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
    }
}
