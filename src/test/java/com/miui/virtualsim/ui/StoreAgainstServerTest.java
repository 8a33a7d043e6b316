/*
 * Robolectric tests of the roaming store against a BackendServer started for each test: the
 * catalogue on the home screen, search and its banner, product links, and the reminder shown to a
 * user abroad. startServer grants consent and gives the active network internet capability.
 * openStore launches MainActivity and waits until the area list has loaded. The helpers read what
 * the views show (texts, names, descriptions, find) and what the server received (lastCall). await
 * here only waits and never asserts, so each test checks its result afterwards.
 */
package com.miui.virtualsim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.BackendServer;

import com.miui.virtualsim.R;
import com.miui.virtualsim.model.SearchInfo;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.UserPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The roaming store's catalogue against the back-end stand-in and its data file (stubs/backend/roam.json). */
@RunWith(RobolectricTestRunner.class)
public class StoreAgainstServerTest {
    /**
     * The action used both to open product links and to compare against the reminder
     * notification's intent.
     */
    private static final String PURCHASE = "com.miui.virtualsim.action.PURCHASE";
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = Backend.start();
        NetworkUtils2.setProtocolAgreed(true);
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Only the internet capability is set on the active network; that is enough for these
        // store requests.
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
    }

    @After
    public void stopServer() throws InterruptedException {
        Backend.stop(server);
    }

    private MainActivity openStore() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.miui.virtualsim", MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // United Kingdom is the last area of the catalogue, so waiting for it waits for the whole
        // list.
        await(() -> texts(main.findViewById(R.id.rv_list)).contains("United Kingdom"));
        return main;
    }

    @Test
    public void homeShowsTheAreasAndPricesOfTheCatalogue() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // MCC 440 puts the phone in Japan, which drives the location text and the default area in
        // the search box.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkOperator("44010");
        MainActivity main = openStore();
        TextView buy = main.findViewById(R.id.view_orders);
        await(() -> main.getString(R.string.btn_to_purchase).contentEquals(buy.getText()));

        List<String> store = texts(main.findViewById(R.id.rv_list));
        // The texts are flattened in layout order: a group title, then each area with its price
        // and, where it has one, a tag after the price.
        assertEquals(List.of("Popular", "Japan", "15/day", "Hot", "South Korea", "12/day", "Thailand", "10/day",
                "Europe and Americas", "New", "United States", "25/day", "France", "18/day", "United Kingdom", "18/day"),
                store);
        assertEquals("Japan", ((TextView) main.findViewById(R.id.input)).getText().toString());
        // Each answer of the area list appends the footer links again (MainFragment.addBottomItems).
        assertEquals(List.of("How it works", "Help"), texts(main.findViewById(R.id.bottom_grid_view)).subList(0, 2));
        assertEquals(main.getString(R.string.btn_to_purchase), buy.getText().toString());
        assertEquals("You are in Japan", ((TextView) main.findViewById(R.id.tv_location)).getText().toString());
        // The pager's children hold the two banners twice over, so their descriptions repeat in
        // this order.
        assertEquals(List.of("Europe trip", "Summer in Japan", "Europe trip", "Summer in Japan"),
                descriptions(main.findViewById(R.id.top_pager)));
    }

    @Test
    public void searchReturnsTheAreasMatchingTheQuery() {
        MainActivity main = openStore();
        main.findViewById(R.id.search_container).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();

        // The search box is the first EditText in a depth-first walk of the window.
        EditText input = find(activity.getWindow().getDecorView(), EditText.class);
        ListView results = activity.findViewById(R.id.result_list);
        input.setText("europe");
        // Typing fills the suggestion list. Two matches must show before the search action is
        // sent.
        await(() -> results.getAdapter() != null && names(results).size() == 2);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> lastCall("/search/v1/searchData") != null);

        assertEquals(List.of("France", "United Kingdom"), names(results));
        // The server receives the query as typed, in lower case.
        assertEquals("europe", lastCall("/search/v1/searchData").param("searchField"));

        input.setText("atlantis");
        // atlantis matches no area: the suggestions empty out first, and then the search shows the
        // empty state with its description.
        await(() -> names(results).isEmpty());
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> activity.findViewById(R.id.empty_part).isShown());
        assertEquals(activity.getString(R.string.search_empty_desc),
                ((TextView) activity.findViewById(R.id.error_desc)).getText().toString());
    }

    @Test
    public void searchShowsTheCataloguesBannerAndItsTapOpensTheArea() {
        MainActivity main = openStore();
        main.findViewById(R.id.search_container).performClick();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View banner = activity.findViewById(R.id.banner);
        await(banner::isShown);

        assertTrue(banner.isShown());
        banner.performClick();
        // Tapping the banner opens the catalogue's link for area 1002.
        assertEquals("productid://purchase?areaId=1002", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void packageLinksShowTheCataloguesPackagesAndAnUnknownProductGoesBackToTheStore() {
        // An area link opened with ACTION_VIEW shows every package of that area.
        TrafficPackageDetailInfoActivity area = openLink(Intent.ACTION_VIEW, "productid://purchase?areaId=1001");
        await(() -> texts(area.findViewById(R.id.fragment_container)).contains("Fast and steady in Tokyo"));
        assertTrue(texts(area.findViewById(R.id.fragment_container)).containsAll(List.of("Japan",
                "Japan unlimited day pass", "15 20元", "Japan 3 GB in 7 days", "39", "Fast and steady in Tokyo")));

        // A product link opened with the purchase action shows only that product, so the day pass
        // of the same area must be absent.
        TrafficPackageDetailInfoActivity product = openLink(PURCHASE, "productid://20012-440");
        await(() -> texts(product.findViewById(R.id.fragment_container)).contains("Japan 3 GB in 7 days"));
        List<String> page = texts(product.findViewById(R.id.fragment_container));
        assertTrue(page.toString(), page.containsAll(List.of("Japan", "39")));
        assertFalse(page.contains("Japan unlimited day pass"));

        // An unknown product closes the page, starts MainActivity and leaves the empty-list
        // message behind.
        TrafficPackageDetailInfoActivity unknown = openLink(PURCHASE, "productid://99999-440");
        await(unknown::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(unknown).getNextStartedActivity().getComponent().getClassName());
        assertEquals(unknown.getString(R.string.packages_list_empty_msg),
                ((TextView) unknown.findViewById(R.id.remind_msg)).getText().toString());
    }

    @Test
    public void abroadOnAnIndonesianSimTheReminderOffersTheProductsOfTheNetworksCountry() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("44010");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("id");
        UserPreferenceManager.saveIsMainLandUserFlag(app, true);
        // The guide page was shown lately, so the reminder comes as a notification.
        UserPreferenceManager.recordNotificationTime(app, AppConstants.LAUNCH_FROM_OUTBOUND_GUIDE, 104);
        // setPackage makes the broadcast explicit, so it reaches the app's own receiver.
        app.sendBroadcast(new Intent("com.miui.virtualsim.query.network.start.action").setPackage(app.getPackageName()));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notification is looked up under id 104, the value recorded above for the guide.
        await(() -> shadowOf(notifications).getNotification(104) != null);
        Intent purchase = shadowOf(shadowOf(notifications).getNotification(104).contentIntent).getSavedIntent();
        assertEquals(PURCHASE, purchase.getAction());
        // The reminder links to the products of the network's country, Japan by its 440 network
        // code, and not to those of the Indonesian SIM.
        assertEquals("productid://20011-20012", purchase.getDataString());
    }

    private static TrafficPackageDetailInfoActivity openLink(String action, String link) {
        Intent intent = new Intent(action, Uri.parse(link))
                .setClassName("com.miui.virtualsim", TrafficPackageDetailInfoActivity.class.getName());
        return Robolectric.buildActivity(TrafficPackageDetailInfoActivity.class, intent).setup().get();
    }

    /**
     * Returns the most recent recorded call to the path, or null if there is none, which is why
     * callers wait for a non-null result first.
     */
    private BackendServer.Call lastCall(String path) {
        BackendServer.Call last = null;
        for (BackendServer.Call call : server.calls()) {
            if (call.path.equals(path)) {
                last = call;
            }
        }
        return last;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Expects an adapter that is set and holds SearchInfo items, so callers wait for the
        // adapter before reading names.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((SearchInfo) list.getAdapter().getItem(i)).getAreaName());
        }
        return names;
    }

    /**
     * Polls for up to 15 seconds with no assertion of its own. Callers must check the condition
     * themselves.
     */
    private static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle flushes main-thread work left over from the last poll, whether the wait
        // succeeded or timed out.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible text views under a view, in layout order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty text views add nothing, so blank placeholders do not shift the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // Children are visited in index order, which gives the depth-first layout order of the
        // texts.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /**
     * Reads the content description of each direct child, which may be null.
     */
    private static List<CharSequence> descriptions(ViewGroup group) {
        List<CharSequence> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            out.add(group.getChildAt(i).getContentDescription());
        }
        return out;
    }

    /**
     * Depth-first and pre-order: returns the first view of the type, the root included, or null if
     * there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
