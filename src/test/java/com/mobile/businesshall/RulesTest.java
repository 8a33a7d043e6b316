/*
 * Checks three rules the hall's work depends on. Withdrawing privacy consent clears the hall's
 * stored keys but leaves others. The thread pool goes on running tasks after one of them throws.
 * The permission helper asks only for the permissions not yet held. The providers are created
 * before each test, so the module starts as it does in the app.
 */
package com.mobile.businesshall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.mobile.businesshall.common.thread.DynamicThreadPool;
import com.mobile.businesshall.constants.BusinessConstant;
import com.mobile.businesshall.utils.PermissionUtil;
import com.mobile.businesshall.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The rules the hall's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Before
    public void setUp() throws Exception {
        HallProcess.start();
    }

    @Test
    public void withdrawingConsentClearsOnlyTheHallsKeys() {
        // Three keys are stored: consent, a package entry under PKG_PREFIX for one number, and
        // bh_distinct_id, which must survive.
        PreferenceUtils.put(BusinessConstant.PreferenceKey.ACCEPT_PRIVACY, true);
        PreferenceUtils.put(BusinessConstant.PreferenceKey.PKG_PREFIX + "13800138000", "data");
        PreferenceUtils.put("bh_distinct_id", "kept");
        // Withdrawing consent happens here; afterwards consent reads back as its false default and
        // the package entry as "".
        PreferenceUtils.setRevertPrivacyDone();
        assertFalse(PreferenceUtils.get(BusinessConstant.PreferenceKey.ACCEPT_PRIVACY, false));
        assertEquals("", PreferenceUtils.get(BusinessConstant.PreferenceKey.PKG_PREFIX + "13800138000", ""));
        assertEquals("kept", PreferenceUtils.get("bh_distinct_id", ""));
    }

    @Test
    public void backgroundWorkGoesOnAfterATaskFails() throws InterruptedException {
        // A LinkedList is passed as the pool's queue.
        DynamicThreadPool pool = new DynamicThreadPool(new LinkedList<Runnable>());
        CountDownLatch ran = new CountDownLatch(1);
        pool.execute(() -> {
            throw new IllegalStateException("no answer");
        });
        // Gives the failing task time to throw on its worker before the second task is queued, so
        // the second one runs after the failure.
        Thread.sleep(200);
        pool.execute(ran::countDown);
        // await gives up after 5 seconds and returns false, so a pool that stopped after the
        // failure fails here rather than hanging.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        pool.shutdown();
    }

    @Test
    public void onlyThePermissionsNotHeldAreAskedFor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // READ_PHONE_STATE is granted here and CAMERA is not, so one of the two is missing.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The names array runs in parallel with the permissions; because one permission is missing
        // the helper reports RESULT_REQUESTED.
        assertEquals(PermissionUtil.RESULT_REQUESTED, PermissionUtil.INSTANCE.requestPermissions(activity,
                new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA}, new String[] {"phone", "camera"}));
        // The system request names only CAMERA, the permission that was not granted.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
