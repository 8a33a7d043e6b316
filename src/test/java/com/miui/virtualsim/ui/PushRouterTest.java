/*
 * A Robolectric test that RouterActivity, given push extras that name a package and class, starts
 * exactly that component. It forwards the target and push_type extras, adds a launchfrom value of
 * "Push", and finishes itself.
 */
package com.miui.virtualsim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushRouterTest {

    @Test
    public void routerStartsTheNamedComponentAndFinishes() {
        Intent push = new Intent()
                .putExtra("package_name", "com.miui.virtualsim")
                .putExtra("class_name", MainActivity.class.getName())
                .putExtra("target", "store")
                .putExtra("push_type", 2);
        // setup runs the whole lifecycle, so the router has already started the next screen and
        // finished by the time it is returned.
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, push).setup().get();

        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals("com.miui.virtualsim", next.getComponent().getPackageName());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("store", next.getStringExtra("target"));
        // The push intent has no launchfrom extra, so the router must add it.
        assertEquals("Push", next.getStringExtra("launchfrom"));
        assertEquals(2, next.getIntExtra("push_type", 0));
        assertTrue(router.isFinishing());
    }
}
