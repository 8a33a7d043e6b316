package com.miui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MiuiSettings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.common.ReportJobsTest;
import com.miui.common.service.ReportDataSwtichService;
import com.miui.flow.account.XFAccountMgr;
import com.miui.flow.account.XFBusinessAllActivity;
import com.miui.flow.account.XFBusinessDetailActivity;
import com.miui.flow.account.XFDataSwitchMgr;
import com.miui.flow.entry.XFRouterActivity;
import com.miui.flow.main.XFMainActivityNew;
import com.miui.flow.main.XFMainFragmentNew;
import com.miui.flow.main.XFNoServiceFragment;
import com.miui.flow.pay.XFChargeActivity;
import com.miui.flow.pay.XFJSInterfaceImpl;
import com.miui.flow.pay.XFPayH5Activity;
import com.miui.flow.product.XFProductChangeActivity;
import com.miui.flow.product.XFProductListFragment;
import com.miui.flow.upgrade.XFUpgradeActivity;
import com.miui.flow.util.XFPreferenceUtil;
import com.miui.flow.verify.XFIDCardHintActivity;
import com.miui.flow.verify.XFIDCardPhotoActivity;
import com.miui.flow.verify.XFIDCardScanActivity;
import com.miui.flow.verify.XFSelectOCRFragment;
import com.miui.flow.verify.XFVerifyPrepareActivity;
import com.miui.virtualsim.R;
import com.miui.virtualsim.library.auth.AuthCropActivity;
import com.miui.virtualsim.receiver.AccountsChangedReceiver;
import com.miui.virtualsim.service.EnableService;
import com.miui.virtualsim.ui.WelcomeActivity;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.VirtualSimConstants;
import com.mobile.businesshall.Sims;
import com.mobile.businesshall.Views;

