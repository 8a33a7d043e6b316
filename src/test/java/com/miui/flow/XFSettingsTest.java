/*
 * Opens the settings activity and checks that it hosts the settings fragment in its container. The
 * test also checks that the fragment's preference screen holds a version entry.
 */
package com.miui.flow;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.miui.flow.settings.XFSettingActivity;
import com.miui.flow.settings.XFSettingFragment;
import com.miui.virtualsim.R;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XFSettingsTest {

    @Test
    public void settingsScreenShowsItsPreferences() {
        XFSettingActivity settings = Robolectric.buildActivity(XFSettingActivity.class).setup().get();
        // The fragment is looked up by container ID, so this step depends on the activity
        // committing it during setup().
        Fragment fragment = settings.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(fragment instanceof XFSettingFragment);
        assertNotNull(((XFSettingFragment) fragment).findPreference("version"));
    }
}
