/*
 * Hosts a single alert dialog described by intent extras and closes itself once the dialog is
 * answered or cancelled. onCreate checks the extras and chooses among three dialog builders, and
 * each builder stores its dialog in mDialog. Most button and cancel paths end in finish. The
 * positive button hands the dialog type and the launching intent to positiveButtonAction, which
 * dispatches on the type string to enable mobile data, leave airplane mode, open system settings
 * pages, follow an action link, clear app data or reboot. onDestroy and onNewIntent use mDialog to
 * dismiss or re-show the same dialog.
 */
package com.miui.virtualsim.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.miui.common.utils.BaseLibAppContext;
import com.miui.framework.core.BaseCompatActivity;
import com.miui.virtualsim.runnable.StartServiceRunnable;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.reflection.TelephonyManagerCompat;
import com.miui.virtualsim.vsimcore.VsimCoreSetting;
import com.miui.virtualsim.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AlertDialog;

public class DialogPageActivity extends BaseCompatActivity {
    /**
     * These keys and the type values below match the launcher's strings exactly; a type string
     * that differs matches no branch in positiveButtonAction.
     */
    public static final String DIALOG_TYPE = "dialog_type";
    public static final String DIALOG_TITLE = "dialog_title";
    public static final String DIALOG_MESSAGE = "dialog_message";
    public static final String DIALOG_POSITIVE_BUTTON = "dialog_positive_button";
    public static final String DIALOG_NEGATIVE_BUTTON = "dialog_negative_button";
    public static final String DIALOG_CANCELABLE = "dialog_cancelable";
    private static final String KEY_SINGLE_BUTTON_WITH_CHECK_BOX = "key_single_button_with_checkbox";
    private static final String KEY_SLOTID = "slotId";
    private static final String KEY_IMSI = "imsi";
    public static final String KEY_ACTION = "action";
    public static final String KEY_NEW_PUSH = "key_new_push";
    private static final String KEY_PUSH = "key_push";
    private static final String KEY_PUSH_SINGLE_BUTTON = "key_push_single_button";
    private static final String KEY_AUTO_START = "key_auto_start";
    private static final String KEY_MOBILE_DATA = "key_mobile_data";
    private static final String KEY_AIR_MODE = "key_air_mode";
    private static final String KEY_POWER_KEEP = "key_power_keep";
    private static final String KEY_CLEAR_USER_DATA = "key_clear_user_data";
    private static final String KEY_RESTART = "key_restart";
    private static final String TAG = "VS-DialogActivity";
    /**
     * Kept so onDestroy can dismiss the dialog and onNewIntent can show it again.
     */
    private Dialog mDialog;
    /**
     * intent is captured so that positiveButtonAction can read type-specific extras such as
     * action, imsi and slotId at click time.
     */
    private void createNormalAlertDialog(String title, String message, boolean cancelable, String positiveText, String negativeText, String dialogType, final Intent intent) {
        Dialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(positiveText, (dialogInterface, i) -> {
                    positiveButtonAction(dialogType, intent);
                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                })
                .setNegativeButton(negativeText, (dialogInterface, i) -> {
                    negativeButtonAction();
                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                }).setOnCancelListener(dialogInterface -> cancelAction()).create();
        this.mDialog = dialog;
        dialog.show();
    }

    /**
     * Only the negative slot is filled, so the one button just closes the activity.
     */
    private void createSingleButtonAlertDialog(String title, String message, boolean cancelable, String buttonText, String dialogType) {
        Dialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(cancelable).setNegativeButton(buttonText, (dialogInterface, i) -> {
            negativeButtonAction();
            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
        }).setOnCancelListener(dialogInterface -> cancelAction()).create();
        this.mDialog = dialog;
        dialog.show();
    }

    /**
     * Ignores the button extras and the cancelable flag; the checkbox label and the button use
     * resource strings, and the box starts unchecked.
     */
    private void createSingleButtonWithCheckBox(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCheckBox(false, BaseLibAppContext.appContext.getString(R.string.open_data)).setTitle(title);
        Dialog dialog = builder.setMessage(message)
                .setNegativeButton(BaseLibAppContext.appContext.getString(R.string.common_i_know), (dialogInterface, i) -> {
                    // turn mobile data on when the box is ticked
                    if (((AlertDialog) dialogInterface).isChecked()) {
                        TelephonyManagerCompat.setDataEnabled(true);
                    }
                    finish();
                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                }).setOnCancelListener(dialogInterface -> cancelAction()).create();
        this.mDialog = dialog;
        dialog.show();
    }

    private void negativeButtonAction() {
        finish();
    }

