package com.miui.virtualsim.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.miui.flow.util.XFDiversionHelper;
import com.miui.virtualsim.model.TrafficPackageInfo;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.verify.RoamVerifyTest;
import com.miui.virtualsim.verify.VerifyMgr;
import com.mobile.businesshall.HallProcess;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesStartTest {
    /**
     * The identity check's screens read the verify info of their sub account from XFAccountMgr, which
     * only the server's answer fills, after the home has loaded the account; XFVerifyHelper opens them.
     */
    private static final List<String> NEED_SERVER_SUB_ACCOUNT = Arrays.asList("XFVerifyPrepareActivity",
            "XFIDCardHintActivity", "XFIDCardScanActivity", "XFIDCardPhotoActivity", "XFLivenessActivity",
            "XFVerifyInfoActivity", "XFVerifyStatusActivity");

    @After
    public void forgetTheVerification() {
        VerifyMgr.getInstance().onAccountRemove();
    }

    @Test
    public void everyVirtualSimActivityStartsFromAPlainIntent() throws Exception {
        NetworkUtils2.setProtocolAgreed(true);
        RoamVerifyTest.answerVerifyStatus(7, "callOcr");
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
        // The older hall's order row gives its order.
        Intent extras = new Intent().putExtra("orderId", "1").putExtra("operatorType", "CU");
        assertAllStart(extras, 20, "com.mobile.businesshall.", "com.miui.businesshall.");
    }

    @Test
    public void everyFlowActivityStarts() throws Exception {
        // The home gives its popup the diversion.
        Intent extras = new Intent().putExtra("popDiversion", new XFDiversionHelper().createDiversion("", "", "", 0));
        assertAllStart(extras, 13, "com.miui.flow.");
    }

    @Test
    public void everyMiMobileActivityStarts() throws Exception {
        assertAllStart(new Intent(), 4, "com.miui.mimobile.");
    }

    private static boolean needsServer(ActivityInfo info) {
        return NEED_SERVER_SUB_ACCOUNT.contains(info.name.substring(info.name.lastIndexOf('.') + 1));
    }

    /** Starts each activity of the manifest in the packages with the intent's extras and lists those that throw. */
    private static void assertAllStart(Intent extras, int atLeast, String... packages) throws Exception {
        HallProcess.start();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        int started = 0;
        for (ActivityInfo info : activities) {
            if (Arrays.stream(packages).noneMatch(info.name::startsWith) || needsServer(info)) {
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
