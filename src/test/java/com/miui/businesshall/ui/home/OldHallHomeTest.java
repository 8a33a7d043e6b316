/*
 * Drives the older hall's home activity under Robolectric with two fake SIMs and slot 1 chosen
 * through the intent. It then checks the pager's SIM cards, the number field's 3-4-4 grouping and
 * its wrong-number hint. setUp must finish before each test: it waits until the pager has one page
 * per SIM and the number field is filled, since both arrive from background work. waitFor is the
 * shared polling helper, and pager and number look their views up afresh on every call.
 */
package com.miui.businesshall.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.miui.virtualsim.R;
import com.mobile.businesshall.HallProcess;
import com.mobile.businesshall.Sims;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The older business hall's home, started as BusinessWebViewActivity starts it. No back end answers
 * here, so its product requests end on the page's own network error.
 */
@RunWith(RobolectricTestRunner.class)
public class OldHallHomeTest {
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        HallProcess.start();
        // The two slots get distinct subscriber ids and numbers, so each pager page and the chosen
        // slot's number can be told apart in the asserts.
        new Sims().insert(0, "460001234567890", "46000", "China Mobile", "+8613800138000")
                .insert(1, "460011234567891", "46001", "China Unicom", "+8613100131000");
        // slotId 1 selects the second SIM, which is why the pager is expected on item 1 and the
        // field on that SIM's number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("slotId", 1);
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Both conditions are needed: the adapter can exist before its count reaches 2, and the
        // number field may still be empty when the pages are ready.
        waitFor(() -> pager().getAdapter() != null && pager().getAdapter().getCount() == 2
                && number().getText().length() > 0);
    }

    private ViewPager pager() {
        return home.findViewById(R.id.vp_sim_data);
    }

    private EditText number() {
        return home.findViewById(R.id.et_number);
    }

    /** Lets the page's background work and the main thread run until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after at most 100 rounds of 20 ms, about two seconds; the sleep gives
        // background threads time to post their results to the main looper.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more idle flushes work posted during the last round, and the assert fails the test
        // if the limit ran out with the condition still false.
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    private String pageText(int slot, int id) {
        // Takes the pager child at index slot as that slot's page.
        View page = pager().getChildAt(slot);
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsACardPerSimAndTheChosenSlotsNumber() throws Exception {
        assertEquals(2, pager().getChildCount());
        assertTrue(pageText(0, R.id.tv_sim_title).startsWith(home.getString(R.string.bh_sim, 1)));
        // The +86 country code is expected to be dropped and the 11 digits grouped 3-4-4, so
        // +8613800138000 shows as 138 0013 8000.
        assertEquals("138 0013 8000", pageText(0, R.id.tv_sim_number));
        assertEquals("131 0013 1000", pageText(1, R.id.tv_sim_number));
        assertEquals(1, pager().getCurrentItem());
        assertEquals("131 0013 1000", number().getText().toString());
        // With no back end, the product request is expected to end in the page's network-error
        // toast, which arrives asynchronously and so is polled for.
        waitFor(() -> home.getString(R.string.bh_net_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTypedNumberIsFormattedAndAWrongOneIsRefused() throws Exception {
        number().setText("13912345678");
        // Formatting happens after the text changes, so the test polls rather than asserting at
        // once: 13912345678 becomes 139 1234 5678.
        waitFor(() -> "139 1234 5678".equals(number().getText().toString()));
        assertEquals(View.GONE, home.findViewById(R.id.tv_wrong).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_save).getVisibility());

        // This number has 11 digits like the valid one but starts with 2, and it is expected to be
        // refused with the wrong-number hint.
        number().setText("23456789023");
        waitFor(() -> home.findViewById(R.id.tv_wrong).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.bh_wrong_number_hint),
                ((TextView) home.findViewById(R.id.tv_wrong)).getText().toString());
    }
}
