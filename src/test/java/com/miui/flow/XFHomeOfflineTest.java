/*
 * Drives the flow home screens and several of their helpers under Robolectric with a device that
 * has agreed to the protocol, can read the phone state, and has no active network. Each test
 * builds a real activity, view or helper, and then checks a fragment, a view, a preference or a
 * private field. Work that runs on the main looper is flushed with ShadowLooper. The one piece of
 * work that runs on a pool thread is polled against a wall-clock deadline.
 */
package com.miui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.miui.flow.account.XFDataSwitchMgr;
import com.miui.flow.app.widget.FlowLayout;
import com.miui.flow.main.XFActionView;
import com.miui.flow.main.XFMainActivity;
import com.miui.flow.main.XFMainActivityNew;
import com.miui.flow.main.XFNoServiceFragment;
import com.miui.flow.product.XFProductFragmentDNew;
import com.miui.flow.util.XFDiversionHelper;
import com.miui.flow.util.XFLoadingHelper;
import com.miui.flow.util.XFPreferenceUtil;
import com.miui.library.base.widget.CameraHelper;
import com.miui.virtualsim.R;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.VirtualSimConstants;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import miuix.appcompat.app.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class XFHomeOfflineTest {
    /**
     * The shared application whose shadow receives the permission, telephony and connectivity
     * fakes set up before each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A consenting user abroad (Hong Kong network), offline. */
    @Before
    public void abroadAndOffline() {
        // Protocol consent is set first, so the home flows below are not routed to a consent
        // screen.
        NetworkUtils2.setProtocolAgreed(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The operator code decides the region. This default gives the abroad case, and tests that
        // need the mainland override it.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("45400");
        // A null active network makes the app see the device as offline in every test below.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void outsideTheMainlandTheHomeShowsTheNoServiceScreen() {
        XFMainActivityNew home = Robolectric.buildActivity(XFMainActivityNew.class).setup().get();
        // The no-service fragment is attached through posted work, so the looper is drained before
        // the container is read.
        ShadowLooper.idleMainLooper();

        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof XFNoServiceFragment);
        TextView title = shown.getView().findViewById(R.id.tvTitle);
        assertEquals(app.getString(R.string.xf_roam_title), title.getText().toString());
    }

    @Test
    public void inTheMainlandSignedInButOfflineTheHomeShowsTheNetworkErrorWithRetry() {
        // This overrides the operator set before each test with the mainland code this test relies
        // on.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("46001");
        // A signed-in user is modelled as an account of type com.xiaomi in the shadow
        // AccountManager.
        shadowOf(AccountManager.get(app)).addAccount(new Account("42", "com.xiaomi"));

        XFMainActivityNew home = Robolectric.buildActivity(XFMainActivityNew.class).setup().get();

        TextView error = home.findViewById(R.id.tvError);
        assertEquals(app.getString(R.string.xf_net_unavailable), error.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnRetry).getVisibility());
    }

    /** The home's H5 product page, made again by the system (as when the phone turns), loads its page again. */
    @Test
    public void productPageLoadsItsPageAgainWhenTheHomeIsMadeAgain() {
        ActivityController<XFMainActivityNew> controller = Robolectric.buildActivity(XFMainActivityNew.class).setup();
        ShadowLooper.idleMainLooper();
        XFMainActivityNew home = controller.get();
        // The loading helper wraps the activity's content view and is passed into the product
        // fragment.
        XFLoadingHelper loading = new XFLoadingHelper(home.findViewById(android.R.id.content), null);
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, XFProductFragmentDNew.newInstance("https://example.com/guide", loading)).commitNow();

        // recreate() destroys the activity and builds a new one from saved state, so the fragment
        // found here is the restored one and not the one committed above.
        Fragment shown = controller.recreate().get().getSupportFragmentManager().findFragmentById(R.id.container);
        WebView page = shown.requireView().findViewById(R.id.webView);
        assertEquals("https://example.com/guide", shadowOf(page).getLastLoadedUrl());
    }

    /** The older home's every-time pop-up (rule 2) shows again after the user closed it. */
    @Test
    public void olderHomeShowsItsEveryTimePopUpAgainAfterItWasClosed() {
        XFMainActivity home = Robolectric.buildActivity(XFMainActivity.class).setup().get();
        // This creates a diversion with the title Offer, empty image and link strings, and a zero
        // last argument.
        XFDiversionHelper.Diversion pop = new XFDiversionHelper().createDiversion("Offer", "", "", 0);
        // Rule 2 is the every-time rule, and the test shows the pop-up with it twice around a
        // close.
        home.showPopWindow(pop, 2);
        home.findViewById(R.id.ivClose).performClick();
        // After the close button is clicked, the pop-up image must not be shown.
        assertFalse(home.findViewById(R.id.rivImage).isShown());
        home.showPopWindow(pop, 2);
        assertTrue(home.findViewById(R.id.rivImage).isShown());
    }

    /** A tag row limited to one line still takes as many tags as fit on it. */
    @Test
    public void flowLayoutMaxLinesDoesNotCapTheTagsPerLine() {
        // The attribute set limits the layout to one line through android:maxLines.
        FlowLayout row = new FlowLayout(app, Robolectric.buildAttributeSet().addAttribute(android.R.attr.maxLines, "1").build());
        for (int i = 0; i < 3; i++) {
            row.addView(new View(app), new FlowLayout.LayoutParams(10, 10));
        }
        // Three children that are 10 px wide need 3 × 10 = 30 px, which fits in the 100 px AT_MOST
        // width. All three land on the one line, so the measured width is 30. If maxLines also
        // capped the tags per line, the width would come out smaller.
        row.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(30, row.getMeasuredWidth());
    }

    @Test
    public void homeOfflineTurnsThe5GSwitchOffAndTheOpenDataDialogTurnsDataOn() throws Exception {
        // The switch is on and its count is 1 before the home starts, so the offline reset can be
        // seen when these values change.
        XFPreferenceUtil.set5gSwitchStatus(true);
        XFPreferenceUtil.setCount5gSwitch(1);
        XFMainActivityNew home = Robolectric.buildActivity(XFMainActivityNew.class).setup().get();
        // The 5G texts are fetched on the pool; offline the fetch fails and the switch is reset.
        long deadline = System.currentTimeMillis() + 10000;
        // The switch is polled every 20 ms for up to 10 s, because the reset happens on a pool
        // thread that the looper does not drive.
        while (XFPreferenceUtil.get5gSwitchStatus() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(XFPreferenceUtil.get5gSwitchStatus());
        // On failure the stored 5G title is cleared to an empty string, while the switch count
        // stays at its seeded 1.
        assertEquals("", XFPreferenceUtil.get5gSwitchPreferenceTitle());
        assertEquals(1, XFPreferenceUtil.getCount5gSwitch());

        // The listener callbacks are left empty, so the dialog's effects are checked only through
        // the system and the preferences.
        XFDataSwitchMgr.getInstance().showOpenDataDialog(home, new XFDataSwitchMgr.DialogOperaterListener() {
            public void close() {
            }

            public void open() {
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> tip = new ArrayList<>();
        // The tip view is found by its text, so this step depends on the string resource that the
        // dialog shows.
        dialog.getWindow().getDecorView().findViewsWithText(tip, app.getString(R.string.xf_dialog_open_data_tip), View.FIND_VIEWS_WITH_TEXT);
        tip.get(0).performClick();
        // The tip is clicked before the negative button, and the assertions below expect mobile
        // data to end up on.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The looper is drained, so work that the button posts has run before the checks.
        ShadowLooper.idleMainLooper();

        assertTrue(app.getSystemService(TelephonyManager.class).isDataEnabled());
        assertTrue(XFPreferenceUtil.getDataSwitch());
        assertFalse(XFPreferenceUtil.getShowDataSwitchDialog());
        // The data switch list is stored as JSON text, and the recorded entry must carry isSwitch
        // 3.
        assertTrue(XFPreferenceUtil.getDataSwitchList().contains("\"isSwitch\":3"));
        // A report job must be pending under the data-switch report job ID.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(VirtualSimConstants.JOB_ID_REPORT_DATA_SWITCH));
    }

    /**
     * Reads a private field by reflection. getDeclaredField looks only at the runtime class's own
     * fields, so a field inherited from a superclass would throw NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The action button's ring leaves the red halt ring once the card is enabling or enabled again. */
    @Test
    public void actionRingAnimatesAgainAfterAHalt() throws Exception {
        XFActionView ring = new XFActionView(app);
        // Each state change goes through halt, so the test checks that the animation leaves the
        // halt state after each kind of change.
        ring.setState(XFActionView.STATE_HALT);
        ring.setState(XFActionView.STATE_ENABLING);
        // The private animateState field must have left the value 10 that the assertions rule out.
        assertNotEquals(10, field(ring, "animateState"));
        ring.setState(XFActionView.STATE_HALT);
        ring.setState(XFActionView.STATE_ENABLED);
        // The looper is advanced by 2.1 s, so any delayed animation steps have run before the
        // field is read.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertNotEquals(10, field(ring, "animateState"));
    }

    /** The ID card scan's camera takes a preview size the camera lists, and turns front camera frames upright. */
    @Test
    public void cameraTakesAListedPreviewSizeAndTurnsFrontFramesUpright() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Camera 1 is registered as a front camera with a sensor orientation of 270, and
        // CameraHelper then opens camera 1.
        ShadowCamera.addCameraInfo(1, front);
        CameraHelper helper = new CameraHelper(screen, 1);
        helper.initCamera(new SurfaceView(screen).getHolder());
        Camera camera = (Camera) field(helper, "camera");
        // Robolectric's camera writes the display angle into its info; the sensor's stays 270.
        front.orientation = 270;
        // 1600×1200 is added to the sizes that the camera parameters list.
        shadowOf(camera.getParameters()).addSupportedPreviewSize(1600, 1200);
        helper.setPreviewSize(1080, 1920);
        // A 1080×1920 request must end up on the listed 1600×1200 size.
        assertEquals(1600, camera.getParameters().getPreviewSize().width);

        byte[][] frame = new byte[1][];
        // The preview callback stores the frame the helper delivers, so the rotated output can be
        // inspected.
        helper.startPreview((data, cameraHelper) -> frame[0] = data);
        // A 4:2:0 frame uses 1.5 bytes per pixel, so 1600 × 1200 × 3 / 2 = 2,880,000 bytes. Only
        // the first luma byte is marked.
        byte[] data = new byte[1600 * 1200 * 3 / 2];
        data[0] = 7;
        // After a 270° turn the frame is 1200 wide and 1600 tall. The source pixel (0,0) moves to
        // row 1599, column 0, which is index 1599 × 1200.
        shadowOf(camera).invokePreviewCallback(data);
        // Turned 270 degrees, the frame's top-left pixel is the first of its last row.
        assertEquals(7, frame[0][1599 * 1200]);
    }
}
