/*
 * Checks that the MmRouterAlias launcher component is switched on and off by device model and by
 * region. It reads the component's state from Robolectric's PackageManager three times: as the
 * app's start left it, after a supported model and checkMiSimRouterComponent, and after a region
 * override and hideMiSim. Each step builds on the state the previous one left.
 */
package com.miui.mimobile;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.miui.mimobile.utils.BuildModelUtils;
import com.miui.virtualsim.utils.InternationalManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class RouterAliasTest {

    @Test
    public void theXFLauncherEntryFollowsTheDeviceModelAndRegion() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        ComponentName alias = new ComponentName(app, "com.miui.mimobile.ui.MmRouterAlias");
        // Robolectric's device model is not one the XF SIM supports: the app's start hides the entry.
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));

        ShadowBuild.setModel("MI 5");
        // Only the app's start ran this check, so it is called again after the model changes.
        BuildModelUtils.checkMiSimRouterComponent();
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));

        ShadowSystemProperties.override("ro.miui.region", "ID");
        // With the region property set to ID, hiding is expected to disable the entry again.
        InternationalManager.hideMiSim();
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));
    }
}
