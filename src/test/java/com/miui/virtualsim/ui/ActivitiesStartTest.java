package com.miui.virtualsim.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.miui.flow.XFAgainstServerTest;
import com.miui.flow.XFConstant;
import com.miui.flow.account.XFAccountMgr;
import com.miui.flow.util.XFDiversionHelper;
import com.miui.flow.verify.XFVerifyInfoActivity;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.model.TrafficPackageInfo;
import com.miui.virtualsim.utils.AESKeyUtil;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.verify.RoamVerifyTest;
import com.miui.virtualsim.verify.VerifyMgr;
import com.mobile.businesshall.common.ModuleInitProvider;

import backend.Backend;
import backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesStartTest {
    @After
    public void forgetTheVerification() {
        VerifyMgr.getInstance().onAccountRemove();
        VirtualSimAccountManager.getInstance().getRoamingAccount().clearAccountInfo();
    }

    @Test
    public void everyVirtualSimActivityStartsFromAPlainIntent() throws Exception {
        // The verification screens read the account's verify status, which the app gets from the server (set by
        // the test as it stands after the ID card scan).
        BackendServer server = Backend.start();
        OrdersAgainstServerTest.signIn();
        RoamVerifyTest.answerVerifyStatus(server, 7, "callOcr");
        Backend.stop(server);
        // The extras the screens read without a check, as their callers put them.
        Bundle order = new Bundle();
        order.putSerializable("trafficPackageInfo", TrafficPackageInfo.parse(new JSONObject("{\"productId\":1,"
                + "\"productTypeName\":\"data\",\"priceDesc\":\"Rp10\",\"taxInfoGroup\":[{\"payName\":\"Coda\",\"tax\":\"0\"}]}")));
        Intent extras = new Intent().putExtra("url", "https://127.0.0.1/").putExtra("activityUrl", "https://127.0.0.1/")
                .putExtra("exchangeInfo", "[{\"areaName\":\"日本\",\"product\":[{\"productId\":\"1\",\"productName\":\"1天\"}]}]")
                .putExtra("bundle", order);
        assertAllStart(extras, 40, "com.miui.virtualsim.");
    }

    @Test
    public void everyHallActivityStarts() throws Exception {
        // The hall's module starts itself through its provider, which Android creates with the process.
        Robolectric.buildContentProvider(ModuleInitProvider.class).create();
        // The older hall's order row gives its order.
        Intent extras = new Intent().putExtra("orderId", "1").putExtra("operatorType", "CU");
        assertAllStart(extras, 20, "com.mobile.businesshall.", "com.miui.businesshall.");
    }

    @Test
    public void everyFlowActivityStarts() throws Exception {
        // The identity check's screens read their sub account's verify info, which the server gives
        // when the home loads the account (flow.json, account 30003).
        BackendServer server = Backend.start();
        try {
            NetworkUtils2.setProtocolAgreed(true);
            XFAgainstServerTest.signIn("30003");
            XFAgainstServerTest.openHome();
            XFAgainstServerTest.await(() -> XFAccountMgr.getInstance().findSubInfo("700031") != null);
            // The home gives its popup the diversion; XFVerifyHelper gives the sub account and the
            // name and ID number the scan read, encrypted.
            Intent extras = new Intent().putExtra("popDiversion", new XFDiversionHelper().createDiversion("", "", "", 0))
                    .putExtra(XFConstant.Intent.subMmIdExtra, "700031")
                    .putExtra(XFVerifyInfoActivity.EXTRA_VERIFY_NAME, AESKeyUtil.encryptByAESKey("Li Lei"))
                    .putExtra(XFVerifyInfoActivity.EXTRA_VERIFY_IDCARD, AESKeyUtil.encryptByAESKey("110101199001011234"));
            assertAllStart(extras, 20, "com.miui.flow.");
        } finally {
            Backend.stop(server);
        }
    }

    @Test
    public void everyMiMobileActivityStarts() throws Exception {
        assertAllStart(new Intent(), 4, "com.miui.mimobile.");
    }

    @Test
    public void homePopupOpenedInSplitScreenClosesAtOnce() {
        ActivityController<HomePopupActivity> popup = Robolectric.buildActivity(HomePopupActivity.class);
        shadowOf(popup.get()).setInMultiWindowMode(true);
        popup.setup();
        assertTrue(popup.get().isFinishing());
        popup.destroy();
    }

    /** Starts each activity of the manifest in the packages with the intent's extras and lists those that throw. */
    private static void assertAllStart(Intent extras, int atLeast, String... packages) throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        int started = 0;
        for (ActivityInfo info : activities) {
            if (Arrays.stream(packages).noneMatch(info.name::startsWith)) {
                continue;
            }
            started++;
            try {
                // An alias starts its target activity.
                String cls = info.targetActivity == null ? info.name : info.targetActivity;
                Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class),
                        new Intent(extras).setClassName(pkg, info.name)).setup();
            } catch (Throwable t) {
                Throwable cause = t;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(info.name + ": " + cause);
            }
        }
        assertTrue(String.valueOf(started), started >= atLeast);
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
