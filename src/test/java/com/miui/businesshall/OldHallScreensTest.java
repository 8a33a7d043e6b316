package com.miui.businesshall;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.miui.businesshall.ui.entry.UnavailableActivity;
import com.miui.businesshall.ui.pay.PayResultActivity;
import com.miui.virtualsim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The older business hall's screens that are in the build, each started from the intent its code reads.
 */
@RunWith(RobolectricTestRunner.class)
public class OldHallScreensTest {
    private static Activity start(Class<? extends Activity> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void payResultShowsThePaidOrder() {
        Intent intent = new Intent()
                .putExtra("result", "success")
                .putExtra("salePrice", 1500000L)
                .putExtra("productOrderId", "BH-1001");
        Activity page = start(PayResultActivity.class, intent);
        assertEquals("15" + page.getString(R.string.bh_yuan), text(page, R.id.price));
        assertEquals("BH-1001", text(page, R.id.orderId));
        assertEquals(View.VISIBLE, page.findViewById(R.id.order_detail).getVisibility());
    }

    @Test
    public void payResultWithoutSuccessShowsTheFailure() {
        Activity page = start(PayResultActivity.class, new Intent());
        assertEquals(page.getString(R.string.pay_fail), text(page, R.id.result));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.order_detail).getVisibility());
    }

    @Test
    public void unavailableShowsTheGivenMessage() {
        Activity page = start(UnavailableActivity.class, new Intent().putExtra("message", "Not in this region"));
        assertEquals("Not in this region", text(page, R.id.text));
    }
}
