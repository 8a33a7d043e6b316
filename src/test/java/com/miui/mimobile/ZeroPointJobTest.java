package com.miui.mimobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.miui.mimobile.receiver.MmSimReceiver;
import com.miui.mimobile.service.ZeroPointService;
import com.miui.mimobile.utils.LogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ZeroPointJobTest {

    @Test
    public void midnightJobReachesTheReceiverWhichWithoutAnXFSimSchedulesNoNextJob() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        assertFalse(Robolectric.setupService(ZeroPointService.class).onStartJob(null));
        ShadowLooper.idleMainLooper();

        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.miui.mimobile.action.ACTION_ZERO_POINT", sent.getAction());
        assertEquals(app.getPackageName(), sent.getPackage());
        assertTrue(ShadowLog.getLogsForTag(LogUtils.connectTag(MmSimReceiver.class)).stream()
                .anyMatch(log -> log.msg.contains("ACTION_ZERO_POINT from JOB_SERVICE")));
        assertNull(app.getSystemService(JobScheduler.class).getPendingJob(5));
    }
}
