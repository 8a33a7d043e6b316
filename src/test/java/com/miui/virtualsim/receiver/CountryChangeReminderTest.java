/*
 * Follows a country change from broadcast to notification. The launch broadcast with
 * type_country_change schedules LocationJobService as job 3, and the test then starts that job
 * itself. After the main looper drains, notification 105 must carry the disable-virtual-SIM title
 * and job 3 must be gone. The phone is set up off Wi-Fi, with phone-state permission, a network
 * country of cn and a saved virtual SIM IMSI, so the roaming SIM is on while the network is at
 * home.
 */
package com.miui.virtualsim.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.MiuiSettings;
import android.telephony.TelephonyManager;

import com.miui.virtualsim.R;
import com.miui.virtualsim.service.LocationJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
public class CountryChangeReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void backHomeWithTheRoamingSimOnShowsTheReturnHomeReminder() throws Exception {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // READ_PHONE_STATE is granted so the operator and country set on the next lines can be
        // read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("46001");
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("cn");
        MiuiSettings.VirtualSim.setVirtualSimImsi(app, "454001111111111");

        app.sendBroadcast(new Intent("com.miui.virtualsim.action.LAUNCH_RECEIVER")
                .putExtra("extra_launch_type", "type_country_change"));
        // The broadcast is handled on the main looper, so it has to be idled before the scheduled
        // job can be looked up.
        ShadowLooper.idleMainLooper();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // getPendingJob returns null when nothing is scheduled, so this line throws if the
        // broadcast scheduled no job 3.
        assertEquals(LocationJobService.class.getName(), scheduler.getPendingJob(3).getService().getClassName());

        // The scheduler runs the job, which hands over to QueryNetworkReceiver.
        Robolectric.setupService(LocationJobService.class).onStartJob(params());
        // Idling again lets the handover and the notification it leads to finish before the
        // checks.
        ShadowLooper.idleMainLooper();

        Notification reminder = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(105);
        assertNotNull(reminder);
        assertEquals(app.getString(R.string.disable_virtualsim_notification_title),
                shadowOf(reminder).getContentTitle().toString());
        // Back in the mainland the periodic check stops.
        assertNull(scheduler.getPendingJob(3));
    }

    /** The parameters the scheduler hands a started job, for the location job's id. */
    private static JobParameters params() throws Exception {
        // Same reflective build as in DataUsageJobTest: the constructor with the most parameters,
        // with int parameters set to 3 so the job sees its own id.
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
                args[i] = 3;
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