import backend.Backend;
import backend.BackendServer;
import backend.FlowRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import miuix.appcompat.app.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class XFAgainstServerTest {
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = Backend.start();
        NetworkUtils2.setProtocolAgreed(true);
    }

    @After
    public void stop() throws InterruptedException {
        Backend.stop(server);
    }

    /** Account 10001 of flow.json holds the Day Pass (sub account 700011, SIM 460099000000011, 31), here paid for. */
    @Test
    public void homeShowsTheSubAccountOfTheXFSimInUseAndTheProductsOnOffer() throws Exception {
        signIn("10001");
        FlowRoutes.of(server).markPaid("10001", "700011", 1250);
        daySimInUse();

        XFMainActivityNew home = openHome();
        XFMainFragmentNew fragment = awaitFragment(home);
        List<String> texts = Views.texts(fragment.requireView());
        // The XF SIM in the virtual slot is this sub account's: the home offers to turn it off.
        assertEquals(home.getString(R.string.xf_action_disable), ((TextView) home.findViewById(R.id.btnAction)).getText().toString());
        assertTrue(texts.toString(), texts.contains("Day Pass: 1 yuan a day"));
        assertTrue(texts.toString(), texts.contains("12.5" + home.getString(R.string.xf_money_unit)));

        home.findViewById(R.id.summary).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> choices = Views.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(choices.toString(), choices.contains("Day Pass") && choices.contains("Month Pass"));
    }

    /** The Day Pass's SIM (460099000000011, 31, ICCID 89860099000000000011) is the XF SIM in the phone's virtual slot. */
    private static void daySimInUse() {
        Application app = RuntimeEnvironment.getApplication();
        new Sims().insert(0, "460011234567890", "46001", "CU", "13800000000").insert(1, "460099000000011", "46003", "CT", "");
        MiuiSettings.VirtualSim.setVirtualSimSlotId(app, 1);
        MiuiSettings.VirtualSim.setVirtualSimImsi(app, "460099000000011");
        MiuiSettings.VirtualSim.setMiSimImsi(app, "460099000000011");
        MiuiSettings.VirtualSim.setMiSimId(app, 31);
        MiuiSettings.VirtualSim.setVirtualSimIccId(app, "89860099000000000011");
    }

    /** The home's card of the Day Pass shows the banners the server holds for that product (flow.json). */
    @Test
    public void homeShowsTheServersBannersOfTheSubAccountsProduct() throws Exception {
        signIn("10001");
        XFMainFragmentNew fragment = awaitFragment(openHome());
        await(() -> Views.texts(fragment.requireView()).containsAll(List.of("Bring a friend", "You both get 1 GB", "Invite")));
    }

    /** Turning the XF SIM off asks for the server's feedback questions, shows them once it is off, and sends the answer. */
    @Test
    public void turningTheSimOffShowsTheServersFeedbackDialogAndSendsTheAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn("10001");
        daySimInUse();
        // The user has the app turn mobile data back on when the SIM goes off (no question first).
        XFPreferenceUtil.putDataSwitch(true);
        XFMainActivityNew home = openHome();
        awaitFragment(home);
        home.findViewById(R.id.btnAction).performClick();
        // The home's dialog puts the turning off on its second button.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(EnableService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive) != null);
        List<String> asked = Views.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(asked.toString(), asked.containsAll(List.of("How was the Day Pass?", "It worked well", "Something was wrong")));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        await(() -> !FlowRoutes.of(server).feedback("10001").isEmpty());
        assertEquals(Map.of("subMmId", "700011", "ids", List.of(1), "other", ""), FlowRoutes.of(server).feedback("10001").get(0));
    }

    /** Account 50005 is offered nothing (flow.json): the no-service page applies for use, and shows the answer. */
    @Test
    public void noServicePageAppliesForUse() throws Exception {
        signIn("50005");
        XFMainActivityNew home = openHome();
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof XFNoServiceFragment);
        Button apply = home.findViewById(R.id.btnAction);
        assertEquals("Ask for it", apply.getText().toString());
        apply.performClick();
        TextView title = home.findViewById(R.id.tvTitle);
        await(() -> "We have your request".contentEquals(title.getText()));
        assertEquals(View.GONE, apply.getVisibility());
    }

    /** A new user opens the XF launcher entry: the consent page asks first, and agreeing shows the home. */
    @Test
    public void agreeingOnTheConsentPageShowsTheXFHome() throws Exception {
        NetworkUtils2.setProtocolAgreed(false);
        signIn("10001");
        XFMainActivityNew home = openHome();
        Intent asked = shadowOf(home).getNextStartedActivity();
        ActivityController<WelcomeActivity> consent = Robolectric.buildActivity(WelcomeActivity.class, asked);
        shadowOf(consent.get()).setCallingActivity(home.getComponentName());
        consent.setup().get().findViewById(R.id.btn_agree).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(consent.get()).getResultCode());
        assertNull(shadowOf(consent.get()).getNextStartedActivity());
        // Agreeing starts at once what the app's start starts after consent: the account receiver
        // is registered beside the manifest's.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver instanceof AccountsChangedReceiver).count());
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, null);
        awaitFragment(home);
        assertNotNull(XFAccountMgr.getInstance().findSubInfo("700011"));
    }

    /** A new user refuses on the consent page: the XF home closes without being built. */
    @Test
    public void refusingOnTheConsentPageClosesTheXFHome() {
        NetworkUtils2.setProtocolAgreed(false);
        ActivityController<XFMainActivityNew> home = Robolectric.buildActivity(XFMainActivityNew.class).setup();
        Intent asked = shadowOf(home.get()).getNextStartedActivity();
        WelcomeActivity consent = Robolectric.buildActivity(WelcomeActivity.class, asked).setup().get();
        consent.findViewById(R.id.btn_exit).performClick();
        shadowOf(home.get()).receiveResult(asked, shadowOf(consent).getResultCode(), null);
        assertTrue(home.get().isFinishing());
        home.pause().stop().destroy();
    }

    @Test
    public void orderedPackageIsKeptUnpaidAndItsRechargeStaysUnpaid() throws Exception {
        signIn("20002");

        // A new account holds nothing: the home lists the products, and the first is ordered.
        XFMainActivityNew home = openHome();
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof XFProductListFragment);
        home.findViewById(R.id.btnAction).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);

        // Back on the home, the server's account now holds the order, not paid: no balance.
        XFMainActivityNew homeAgain = Robolectric.buildActivity(XFMainActivityNew.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        awaitFragment(homeAgain);
        TextView balance = homeAgain.findViewById(R.id.tvBalance);
        assertEquals("0" + homeAgain.getString(R.string.xf_money_unit), balance.getText().toString());

        // Turning on a SIM that was never paid for leads to the recharge page of its sub account.
        homeAgain.findViewById(R.id.btnAction).performClick();
        Intent charge = shadowOf(homeAgain).getNextStartedActivity();
        assertEquals(XFChargeActivity.class.getName(), charge.getComponent().getClassName());
        String subMmId = charge.getStringExtra(XFConstant.Intent.subMmIdExtra);
        XFChargeActivity chargePage = Robolectric.buildActivity(XFChargeActivity.class, charge).setup().get();
        WebView page = chargePage.findViewById(R.id.webView);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.matches("https://[a-z.]+/charge/chargeFrontEnd\\?subMmId=" + subMmId));

        // The page pays 10 yuan through the app's bridge: the server opens the charge and the app
        // shows its cashier; back from the cashier, the server acknowledges the charge as not paid.
        XFJSInterfaceImpl bridge = (XFJSInterfaceImpl) shadowOf(page).getJavascriptInterface("AppClient");
        bridge.pay(subMmId, 10, "10 yuan", "");
        await(() -> shadowOf(chargePage).peekNextStartedActivity() != null);
        Intent cashier = shadowOf(chargePage).getNextStartedActivity();
        assertEquals(XFPayH5Activity.class.getName(), cashier.getComponent().getClassName());
        shadowOf(chargePage).receiveResult(cashier, Activity.RESULT_OK, null);
        await(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:AppCallback.onPayResult"));
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("not paid"));
    }

    /** Sub account 700011's tools and button labels come from the server (flow.json); its plan is not bought. */
    @Test
    public void subAccountToolsOpenItsDetailsAndAllServicesAndTheServersLabelsShow() throws Exception {
        signIn("10001");
        XFMainActivityNew home = openHome();
        awaitFragment(home);
        assertEquals("Turn on the Day Pass", ((TextView) home.findViewById(R.id.btnAction)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llBusiness).getVisibility());

        home.findViewById(R.id.flBusinessDetail).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(XFBusinessDetailActivity.class.getName(), detail.getComponent().getClassName());
        XFBusinessDetailActivity details = Robolectric.buildActivity(XFBusinessDetailActivity.class, detail).setup().get();
        await(() -> Views.texts(details.findViewById(R.id.recyclerView)).containsAll(List.of("Day Pass", "Price", "Data")));

        home.findViewById(R.id.flBusinessAll).performClick();
        Intent all = shadowOf(home).getNextStartedActivity();
        assertEquals(XFBusinessAllActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("700011", all.getStringExtra(XFConstant.Intent.subMmIdExtra));
    }

    /** The home fetches the 5G switch's texts and sends the user's pending choice, which the server takes. */
    @Test
    public void homeFetchesThe5GTextsAndSendsThePendingChoice() throws Exception {
        signIn("10001");
        XFPreferenceUtil.setCount5gSwitch(1);
        XFPreferenceUtil.setCount5gSwitchTime(System.currentTimeMillis());
        openHome();
        await(() -> XFPreferenceUtil.getCount5gSwitch() == -1 && "5G".equals(XFPreferenceUtil.get5gSwitchPreferenceTitle()));
        assertEquals("Turn on 5G?", XFPreferenceUtil.getOpen5gSwtichDiagTitle());
        assertEquals("5G is faster\nIt uses more battery", XFPreferenceUtil.getOpen5gSwtichDiagContent());
    }

    /** Account 10001's Day Pass (sub account 700011, here paid with a balance of 12.5) may change to the Month Pass. */
    @Test
    public void changeOffersTheOtherPackageWithItsTerms() throws Exception {
        signIn("10001");
        FlowRoutes.of(server).markPaid("10001", "700011", 1250);
        awaitFragment(openHome());

        Intent intent = new Intent().putExtra(XFConstant.Intent.subMmIdExtra, "700011");
        XFProductChangeActivity change = Robolectric.buildActivity(XFProductChangeActivity.class, intent).setup().get();
        await(() -> change.findViewById(R.id.product_img) != null);
        assertEquals("A change takes effect tomorrow", ((TextView) change.findViewById(R.id.tips)).getText().toString());
        change.findViewById(R.id.product_img).performClick();
        List<String> terms = Views.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(terms.toString(), terms.contains("From tomorrow your package is the Month Pass\n30 GB for a month"
                + "\n19 yuan is taken from the balance\n余额12.5"));
    }

    /** Account 10001's Day Pass (sub account 700011) upgrades to the Month Pass (flow.json). */
    @Test
    public void upgradeOrdersTheNewPackage() throws Exception {
        signIn("10001");
        online();
        awaitFragment(openHome());

        Intent intent = new Intent().putExtra(XFConstant.Intent.subMmIdExtra, "700011");
        XFUpgradeActivity upgrade = Robolectric.buildActivity(XFUpgradeActivity.class, intent).setup().get();
        Button button = upgrade.findViewById(R.id.btnUpgrade);
        await(() -> "Upgrade now".contentEquals(button.getText()));
        button.performClick();
        // The notice's button counts down five seconds before it takes the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvUpgrade).performClick();

        await(() -> XFAccountMgr.getInstance().findSubInfo(XFAccountMgr.typeProduct, "1002") != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg) != null);
        List<String> result = Views.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(result.toString(), result.contains("The Month Pass is ordered"));
        assertEquals(2, XFAccountMgr.getInstance().getAccountInfo().getSubInfos().size());
    }

    /**
     * Account 30003's sub account 700031 is halted until its holder checks the ID card again
     * (flow.json): the verify screens open in turn up to the manual upload, which the server refuses.
     */
    @Test
    public void verificationOpensItsScreensInTurnUpToTheRefusedUpload() throws Exception {
        signIn("30003");
        XFMainActivityNew home = openHome();
        awaitFragment(home);
        home.findViewById(R.id.btnAction).performClick();
        XFIDCardHintActivity hint = Robolectric.buildActivity(XFIDCardHintActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Verify your ID card again", ((TextView) hint.findViewById(R.id.tvTitle)).getText().toString());
        hint.findViewById(R.id.btnVerify).performClick();
        // The phone turns: the system makes the screen and its fragment again.
        XFVerifyPrepareActivity prepare = Robolectric.buildActivity(XFVerifyPrepareActivity.class,
                shadowOf(hint).getNextStartedActivity()).setup().recreate().get();
        assertTrue(prepare.getSupportFragmentManager().findFragmentById(R.id.container) instanceof XFSelectOCRFragment);

        // A new scan: the phone's back camera opens, but no frame ever arrives to be taken.
        prepare.findViewById(R.id.btnNew).performClick();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        XFIDCardScanActivity scan = Robolectric.buildActivity(XFIDCardScanActivity.class,
                shadowOf(prepare).getNextStartedActivity()).setup().get();
        SurfaceView preview = (SurfaceView) ((ViewGroup) scan.findViewById(R.id.cameraPreview)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
            callback.surfaceChanged(preview.getHolder(), 0, 1080, 1920);
        }
        shadowOf(Looper.getMainLooper()).idle();
        scan.findViewById(R.id.btnAction).performClick();
        assertEquals(scan.getString(R.string.auth_idcard_capture_fail), ((TextView) scan.findViewById(R.id.tvResult)).getText().toString());

        // The manual upload (ocrUploadable): both sides picked in the gallery and cropped, then sent.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.tvManual).getVisibility());
        scan.findViewById(R.id.tvManual).performClick();
        XFIDCardPhotoActivity photo = Robolectric.buildActivity(XFIDCardPhotoActivity.class,
                shadowOf(scan).getNextStartedActivity()).setup().get();
        File card = new File(photo.getCacheDir(), "card.jpg");
        try (OutputStream out = new FileOutputStream(card)) {
            Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        for (int add : new int[] {R.id.btnFrontPhotoAdd, R.id.btnBackPhotoAdd}) {
            photo.findViewById(add).performClick();
            ViewGroup choice = ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
            shadowOf((ListView) ((ViewGroup) choice.getChildAt(0)).getChildAt(0)).performItemClick(1);
            shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(card)));
            Intent cropping = shadowOf(photo).getNextStartedActivity();
            AuthCropActivity crop = Robolectric.buildActivity(AuthCropActivity.class, cropping).setup().get();
            crop.findViewById(R.id.btnDone).performClick();
            shadowOf(photo).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        }
        String refused = photo.getString(R.string.auth_idcard_manual_fail);
        await(() -> refused.contentEquals(((TextView) photo.findViewById(R.id.tvResult)).getText()));
        BackendServer.Call upload = server.calls().get(server.calls().size() - 1);
        assertEquals("/verify/accountOcr", upload.path);
        assertEquals("700031", upload.param("subMmId"));
    }

    /** A data-switch change made offline is kept, and its job sends it once the phone is online. */
    @Test
    public void dataSwitchChangeMadeOfflineIsReportedWhenItsJobRuns() throws Exception {
        signIn("10001");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        XFDataSwitchMgr.getInstance().reportDataFlowSwitch(XFDataSwitchMgr.getInstance().saveDataFlowSwitchList(1));

        shadowOf(cm).setActiveNetworkInfo(network);
        JobInfo job = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getPendingJob(VirtualSimConstants.JOB_ID_REPORT_DATA_SWITCH);
        ReportDataSwtichService service = Robolectric.setupService(ReportDataSwtichService.class);
        assertTrue(service.onStartJob(ReportJobsTest.params(job.getExtras())));
        await(() -> shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        List<Object> reported = FlowRoutes.dataSwitches(server, "10001");
        assertEquals(1, reported.size());
        assertEquals(1.0, ((Map<?, ?>) reported.get(0)).get("isSwitch"));
        assertEquals("", XFPreferenceUtil.getDataSwitchList());
    }

    public static void signIn(String user) {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account(user, "com.xiaomi");
        shadowOf(accounts).addAccount(account);
        accounts.setUserData(account, "encrypted_user_id", user);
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

    private static XFMainFragmentNew awaitFragment(XFMainActivityNew home) throws InterruptedException {
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof XFMainFragmentNew);
        return (XFMainFragmentNew) home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Runs the main looper until the condition holds (the server's answers arrive on it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        boolean met;
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", met);
    }
}
