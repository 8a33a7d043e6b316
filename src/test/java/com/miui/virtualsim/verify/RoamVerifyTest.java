/*
 * Robolectric tests that drive the roaming identity-verification screens against a local
 * BackendServer. Before each test a server is started and an account is signed in; after each test
 * the server is stopped and VerifyMgr's cached state and the roaming account are cleared, because
 * VerifyMgr is a single instance shared by every test. answerVerifyStatus stores a status and call
 * phase for the account on the server, then makes VerifyMgr fetch it, so that later needVerify and
 * getTargetIntent calls decide which screen comes next. The polling helpers idle the main looper
 * until an answer or a text arrives, for up to 10 seconds.
 */
package com.miui.virtualsim.verify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.virtualsim.R;
import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.library.auth.AuthCropActivity;
import com.miui.virtualsim.ui.OrdersAgainstServerTest;
import com.miui.virtualsim.utils.AESKeyUtil;
import com.miui.virtualsim.utils.CommonUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import backend.Backend;
import backend.BackendServer;
import backend.RoamOrderRoutes;

@RunWith(RobolectricTestRunner.class)
public class RoamVerifyTest {
    /**
     * Started fresh for each test in signIn and stopped in forgetTheVerification; tests pass it to
     * answerVerifyStatus.
     */
    private BackendServer server;

    @Before
    public void signIn() throws Exception {
        server = Backend.start();
        OrdersAgainstServerTest.signIn();
    }

    @After
    public void forgetTheVerification() throws InterruptedException {
        Backend.stop(server);
        // Clears the verification that VerifyMgr holds, so a later test starts from "not fetched
        // yet", as verifyStatusPicksTheNextScreen expects.
        VerifyMgr.getInstance().onAccountRemove();
        VirtualSimAccountManager.getInstance().getRoamingAccount().clearAccountInfo();
    }

