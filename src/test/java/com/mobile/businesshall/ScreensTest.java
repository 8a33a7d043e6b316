/*
 * Starts the hall's screens one by one after a shared setup. The setup creates the providers, puts
 * a card in slot 0 and marks privacy as accepted, so no consent dialog gets in the way. start
 * builds a screen through resume and drains the main looper. Pages whose answer comes from a
 * worker thread are read through visibilityOnceAnswered, which keeps draining the looper until the
 * view shows. A number is typed through type, so the text watchers run. Backend.settle is called
 * after every test, once its pages have sent their requests.
 */
package com.mobile.businesshall;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.miui.businesshall.util.BusinessInternationalManager;
import com.mobile.businesshall.control.BusinessStyleConfig;
import com.mobile.businesshall.ui.about.BhAboutActivity;
import com.mobile.businesshall.ui.about.BhStyleChangeActivity;
import com.mobile.businesshall.ui.about.BusinessPermissionMgrActivity;
import com.mobile.businesshall.ui.analysis.ui.TrafficAnalysisActivity;
import com.mobile.businesshall.ui.main.home.BusinessHomeActivity;
import com.mobile.businesshall.ui.monkey.BusinessMonkeyActivity;
import com.mobile.businesshall.ui.more.charge4Phone.Charge4MoreActivity;
import com.mobile.businesshall.ui.more.traffic4More.view.Traffic4MoreActivity;
import com.mobile.businesshall.ui.order.orderdetail.BhCardOrderDetailActivity;
import com.mobile.businesshall.ui.order.orderdetail.BhNormalOrderDetailActivity;
import com.mobile.businesshall.ui.order.orderlist.BhOrderListActivity;
import com.mobile.businesshall.ui.webview.BusinessWebViewActivity;
import com.mobile.businesshall.utils.NetworkConfig;
import com.mobile.businesshall.widget.FlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The hall's screens, each started from the intent the app sends. No back end answers here, so the pages
 * that load from it end on their own no-network state.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Before
    public void setUp() throws Exception {
        HallProcess.start();
        new Sims().insert(0, "460011234567890", "46001", "China Unicom", "+8613800138000");
        NetworkConfig.setPrivacyAccepted(true);
    }

    @After
    public void letRequestsComeBack() throws InterruptedException {
        // Runs after every test, including a failed one, once the screens that test started have
        // sent their requests.
        Backend.settle();
    }

    private static Activity start(Class<? extends Activity> cls, Intent intent) {
        // setup() takes the screen through create, start and resume, then idleMainLooper runs
        // whatever those steps posted.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The view's visibility once the page's request has failed on its worker thread and the answer came back. */
    private static int visibilityOnceAnswered(Activity page, int id) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, which is about 5 seconds. Each pass drains the
        // main looper so an answer posted from a worker thread gets applied. It stops early as
        // soon as the view is visible.
        for (int i = 0; i < 100 && page.findViewById(id).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Returns the last visibility even if the view never showed, so the caller's assertion
        // reports the real value.
        return page.findViewById(id).getVisibility();
    }

    private static void type(Activity page, String number) {
        ((EditText) page.findViewById(R.id.et_number)).setText(number);
        // setText fires the page's text watchers; draining the looper lets any work they posted
        // finish before the checks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void flowLayoutMaxLinesDoesNotCapTheItemsPerLine() {
        Context context = RuntimeEnvironment.getApplication();
        // maxLines is set to 1, so this test is about what that limit does and does not cap.
        FlowLayout row = new FlowLayout(context, Robolectric.buildAttributeSet().addAttribute(android.R.attr.maxLines, "1").build());
        for (int i = 0; i < 3; i++) {
            // Three children 10 px wide.
            row.addView(new View(context), new FlowLayout.LayoutParams(10, 10));
        }
        // Width is at most 100 and height is unspecified. The three widths add to 10 + 10 + 10 =
        // 30, which fits on one line.
        row.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A width of 30 means all three children were measured onto the single line.
        assertEquals(30, row.getMeasuredWidth());
    }

    @Test
    public void rechargeTakesAnEnteredNumberAndRefusesAnInvalidOne() {
        Activity charge = start(Charge4MoreActivity.class, new Intent());
        type(charge, "13912345678");
        // An 11-digit number is reformatted into groups of 3, 4 and 4 as it is typed.
        assertEquals("139 1234 5678", ((EditText) charge.findViewById(R.id.et_number)).getText().toString());
        assertEquals(View.GONE, charge.findViewById(R.id.tv_wrong).getVisibility());
        assertEquals(View.VISIBLE, charge.findViewById(R.id.rl_save).getVisibility());
        // A valid number hides the error and shows save, and the page still ends on no-network
        // because nothing answers.
        assertEquals(View.VISIBLE, charge.findViewById(R.id.layout_no_network).getVisibility());

        // A number starting with 2 is flagged as wrong on the same page.
        type(charge, "23456789023");
        assertEquals(View.VISIBLE, charge.findViewById(R.id.tv_wrong).getVisibility());
    }

    @Test
    public void trafficPackagesRefuseAnInvalidNumber() {
        Activity traffic = start(Traffic4MoreActivity.class, new Intent());
        type(traffic, "23456789023");
        assertEquals(View.VISIBLE, traffic.findViewById(R.id.tv_wrong).getVisibility());
    }

    @Test
    public void orderListEndsOnItsNoNetworkState() throws InterruptedException {
        Activity orders = start(BhOrderListActivity.class, new Intent());
        assertEquals(View.VISIBLE, visibilityOnceAnswered(orders, R.id.error_part));
        assertEquals(View.GONE, orders.findViewById(R.id.rv_record).getVisibility());
    }

    @Test
    public void orderDetailsEndOnTheirNoNetworkState() throws InterruptedException {
        // The same orderId and orderType extras are given to both detail pages.
        Intent order = new Intent().putExtra("orderId", "42").putExtra("orderType", "rechargeProduct");
        assertEquals(View.VISIBLE, visibilityOnceAnswered(start(BhNormalOrderDetailActivity.class, order), R.id.error_part));
        assertEquals(View.VISIBLE, visibilityOnceAnswered(start(BhCardOrderDetailActivity.class, order), R.id.error_part));
    }

    @Test
    public void homeOpensDataUseAnalysisOfTheCard() {
        Activity home = start(BusinessHomeActivity.class, new Intent());
        // Tapping the first package on home sends the traffic-analysis intent for the card in slot
        // 0.
        home.findViewById(R.id.layout_package_one).performClick();
        Intent analysis = shadowOf(home).getNextStartedActivity();
        assertEquals("com.miui.businesshall.ui.TRAFFIC_ANALYSIS", analysis.getAction());
        // The default of -1 tells a missing extra apart from slot 0.
        assertEquals(0, analysis.getIntExtra("slotNum", -1));
        Activity page = start(TrafficAnalysisActivity.class, analysis);
        assertEquals(View.VISIBLE, page.findViewById(R.id.chart_bar_view).getVisibility());
        // Robolectric's NetworkStatsManager has no app traffic, so the per-app list stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.app_list).getVisibility());
    }

    @Test
    public void homeReturnedToKeepsTheEntryOfItsLatestIntent() {
        ActivityController<BusinessHomeActivity> home = Robolectric.buildActivity(BusinessHomeActivity.class, new Intent()).setup();
        // The second intent arrives through newIntent with launchfrom set, after the first start
        // that had none.
        home.newIntent(new Intent().putExtra("launchfrom", "contact_mihall"));
        // A full trip through the background and back must not bring back the entry of the first
        // intent.
        home.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("contact_mihall", BusinessStyleConfig.getChannel());
    }

    @Test
    public void analysisOpenedWithoutTheCardsTrafficShowsTheMonth() {
        // Opened with only the action and no slotNum; the page then shows a dialog, which the next
        // line confirms.
        Activity page = start(TrafficAnalysisActivity.class, new Intent("com.miui.businesshall.ui.TRAFFIC_ANALYSIS"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, page.findViewById(R.id.chart_bar_view).getVisibility());
    }

    @Test
    public void aboutOpensThePrivacyPolicy() {
        Activity about = start(BhAboutActivity.class, new Intent());
        about.findViewById(R.id.layout_privacy_policy).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(BusinessWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The about page opens the web screen with the privacy address as its "url" extra.
        assertEquals(BusinessInternationalManager.Companion.getPrivacyUrl(), page.getStringExtra("url"));
    }

    @Test
    public void permissionPageListsWhatIsNotAllowed() {
        Activity permissions = start(BusinessPermissionMgrActivity.class, new Intent());
        // Counts the texts on the list that equal the not-granted label; exactly three of the
        // listed permissions are not granted here.
        assertEquals(3, Views.texts(permissions.findViewById(R.id.ll_permissions)).stream()
                .filter(permissions.getString(R.string.bh_permission_not_granted)::equals).count());
    }

    @Test
    public void stylePageSwitchesToTheClassicStyle() {
        Activity style = start(BhStyleChangeActivity.class, new Intent());
        style.findViewById(R.id.bh_old_style_cb).performClick();
        // Tapping the old-style checkbox turns the new style off in the shared style config.
        assertFalse(BusinessStyleConfig.isNewStyle());
    }

    @Test
    public void monkeyEntryStartsTheHallRouter() {
        Activity monkey = start(BusinessMonkeyActivity.class, new Intent(Intent.ACTION_MAIN));
        // The monkey entry hands off to the hall router by its action, not by a class name.
        assertEquals("com.mobile.businesshall.ACTION_ROUTER", shadowOf(monkey).getNextStartedActivity().getAction());
    }
}
