package com.miui.virtualsim.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.miui.virtualsim.model.TrafficPackageInfo;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.verify.RoamVerifyTest;
import com.miui.virtualsim.verify.VerifyMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesStartTest {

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
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        int started = 0;
        for (ActivityInfo info : activities) {
            if (!info.name.startsWith("com.miui.virtualsim.")) {
                continue;
            }
            started++;
            try {
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class),
                        new Intent(extras).setClassName(pkg, info.name)).setup();
            } catch (Throwable t) {
                Throwable cause = t;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(info.name + ": " + cause);
            }
        }
        assertTrue(String.valueOf(started), started > 40);
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
