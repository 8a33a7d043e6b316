/*
 * Robolectric tests that start the older hall's order pages, personal centre and two web pages
 * from a built intent and check which part of each layout ends up visible. Before each test the
 * main process's providers are created, an account is added and the active network is cleared, so
 * every request a page sends fails and its error part is the expected end state. Pages that answer
 * on a worker thread are polled through visibilityOnceAnswered, which sleeps and idles the main
 * looper in turn. The last two tests skip the network and hand a JSON answer straight to
 * FlowOrderPresenter.parseData to check how it filters orders and treats a refusal.
 */
package com.miui.businesshall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.miui.businesshall.ui.order.CardOrderDetailActivity;
import com.miui.businesshall.ui.order.FlowOrderListActivity;
import com.miui.businesshall.ui.order.FlowOrderPresenter;
import com.miui.businesshall.ui.order.ProcessingOrderFragment;
import com.miui.businesshall.ui.order.PhoneOrderListActivity;
import com.miui.businesshall.ui.settings.PersonalCenterActivity;
import com.miui.businesshall.ui.webview.BusinessWebViewActivity;
import com.miui.businesshall.ui.webview.WebViewTransStatusBarActivity;
import com.miui.virtualsim.R;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The older business hall's order screens, personal centre and web page, each started from the intent its
 * code sends. The phone is offline (no back end here), so the pages that load orders end on their error state.
 */
@RunWith(RobolectricTestRunner.class)
public class OldHallOrdersTest {
    private Application app;

    /** Starts the main process as OldHallScreensTest does, signed in to an account and without a network. */
    @Before
    @SuppressWarnings("unchecked")
    public void startProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Without GET_PROVIDERS the returned PackageInfo has no providers array, and the loop
        // would have nothing to create.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            if (app.getPackageName().equals(provider.processName)) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        }
        shadowOf(AccountManager.get(app)).addAccount(new Account("10001", "com.xiaomi"));
        // With a null active network the ConnectivityManager reports no connection, which is what
        // sends the pages to their error or offline parts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static Activity start(Class<? extends Activity> cls, Intent intent) {
        // setup() drives the activity through create, start, postCreate, resume and visible, and
        // idling the looper then runs whatever those steps posted.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static int visibility(Activity page, int id) {
        return page.findViewById(id).getVisibility();
    }

    /** Lets the page's request fail on its worker thread and its answer reach the main thread. */
    private static int visibilityOnceAnswered(Activity page, int id) throws InterruptedException {
        // The loop ends as soon as the view is visible or after 100 rounds of 50 ms (about 5 s),
        // so a slow answer is waited for and a page that never shows the view still lets the
        // assert fail.
        for (int i = 0; i < 100 && visibility(page, id) != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return visibility(page, id);
    }

    @Test
    public void flowOrdersEndOnTheirErrorState() throws InterruptedException {
        Activity page = start(FlowOrderListActivity.class, new Intent());
        assertEquals(View.VISIBLE, visibilityOnceAnswered(page, R.id.error_part));
        assertEquals(View.GONE, visibility(page, R.id.loading_part));
    }

    @Test
    public void phoneOrdersEndOnTheirErrorState() throws InterruptedException {
        Activity page = start(PhoneOrderListActivity.class, new Intent());
        assertEquals(View.VISIBLE, visibilityOnceAnswered(page, R.id.error_part));
        assertEquals(View.GONE, visibility(page, R.id.rv_phone_orders));
    }

    @Test
    public void cardOrderDetailEndsOnItsErrorState() throws InterruptedException {
        // The detail page is given an order id and an operator type as extras, as its caller
        // would; the values matter only for the request that then fails.
        Intent order = new Intent().putExtra("orderId", "42").putExtra("operatorType", "CU");
        Activity page = start(CardOrderDetailActivity.class, order);
        assertEquals(View.VISIBLE, visibilityOnceAnswered(page, R.id.error_part));
        assertEquals(View.GONE, visibility(page, R.id.scroll));
    }

    /**
     * A real touch path, not performClick: the view gets an ACTION_DOWN and an ACTION_UP at (1, 1)
     * with the same time, so its own touch handling decides whether the click fires.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void personalCentreOpensTheOrderListsOfTheAccount() {
        Activity page = start(PersonalCenterActivity.class, new Intent().putExtra("channel", "mi-hall"));
        tap(page.findViewById(R.id.tv_flow_order));
        // Each getNextStartedActivity call consumes one recorded start, so the second assert sees
        // the intent of the second tap, not the first again.
        assertEquals(FlowOrderListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        tap(page.findViewById(R.id.tv_card_order));
        assertEquals(PhoneOrderListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageWithClearBarLoadsItsUrlAndShowsItsOfflinePart() {
        String url = "https://service.businesshall.example/query?phone_number=13800138000&channel=mi-hall";
        Activity page = start(WebViewTransStatusBarActivity.class, new Intent().putExtra("url", url).putExtra("title", "Query"));
        // The URL is compared as a whole string, so the page must load its url extra unchanged,
        // query parameters included.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, visibility(page, R.id.offline_layout));
    }

    @Test
    public void webPageLoadsTheUrlItIsGiven() {
        String url = "https://service.businesshall.example/mihall_index?phoneNumber=13800138000";
        Activity page = start(BusinessWebViewActivity.class, new Intent().putExtra("url", url).putExtra("title", "Hall"));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, visibility(page, R.id.offline_pages));
    }

    /**
     * Orders in use: a roaming SIM order is always listed, a Mi SIM order only while its package is active on
     * this phone, any other category not at all; the first answer with orders builds the two tabs.
     */
    @Test
    public void ordersInUseListRoamingOrdersAndOnlyActiveMiSims() {
        FlowOrderListActivity page = (FlowOrderListActivity) start(FlowOrderListActivity.class, new Intent());
        // Three processing orders go in: the roaming one ("virtualsim") is kept, the "misim" one
        // is dropped because its mmId has no active package here, and the "local" one is dropped
        // by category, so one item is expected.
        new FlowOrderPresenter(page).parseData("{\"errCode\":0,\"data\":{\"finishedOrder\":[],\"processingOrder\":["
                + "{\"operatorCategory\":\"virtualsim\",\"productName\":\"Japan 3 days\",\"areaName\":\"Japan\"},"
                + "{\"operatorCategory\":\"misim\",\"mmId\":\"not-on-this-phone\"},"
                + "{\"operatorCategory\":\"local\",\"productName\":\"1GB\"}]}}", FlowOrderPresenter.TYPE_PROCESSING, true);
        // Idling lets the tabs built from this first answer create their fragment views before
        // they are looked up.
        ShadowLooper.idleMainLooper();
        // Tab 0 is the processing-orders tab the answer was parsed for.
        ProcessingOrderFragment tab = (ProcessingOrderFragment) page.getFlowActionBar().getFragmentAt(0);
        RecyclerView list = tab.getView().findViewById(R.id.rv_orders);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, visibility(page, R.id.error_part));
    }

    @Test
    public void refusedAnswerWithoutMessageEndsOnTheErrorState() {
        FlowOrderListActivity page = (FlowOrderListActivity) start(FlowOrderListActivity.class, new Intent());
        // The assert follows without idling the looper, so parseData must show the error part
        // itself for errCode 1 with an empty errMsg rather than post it.
        new FlowOrderPresenter(page).parseData("{\"errCode\":1,\"errMsg\":\"\"}", FlowOrderPresenter.TYPE_PROCESSING, true);
        assertEquals(View.VISIBLE, visibility(page, R.id.error_part));
    }
}
