/*
 * Checks the date and billing rules of the mobile-plan code without a server. These are the day
 * boundaries and the midnight and one-o'clock marks of DateUtils, when MmSimManager recycles an
 * unused SIM, how usage and the balance day are judged without a tariff, and how an account status
 * with no tool list parses. Each test sets only the state it reads, and the recycle and tariff
 * tests clear the active network so they run offline.
 */
package com.miui.mimobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.MiuiSettings;

import com.miui.mimobile.control.FlowStageUtils;
import com.miui.mimobile.control.MmAccountUtils;
import com.miui.mimobile.control.MmCalculateUtils;
import com.miui.mimobile.control.MmSimManager;
import com.miui.mimobile.control.MmTariffDetailMgr;
import com.miui.mimobile.model.MmAccountStatusInfo;
import com.miui.mimobile.ui.MmDialogActivity;
import com.miui.mimobile.utils.DateUtils;
import com.miui.mimobile.utils.ImsiPrefs;
import com.miui.mimobile.utils.MmSettings;
import com.miui.virtualsim.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MmRulesTest {
    /**
     * One day in milliseconds, 86,400,000. It serves both as a recycle period and as the step back
     * of one day.
     */
    private static final long DAY = 24 * 3600_000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void billingDaysRunFromMidnightAndTheLastFiveMinutesAreNearMidnight() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.JUNE, 30, 23, 55, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long late = calendar.getTimeInMillis();
        // 23:55 is 1435 minutes after midnight, and 1435 × 60,000 ms taken off gives that day's
        // 00:00.
        long midnight = late - (23 * 60 + 55) * 60_000L;

        assertEquals(midnight, DateUtils.getStartOfDay(late));
        assertEquals(midnight + 3600_000L, DateUtils.getOnePointOfDay(late));
        assertTrue(DateUtils.isOnePoint(midnight + 3600_000L));
        assertTrue(DateUtils.isNearZeroPoint(late));
        // At 23:54 the result is false, so the near-midnight window starts at 23:55.
        assertFalse(DateUtils.isNearZeroPoint(late - 60_000L));
        assertTrue(DateUtils.isSameDay(midnight, late));
        // Five minutes after 23:55 is the next day's 00:00, a different day, which is itself a
        // zero point.
        assertFalse(DateUtils.isSameDay(late, late + 5 * 60_000L));
        assertTrue(DateUtils.isZeroPoint(late + 5 * 60_000L));
    }

    @Test
    public void recycleIsDueAfterAFullPeriodCountedFromTheDayAfterTheLastUse() throws Exception {
        String imsi = MmJobsTest.IMSI;
        MiuiSettings.VirtualSim.setVirtualSimImsi(app, imsi);
        MiuiSettings.VirtualSim.setMiSimImsi(app, imsi);
        MiuiSettings.VirtualSim.setMiSimId(app, 0);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MmSimManager sims = MmSimManager.getInstance();
        // This IMSI gets a one-day recycle period and a threshold of 1024.
        sims.saveRecycleConfig(imsi, new JSONObject().put("recyclePeriod", DAY).put("threshold", 1024));
        long today = DateUtils.getStartOfDay(System.currentTimeMillis());

        // Last used yesterday afternoon: the period counts from today's midnight, so not yet.
        MmSettings.putSecureLong("com.miui.mimobile.pref.sim.activeTime", today - 9 * 3600_000L);
        // The last use was at 15:00 yesterday, so the period only ends at tomorrow's midnight.
        sims.checkRecycle();
        assertEquals(imsi, ImsiPrefs.getImsi());
        // The IMSI is kept and the one-o'clock check (job 4) stays queued.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(4));

        // Last used the day before: a whole day has passed with less use than the threshold.
        MmSettings.putSecureLong("com.miui.mimobile.pref.sim.activeTime", today - DAY - 9 * 3600_000L);
        sims.checkRecycle();
        // Recycling clears the stored IMSI, resets the period to 0 and cancels the job 4 check.
        assertEquals("", ImsiPrefs.getImsi());
        assertEquals(0, sims.getRecyclePeriod());
        assertNull(app.getSystemService(JobScheduler.class).getPendingJob(4));
        // Advancing the main looper one second lets the delayed recycle notice start.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(MmDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(app.getString(R.string.mm_dialog_recycle_title), dialog.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void withoutATariffNoUseIsOverQuotaAndTheBalanceDayEndsAtMidnight() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Even Long.MAX_VALUE / 2 of use is not counted as over quota while no tariff is known.
        assertFalse(MmCalculateUtils.calculateUsedOff(Long.MAX_VALUE / 2, true, 0));
        // The out-of-quota stage is Long.MAX_VALUE, a mark that no usage reaches.
        assertEquals(Long.MAX_VALUE, FlowStageUtils.getOutFlowStage());
        // The tariff request fails offline and leaves no tariff behind.
        assertNull(MmTariffDetailMgr.getInstance().getTariffDetail());

        long now = System.currentTimeMillis();
        // The check is made before any balance service time is set.
        assertFalse(MmCalculateUtils.isCrossDay());
        MmAccountUtils.setBalanceServiceTime(DateUtils.getStartOfDay(now));
        assertFalse(MmCalculateUtils.isCrossDay());
        MmAccountUtils.setBalanceServiceTime(DateUtils.getStartOfDay(now) - 1);
        // Midnight exactly is still today, while one millisecond earlier crosses into yesterday.
        assertTrue(MmCalculateUtils.isCrossDay());
        MmAccountUtils.setBalanceServiceTime(now + 3600_000L);
        // A service time later than now also counts as a crossed day.
        assertTrue(MmCalculateUtils.isCrossDay());
    }

    /** The server may leave out the tool list: the account status still reads, with no tools. */
    @Test
    public void accountStatusWithoutToolsIsReadWithNoTools() throws Exception {
        // verifyInfo is an empty object, and there is no tools key at all.
        MmAccountStatusInfo status = MmAccountStatusInfo.parse(new JSONObject().put("mmId", 700041).put("verifyInfo", new JSONObject()));
        assertEquals(700041, status.getMmId());
        assertTrue(status.getTools().isEmpty());
    }
}
