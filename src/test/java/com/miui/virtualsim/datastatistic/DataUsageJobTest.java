package com.miui.virtualsim.datastatistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
public class DataUsageJobTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void offWifiTheCheckIsScheduledAndARunWithoutVirtualSimCancelsIt() throws Exception {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);

        // The manager is one per JVM: an earlier test's consent may have started it already.
        DataStatisticMgr.getInstance().destroy();
        DataStatisticMgr.getInstance().init();
        JobInfo job = scheduler.getPendingJob(DataUsageJobService.JOB_ID);
        assertEquals(DataUsageJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        assertEquals(JobInfo.NETWORK_TYPE_CELLULAR, job.getNetworkType());

        // No virtual SIM ICCID is set, so the run removes the job.
        assertFalse(Robolectric.setupService(DataUsageJobService.class).onStartJob(params()));
        assertNull(scheduler.getPendingJob(DataUsageJobService.JOB_ID));
        DataStatisticMgr.getInstance().destroy();
    }

    /** The parameters the scheduler hands a started job, for this job's id. */
    private static JobParameters params() throws Exception {
        Constructor<?> widest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || c.getParameterCount() > widest.getParameterCount()) {
                widest = c;
            }
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = DataUsageJobService.JOB_ID;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i].isPrimitive()) {
                args[i] = 0;
            }
        }
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(args);
    }
}
