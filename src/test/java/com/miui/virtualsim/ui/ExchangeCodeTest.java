/*
 * Two Robolectric tests of ExchangeCodeInputActivity, each run with consent already granted. The
 * first clicks verify with an empty field and expects the input tip as a toast, with the button
 * left enabled. The second skips the network and hands onEvent a made-up verify answer whose data
 * holds only a chargeId. It expects ExchangeOrderActivity to be started, and that screen must stay
 * open when built from the started intent.
 */
package com.miui.virtualsim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.miui.virtualsim.R;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.VirtualSimConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExchangeCodeTest {

    @Test
    public void emptyCodeIsRefusedWithATip() {
        // Consent is granted before the activity is built, so that it stays open, which the
        // isFinishing check confirms.
        NetworkUtils2.setProtocolAgreed(true);
        ExchangeCodeInputActivity activity = Robolectric.buildActivity(ExchangeCodeInputActivity.class, new Intent()).setup().get();
        assertFalse(activity.isFinishing());
        EditText code = activity.findViewById(R.id.et_input_code);
        assertEquals("", code.getText().toString());

        Button verify = activity.findViewById(R.id.button_verify);
        verify.performClick();

        assertEquals(activity.getString(R.string.input_exchange_code_tip), ShadowToast.getTextOfLatestToast());
        // The refusal leaves the button usable, so the user can type a code and try again.
        assertTrue(verify.isEnabled());
    }

    @Test
    public void aVerifiedCodeWithoutAreaProductsStillOpensTheOrderScreen() throws Exception {
        NetworkUtils2.setProtocolAgreed(true);
        ExchangeCodeInputActivity activity = Robolectric.buildActivity(ExchangeCodeInputActivity.class, new Intent()).setup().get();

        // The event is keyed by the hash code of the verify request's constant, so onEvent takes
        // it as that request's answer. It carries status 0 and a data object that has a chargeId
        // and no area products.
        activity.onEvent(new EventRequestMgr.RequestEvent(VirtualSimConstants.VERIFY_EXCHANGE_CODE.hashCode(), 0, null,
                new JSONObject("{\"data\":{\"chargeId\":\"C1\"}}")));

        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExchangeOrderActivity.class.getName(), order.getComponent().getClassName());
        // Building the order screen from the started intent checks that it copes with the missing
        // products and does not close itself.
        assertFalse(Robolectric.buildActivity(ExchangeOrderActivity.class, order).setup().get().isFinishing());
    }
}
