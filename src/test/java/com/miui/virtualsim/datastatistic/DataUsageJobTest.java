/*
 * Exercises the periodic data-usage check. DataStatisticMgr.init schedules DataUsageJobService on
 * the JobScheduler, and a run of that job with no virtual SIM cancels it. The second test drives
 * reporting against the local Backend server. report() refreshes the order list until the order
 * has an IMSI, sets that IMSI as the virtual SIM, restarts the manager and signals a traffic
 * change. DataSettings then keeps the last report time per user and IMSI. DataStatisticMgr is a
 * per-process singleton, so each path destroys it before init, and the @After hook destroys it
 * again.
 */
package com.miui.virtualsim.datastatistic;

import static com.miui.flow.XFAgainstServerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.MiuiSettings;

import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.model.PurchasedTrafficPackageInfo;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.ui.OrdersAgainstServerTest;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.UserPreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

import backend.Backend;
import backend.BackendServer;
import backend.RoamOrderRoutes;

@RunWith(RobolectricTestRunner.class)
public class DataUsageJobTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Test
    public void offWifiTheCheckIsScheduledAndARunWithoutVirtualSimCancelsIt() throws Exception {
        // A null active network puts the test off Wi-Fi; the scheduled job checked below must ask
        // for a cellular network.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);

        // The manager is one per JVM: an earlier test's consent may have started it already.
        DataStatisticMgr.getInstance().destroy();
        DataStatisticMgr.getInstance().init();
        // getPendingJob returns null when nothing is scheduled, so the next line throws rather
        // than failing an assertion if init scheduled no job.
        JobInfo job = scheduler.getPendingJob(DataUsageJobService.JOB_ID);
        assertEquals(DataUsageJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        assertEquals(JobInfo.NETWORK_TYPE_CELLULAR, job.getNetworkType());

        // No virtual SIM ICCID is set, so the run removes the job.
        assertFalse(Robolectric.setupService(DataUsageJobService.class).onStartJob(params()));
        assertNull(scheduler.getPendingJob(DataUsageJobService.JOB_ID));
        DataStatisticMgr.getInstance().destroy();
    }

    @Test
    public void theSimsUseIsReportedAndALostRecordResumesWhereTheServerKeptIt() throws Exception {
        server = Backend.start();
        OrdersAgainstServerTest.signIn();
        Account account = new Account("10001", "com.xiaomi");
        // The token value joins a service token and a security key with a comma, stored for
        // account 10001 under the data-statistics tag.
        AccountManager.get(context).setAuthToken(account, AppConstants.DATASTAT_ACCOUNT_TAG, "service-token,security-key");
        // give registers an order on the server for the alias of account 10001 and returns its
        // simInfoId; its string form is the user key DataSettings stores times under.
        long simInfoId = RoamOrderRoutes.of(server).give(CommonUtil.getAlias(context, "10001"), 3001L);
        String user = String.valueOf(simInfoId);

        // Nothing reported yet: the server's answer starts the report at the order's purchase.
        String imsi = report(simInfoId);
        await(() -> DataSettings.getLastReportDataTime(user, imsi) > 0);
        // This first report time is kept so the resumed report can be checked against it.
        long reported = DataSettings.getLastReportDataTime(user, imsi);
        // The order's first use is reported with it.
        await(() -> UserPreferenceManager.getActiveReportFlag(context, simInfoId));

        // As after a new install the record is gone: the manager asks the server where the reports stopped.
        DataSettings.saveLastReportDataTime(user, imsi, -1);
        report(simInfoId);
        // The flush entry has to begin with the earlier report time followed by an underscore, so
        // the server's resume point matches the first report; a later report time must then be
        // stored.
        await(() -> DataSettings.getFlashAllDataUsageInfo(user, imsi).startsWith(reported + "_"));
        await(() -> DataSettings.getLastReportDataTime(user, imsi) > reported);
    }

    @After
    public void stopServer() throws InterruptedException {
        // The manager is destroyed after every test, but the server stop and clearing the roaming
        // account run only for the test that started a server.
        DataStatisticMgr.getInstance().destroy();
        if (server != null) {
            Backend.stop(server);
            VirtualSimAccountManager.getInstance().getRoamingAccount().clearAccountInfo();
        }
    }

    /** Loads the orders until the server has issued the order's SIM, enables it and starts the manager. */
    private String report(long simInfoId) throws InterruptedException {
        // Refreshing is asynchronous, so the await polls until this simInfoId's order exists and
        // carries an available IMSI.
        NetworkRequestMgr.getInstance().refreshOrderList(null);
        await(() -> {
            PurchasedTrafficPackageInfo order = PurchasedTrafficPackageList.getCurrentOrderBySimInfoId(simInfoId);
            return order != null && order.getAvailableImsi() != null;
        });
        String imsi = PurchasedTrafficPackageList.getCurrentOrderBySimInfoId(simInfoId).getAvailableImsi();
        MiuiSettings.VirtualSim.setVirtualSimImsi(context, imsi);
        // Destroy and init restart the manager after the IMSI is set, and notifyTrafficDataChange
        // then prompts it to report.
        DataStatisticMgr.getInstance().destroy();
        DataStatisticMgr.getInstance().init();
        DataStatisticMgr.getInstance().notifyTrafficDataChange();
        return imsi;
    }

    /** The parameters the scheduler hands a started job, for this job's id. */
    private static JobParameters params() throws Exception {
        // JobParameters is built by reflection from whichever declared constructor has the most
        // parameters; primitives get fixed values and every object parameter stays null.
        Constructor<?> widest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || c.getParameterCount() > widest.getParameterCount()) {
                widest = c;
            }
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Each int parameter receives the job id, which covers the id parameter without
            // knowing where it sits in the signature.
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
