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
    private Dialog mDialog;
    private void createNormalAlertDialog(String str, String str2, boolean z, String str3, String str4, String str5, final Intent intent) {
        Dialog create = new AlertDialog.Builder(this).setTitle(str).setMessage(str2).setCancelable(z)
                .setPositiveButton(str3, (dialogInterface, i) -> {
                    positiveButtonAction(str5, intent);
                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                })
                .setNegativeButton(str4, (dialogInterface, i) -> {
                    negativeButtonAction();
                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                }).setOnCancelListener(dialogInterface -> cancelAction()).create();
        this.mDialog = create;
        create.show();
    }

    private void createSingleButtonAlertDialog(String str, String str2, boolean z, String str3, String str4) {
        Dialog create = new AlertDialog.Builder(this).setTitle(str).setMessage(str2).setCancelable(z).setNegativeButton(str3, (dialogInterface, i) -> {
            negativeButtonAction();
            SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
        }).setOnCancelListener(dialogInterface -> cancelAction()).create();
        this.mDialog = create;
        create.show();
    }

    private void createSingleButtonWithRadioButton(String str, String str2) {
        AlertDialog.Builder title = new AlertDialog.Builder(this).setCheckBox(false, BaseLibAppContext.appContext.getString(R.string.open_data)).setTitle(str);
        Dialog create = title.setMessage(str2)
                .setNegativeButton(BaseLibAppContext.appContext.getString(R.string.common_i_know), (dialogInterface, i) -> {
                    // turn mobile data on when the box is ticked
                    if (((AlertDialog) dialogInterface).isChecked()) {
                        TelephonyManagerCompat.setDataEnabled(true);
                    }
                    finish();
                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                }).setOnCancelListener(dialogInterface -> cancelAction()).create();
        this.mDialog = create;
        create.show();
    }

    private void negativeButtonAction() {
        finish();
    }

    @SuppressLint({"MissingPermission"})
    private void positiveButtonAction(String str, Intent intent) {
        if (KEY_MOBILE_DATA.equals(str)) {
            TelephonyManagerCompat.setDataEnabled(true);
            finish();
        } else if (KEY_CLEAR_USER_DATA.equals(str)) {
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService("activity");
            activityManager.clearApplicationUserData();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (KEY_RESTART.equals(str)) {
            PowerManager powerManager = (PowerManager) BaseLibAppContext.appContext.getSystemService("power");
            powerManager.reboot(null);
        } else if ("key_air_mode".equals(str)) {
            String stringExtra = intent.getStringExtra("imsi");
            int intExtra = intent.getIntExtra("slotId", -1);
            boolean booleanExtra = intent.getBooleanExtra("action", false);
            if (!TextUtils.isEmpty(stringExtra) && intExtra != -1) {
                // leave airplane mode first, then start the service after a short delay
                if (CommonUtil.isAirplaneModeOn(BaseLibAppContext.appContext)) {
                    VsimCoreSetting.toggleFlightMode();
                }
                StartServiceRunnable startServiceRunnable = new StartServiceRunnable(stringExtra, intExtra, booleanExtra);
                new Handler().postDelayed(startServiceRunnable, 800L);
            }
            finish();
        } else if ("key_auto_start".equals(str)) {
            try {
                Intent intent2 = new Intent("miui.intent.action.APP_MANAGER_APPLICATION_DETAIL");
                intent2.putExtra("package_name", getPackageName());
                intent2.setPackage("com.miui.securitycenter");
                startActivity(intent2);
            } catch (Exception e) {
                Log.e(TAG, "ApplicationsDetailsActivity", e);
            }
            finish();
        } else if (KEY_PUSH.equals(str)) {
            try {
                CommonUtil.jumpToInternal(this, intent.getStringExtra("action"), null, null);
            } catch (Exception e) {
                Log.e(TAG, "start push dialog failure");
            }
            finish();
        } else if (KEY_POWER_KEEP.equals(str)) {
            try {
                Intent intent3 = new Intent();
                intent3.setAction("miui.intent.action.HIDDEN_APPS_CONFIG_ACTIVITY");
                intent3.setPackage("com.miui.powerkeeper");
                intent3.putExtra("package_name", "com.miui.virtualsim");
                intent3.putExtra("package_label", BaseLibAppContext.appContext.getResources().getString(R.string.app_name));
                startActivity(intent3);
            } catch (Exception e2) {
                Log.e(TAG, "HIDDEN_APPS_CONFIG_ACTIVITY", e2);
            }
            finish();
        } else if (KEY_NEW_PUSH.equals(str)) {
            String stringExtra2 = intent.getStringExtra("action");
            CommonUtil.jump(BaseLibAppContext.appContext, stringExtra2, null, null);
            finish();
        }
    }

    private void cancelAction() {
        finish();
    }

    @Override
    protected void initBase() {
    }

    @Override
    protected int setLayoutResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActionBar appCompatActionBar = getAppCompatActionBar();
        if (appCompatActionBar != null) {
            appCompatActionBar.setDisplayHomeAsUpEnabled(false);
            appCompatActionBar.setDisplayShowHomeEnabled(false);
            appCompatActionBar.setDisplayOptions(16, 16);
            appCompatActionBar.setExpandState(0);
            appCompatActionBar.setResizable(false);
        }
        Intent intent = getIntent();
        String stringExtra = intent.getStringExtra(DIALOG_TITLE);
        String stringExtra2 = intent.getStringExtra(DIALOG_MESSAGE);
        String stringExtra3 = intent.getStringExtra(DIALOG_POSITIVE_BUTTON);
        String stringExtra4 = intent.getStringExtra(DIALOG_NEGATIVE_BUTTON);
        String stringExtra5 = intent.getStringExtra(DIALOG_TYPE);
        if (!TextUtils.isEmpty(stringExtra) && !TextUtils.isEmpty(stringExtra2) && KEY_SINGLE_BUTTON_WITH_CHECK_BOX.equals(stringExtra5)) {
            createSingleButtonWithRadioButton(stringExtra, stringExtra2);
        } else if (TextUtils.isEmpty(stringExtra) || TextUtils.isEmpty(stringExtra2) || TextUtils.isEmpty(stringExtra3) || TextUtils.isEmpty(stringExtra4) || TextUtils.isEmpty(stringExtra5)) {
            finish();
        } else {
            boolean booleanExtra = intent.getBooleanExtra(DIALOG_CANCELABLE, true);
            if (KEY_PUSH_SINGLE_BUTTON.equals(stringExtra5)) {
                createSingleButtonAlertDialog(stringExtra, stringExtra2, booleanExtra, stringExtra4, stringExtra5);
            } else {
                createNormalAlertDialog(stringExtra, stringExtra2, booleanExtra, stringExtra3, stringExtra4, stringExtra5, intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Dialog dialog = this.mDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.mDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Dialog dialog = this.mDialog;
        if (dialog != null && !dialog.isShowing()) {
            this.mDialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setVisible(true);
    }
}
