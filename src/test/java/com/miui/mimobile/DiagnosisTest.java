/*
 * Checks the network diagnosis that runs when connectivity changes on the flow SIM. The test makes
 * the virtual SIM's IMSI match the Mi SIM's IMSI and points the captive portal probe at a closed
 * local port. It then broadcasts a connectivity change and waits for a BLOCKED network state plus
 * a view-update broadcast.
 */
package com.miui.mimobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.MiuiSettings;
import android.provider.Settings;

import com.miui.mimobile.utils.MmSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DiagnosisTest {

    @Test
    public void connectivityChangeOnTheXFSimProbesAndReportsTheNetworkBlocked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The same IMSI is written as both the virtual SIM and the Mi SIM, which is the condition
        // this test relies on for the diagnosis to run.
        MiuiSettings.VirtualSim.setVirtualSimImsi(app, "460011234567890");
        MiuiSettings.VirtualSim.setMiSimImsi(app, "460011234567890");
        // The probe address answers nothing: no server listens on this port.
        Settings.Global.putString(app.getContentResolver(), "captive_portal_http_url", "http://127.0.0.1:9/generate_204");

        // A plain connectivity action broadcast triggers the diagnosis.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        long deadline = System.currentTimeMillis() + 20000;
        // The test polls for up to 20 s. It drains the main looper on each pass because the
        // probe's result may be posted back to it, and it sleeps 20 ms between passes.
        while (MmSettings.getSecureString("NetworkState", null) == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertEquals("BLOCKED", MmSettings.getSecureString("NetworkState", null));
        // The UPDATE_VIEW_STATE action must appear among the application's sent broadcasts.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.miui.mimobile.action.UPDATE_VIEW_STATE".equals(sent.getAction())));
    }
}
