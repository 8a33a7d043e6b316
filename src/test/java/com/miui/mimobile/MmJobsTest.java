/*
 * Runs each of three daily SIM jobs (ZeroPointService, OnePointService and RecycleService) once
 * through Robolectric and checks what it leaves behind: whether the SIM stays on, which IMSI is
 * kept, and which job is queued next with what delay. The @Before method makes one IMSI the
 * virtual SIM and the Mi SIM and clears the active network, so every job runs offline. Each test
 * calls onStartJob with null parameters. The first two then idle the main looper so posted work
 * runs before the asserts.
 */
package com.miui.mimobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.net.ConnectivityManager;
import android.provider.MiuiSettings;

import com.miui.mimobile.control.MmSimManager;
import com.miui.mimobile.service.OnePointService;
import com.miui.mimobile.service.RecycleService;
import com.miui.mimobile.service.ZeroPointService;
import com.miui.mimobile.utils.DateUtils;
import com.miui.mimobile.utils.ImsiPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MmJobsTest {
    /**
     * Also used by MmRulesTest, which sets up the same SIM.
     */
    static final String IMSI = "460011234567890";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's scheduler, from which the tests read back, by id, the jobs the services
     * queued.
     */
    private final JobScheduler scheduler = app.getSystemService(JobScheduler.class);

    /** The XF SIM is the enabled virtual SIM; the phone is offline. */
    @Before
    public void activeXFSimOffline() {
        MiuiSettings.VirtualSim.setVirtualSimImsi(app, IMSI);
        MiuiSettings.VirtualSim.setMiSimImsi(app, IMSI);
        MiuiSettings.VirtualSim.setMiSimId(app, 0);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void midnightHaltCheckWithoutATariffKeepsTheSimOnAndChecksAgainNextMidnight() {
        Robolectric.setupService(ZeroPointService.class).onStartJob(null);
        ShadowLooper.idleMainLooper();

        assertTrue(MmSimManager.getInstance().isMiSimActive());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Job id 5 is queued again for ZeroPointService, which is the next midnight check.
        assertEquals(ZeroPointService.class.getName(), scheduler.getPendingJob(5).getService().getClassName());
    }

    @Test
    public void onePointJobKeepsASimUsedTodayAndChecksAgainAtOneTomorrow() {
        // Read before the job runs, so before plus the job's minimum latency approximates the due
        // time; the 5000 ms tolerance covers the time the job itself takes.
        long before = System.currentTimeMillis();
        // A false return means the job's work ended with the call, so no jobFinished call is
        // expected.
        assertFalse(Robolectric.setupService(OnePointService.class).onStartJob(null));
        ShadowLooper.idleMainLooper();

        // The IMSI is still stored, so the job kept the SIM rather than recycling it.
        assertEquals(IMSI, ImsiPrefs.getImsi());
        JobInfo next = scheduler.getPendingJob(4);
        assertEquals(OnePointService.class.getName(), next.getService().getClassName());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Run at 14:00, the latency should be about 11 hours, which reaches 01:00 tomorrow.
        assertEquals(DateUtils.getOnePointOfDay(tomorrow.getTimeInMillis()), before + next.getMinLatencyMillis(), 5000);
    }

    @Test
    public void recycleJobOnASimEnabledTodaySchedulesRecyclingForThreeTomorrow() {
        // Records an enable time of now, the "enabled today" case.
        MmSimManager.getInstance().saveEnableTime();
        long before = System.currentTimeMillis();
        assertFalse(Robolectric.setupService(RecycleService.class).onStartJob(null));

        JobInfo recycle = scheduler.getPendingJob(7);
        assertEquals(RecycleService.class.getName(), recycle.getService().getClassName());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Due at tomorrow's midnight plus 3 × 3,600,000 ms, i.e. 03:00. Run at 22:00, that is a
        // latency of about 5 hours.
        assertEquals(DateUtils.getStartOfDay(tomorrow.getTimeInMillis()) + 3 * 3600_000L, before + recycle.getMinLatencyMillis(), 5000);
    }
}
