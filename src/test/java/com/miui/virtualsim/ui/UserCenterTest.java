/*
 * Robolectric tests that start three screens of the app and check what each one shows or saves.
 * goOffline marks the protocol as agreed and clears the active network, so the user center and FAQ
 * screens start with no connection. The debug test picks a server from the list, confirms the
 * dialog, and then reads the saved base URL back from UserPreferenceManager.
 */
package com.miui.virtualsim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.miui.virtualsim.R;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.RegionUtils;
import com.miui.virtualsim.utils.UserPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * Sets the protocol-agreed flag, then tells the shadow ConnectivityManager there is no active
     * network, so getActiveNetworkInfo returns null for every screen the test starts afterwards.
     */
    private static void goOffline() {
        NetworkUtils2.setProtocolAgreed(true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void userCenterShowsItsPreferences() {
        goOffline();
        // setup() takes the activity through create, start and resume, so the fragment in
        // R.id.container is attached and has built its preference screen before it is looked up.
        UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        UserCenterFragment fragment = (UserCenterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(fragment);
        assertNotNull(fragment.getPreferenceScreen());
        assertTrue(fragment.getPreferenceScreen().getPreferenceCount() > 0);
        // Both keys are constants of UserCenterSettingFragment, but the test expects them to be
        // found on the screen of UserCenterFragment.
        assertNotNull(fragment.findPreference(UserCenterSettingFragment.KEY_EXCHANGE_CODE));
        assertNotNull(fragment.findPreference(UserCenterSettingFragment.KEY_HISTORY_ORDER));
    }

    @Test
    public void faqOpensTheRegionsPageOffline() {
        goOffline();
        VirtualSimFAQActivity faq = Robolectric.buildActivity(VirtualSimFAQActivity.class).setup().get();
        WebView faqView = faq.findViewById(R.id.web_view);
        // The shadow WebView records the last URL passed to it; offline, that URL should be the
        // default FAQ URL that RegionUtils gives.
        assertEquals(RegionUtils.getDefaultFaqUrl(), shadowOf(faqView).getLastLoadedUrl());
    }

    @Test
    public void devDebugSavesTheChosenServer() {
        DevDebugActivity activity = Robolectric.buildActivity(DevDebugActivity.class).setup().get();
        ListView urls = activity.findViewById(R.id.urlList);
        // Clicking the row at index 3 (the fourth row) of the server list should open an
        // AlertDialog, which the next line takes as the latest dialog.
        shadowOf(urls).performItemClick(3);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work that the positive button's click posted to the main looper, so the
        // preference is written before getBaseUrl reads it.
        ShadowLooper.idleMainLooper();

        assertEquals("https://intl.api.example", UserPreferenceManager.getBaseUrl());
    }
}
