package com.miui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.MiuiSettings;
import android.widget.TextView;

import com.miui.flow.entry.XFRouterActivity;
import com.miui.flow.main.XFMainActivityNew;
import com.miui.flow.main.XFMainFragmentNew;
import com.miui.virtualsim.R;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.mobile.businesshall.Sims;
import com.mobile.businesshall.Views;

import backend.Backend;
import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class XFHomeAgainstServerTest {
    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** Account 10001 of flow.json holds the Day Pass (sub account 700011, SIM 460099000000011, 31). */
    @Test
    public void homeShowsTheSubAccountOfTheXFSimInUseAndTheProductsOnOffer() throws Exception {
        server = Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        NetworkUtils2.setProtocolAgreed(true);
        signIn("10001");
        new Sims().insert(0, "460011234567890", "46001", "CU", "13800000000").insert(1, "460099000000011", "46003", "CT", "");
        MiuiSettings.VirtualSim.setVirtualSimSlotId(app, 1);
        MiuiSettings.VirtualSim.setVirtualSimImsi(app, "460099000000011");
        MiuiSettings.VirtualSim.setMiSimImsi(app, "460099000000011");
        MiuiSettings.VirtualSim.setMiSimId(app, 31);

        XFMainActivityNew home = openHome();
        XFMainFragmentNew fragment = awaitFragment(home);
        List<String> texts = Views.texts(fragment.requireView());
        // The XF SIM in the virtual slot is this sub account's: the home offers to turn it off.
        assertEquals(home.getString(R.string.xf_action_disable), ((TextView) home.findViewById(R.id.btnAction)).getText().toString());
        assertTrue(texts.toString(), texts.contains("Balance 12.5 yuan, enough for 12 days"));
        assertTrue(texts.toString(), texts.contains("12.5" + home.getString(R.string.xf_money_unit)));

        home.findViewById(R.id.summary).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> choices = Views.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(choices.toString(), choices.contains("Day Pass") && choices.contains("Month Pass"));
    }

    public static void signIn(String user) {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account(user, "com.xiaomi");
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, AppConstants.MIFLOW_ACCOUNT_TAG, "alias," + user);
        accounts.setAuthToken(account, AppConstants.MIROAMING_ACCOUNT_TAG, "alias," + user);
    }

    /** The phone is on Wi-Fi with internet, as the Mi Mobile requests check before they are sent. */
    public static void online() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    /** Opens the XF home as the launcher alias does. */
    public static XFMainActivityNew openHome() {
        XFRouterActivity router = Robolectric.buildActivity(XFRouterActivity.class, new Intent()).setup().get();
        return Robolectric.buildActivity(XFMainActivityNew.class, shadowOf(router).getNextStartedActivity()).setup().get();
    }

    public static XFMainFragmentNew awaitFragment(XFMainActivityNew home) throws InterruptedException {
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof XFMainFragmentNew);
        return (XFMainFragmentNew) home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Runs the main looper until the condition holds (the server's answers arrive on it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
