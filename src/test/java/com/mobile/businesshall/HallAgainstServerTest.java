/*
 * Robolectric tests that run the business hall's screens, payment calls and older request layer
 * against a local BackendServer. setUp starts the server and the hall process, inserts one SIM in
 * slot 0 and reports Wi-Fi with internet; tearDown stops the server and logs the account out. The
 * tests start activities, wait with await while the main looper runs until the data from the
 * server appears, and follow the screens each tap starts with tap and open. They check results
 * both on screen and on the server side, using HallRoutes to mark orders as paid or read them
 * back, and server.calls() to see which requests arrived.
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
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.businesshall.BusinessRouterActivity;
import com.miui.businesshall.ui.order.FlowOrderListActivity;
import com.miui.businesshall.ui.order.PhoneOrderListActivity;
import com.mobile.businesshall.account.SystemAccountManager;
import com.mobile.businesshall.bean.CommonProductResponse;
import com.mobile.businesshall.bean.OrderDetailBean;
import com.mobile.businesshall.control.BusinessSimInfoMgr;
import com.mobile.businesshall.ui.analysis.ui.TrafficAnalysisActivity;
import com.mobile.businesshall.ui.main.home.BusinessHomeActivity;
import com.mobile.businesshall.ui.more.charge4Phone.Charge4MoreActivity;
import com.mobile.businesshall.ui.more.traffic4More.view.Traffic4MoreActivity;
import com.mobile.businesshall.ui.order.orderdetail.BhNormalOrderDetailActivity;
import com.mobile.businesshall.ui.order.orderlist.BhOrderListActivity;
import com.mobile.businesshall.ui.pay.PayResultActivity;
import com.mobile.businesshall.ui.webview.BusinessWebViewActivity;
import com.mobile.businesshall.utils.NetworkConfig;
import com.mobile.businesshall.utils.PayUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.BackendServer;
import backend.HallRoutes;
import kotlin.Unit;

/** The hall's jobs against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HallAgainstServerTest {
    /**
     * Started fresh in setUp for each test and stopped in tearDown; tests read its recorded calls
     * and orders.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        HallProcess.start();
        // One SIM is inserted in slot 0 with an IMSI, an operator code, an operator name and a
        // phone number.
        new Sims().insert(0, "460011234567890", "46001", "China Unicom", "+8613800138000");
        // The phone is on Wi-Fi with internet, as the hall needs before it sends anything.
        connect(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * Builds NetworkCapabilities with INTERNET and the given transport and attaches them to the
     * current active network in the shadow. It returns the manager so that a caller can set more
     * state on it, as the Data Saver check does.
     */
    private static ConnectivityManager connect(int transport) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities network = ShadowNetworkCapabilities.newInstance();
        shadowOf(network).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), network);
        return cm;
    }

    private static void signIn() {
        // Adds one account to the shadow AccountManager; tests that need a signed-in user call
        // this themselves.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("1234567", "com.xiaomi"));
    }

    @After
    public void tearDown() throws InterruptedException {
        Backend.stop(server);
        // Logs the shared SystemAccountManager instance out, so a test that does not call signIn
        // starts with no account.
        SystemAccountManager.instance.logout();
    }

    /** Runs the main looper until the condition holds (the app's requests answer on other threads). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // A 60-second deadline; the loop fails with "timed out" once it passes. Each pass runs 50
        // ms of main-looper time and then sleeps 20 ms of real time.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void homeShowsTheProductsAndOffersOfTheCard() throws Exception {
        BusinessRouterActivity router = Robolectric.buildActivity(BusinessRouterActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        // The router shows an alert dialog; pressing its positive button and idling lets the
        // router start the home screen, which the next line takes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(router).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(BusinessHomeActivity.class, next).setup().get();
        View root = home.getWindow().getDecorView();
        // Waits for the first product title to appear, then checks that the other products are
        // there too. The offer banner is found by its content description, and exactly one is
        // expected.
        await(() -> Views.texts(root).contains("1GB month pack"));
        assertTrue(Views.texts(root).containsAll(List.of("30 yuan", "50 yuan", "100 yuan", "5GB month pack")));
        ArrayList<View> banners = new ArrayList<>();
        root.findViewsWithText(banners, "Second number offer", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, banners.size());
    }

    /** Taps the item of a list (RecyclerView) that shows the text. */
    private static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first view that shows the text is used; if no view shows it, get(0) throws
        // IndexOutOfBoundsException.
        View item = found.get(0);
        // Climbs from the text view up to the RecyclerView's direct child, which is the item view
        // that receives the click.
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    /** Taps the row of a list that shows the text, and starts the screen it opens. */
    @SuppressWarnings("unchecked")
    private static Activity open(Activity list, String text) throws ClassNotFoundException {
        tap(list.getWindow().getDecorView(), text);
        Intent next = shadowOf(list).getNextStartedActivity();
        // Starts whichever activity the tap launched, by loading its class from the intent's
        // component name; the cast to Class<Activity> is unchecked.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    @Test
    public void orderListShowsTheKeptOrdersAndTheirDetails() throws Exception {
        NetworkConfig.setPrivacyAccepted(true);
        // hall.json ships no paid order: only a test's own call marks one paid.
        HallRoutes.of(server).markPaid("BH1001");
        Activity orders = Robolectric.buildActivity(BhOrderListActivity.class, new Intent()).setup().get();
        // The list view becomes visible only after the order list has loaded.
        await(() -> orders.findViewById(R.id.rv_record).getVisibility() == View.VISIBLE);
        assertTrue(Views.texts(orders.findViewById(R.id.rv_record)).containsAll(List.of("Recharge 50 yuan", "Data SIM 19")));

        // Each open consumes the intent the tap started, so the second tap's intent is not mixed
        // up with the first one's.
        Activity recharge = open(orders, "Recharge 50 yuan");
        await(() -> "Paid".contentEquals(((TextView) recharge.findViewById(R.id.tv_orderStatus)).getText()));
        Activity card = open(orders, "Data SIM 19");
        await(() -> "The card is sent once it is paid".contentEquals(((TextView) card.findViewById(R.id.tv_orderDesc)).getText()));
    }

    @Test
    public void orderListTitlesAnOrderOfThisMonthAsThisMonth() throws Exception {
        NetworkConfig.setPrivacyAccepted(true);
        signIn();
        Charge4MoreActivity charge = Robolectric.buildActivity(Charge4MoreActivity.class, new Intent()).setup().get();
        // startPayment creates a recharge order on the server; once the cashier screen is started
        // for a result, the order exists, and the list should title it as this month's order,
        // "本月".
        PayUtil.INSTANCE.startPayment(charge, "13912345678", "rechargeProduct", "recharge-30", 21, "miui_mihall", "miui_mihall", null);
        await(() -> shadowOf(charge).peekNextStartedActivityForResult() != null);
        Activity orders = Robolectric.buildActivity(BhOrderListActivity.class, new Intent()).setup().get();
        await(() -> orders.findViewById(R.id.rv_record).getVisibility() == View.VISIBLE);
        assertTrue(Views.texts(orders.findViewById(R.id.rv_record)).contains("本月"));
    }

    @Test
    public void analysisPageShowsTheServersCards() throws Exception {
        NetworkConfig.setPrivacyAccepted(true);
        Activity home = Robolectric.buildActivity(BusinessHomeActivity.class, new Intent()).setup().get();
        // Tapping the first package area starts the traffic analysis page, which is built from the
        // intent the home screen started.
        home.findViewById(R.id.layout_package_one).performClick();
        Activity page = Robolectric.buildActivity(TrafficAnalysisActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The analysis starts once the user accepts its protocol.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> page.findViewById(R.id.advertise_1).getVisibility() == View.VISIBLE);
        List<String> card = Views.texts(page.findViewById(R.id.advertise_1));
        // On failure, the message shows every text that was found in the card.
        assertTrue(card.toString(), card.containsAll(List.of("Running out of data?", "A month pack covers your usage")));
    }

    @Test
    public void olderHallListsTheCardOrdersAndThePaidPackageOrders() throws Exception {
        signIn();
        // Marking this order as paid is what lets it appear among the package orders of the older
        // hall.
        HallRoutes.of(server).markPaid("BH1003");
        Activity cards = Robolectric.buildActivity(PhoneOrderListActivity.class, new Intent()).setup().get();
        await(() -> Views.texts(cards.findViewById(R.id.rv_phone_orders)).contains("Data SIM 19"));
        Activity packages = Robolectric.buildActivity(FlowOrderListActivity.class, new Intent()).setup().get();
        await(() -> Views.texts(packages.getWindow().getDecorView()).contains("1GB month pack"));
    }

    private static void type(Activity page, String number) {
        ((EditText) page.findViewById(R.id.et_number)).setText(number);
        // Idling after setText runs the work that the screen posted when the number changed.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rechargeAndDataPackOrdersAreCreatedAndStayUnpaid() throws Exception {
        NetworkConfig.setPrivacyAccepted(true);
        signIn();
        Activity charge = Robolectric.buildActivity(Charge4MoreActivity.class, new Intent()).setup().get();
        type(charge, "23456789023");
        type(charge, "13912345678");
        // The products map gets an entry for the valid number only after its products have come
        // back from the server.
        await(() -> BusinessSimInfoMgr.INSTANCE.getCommonProductsMap().containsKey("13912345678"));
        // The invalid number never reached the server.
        assertTrue(server.calls().stream().noneMatch(call -> "23456789023".equals(call.param("phoneNumber"))));

        // Tapping the 30 yuan item creates an order and starts the cashier page for a result; the
        // order id in that intent is then looked up on the server, where it is still payInit.
        tap(charge.findViewById(R.id.cv_charge), "30 yuan");
        await(() -> shadowOf(charge).peekNextStartedActivityForResult() != null);
        Intent cashier = shadowOf(charge).getNextStartedActivityForResult().intent;
        String orderId = cashier.getStringExtra("orderId");
        assertEquals("payInit", HallRoutes.of(server).order(orderId).get("orderStatus"));
        assertEquals("13912345678", HallRoutes.of(server).order(orderId).get("phoneNumber"));
        Application app = RuntimeEnvironment.getApplication();
        // The cashier page goes back to the return address without payment.
        BusinessWebViewActivity page = Robolectric.buildActivity(BusinessWebViewActivity.class, cashier).setup().get();
        ShadowLooper.idleMainLooper();
        WebView web = page.getViews();
        // Reporting that a page at the return address has started makes the cashier page finish
        // with its result, which is then fed back to the charge screen.
        shadowOf(web).getWebViewClient().onPageStarted(web, cashier.getStringExtra("returnUrlPath"), null);
        shadowOf(charge).receiveResult(cashier, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // The pay result screen is started through the application, so its intent is looked for on
        // the application shadow.
        await(() -> shadowOf(app).peekNextStartedActivity() != null
                && PayResultActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        Intent result = shadowOf(app).getNextStartedActivity();
        Activity failed = Robolectric.buildActivity(PayResultActivity.class, result).setup().get();
        assertEquals(failed.getString(R.string.pay_fail), ((TextView) failed.findViewById(R.id.tv_result)).getText().toString());
        // Leaving the cashier without paying does not change the order on the server.
        assertEquals("payInit", HallRoutes.of(server).order(orderId).get("orderStatus"));

        // Clears the intents started so far, so that the pay result screen is not found again
        // later in this test.
        shadowOf(app).clearNextStartedActivities();
        Activity traffic = Robolectric.buildActivity(Traffic4MoreActivity.class, new Intent()).setup().get();
        type(traffic, "13912345678");
        // Waits until the traffic products for the number have been loaded into the map.
        await(() -> BusinessSimInfoMgr.INSTANCE.getCommonProductsMap().get("13912345678").getTrafficProduct() != null);
        tap(traffic.findViewById(R.id.ll_traffic), "5GB month pack");
        // Tapping the 5GB item opens a dialog, and its buy button creates the order.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_buy).performClick();
        await(() -> shadowOf(traffic).peekNextStartedActivityForResult() != null);
        Map<String, Object> order = HallRoutes.of(server).order(
                shadowOf(traffic).getNextStartedActivityForResult().intent.getStringExtra("orderId"));
        assertEquals(List.of("13912345678", "trafficProduct", "payInit"),
                List.of(order.get("phoneNumber"), order.get("productType"), order.get("orderStatus")));
    }

    /** What a request of the older hall's BaseNetRequest delivered to its callback. */
    private static final class Answer<T> implements com.miui.common.network.BaseNetRequest.Callback<T> {
        /**
         * The parsed response; onResponse(T) stores it and sets nothing else.
         */
        T bean;
        boolean failed;
        /**
         * Set by onFailure and onResponse(String) only; the tests wait on this flag, not on bean.
         */
        boolean done;

        @Override
        public void onFailure() {
            // A failure sets both flags, so a waiting test stops and can check failed.
            failed = done = true;
        }

        @Override
        public void onResponse(String response) {
            done = true;
        }

        @Override
        public void onResponse(T response) {
            bean = response;
        }
    }

    @Test
    public void olderHallRequestsReachTheHallServerAndFailWithoutIt() throws Exception {
        com.miui.common.network.BaseNetRequest request = com.miui.common.network.BaseNetRequest.INSTANCE;
        // Copied into a HashMap because Map.of gives an immutable map, while the request methods
        // take a HashMap.
        HashMap<String, String> params = new HashMap<>(Map.of("productType", "trafficProduct", "phoneNumber", "13800138000"));
        Answer<CommonProductResponse> products = new Answer<>();
        request.post("/product/product_list", params, "test", CommonProductResponse.class, products);
        await(() -> products.done);
        // The last recorded call is the one this request made; its method, host and path are
        // checked, and its parameters must include every parameter that was sent.
        BackendServer.Call call = server.calls().get(server.calls().size() - 1);
        assertEquals(List.of("POST", "service.businesshall.example", "/product/product_list"), List.of(call.method, call.host, call.path));
        assertTrue(call.params.entrySet().containsAll(params.entrySet()));
        // Reads the second product title in the first traffic group of the parsed response.
        assertEquals("5GB month pack", products.bean.getData().getTrafficProduct().get(0).getData().get(1).getProductTitle1());

        Answer<OrderDetailBean> order = new Answer<>();
        request.get("/order/order_detail", new HashMap<>(Map.of("orderId", "BH1001", "orderType", "recharge")), "test",
                OrderDetailBean.class, order);
        await(() -> order.done);
        assertEquals("GET", server.calls().get(server.calls().size() - 1).method);
        assertEquals("Unpaid", order.bean.getData().getOrderStatusName());

        // With the server stopped, the same request ends in onFailure.
        server.stop();
        Answer<OrderDetailBean> offline = new Answer<>();
        request.get("/order/order_detail", new HashMap<>(Map.of("orderId", "BH1001", "orderType", "recharge")), "test",
                OrderDetailBean.class, offline);
        await(() -> offline.done);
        assertTrue(offline.failed);
    }

    @Test
    public void serverRefusalsAndDataSaverTakeTheCallersOwnPaths() throws Exception {
        NetworkConfig.setPrivacyAccepted(true);
        // An order the server does not have: its error code shows the page's error state.
        Activity detail = Robolectric.buildActivity(BhNormalOrderDetailActivity.class,
                new Intent().putExtra("orderId", "BH9999").putExtra("orderType", "recharge")).setup().get();
        // The server has no order BH9999, so its error code makes the detail page show its error
        // area.
        await(() -> detail.findViewById(R.id.error_part).getVisibility() == View.VISIBLE);
        assertEquals("/order/order_detail", server.calls().get(server.calls().size() - 1).path);

        // A product that is no longer sold is refused with the code the payment's caller handles.
        signIn();
        Charge4MoreActivity charge = Robolectric.buildActivity(Charge4MoreActivity.class, new Intent()).setup().get();
        int[] refused = new int[1];
        // The product recharge-999 is refused: the callback gets code 2, and the server's message
        // is shown as a toast. The lambda returns Unit.INSTANCE because the callback is a Kotlin
        // function.
        PayUtil.INSTANCE.startPayment(charge, "13912345678", "rechargeProduct", "recharge-999", 21, "miui_mihall", "miui_mihall",
                (code, message) -> {
                    refused[0] = code;
                    return Unit.INSTANCE;
                });
        await(() -> refused[0] != 0);
        assertEquals(2, refused[0]);
        assertEquals("the product is no longer sold", ShadowToast.getTextOfLatestToast());

        // On a metered mobile network with Data Saver on, the hall sends nothing.
        ConnectivityManager cm = connect(NetworkCapabilities.TRANSPORT_CELLULAR);
        // Switches to a cellular network with background data restricted, then counts the calls
        // made so far.
        shadowOf(cm).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        int served = server.calls().size();
        Robolectric.buildActivity(BhOrderListActivity.class, new Intent()).setup();
        // Waits half a second and runs the main looper, so any request the order list sends would
        // be counted before the check.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(served, server.calls().size());
    }
}
