package com.miui.virtualsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.miui.virtualsim.monkeyentry.MonkeyActivity;
import com.miui.virtualsim.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonkeyEntryTest {

    @Test
    public void monkeyEntryOpensMainActivityAndFinishes() {
        Intent monkey = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_MONKEY);
        MonkeyActivity activity = Robolectric.buildActivity(MonkeyActivity.class, monkey).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
