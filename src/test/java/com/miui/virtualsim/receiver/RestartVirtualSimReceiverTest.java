/*
 * Sends BOOT_COMPLETED and checks what restart work follows from the saved virtual SIM settings.
 * With nothing saved, no service is started. With an IMSI, slot 1 and status 1 saved, the receiver
 * records disable type 6 and starts EnableService for a disable. That request is wrapped in a
 * ForegroundAgentService intent whose originIntent extra holds the real request.
 */
package com.miui.virtualsim.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.MiuiSettings;

import com.miui.virtualsim.service.EnableService;
import com.miui.virtualsim.service.ForegroundAgentService;
import com.miui.virtualsim.utils.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RestartVirtualSimReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bootWithoutVirtualSimStartsNothing() {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // getNextStartedService returns null only when no service was started at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void bootAfterAnUnfinishedDisableFinishesTheDisable() {
        MiuiSettings.VirtualSim.setVirtualSimImsi(context, "454001111111111");
        MiuiSettings.VirtualSim.setVirtualSimSlotId(context, 1);
        MiuiSettings.VirtualSim.setVirtualSimStatus(context, 1);

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        assertEquals(6, CommonUtil.getDisableType());
        // Started from the background, so it goes through the foreground agent.
        Intent agent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ForegroundAgentService.class.getName(), agent.getComponent().getClassName());
        Intent enable = agent.getParcelableExtra("originIntent");
        assertEquals(EnableService.class.getName(), enable.getComponent().getClassName());
        assertEquals("454001111111111", enable.getStringExtra("imsi"));
        assertEquals(1, enable.getIntExtra("slotId", -1));
        // The default of true makes a missing action extra fail this check, so the test requires
        // an explicit false.
        assertFalse(enable.getBooleanExtra("action", true));
    }
}
