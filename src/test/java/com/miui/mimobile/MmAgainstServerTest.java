package com.miui.mimobile;

import static com.miui.flow.XFAgainstServerTest.await;
import static com.miui.flow.XFAgainstServerTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MiuiSettings;

import com.miui.flow.XFAgainstServerTest;
import com.miui.flow.XFConstant;
import com.miui.flow.pay.XFChargeActivity;
import com.miui.mimobile.control.MmAccountMgr;
import com.miui.mimobile.control.MmSimManager;
import com.miui.mimobile.control.MmTariffDetailMgr;
import com.miui.mimobile.service.ZeroPointService;
import com.miui.mimobile.ui.MmDialogActivity;
import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import backend.Backend;
import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import miuix.appcompat.app.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MmAgainstServerTest {
    private static final String IMSI = "460099000000041";
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    /**
     * Account 40004 of flow.json holds mobile-plan sub account 700041, with no balance; its SIM is the enabled
     * virtual SIM. The XF home asks the mobile-plan server for the account.
     */
    @Before
    public void start() throws Exception {
        server = Backend.start();
        NetworkUtils2.setProtocolAgreed(true);
        signIn("40004");
        // The mobile-plan requests go out with the roaming account: read afresh, as after a sign-in (an earlier
        // test's may still be cached).
        VirtualSimAccountManager.getInstance().getRoamingAccount().obtainAccount();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MiuiSettings.VirtualSim.setVirtualSimImsi(app, IMSI);
        MiuiSettings.VirtualSim.setMiSimImsi(app, IMSI);
        MiuiSettings.VirtualSim.setMiSimId(app, 0);
        XFAgainstServerTest.online();
        XFAgainstServerTest.openHome();
        await(() -> MmAccountMgr.getInstance().getSubInfo() != null);
    }

    /** The app's singletons outlive a test here (all tests share one process): the fetched tariff goes with it. */
    @After
    public void stop() throws Exception {
        Backend.stop(server);
        Field tariff = MmTariffDetailMgr.class.getDeclaredField("tariffDetail");
        tariff.setAccessible(true);
        tariff.set(MmTariffDetailMgr.getInstance(), null);
    }

    /** A midnight check without the tariff fetches it; the next finds the day unpaid, turns the SIM off and says so. */
    @Test
    public void zeroPointJobHaltsTheUnpaidSimAndOffersARecharge() throws Exception {
        Robolectric.setupService(ZeroPointService.class).onStartJob(null);
        await(() -> MmTariffDetailMgr.getInstance().getTariffDetail() != null);
        Robolectric.setupService(ZeroPointService.class).onStartJob(null);
        await(() -> !MmSimManager.getInstance().isMiSimActive());
        assertTrue(server.calls().stream().anyMatch(call -> call.path.equals("/account/isFinishedOrder")));
        assertRechargeOffered(app.getString(R.string.mm_dialog_turnoff_title));
    }

    /** The push client hands the app's receiver a pass-through message as a broadcast. */
    private void push(String type, String subType) {
        MiPushMessage message = new MiPushMessage();
        message.setPassThrough(1);
        message.getExtra().put("type", type);
        message.getExtra().put("subType", subType);
        message.getExtra().put("mmId", "700041");
        message.getExtra().put("imsi", IMSI);
        app.sendBroadcast(new Intent(PushMessageReceiver.RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.KEY_MESSAGE, message));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void lowBalancePushOffersARechargeOfTheMobilePlanSubAccount() throws Exception {
        push("mm_leakBalance", "1");
        assertRechargeOffered(app.getString(R.string.mm_dialog_leakMoney_title));
    }

    /** A push that the SIM's IMSI is wrong has the worker ask the mobile-plan server for the sub account again. */
    @Test
    public void imsiErrorPushRefreshesTheSubAccount() throws Exception {
        Predicate<BackendServer.Call> refresh = call -> call.path.equals("/account/getAccountInfoStatus");
        long asked = server.calls().stream().filter(refresh).count();
        push("mm_imsi_is_error_notice", "0");
        await(() -> server.calls().stream().filter(refresh).count() > asked);
    }

    /** A push that the server recovers the SIM: the app hands it back, turns it off and says so a second later. */
    @Test
    public void recoveryPushHandsTheSimBackTurnsItOffAndSaysSo() throws Exception {
        push("mm_recoverySimCard", "1");
        await(() -> !MmSimManager.getInstance().isMiSimActive());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(MmDialogActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(app.getString(R.string.mm_dialog_recycle_title), shown.getStringExtra(Intent.EXTRA_TITLE));
    }

    private void assertRechargeOffered(String title) throws Exception {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(MmDialogActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(title, shown.getStringExtra(Intent.EXTRA_TITLE));
        MmDialogActivity dialog = Robolectric.buildActivity(MmDialogActivity.class, shown).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent charge = shadowOf(dialog).getNextStartedActivity();
        assertEquals(XFChargeActivity.class.getName(), charge.getComponent().getClassName());
        assertEquals("700041", charge.getStringExtra(XFConstant.Intent.subMmIdExtra));
    }
}
