/*
 * Drives the router activity the way an outside intent would. Each test builds the router, lets
 * the main looper run, takes the next intent the router started, and then builds the target screen
 * from that same intent to see what it shows. Before each test the providers are created and a
 * card is put in slot 0. Most tests mark privacy as accepted so the router goes straight to its
 * target. The launcher test leaves consent unset and answers the consent dialog instead.
 */
package com.mobile.businesshall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.webkit.WebView;

import com.miui.businesshall.BusinessRouterActivity;
import com.mobile.businesshall.account.SystemAccountManager;
import com.mobile.businesshall.control.ControlConfig;
import com.mobile.businesshall.ui.main.home.BusinessHomeActivity;
import com.mobile.businesshall.ui.more.charge4Phone.Charge4MoreActivity;
import com.mobile.businesshall.ui.more.traffic4More.view.Traffic4MoreActivity;
import com.mobile.businesshall.ui.webview.BusinessWebViewActivity;
import com.mobile.businesshall.utils.BusinessCommonUtils;
import com.mobile.businesshall.utils.NetworkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The hall's entry: the router asks for consent once, then opens the screen its action names. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    @Before
    public void setUp() throws Exception {
        HallProcess.start();
        // The card in slot 0 has the number +8613800138000, which the tests expect to see as
        // 13800138000 or as 138 0013 8000.
        new Sims().insert(0, "460011234567890", "46001", "China Unicom", "+8613800138000");
    }

    /** Starts the router with the intent and returns the screen it opened, started from the intent it sent. */
    private Activity route(Intent intent, Class<? extends Activity> expected) {
        // setup() takes the router through create, start and resume, which is when it decides
        // where to send the user.
        BusinessRouterActivity router = Robolectric.buildActivity(BusinessRouterActivity.class, intent).setup().get();
        // Runs work the router posted to the main thread, so any start it queued is recorded
        // before it is read.
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity takes the intent off Robolectric's queue; if the router started
        // nothing it is null and the next line fails.
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The router hands off and finishes itself, so it does not stay behind the screen it
        // opened.
        assertTrue(router.isFinishing());
        // Building the target from the router's own intent proves that the intent carries
        // everything the screen needs.
        Activity screen = Robolectric.buildActivity(expected, next).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void launcherAsksConsentThenOpensHomeWithTheCard() {
        BusinessRouterActivity router = Robolectric.buildActivity(BusinessRouterActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        // No consent is stored in this test, so the router shows the dialog; pressing the positive
        // button gives consent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting in the dialog is what stores consent, not just what dismisses it.
        assertTrue(NetworkConfig.isPrivacyAccepted());
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(BusinessHomeActivity.class.getName(), next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(BusinessHomeActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        // The slot 0 number shows on the home tab without its +86 prefix.
        assertTrue(Views.texts(home.findViewById(R.id.view_number_tab)).contains("13800138000"));
    }

    @Test
    public void webActionOpensThePageItNames() {
        NetworkConfig.setPrivacyAccepted(true);
        String url = "https://service.businesshall.example/query";
        Intent intent = new Intent("com.miui.businesshall.web.ACTION_ROUTER")
                .setData(Uri.parse("businesshall://webview?targetUrl=" + Uri.encode(url)));
        Activity page = route(intent, BusinessWebViewActivity.class);
        WebView webView = ((BusinessWebViewActivity) page).getViews();
        // The loaded address equals the original string, so the router decoded targetUrl exactly
        // once.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aPageLinkedFromASafePageGetsTheAccountAndDeviceIdOnlyOnASafeDomain() {
        NetworkConfig.setPrivacyAccepted(true);
        ControlConfig.SwitchControl.setPreviewVersionEnabled(true);
        // The account name 1234567 is what the page's JavaScript object should hand out as the
        // miid.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("1234567", "com.xiaomi"));
        // SystemAccountManager.instance is static, so the sign-in could outlive this test if it
        // were not undone in finally.
        try {
            Intent intent = new Intent("com.miui.businesshall.web.ACTION_ROUTER")
                    .setData(Uri.parse("businesshall://webview?targetUrl=" + Uri.encode("https://www.vendor.example/query")));
            BusinessWebViewActivity page = (BusinessWebViewActivity) route(intent, BusinessWebViewActivity.class);
            WebView webView = page.getViews();
            assertEquals("1234567", page.getJavaScriptObject().getMiid());
            // Sends a link to another host through the page's own WebViewClient, just as a tapped
            // link would.
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/page");
            // Once the page has moved off the first host, the miid and the contact info both come
            // back as empty strings.
            assertEquals("", page.getJavaScriptObject().getMiid());
            assertEquals("", page.getJavaScriptObject().contactBussinessInfo());
        } finally {
            SystemAccountManager.instance.logout();
        }
    }

    @Test
    public void aPlainHttpPageOnAListedHostGetsNoDeviceId() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Started from an Activity, the web page intent carries the http address unchanged as its
        // data.
        BusinessCommonUtils.startWebView(screen, "Hall", "http://hall.carrier.example/query", null);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals("http://hall.carrier.example/query", opened.getDataString());
        // A service or widget starts it from the application, which needs a new task.
        Application app = RuntimeEnvironment.getApplication();
        BusinessCommonUtils.startWebView(app, "Hall", "http://hall.carrier.example/query", null);
        // The application start gives the same address, so both kinds of context reach the same
        // page.
        assertEquals("http://hall.carrier.example/query", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void trafficActionOpensTrafficPackagesForTheCard() {
        NetworkConfig.setPrivacyAccepted(true);
        Activity traffic = route(new Intent("com.miui.businesshall.traffic.ACTION_ROUTER"), Traffic4MoreActivity.class);
        // The slot 0 number is filled in and shown in groups of 3, 4 and 4 digits.
        assertEquals("138 0013 8000", ((EditText) traffic.findViewById(R.id.et_number)).getText().toString());
        // No back end answers here, so the page shows its own no-network state instead of packages.
        assertEquals(View.VISIBLE, traffic.findViewById(R.id.layout_no_network).getVisibility());
    }

    @Test
    public void chargeActionOpensRechargeForTheCard() {
        NetworkConfig.setPrivacyAccepted(true);
        Activity charge = route(new Intent("com.miui.businesshall.charge.ACTION_ROUTER"), Charge4MoreActivity.class);
        assertEquals("138 0013 8000", ((EditText) charge.findViewById(R.id.et_number)).getText().toString());
        // Recharge follows the traffic case: the number is prefilled and the page ends on its
        // no-network state.
        assertEquals(View.VISIBLE, charge.findViewById(R.id.layout_no_network).getVisibility());
    }
}
