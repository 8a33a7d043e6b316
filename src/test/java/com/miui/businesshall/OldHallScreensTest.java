/*
 * Robolectric tests that start the older hall's screens from intents carrying the extras each
 * screen reads, then check shown text, visibility, the returned result or whether the process was
 * killed. Each test first has the main process's providers created, and start builds the screen
 * through setup() and idles the main looper.
 */
package com.miui.businesshall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.miui.businesshall.ui.entry.PrivacyActivity;
import com.miui.businesshall.ui.entry.UnavailableActivity;
import com.miui.businesshall.ui.order.OrderDetailActivity;
import com.miui.businesshall.ui.pay.PayResultActivity;
import com.miui.businesshall.ui.pay.WebViewPayActivity;
import com.miui.virtualsim.R;
import com.mobile.businesshall.utils.NetworkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/**
 * The older business hall's screens that are in the build, each started from the intent its code reads.
 */
@RunWith(RobolectricTestRunner.class)
public class OldHallScreensTest {
    /**
     * Starts the app's main process as Android does: every content provider the manifest declares
     * for it is created before the first screen (as com.mobile.businesshall.HallProcess does).
     */
    @Before
    @SuppressWarnings("unchecked")
    public void startProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            if (app.getPackageName().equals(provider.processName)) {
                // create(provider) hands the manifest's ProviderInfo to the provider, so it is set
                // up with its declared authority as on a device.
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        }
    }

    private static Activity start(Class<? extends Activity> cls, Intent intent) {
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String text(Activity page, int id) {
        // The view must be a TextView; its CharSequence is turned into a String so assertEquals
        // compares text, not object types.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void payResultShowsThePaidOrder() {
        // The assert expects a salePrice of 1500000 to be shown as "15" followed by the yuan
        // string, and the order id to be shown as given.
        Intent intent = new Intent()
                .putExtra("result", "success")
                .putExtra("salePrice", 1500000L)
                .putExtra("productOrderId", "BH-1001");
        Activity page = start(PayResultActivity.class, intent);
        assertEquals("15" + page.getString(R.string.bh_yuan), text(page, R.id.price));
        assertEquals("BH-1001", text(page, R.id.orderId));
        assertEquals(View.VISIBLE, page.findViewById(R.id.order_detail).getVisibility());
    }

    @Test
    public void payResultWithoutSuccessShowsTheFailure() {
        // With no result extra the page shows the failure text, and the order detail is INVISIBLE
        // rather than GONE, so it keeps its place in the layout.
        Activity page = start(PayResultActivity.class, new Intent());
        assertEquals(page.getString(R.string.pay_fail), text(page, R.id.result));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.order_detail).getVisibility());
    }

    @Test
    public void unavailableShowsTheGivenMessage() {
        Activity page = start(UnavailableActivity.class, new Intent().putExtra("message", "Not in this region"));
        assertEquals("Not in this region", text(page, R.id.text));
    }

    @Test
    public void orderDetailEndsOnItsNoNetworkState() throws InterruptedException {
        Intent order = new Intent().putExtra("orderId", "42").putExtra("orderType", "recharge");
        Activity page = start(OrderDetailActivity.class, order);
        // The request fails on a worker thread; its answer then reaches the main thread.
        for (int i = 0; i < 100 && page.findViewById(R.id.error_part).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // If the answer never arrives within the 100 rounds, this assert is what fails.
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_part).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.scroll).getVisibility());
    }

    @Test
    public void privacyAgreeKeepsTheConsentAndReturnsIt() {
        Activity page = start(PrivacyActivity.class, new Intent());
        page.findViewById(R.id.agree).performClick();
        // The consent is read back from NetworkConfig, so the tap must store it, not merely close
        // the page.
        assertTrue(NetworkConfig.isPrivacyAccepted());
        // RESULT_FIRST_USER is the result code the caller receives to learn that the user agreed.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void leavingThePayPageEndsOnlyThePage() {
        // The page is given markup in its url extra and a return URL path, the two extras it
        // reads.
        Intent intent = new Intent().putExtra("url", "<p>Pay</p>").putExtra("returnUrlPath", "https://pay.example/return");
        ActivityController<WebViewPayActivity> pay = Robolectric.buildActivity(WebViewPayActivity.class, intent).setup();
        pay.get().finish();
        // finish() alone does not end the activity here; pause, stop and destroy then run the
        // teardown as the system would after it.
        pay.pause().stop().destroy();
        // ShadowProcess.wasKilled reports whether Process.killProcess was called for this pid, so
        // the test proves that leaving the pay page ends only the activity.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