    @SuppressLint({"MissingPermission"})
    private void positiveButtonAction(String dialogType, Intent intent) {
        // Each branch is matched by exact string equality, and a type with no branch does nothing
        // here.
        if (KEY_MOBILE_DATA.equals(dialogType)) {
            TelephonyManagerCompat.setDataEnabled(true);
            finish();
        } else if (KEY_CLEAR_USER_DATA.equals(dialogType)) {
            // Clearing the data and killing this process ends the app, so no finish call follows.
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService("activity");
            activityManager.clearApplicationUserData();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (KEY_RESTART.equals(dialogType)) {
            // reboot(null) restarts the device with no reason string; there is no finish here
            // because the device goes down.
            PowerManager powerManager = (PowerManager) BaseLibAppContext.appContext.getSystemService("power");
            powerManager.reboot(null);
        } else if ("key_air_mode".equals(dialogType)) {
            String imsi = intent.getStringExtra("imsi");
            // -1 marks a missing slotId so that the guard below skips the start.
            int slotId = intent.getIntExtra("slotId", -1);
            boolean enable = intent.getBooleanExtra("action", false);
            if (!TextUtils.isEmpty(imsi) && slotId != -1) {
                // leave airplane mode first, then start the service after a short delay
                if (CommonUtil.isAirplaneModeOn(BaseLibAppContext.appContext)) {
                    VsimCoreSetting.toggleFlightMode();
                }
                StartServiceRunnable startServiceRunnable = new StartServiceRunnable(imsi, slotId, enable);
                // The Handler binds to the looper of the click handler's thread and is not tied to
                // this activity, so the runnable still runs 800 ms later, after finish has closed
                // the page.
                new Handler().postDelayed(startServiceRunnable, 800L);
            }
            finish();
        } else if ("key_auto_start".equals(dialogType)) {
            // Both settings jumps are wrapped because startActivity throws when no activity
            // handles the intent; the page finishes either way.
            try {
                Intent detailIntent = new Intent("miui.intent.action.APP_MANAGER_APPLICATION_DETAIL");
                detailIntent.putExtra("package_name", getPackageName());
                detailIntent.setPackage("com.miui.securitycenter");
                startActivity(detailIntent);
            } catch (Exception e) {
                Log.e(TAG, "ApplicationsDetailsActivity", e);
            }
            finish();
        } else if (KEY_PUSH.equals(dialogType)) {
            try {
                CommonUtil.jumpToInternal(this, intent.getStringExtra("action"), null, null);
            } catch (Exception e) {
                Log.e(TAG, "start push dialog failure");
            }
            finish();
        } else if (KEY_POWER_KEEP.equals(dialogType)) {
            try {
                Intent powerKeepIntent = new Intent();
                powerKeepIntent.setAction("miui.intent.action.HIDDEN_APPS_CONFIG_ACTIVITY");
                powerKeepIntent.setPackage("com.miui.powerkeeper");
                powerKeepIntent.putExtra("package_name", "com.miui.virtualsim");
                powerKeepIntent.putExtra("package_label", BaseLibAppContext.appContext.getResources().getString(R.string.app_name));
                startActivity(powerKeepIntent);
            } catch (Exception e) {
                Log.e(TAG, "HIDDEN_APPS_CONFIG_ACTIVITY", e);
            }
            finish();
        } else if (KEY_NEW_PUSH.equals(dialogType)) {
            // Unlike KEY_PUSH, this branch uses the application context and has no try/catch, so
            // an exception from CommonUtil.jump propagates out of the click handler.
            String action = intent.getStringExtra("action");
            CommonUtil.jump(BaseLibAppContext.appContext, action, null, null);
            finish();
        }
    }

    /**
     * Runs on a back press or an outside touch when the dialog is cancelable, and closes the page
     * with no action taken.
     */
    private void cancelAction() {
        finish();
    }

    @Override
    protected void initBase() {
    }

    /**
     * Returns 0 instead of a layout id; the visible content is the dialog that onCreate builds.
     */
    @Override
    protected int setLayoutResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Hides the home and up controls and fixes the action bar's size, so the page behind the
        // dialog shows no navigation.
        ActionBar appCompatActionBar = getAppCompatActionBar();
        if (appCompatActionBar != null) {
            appCompatActionBar.setDisplayHomeAsUpEnabled(false);
            appCompatActionBar.setDisplayShowHomeEnabled(false);
            appCompatActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
            appCompatActionBar.setExpandState(0);
            appCompatActionBar.setResizable(false);
        }
        Intent intent = getIntent();
        String title = intent.getStringExtra(DIALOG_TITLE);
        String message = intent.getStringExtra(DIALOG_MESSAGE);
        String positiveText = intent.getStringExtra(DIALOG_POSITIVE_BUTTON);
        String negativeText = intent.getStringExtra(DIALOG_NEGATIVE_BUTTON);
        String dialogType = intent.getStringExtra(DIALOG_TYPE);
        // The checkbox type needs only a title and a message. For example, title "T" and message
        // "M" with no button extras still show a dialog, while any other type missing one of the
        // five strings finishes at once.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message) && KEY_SINGLE_BUTTON_WITH_CHECK_BOX.equals(dialogType)) {
            createSingleButtonWithCheckBox(title, message);
        } else if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message) || TextUtils.isEmpty(positiveText) || TextUtils.isEmpty(negativeText) || TextUtils.isEmpty(dialogType)) {
            finish();
        } else {
            // Defaults to true, so the dialog can be cancelled unless the launcher passes false.
            boolean cancelable = intent.getBooleanExtra(DIALOG_CANCELABLE, true);
            // The single-button type shows negativeText as its only button; positiveText is
            // checked above but not displayed.
            if (KEY_PUSH_SINGLE_BUTTON.equals(dialogType)) {
                createSingleButtonAlertDialog(title, message, cancelable, negativeText, dialogType);
            } else {
                createNormalAlertDialog(title, message, cancelable, positiveText, negativeText, dialogType, intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog window from outliving its activity.
        if (this.mDialog != null) {
            this.mDialog.dismiss();
            this.mDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch reuses this instance's dialog without reading the new intent's extras, so the
        // earlier content appears again.
        if (this.mDialog != null && !this.mDialog.isShowing()) {
            this.mDialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Makes the activity window visible on every start.
        setVisible(true);
    }
}