    /** The app asks the server for the account's verify status, as its screens do, and waits for the answer. */
    private static void refreshVerifyStatus() throws InterruptedException {
        // A one-element array lets the lambda set a flag that the loop can read, because a lambda
        // can only capture local variables that are effectively final.
        boolean[] answered = {false};
        VerifyMgr.getInstance().refreshVerifyStatus(result -> answered[0] = true, null);
        long deadline = System.currentTimeMillis() + 10000;
        // Each pass runs the callbacks queued on the main looper, then sleeps 20 ms so other
        // threads can make progress; the loop gives up after 10 seconds.
        while (!answered[0] && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If no answer arrived before the deadline, the test fails here instead of going on with
        // an old status.
        assertTrue(answered[0]);
    }

    /** A test's own call sets the account's verification on the server; the app then reads it from there. */
    public static void answerVerifyStatus(BackendServer server, int status, String callPhase) throws Exception {
        // The status is stored under the alias that CommonUtil.getAlias derives from "10001". The
        // name and ID number are encrypted with AESKeyUtil because the info screen shows them
        // decrypted and masked.
        RoamOrderRoutes.of(server).setVerifyStatus(CommonUtil.getAlias(RuntimeEnvironment.getApplication(), "10001"),
                Map.of("verifyStatus", status, "callPhase", callPhase, "verifyMessage", "审核中", "ocrUploadable", 1,
                        "userName", AESKeyUtil.encryptByAESKey("张小明"),
                        "identityNumber", AESKeyUtil.encryptByAESKey("110101199003071234")));
        // Without this refresh, VerifyMgr would keep the status it fetched before, and
        // getTargetIntent would ignore the value just set on the server.
        refreshVerifyStatus();
    }

    private static void waitForText(TextView view, String text) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // contentEquals compares the expected string with the view's CharSequence directly. If the
        // deadline passes, the assertEquals below reports the text that is actually shown.
        while (!text.contentEquals(view.getText()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(text, view.getText().toString());
    }

    @Test
    public void aRetriedIdcardCaptureIsTakenAgain() throws Exception {
        answerVerifyStatus(server, 7, "callOcr");
        // A camera entry at index 0 and the CAMERA permission are added so that the ID card screen
        // finds a camera it is allowed to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MiRoamIdcardActivity idcard = Robolectric.buildActivity(MiRoamIdcardActivity.class,
                VerifyMgr.getInstance().getTargetIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        SurfaceView preview = (SurfaceView) ((ViewGroup) idcard.findViewById(R.id.cameraPreview)).getChildAt(0);
        // The fake surface holder does not create a surface by itself, so each registered callback
        // is told that a 1080x1920 surface was created and then changed, which is what starts the
        // preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
            callback.surfaceChanged(preview.getHolder(), 0, 1080, 1920);
        }
        // Runs the work that the surface callbacks posted before any button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        View action = idcard.findViewById(R.id.btnAction);
        View result = idcard.findViewById(R.id.llResult);

        // No frame arrives, so the capture fails; the retry brings the scan back and the next press captures again.
        action.performClick();
        assertEquals(View.VISIBLE, result.getVisibility());
        action.performClick();
        assertEquals(View.GONE, result.getVisibility());
        action.performClick();
        assertEquals(View.VISIBLE, result.getVisibility());
    }

    @Test
    public void idcardStepsOpenInOrderUpToThePhotoUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        answerVerifyStatus(server, 7, "callOcr");

        // For status 7 with the checked flag set to true, VerifyMgr sends the user to the
        // information page first, as verifyStatusPicksTheNextScreen also checks.
        Intent next = VerifyMgr.getInstance().getTargetIntent(app, true);
        MiRoamVerifyInfoActivity info = Robolectric.buildActivity(MiRoamVerifyInfoActivity.class, next).setup().get();
        // The decrypted name has its middle character masked, and the ID number keeps its first
        // ten and last four characters, with four asterisks in between.
        assertEquals("张*明", ((EditText) info.findViewById(R.id.etUserName)).getText().toString());
        assertEquals("1101011990****1234", ((TextView) info.findViewById(R.id.tvIDNumberValue)).getText().toString());
        info.findViewById(R.id.btnConfirm).performClick();
        // Confirming finishes the info screen and starts the ID card screen, whose intent the next
        // step takes.
        assertTrue(info.isFinishing());

        next = shadowOf(info).getNextStartedActivity();
        MiRoamIdcardActivity idcard = Robolectric.buildActivity(MiRoamIdcardActivity.class, next).setup().get();
        // The camera permission was not granted in this test, so the ID card screen asks for
        // CAMERA alone.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(idcard).getLastRequestedPermission().requestedPermissions);
        // The manual option starts the photo upload screen for a result.
        idcard.findViewById(R.id.tvManual).performClick();

        next = shadowOf(idcard).getNextStartedActivityForResult().intent;
        MiRoamIdcardPhotoActivity photo = Robolectric.buildActivity(MiRoamIdcardPhotoActivity.class, next).setup().get();
        // The same steps run once for the front photo and once for the back photo.
        for (int add : new int[] {R.id.btnFrontPhotoAdd, R.id.btnBackPhotoAdd}) {
            photo.findViewById(add).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ArrayList<View> items = new ArrayList<>();
            // The picker dialog is found through the view that shows the manual-photo text;
            // clicking item 0 of its ListView starts the image capture checked below.
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(items,
                    photo.getString(R.string.auth_idcard_manual_photo), View.FIND_VIEWS_WITH_TEXT);
            shadowOf((ListView) items.get(0).getParent()).performItemClick(0);
            // The camera app writes its picture where it is asked to, then the app's crop screen runs.
            Intent capture = shadowOf(photo).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            // Writes a 320x200 JPEG at quality 90 to the URI given in EXTRA_OUTPUT, so the app
            // finds a real picture there when the capture result comes back.
            try (OutputStream out = app.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // A RESULT_OK capture result makes the photo screen start AuthCropActivity for a
            // result.
            shadowOf(photo).receiveResult(capture, Activity.RESULT_OK, null);
            Intent crop = shadowOf(photo).getNextStartedActivityForResult().intent;
            AuthCropActivity cropper = Robolectric.buildActivity(AuthCropActivity.class, crop).setup().get();
            cropper.findViewById(R.id.btnDone).performClick();
            // Pressing done in the crop screen sets its result code and intent, and these are
            // passed back to the photo screen as the crop result.
            shadowOf(photo).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        }

        // Both sides are taken: the server refuses identity checks, and the screen shows its refusal and stays.
        waitForText(photo.findViewById(R.id.tvResult), "refused");
        assertFalse(photo.isFinishing());
        // No result intent is set, so the screen that started the photo upload gets no photos
        // back.
        assertNull(shadowOf(photo).getResultIntent());
    }

    @Test
    public void livenessStopsWithoutADetectorLicenceAndStatusShowsTheServersResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // For status 8 with the call phase callLiving, getTargetIntent without the flag leads to
        // the liveness screen.
        answerVerifyStatus(server, 8, "callLiving");
        MiRoamLivenessActivity liveness = Robolectric.buildActivity(MiRoamLivenessActivity.class,
                VerifyMgr.getInstance().getTargetIntent(app)).setup().get();
        // The preview surface comes, the camera is allowed; the detector's licence is not granted here.
        liveness.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        // The permission request is made with two entries: the CAMERA permission followed by the
        // screen's text that explains it.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, liveness.getString(R.string.permission_camera_desc)},
                shadowOf(liveness).getLastRequestedPermission().requestedPermissions);
        // Request code 1 with PERMISSION_GRANTED reports the camera as allowed; the detector then
        // fails to authorize, and tvResult shows the authorize-failed text.
        liveness.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        waitForText(liveness.findViewById(R.id.tvResult), liveness.getString(R.string.auth_authorize_failed));
        assertFalse(liveness.isFinishing());

