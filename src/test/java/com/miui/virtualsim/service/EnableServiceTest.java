/*
 * Drives EnableService the way the system would. run() asks EnableService.startService for an
 * enable or a disable and takes the ForegroundAgentService intent that call starts. It unwraps
 * originIntent and starts EnableService with it, then idles the main looper until the service
 * stops itself or 20 seconds pass. The STATUS_CHANGE broadcasts sent meanwhile come back in order
 * as their status_change_type values. Each test compares that sequence and the virtual SIM
 * settings left behind.
 */
package com.miui.virtualsim.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.MiuiSettings;
import android.text.TextUtils;

import com.miui.virtualsim.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EnableServiceTest {
    private static final String IMSI = "454001111111111";
    private final Application app = RuntimeEnvironment.getApplication();

    /** What the app asked for, started as the system starts it, run until the service stops itself. */
    private List<String> run(boolean enable) throws Exception {
        // startService must report true, and the intent it sends goes to the foreground agent
        // rather than straight to EnableService.
        assertTrue(EnableService.startService(app, IMSI, 0, enable));
        Intent agent = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundAgentService.class.getName(), agent.getComponent().getClassName());
        Intent origin = agent.getParcelableExtra("originIntent");
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1.
        ServiceController<EnableService> controller = Robolectric.buildService(EnableService.class, origin).create().startCommand(0, 1);

        long deadline = System.currentTimeMillis() + 20000;
        while (!shadowOf(controller.get()).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Checked again because the loop also ends at the deadline without the service stopping.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        List<String> statuses = new ArrayList<>();
        // getBroadcastIntents lists every broadcast sent in this test, in order, so other actions
        // are filtered out.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.miui.virtualsim.action.STATUS_CHANGE".equals(sent.getAction())) {
                statuses.add(sent.getStringExtra("status_change_type"));
            }
        }
        return statuses;
    }

    @Test
    public void enableWithoutTheSecureHardwareFailsAndRollsBack() throws Exception {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        List<String> statuses = run(true);

        // No auth service answers the modem, so the enable rolls back through the disable path.
        assertEquals(List.of("status_enabing", "status_closing", "status_close_completed"), statuses);
        assertEquals(1, CommonUtil.getDisableType());
        assertTrue(TextUtils.isEmpty(MiuiSettings.VirtualSim.getVirtualSimImsi(app)));
        // Status 2 is what both a failed enable and a disable leave behind, as the two tests show.
        assertEquals(2, MiuiSettings.VirtualSim.getVirtualSimStatus(app));
    }

    @Test
    public void disableClearsTheVirtualSim() throws Exception {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MiuiSettings.VirtualSim.setVirtualSimImsi(app, IMSI);
        // An ICCID is set as well so the test can see the disable clear it along with the IMSI.
        MiuiSettings.VirtualSim.setVirtualSimIccId(app, "89852000000000000001");

        assertEquals(List.of("status_closing", "status_close_completed"), run(false));
        assertTrue(TextUtils.isEmpty(MiuiSettings.VirtualSim.getVirtualSimImsi(app)));
        assertTrue(TextUtils.isEmpty(MiuiSettings.VirtualSim.getVirtualSimIccId(app)));
        assertEquals(2, MiuiSettings.VirtualSim.getVirtualSimStatus(app));
    }
}
