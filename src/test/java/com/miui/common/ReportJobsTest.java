/*
 * Checks the privacy report and data-switch report job services. Scheduling puts each into
 * JobScheduler under its own id, and starting one with no network finishes it with a reschedule
 * request. Two tests sign an account in, run against a local backend, and check what the server
 * received. params builds by reflection the JobParameters a started job would get, so onStartJob
 * can be called directly; XFAgainstServerTest uses it too.
 */
package com.miui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.PersistableBundle;
import android.view.View;

import com.miui.common.service.PrivacyService;
import com.miui.common.service.ReportDataSwtichService;
import com.miui.flow.XFAgainstServerTest;
import com.miui.flow.account.XFDataSwitchMgr;
import com.miui.flow.util.XFPreferenceUtil;
import com.miui.virtualsim.R;
import com.miui.virtualsim.utils.VirtualSimConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Map;

import backend.Backend;
import backend.BackendServer;
import backend.FlowRoutes;

@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void privacyReportWithoutNetworkFinishesAndAsksForARetry() throws Exception {
        PrivacyService.schedule(context, "42", PrivacyService.TYPE_MISIM);
        JobInfo job = pendingJob();
        assertEquals(PrivacyService.class.getName(), job.getService().getClassName());
        // A null active network makes the started job take its no-network path.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        PrivacyService service = Robolectric.setupService(PrivacyService.class);
        // A true return means the job keeps working after onStartJob returns; idling the main
        // looper lets it reach jobFinished.
        assertTrue(service.onStartJob(params(job.getExtras())));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).getIsJobFinished());
        // The reschedule flag asks the scheduler to run the job again later.
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
        // Empty extras make a fresh service return false from onStartJob, so the job ends at once
        // with no work.
        assertFalse(Robolectric.setupService(PrivacyService.class).onStartJob(params(new PersistableBundle())));
    }

    @Test
    public void dataSwitchReportRunsItsOwnJobAndRetriesWhenTheRequestFails() throws Exception {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("accountId", "42");
        ReportDataSwtichService.schedule(context, extras);
        // The data-switch job is looked up under its own constant id, not the id pendingJob uses.
        JobInfo job = context.getSystemService(JobScheduler.class).getPendingJob(VirtualSimConstants.JOB_ID_REPORT_DATA_SWITCH);
        assertEquals(ReportDataSwtichService.class.getName(), job.getService().getClassName());
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        ReportDataSwtichService service = Robolectric.setupService(ReportDataSwtichService.class);
        assertTrue(service.onStartJob(params(job.getExtras())));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).getIsJobFinished());
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void privacyAndDataSwitchReportsStayPendingSideBySide() {
        PrivacyService.schedule(context, "42", PrivacyService.TYPE_MISIM);
        PersistableBundle extras = new PersistableBundle();
        extras.putString("accountId", "42");
        ReportDataSwtichService.schedule(context, extras);
        // Two pending jobs show that the ids differ; JobScheduler replaces a pending job scheduled
        // again under the same id.
        assertEquals(2, context.getSystemService(JobScheduler.class).getAllPendingJobs().size());
    }

    @Test
    public void privacyConsentReachesTheServerAndTheJobEnds() throws Exception {
        BackendServer server = Backend.start();
        try {
            // signIn adds the account to AccountManager, with its user data and auth tokens,
            // before the job runs.
            XFAgainstServerTest.signIn("20002");
            // As the XF home schedules it once the user agrees to the updated policy.
            PrivacyService.schedule(context, "20002", 1);
            PrivacyService service = Robolectric.setupService(PrivacyService.class);
            assertTrue(service.onStartJob(params(pendingJob().getExtras())));
            // await runs the main looper until the server's answer ends the job; the reschedule
            // flag then staying false shows no retry was asked for.
            XFAgainstServerTest.await(() -> shadowOf(service).getIsJobFinished());
            assertFalse(shadowOf(service).getIsRescheduleNeeded());
            // The first recorded call to the consent path must carry the signed-in account id.
            assertEquals("20002", server.calls().stream().filter(c -> c.path.equals("/account/agreePrivacyPolicy"))
                    .findFirst().get().param("accountId"));
        } finally {
            Backend.stop(server);
        }
    }

    @Test
    public void aTickedDataSwitchChoiceIsReportedForTheAccount() throws Exception {
        BackendServer server = Backend.start();
        try {
            XFAgainstServerTest.signIn("20002");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Both listener callbacks are empty because the test checks only what reaches the
            // server.
            XFDataSwitchMgr.getInstance().showOpenDataDialog(activity, new XFDataSwitchMgr.DialogOperaterListener() {
                @Override
                public void close() {
                }

                @Override
                public void open() {
                }
            });
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ArrayList<View> tick = new ArrayList<>();
            // The tick box is found by its label text, so a change to that string resource breaks
            // the lookup.
            dialog.getWindow().getDecorView().findViewsWithText(tick, context.getString(R.string.xf_dialog_open_data_tip),
                    View.FIND_VIEWS_WITH_TEXT);
            // The box is ticked first, then the positive button confirms the dialog.
            tick.get(0).performClick();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The locally kept list empties once the report has been sent.
            XFAgainstServerTest.await(() -> XFPreferenceUtil.getDataSwitchList().isEmpty());
            // The server keeps the account's choice: 2, mobile data stays off.
            assertEquals(2.0, ((Map<?, ?>) FlowRoutes.dataSwitches(server, "20002").get(0)).get("isSwitch"));
        } finally {
            Backend.stop(server);
        }
    }

    /**
     * The privacy job is expected to be pending under id 12.
     */
    private JobInfo pendingJob() {
        return context.getSystemService(JobScheduler.class).getPendingJob(12);
    }

    /** The parameters the scheduler hands a started job: only its extras matter here. */
    public static JobParameters params(PersistableBundle extras) throws Exception {
        // Picks the declared constructor with the most parameters, then fills its arguments by
        // type.
        Constructor<?> widest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || c.getParameterCount() > widest.getParameterCount()) {
                widest = c;
            }
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Extras go to the PersistableBundle slot. Booleans get false, ints 12 to match
            // pendingJob's id, and other primitives 0. Every other reference type stays null.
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
        // setAccessible lets newInstance call the chosen constructor even if it is not public.
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(args);
    }
}
