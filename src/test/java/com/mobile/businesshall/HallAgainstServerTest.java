package com.mobile.businesshall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.businesshall.BusinessRouterActivity;
import com.mobile.businesshall.ui.main.home.BusinessHomeActivity;
import com.mobile.businesshall.ui.order.orderlist.BhOrderListActivity;
import com.mobile.businesshall.utils.NetworkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.BackendServer;

/** The hall's jobs against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HallAgainstServerTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        HallProcess.start();
        new Sims().insert(0, "460011234567890", "46001", "China Unicom", "+8613800138000");
        // The phone is on Wi-Fi with internet, as the hall needs before it sends anything.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the app's requests answer on other threads). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void homeShowsTheProductsAndOffersOfTheCard() throws Exception {
        BusinessRouterActivity router = Robolectric.buildActivity(BusinessRouterActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(router).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(BusinessHomeActivity.class, next).setup().get();
        View root = home.getWindow().getDecorView();
        await(() -> Views.texts(root).contains("1GB month pack"));
        assertTrue(Views.texts(root).containsAll(List.of("30 yuan", "50 yuan", "100 yuan", "5GB month pack")));
        ArrayList<View> banners = new ArrayList<>();
        root.findViewsWithText(banners, "Second number offer", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, banners.size());
    }

    /** Taps the row of a list that shows the text, and starts the screen it opens. */
    @SuppressWarnings("unchecked")
    private static Activity open(Activity list, String text) throws ClassNotFoundException {
        ArrayList<View> found = new ArrayList<>();
        list.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    @Test
    public void orderListShowsTheKeptOrdersAndTheirDetails() throws Exception {
        NetworkConfig.setPrivacyAccepted(true);
        Activity orders = Robolectric.buildActivity(BhOrderListActivity.class, new Intent()).setup().get();
        await(() -> orders.findViewById(R.id.rv_record).getVisibility() == View.VISIBLE);
        assertTrue(Views.texts(orders.findViewById(R.id.rv_record)).containsAll(List.of("Recharge 50 yuan", "Data SIM 19")));

        Activity recharge = open(orders, "Recharge 50 yuan");
        await(() -> "Recharged".contentEquals(((TextView) recharge.findViewById(R.id.tv_orderStatus)).getText()));
        Activity card = open(orders, "Data SIM 19");
        await(() -> "Your card is on its way".contentEquals(((TextView) card.findViewById(R.id.tv_orderDesc)).getText()));
    }
}
