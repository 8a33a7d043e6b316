/*
 * End-to-end Robolectric tests of ordering, paying, refunds, exchange codes, turning a SIM on,
 * gifts and consent withdrawal, run against a BackendServer that is started before each test and
 * stopped after it. signIn sets up a consented device on Wi-Fi with an IMEI and account 10001,
 * including its token and encrypted user id. Tests set server state through RoamOrderRoutes
 * (markPaid, addCode, give), drive the activities, and then poll with await, which idles the main
 * looper while background requests finish. After each test the roaming account's info is cleared
 * so that the next signIn starts fresh.
 */
package com.miui.virtualsim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.model.PurchasedTrafficPackageList;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.pay.WebViewPayActivity;
import com.miui.virtualsim.service.EnableService;
import com.miui.virtualsim.service.GiftPurchaseViewService;
import com.miui.virtualsim.ui.permission.WithdrawPermissionActivity;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.UserPreferenceManager;
import com.miui.virtualsim.utils.VirtualSimConstants;
import com.miui.virtualsim.widget.SecondCountDialog;
import com.mobile.businesshall.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.BackendServer;
import backend.RoamOrderRoutes;

@RunWith(RobolectricTestRunner.class)
public class OrdersAgainstServerTest {
    /**
     * A fresh server for each test, created in start and stopped in stopServer.
     */
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = Backend.start();
        signIn();
    }

    /** Online, consented and signed in to account 10001, whose requests the server keeps under its accountId. */
    public static void signIn() {
        NetworkUtils2.setProtocolAgreed(true);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A phone's Wi-Fi, with its type name (the SIM data request reports it; Robolectric's has none).
        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifiInfo, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(wifiInfo);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The capabilities are attached to the active network, so a capability-based connectivity
        // check sees internet over Wi-Fi.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setImei("865000000000011");
        Account account = new Account("10001", "com.xiaomi");
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAccount(account);
        // The token is stored directly under the app's account tag, so reading it needs no
        // interactive sign-in.
        accounts.setAuthToken(account, AppConstants.MIROAMING_ACCOUNT_TAG, "service-token,security-key");
        // The encrypted user id that unsigned requests carry (cookie cUserId) names the account as signed ones do.
        accounts.setUserData(account, "encrypted_user_id", CommonUtil.getAlias(RuntimeEnvironment.getApplication(), "10001"));
    }

    @After
    public void stopServer() throws InterruptedException {
        Backend.stop(server);
        // VirtualSimAccountManager is reached through getInstance, so its cached account info
        // would otherwise carry over into the next test.
        VirtualSimAccountManager.getInstance().getRoamingAccount().clearAccountInfo();
    }

    @Test
    public void boughtPackageStaysUnpaidAndHistoryListsItUnpaid() {
        TrafficPackageDetailInfoActivity detail = Robolectric.buildActivity(TrafficPackageDetailInfoActivity.class,
                new Intent().putExtra("areaName", "Japan")).setup().get();
        // Product 3001 is ordered. The returned intent is the pay page, whose returnUrlPath extra
        // is used below.
        Intent payPage = createOrder(detail, 3001L);

        // The web cashier leads back to the app without paying; the app then asks whether the order is paid.
        WebViewPayActivity pay = Robolectric.buildActivity(WebViewPayActivity.class, payPage).setup().get();
        WebView web = pay.findViewById(R.id.web_view);
        // The web view is told it started loading the return URL. The pay activity takes this as
        // the cashier handing control back without payment.
        shadowOf(web).getWebViewClient().onPageStarted(web, payPage.getStringExtra("returnUrlPath"), null);
        await(() -> ShadowToast.showedToast(detail.getString(R.string.pay_fail)));
        // The server counts exactly 9 payment-status acknowledgements before the app gives up with
        // pay_fail, so changing the app's polling changes this number.
        assertEquals(9, server.calls().stream().filter(c -> c.path.equals("/pay/orderAck")).count());

        HistoryOrderListActivity history = Robolectric.buildActivity(HistoryOrderListActivity.class, new Intent())
                .setup().get();
        RecyclerView list = history.findViewById(R.id.history_order_list);
        // One row, the order just created, shown once the history request answers.
        await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Japan", ((TextView) row.findViewById(R.id.tv_areaName)).getText().toString());
        assertEquals("Unpaid", ((TextView) row.findViewById(R.id.enabled)).getText().toString());
    }

    @Test
    public void paidOrderIsRefundedAndAnUnknownOrderIsRefused() {
        TrafficPackageDetailInfoActivity detail = Robolectric.buildActivity(TrafficPackageDetailInfoActivity.class,
                new Intent()).setup().get();
        // Only a test's own word makes an order paid: the payment's notice can't reach this server.
        RoamOrderRoutes.of(server).markPaid(createOrder(detail, 3002L).getStringExtra("orderId"));
        refreshCurrentOrders();
        // After the refresh the only current order is the paid one. Its simInfoId is how the bills
        // screen finds it.
        long simInfoId = PurchasedTrafficPackageList.getCurrentOrderList().get(0).getSimInfoId();

        BillsInfoActivity bill = Robolectric.buildActivity(BillsInfoActivity.class,
                new Intent().putExtra("order_type", 1).putExtra("simInfoId", simInfoId)).setup().get();
        ButtonToolbarItemView amount = bill.findViewById(R.id.order_amount);
        // The amount is shown as the server priced product 3002.
        assertEquals("¥39.00", amount.getRightTextView().getText().toString());
        shadowOf(bill).clickMenuItem(R.id.cancel_order);
        AlertDialog refund = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        GridView reasons = refund.findViewById(R.id.gridView);
        // The first refund reason is picked before submitting, since the positive button sends
        // whichever reason is selected.
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);
        refund.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refund request has answered once the latest dialog is no longer the refund dialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != refund);
        refreshCurrentOrders();
        // Once refunded, the order no longer comes back among the current orders.
        assertTrue(PurchasedTrafficPackageList.getCurrentOrderList().isEmpty());

        // A refund for simInfoId 12345, which no order has. It is sent straight through
        // postSecure, and the server's refusal must surface as the refund-failure toast.
        EventRequestMgr.postSecure(AppConstants.REQUEST_REFUND_ORDER,
                () -> Map.of("simInfoId", "12345", "refundReason", "Plans changed"));
        await(() -> ShadowToast.showedToast(bill.getString(R.string.err_refund_fail_toast)));
    }

    @Test
    public void exchangeCodeIsUsedOnceAndUnknownCodesAreRefused() {
        // The data file ships no code: only a test's own call adds one.
        RoamOrderRoutes.of(server).addCode("ROAMJP2026", 1, 3001, 3002);
        ExchangeCodeInputActivity input = Robolectric.buildActivity(ExchangeCodeInputActivity.class,
                new Intent().putExtra("code", "roamjp2026")).setup().get();
        input.findViewById(R.id.button_verify).performClick();
        // A successful verify starts the exchange order screen, which is built from that started
        // intent.
        ExchangeOrderActivity exchange = Robolectric.buildActivity(ExchangeOrderActivity.class, nextStarted())
                .setup().get();
        ButtonToolbarItemView product = exchange.findViewById(R.id.toolbar_exchange_order);
        assertEquals("Japan 1-day unlimited", product.getRightTextView().getText().toString());
        exchange.findViewById(R.id.btn_exchagne_order).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(exchange.getString(R.string.exchange_success),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The same code is still in the field, so this second verify must now be refused as
        // already used.
        input.findViewById(R.id.button_verify).performClick();
        await(() -> ShadowToast.showedToast("This exchange code has already been used"));
        ((EditText) input.findViewById(R.id.et_input_code)).setText("ROAM0000");
        input.findViewById(R.id.button_verify).performClick();
        await(() -> ShadowToast.showedToast("This exchange code does not exist"));
        // There are 2 calls: the first and second verifies of ROAMJP2026. The ROAM0000 check
        // carries a different chargeId, so it is not counted.
        assertEquals(2, server.calls().stream().filter(c -> c.path.equals("/chargeCode/checkChargeId")
                && c.param("chargeId").equals("ROAMJP2026")).count());
    }

    @Test
    public void turnOnInTheAreaOfAPaidPackageStartsTheSimThatTheServerIssuedForIt() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        TrafficPackageDetailInfoActivity detail = Robolectric.buildActivity(TrafficPackageDetailInfoActivity.class,
                new Intent()).setup().get();
        RoamOrderRoutes.of(server).markPaid(createOrder(detail, 3001L).getStringExtra("orderId"));
        // The bills' refresh exchanges keys with the server and loads the order's SIM; the bills then list its IMSI.
        refreshCurrentOrders();
        long simInfoId = PurchasedTrafficPackageList.getCurrentOrderList().get(0).getSimInfoId();
        // Waits until the order's SIM and its IMSI are loaded, since turning the SIM on needs the
        // IMSI.
        awaitSimOf(simInfoId);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // MCC 440 is Japan, so the phone is inside the area of the package.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("44010");
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        BillsInfoActivity bill = Robolectric.buildActivity(BillsInfoActivity.class, new Intent().putExtra("order_type", 1)
                .putExtra("simInfoId", simInfoId)).setup().get();
        bill.findViewById(R.id.enable_virtual_sim).performClick();
        // On Japan's own network the package's area (its bill's mccMnc) covers the phone: no "not in the area" warning.
        AlertDialog enable = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(bill.getString(R.string.virtualsim_enable_dailog_title), shadowOf(enable).getTitle().toString());
        // While the user reads it, a home below refreshes the bills (the button asks it to).
        awaitSimOf(simInfoId);
        enable.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirm button posted, which shows the slot picker.
        shadowOf(Looper.getMainLooper()).idle();
        // No default data slot on this phone: the user picks the first slot.
        AlertDialog slot = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The slot list sits two view groups deep inside the dialog's custom container.
        ListView slots = (ListView) ((ViewGroup) ((ViewGroup) slot.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        slots.performItemClick(null, 0, 0);
        slot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EnableService.class.getName(), started.getComponent().getClassName());
        // The IMSI is the network code followed by simInfoId zero-padded to ten digits. For
        // example, simInfoId 42 gives "44010" + "0000000042" = "440100000000042".
        assertEquals("44010" + String.format("%010d", simInfoId), started.getStringExtra("imsi"));
        // No modem here takes the SIM: the enable rolls back and says so.
        Robolectric.buildService(EnableService.class, started).create().startCommand(0, 1);
        await(() -> ShadowToast.showedToast(app.getString(R.string.start_virtual_sim_failed_toast)));
    }

    @Test
    public void homeShowsTheGiftOfACampaignAndItsButtonTurnsItOn() {
        // The gift is keyed by the account's alias, the same value signIn stores as
        // encrypted_user_id. The returned id is the gift's simInfoId, which the popup must hand
        // back.
        long gift = RoamOrderRoutes.of(server).give(CommonUtil.getAlias(RuntimeEnvironment.getApplication(), "10001"), 3101L);
        refreshCurrentOrders();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.miui.virtualsim", MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Intent[] popup = new Intent[1];
        // The array lets the lambda keep the last intent it took. Each poll pops one started
        // activity, so any started before the popup are skipped until the gift popup comes up.
        await(() -> (popup[0] = shadowOf(main).getNextStartedActivity()) != null
                && popup[0].getComponent().getClassName().equals(GiftOrderPopupActivity.class.getName()));
        GiftOrderPopupActivity page = Robolectric.buildActivity(GiftOrderPopupActivity.class, popup[0]).setup().get();
        assertEquals("A gift for your trip: Thailand 1-day unlimited", ((TextView) page.findViewById(R.id.title)).getText().toString());
        page.findViewById(R.id.enable_btn).performClick();
        // The default of -1 makes a missing extra fail the comparison instead of matching by
        // chance.
        assertEquals(gift, shadowOf(page).getResultIntent().getLongExtra("simInfoId", -1));
    }

    @Test
    public void abroadInTheCountryOfAGivenPackageTheGiftIsOfferedAfterTheKeyExchange() {
        Application app = RuntimeEnvironment.getApplication();
        RoamOrderRoutes.of(server).give(CommonUtil.getAlias(app, "10001"), 3101L);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // MCC 520 is Thailand, the country of gift 3101. A cn SIM together with the mainland flag
        // marks the user as being abroad.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("52001");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("cn");
        UserPreferenceManager.saveIsMainLandUserFlag(app, true);
        // setPackage makes the broadcast explicit, so it reaches the app's own receiver.
        app.sendBroadcast(new Intent("com.miui.virtualsim.query.network.start.action").setPackage(app.getPackageName()));
        // The app is in the background: the offer comes as a notification that opens the gift page.
        Intent[] offer = new Intent[1];
        // Each poll pops one started service until GiftPurchaseViewService comes up.
        await(() -> (offer[0] = shadowOf(app).getNextStartedService()) != null
                && offer[0].getComponent().getClassName().equals(GiftPurchaseViewService.class.getName()));
        Robolectric.buildService(GiftPurchaseViewService.class, offer[0]).create().startCommand(0, 1);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(VirtualSimConstants.NOTIFY_GIFT_RECOM_TRAFFIC_ACTIVITY);
        GiftPurchaseActivity page = Robolectric.buildActivity(GiftPurchaseActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        List<String> shown = Views.texts(page.getWindow().getDecorView());
        // The shown texts are used as the failure message, so a failure reports what the page
        // displayed.
        assertTrue(shown.toString(), shown.containsAll(List.of("A gift for your trip", "Thailand 1-day unlimited")));
    }

    @Test
    public void withdrawingConsentIsAllowedUnlessABoughtPackageWaitsForUse() {
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        UserCenterFragment fragment = (UserCenterFragment) center.getSupportFragmentManager().findFragmentById(R.id.container);
        // With no package bought, the withdraw preference opens the countdown dialog.
        fragment.findPreference(UserCenterSettingFragment.KEY_WITHDRAW_CONSENT).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof SecondCountDialog);
        assertTrue(Views.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Withdraw consent"));
        // Confirm waits out its countdown; the result screen then withdraws on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        ShadowDialog.getLatestDialog().findViewById(R.id.view_confirm).performClick();
        // Confirming starts WithdrawPermissionActivity, which sends the withdrawal and shows its
        // outcome in the title.
        WithdrawPermissionActivity result = Robolectric.buildActivity(WithdrawPermissionActivity.class, nextStarted()).setup().get();
        String success = result.getString(R.string.withdraw_permission_success);
        await(() -> success.equals(((TextView) result.findViewById(R.id.title)).getText().toString()));

        // A package given to the account counts as bought and waiting for use, so the next
        // withdrawal attempt must be blocked.
        RoamOrderRoutes.of(server).give(CommonUtil.getAlias(RuntimeEnvironment.getApplication(), "10001"), 3001L);
        fragment.findPreference(UserCenterSettingFragment.KEY_WITHDRAW_CONSENT).performClick();
        // A dialog other than the countdown means the app refused to start the withdrawal.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof SecondCountDialog));
        String shown = Views.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("Use or refund it first."));
    }

    /**
     * Until the order's SIM is loaded after the key exchanges in flight: with no SKB library downloaded here the
     * phone's key never counts as known, so each bills refresh exchanges keys anew and reloads the SIM.
     */
    private static void awaitSimOf(long simInfoId) throws InterruptedException {
        // Loaded means that the order exists in the store and that it has an IMSI.
        BooleanSupplier loaded = () -> PurchasedTrafficPackageList.getCurrentOrderBySimInfoId(simInfoId) != null
                && PurchasedTrafficPackageList.getCurrentOrderBySimInfoId(simInfoId).getAvailableImsi() != null;
        await(loaded);
        // The check is repeated after Backend.settle, since a refresh still in flight can reload
        // the order after the first check has already passed.
        Backend.settle();
        await(loaded);
    }

    /** The current orders as the store reloads them from the server. */
    private static void refreshCurrentOrders() {
        // The status starts at -1, so only a callback reporting 0 ends the wait. Any other code
        // keeps the loop going until await fails at its deadline.
        int[] status = {-1};
        NetworkRequestMgr.getInstance().refreshOrderList((code, params) -> status[0] = code);
        await(() -> status[0] == 0);
    }

    /** What the purchase dialog's pay button does on a phone without the wallet app; returns the pay page. */
    private Intent createOrder(TrafficPackageDetailInfoActivity detail, long productId) {
        // The empty Runnable is the callback. The pay page comes out as the next started activity.
        TrafficPackageDetailInfoActivity.createOrder(detail, "1", productId, "1", "cn_mi_h5", 0, "createorder_h5",
                () -> { });
        return nextStarted();
    }

    private static Intent nextStarted() {
        Intent[] started = new Intent[1];
        // Each call pops one entry from the started-activity queue, so it returns the first
        // activity started since the last pop.
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void await(BooleanSupplier done) {
        // Polls for up to 20 seconds. Each pass idles the main looper and sleeps 20 ms so that
        // background requests and server work can progress.
        long deadline = System.currentTimeMillis() + 20000;
        boolean met;
        // met keeps the last evaluation, so the final assert does not call the supplier again.
        while (!(met = done.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue(met);
    }
}