        // Status 20 with an empty call phase opens the status screen, which shows the
        // manual-review result and uses the server's verifyMessage as its hint.
        answerVerifyStatus(server, 20, "");
        MiRoamVerifyStatusActivity status = Robolectric.buildActivity(MiRoamVerifyStatusActivity.class,
                VerifyMgr.getInstance().getTargetIntent(app, true)).setup().get();
        assertEquals(app.getString(R.string.auth_result_manual), ((TextView) status.findViewById(R.id.tvResult)).getText().toString());
        assertEquals("审核中", ((TextView) status.findViewById(R.id.tvResultHint)).getText().toString());
    }

    private static String target(Intent intent) {
        // Gives the class name of the intent's explicit component; an intent with no component
        // would throw here.
        return intent.getComponent().getClassName();
    }

    @Test
    public void verifyStatusPicksTheNextScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VerifyMgr mgr = VerifyMgr.getInstance();
        // Nothing has been fetched yet, so needVerify is false and the target is the status
        // screen.
        assertFalse(mgr.needVerify());
        assertEquals(MiRoamVerifyStatusActivity.class.getName(), target(mgr.getTargetIntent(app, true)));
        // An account the test did not set is not verified (stubs/backend/roam-orders.json): it starts with the ID card.
        refreshVerifyStatus();
        assertTrue(mgr.needVerify());
        assertEquals(MiRoamIdcardActivity.class.getName(), target(mgr.getTargetIntent(app, true)));

        // Statuses waiting for the user's confirmation open the information page first when checked.
        for (int status : new int[] {7, 10, 26}) {
            answerVerifyStatus(server, status, "callLiving");
            assertEquals(MiRoamVerifyInfoActivity.class.getName(), target(mgr.getTargetIntent(app, true)));
            // Without the flag, the same statuses skip the information page and open the liveness
            // screen.
            assertEquals(MiRoamLivenessActivity.class.getName(), target(mgr.getTargetIntent(app)));
        }
        // For status 3 the call phase decides the screen: callOcr opens the ID card screen,
        // callLiving the liveness screen, callIdentifySimple the information page, and done the
        // status screen.
        String[][] phases = {{"callOcr", MiRoamIdcardActivity.class.getName()}, {"callLiving", MiRoamLivenessActivity.class.getName()},
                {"callIdentifySimple", MiRoamVerifyInfoActivity.class.getName()}, {"done", MiRoamVerifyStatusActivity.class.getName()}};
        for (String[] phase : phases) {
            answerVerifyStatus(server, 3, phase[0]);
            // The phase name is the failure message, so a failed check shows which phase mapped to
            // the wrong screen.
            assertEquals(phase[0], phase[1], target(mgr.getTargetIntent(app, true)));
        }

        // Only statuses 11 and 23 are finished verifications.
        for (int status : new int[] {11, 23}) {
            answerVerifyStatus(server, status, "");
            assertFalse(mgr.needVerify());
        }
        answerVerifyStatus(server, 20, "");
        // Status 20 counts as not finished, so needVerify is true again after the two finished
        // statuses.
        assertTrue(mgr.needVerify());

        // A JSON object whose only key is "callPhase1" parses to the call phase callOcr, and with
        // no dialog data the dialog info is null.
        VerifyInfo parsed = VerifyInfo.Companion.parse(new JSONObject("{\"callPhase1\":\"callOcr\"}"));
        assertEquals("callOcr", parsed.getCallPhase());
        assertNull(parsed.getDialogInfo());
    }

    @Test
    public void confirmRefusesAnEmptyNameAndShowsTheServersMessageWhenRefused() throws Exception {
        // Status 3 in the callIdentifySimple phase opens an information page whose name field can
        // be edited and is filled with the decrypted name.
        answerVerifyStatus(server, 3, "callIdentifySimple");
        MiRoamVerifyInfoActivity info = Robolectric.buildActivity(MiRoamVerifyInfoActivity.class,
                VerifyMgr.getInstance().getTargetIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        EditText name = info.findViewById(R.id.etUserName);
        assertTrue(name.isEnabled());
        assertEquals("张小明", name.getText().toString());

        // A name made only of spaces is refused on the page itself: the name error becomes visible
        // and shows the username error text.
        name.setText("  ");
        info.findViewById(R.id.btnConfirm).performClick();
        TextView nameError = info.findViewById(R.id.tvNameError);
        assertEquals(View.VISIBLE, nameError.getVisibility());
        assertEquals(info.getString(R.string.auth_user_username_error), nameError.getText().toString());

        name.setText("张小明");
        info.findViewById(R.id.btnConfirm).performClick();
        // The button text returns to the OK text when the request has ended; the server's refusal
        // then shows its verifyMessage as a toast, and the page stays open.
        waitForText(info.findViewById(R.id.btnConfirm), info.getString(R.string.common_action_ok));
        assertEquals("审核中", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
    }
}
