package com.miui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.PersistableBundle;

import com.miui.common.service.PrivacyService;
import com.miui.common.service.ReportDataSwtichService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void privacyReportWithoutNetworkFinishesAndAsksForARetry() throws Exception {
        PrivacyService.schedule(context, "42", PrivacyService.TYPE_MISIM);
        JobInfo job = pendingJob();
        assertEquals(PrivacyService.class.getName(), job.getService().getClassName());
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        PrivacyService service = Robolectric.setupService(PrivacyService.class);
        assertTrue(service.onStartJob(params(job.getExtras())));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).getIsJobFinished());
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
        assertFalse(Robolectric.setupService(PrivacyService.class).onStartJob(params(new PersistableBundle())));
    }

    @Test
    public void dataSwitchReportRunsItsOwnJobAndRetriesWhenTheRequestFails() throws Exception {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("accountId", "42");
        ReportDataSwtichService.schedule(context, extras);
        JobInfo job = pendingJob();
        assertEquals(ReportDataSwtichService.class.getName(), job.getService().getClassName());
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        ReportDataSwtichService service = Robolectric.setupService(ReportDataSwtichService.class);
        assertTrue(service.onStartJob(params(job.getExtras())));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).getIsJobFinished());
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
    }

    private JobInfo pendingJob() {
        return context.getSystemService(JobScheduler.class).getPendingJob(12);
    }

    /** The parameters the scheduler hands a started job: only its extras matter here. */
    public static JobParameters params(PersistableBundle extras) throws Exception {
        Constructor<?> widest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || c.getParameterCount() > widest.getParameterCount()) {
                widest = c;
            }
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == PersistableBundle.class) {
                args[i] = extras;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == int.class) {
                args[i] = 12;
            } else if (types[i].isPrimitive()) {
                args[i] = 0;
            }
        }
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(args);
    }
}
