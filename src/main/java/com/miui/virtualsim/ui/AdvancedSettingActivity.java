/*
 * Turns taps on three rows into log and reset actions. Android and modem logging are triggered by
 * secret-code broadcasts, sent directly or through SecretCodeSender when DeviceUtils reports such
 * broadcasts as restricted; on the isMtkPlatform branch a modem-log tap opens a logger activity
 * instead. The Android-log status comes only from the time since the last trigger, kept in
 * lastSecretCodeTime, while the modem status is read from system properties. Long clicks open the
 * log folders in a file explorer, and reset calls virtualsim.disableVirtualSim.
 */
package com.miui.virtualsim.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.miui.common.utils.ToastUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.secretcode.SecretCodeSender;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.DeviceUtils;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.RegionUtils;

import java.io.File;

import usb.uicc.client.virtualsim;

/**
 * Log and reset screen. It starts Android and modem logging through secret-code broadcasts and
 * shows whether each logger looks active. Here refreshAndroidLogStatus and refreshModemLogStatus
 * only refresh those two rows.
 */
public class AdvancedSettingActivity extends BaseActivity {
    /**
     * The action and codes are passed either to SecretCodeSender or as the host of an
     * android_secret_code URI.
     */
    private final static String SECRET_CODE_ACTION = "android.provider.Telephony.SECRET_CODE";
    private final static String SECRET_CODE_SHORT = "995";
    private final static String SECRET_CODE_FULL = "995995";
    private final static String SECRET_CODE_DIAL = "284";
    private ButtonToolbarItemView androidLogItem;
    private ButtonToolbarItemView modemLogItem;
    private ButtonToolbarItemView resetItem;
    /**
     * Starts at 0, so the first Android-log click always passes the 5-second check;
     * refreshAndroidLogStatus reads it too.
     */
    private long lastSecretCodeTime;
    private final static String PAGE_KEY = "pg_advanced_setting";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advanced_setting);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 刷新一次
        this.refreshAndroidLogStatus();
        this.refreshModemLogStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initViews() {
        this.androidLogItem = (ButtonToolbarItemView) findViewById(R.id.toolbar_log_android);
        this.androidLogItem.setOnClickListener((view) -> {
            this.onAndroidLogClick(view);
        });
        this.androidLogItem.setOnLongClickListener((view) -> {
            return this.onAndroidLogLongClick(view);
        });
        this.modemLogItem = (ButtonToolbarItemView) findViewById(R.id.toolbar_log_modem);
        if (NetworkUtils2.isMtkPlatform()) {
            this.modemLogItem.setSummaryText(this.getString(R.string.log_modem_path_mtk));
        }
        this.modemLogItem.setOnClickListener((view) -> {
            this.onModemLogClick(view);
        });
        this.modemLogItem.setOnLongClickListener((view) -> {
            return this.onModemLogLongClick(view);
        });
        this.resetItem = (ButtonToolbarItemView) findViewById(R.id.toolbar_reset);
        // When reset is unsupported, the row and its section header are hidden, though the row is
        // still wired below.
        if (!NetworkUtils2.isResetSupported()) {
            resetItem.setVisibility(View.GONE);
            findViewById(R.id.tv_other).setVisibility(View.GONE);
        }
        // Enabled only while no virtual SIM is on; this is read once here and not again on resume.
        this.resetItem.setEnabled(!MiuiSettings.VirtualSim.isVirtualSimEnabled(VirtualSimApp.getInstance()));
        this.resetItem.setOnClickListener((view) -> {
            this.onResetClick(view);
        });
        this.initDevDebugEntry();
    }

    private void onAndroidLogClick(View view) {
        // Clicks within 5000 ms of the last trigger are ignored, so a click 3 s after a trigger
        // does nothing and one 6 s after sends again.
        if (System.currentTimeMillis() - this.lastSecretCodeTime > 5000L) {
            if (DeviceUtils.isSecretCodeBroadcastRestricted()) {
                SecretCodeSender.send(SECRET_CODE_ACTION, SECRET_CODE_DIAL, true);
            } else {
                Intent intent = new Intent(SECRET_CODE_ACTION, Uri.parse("android_secret_code://" + SECRET_CODE_DIAL));
                intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                this.sendBroadcast(intent);
            }

            // The timestamp is set after sending, so the immediate refresh shows the running text
            // and the refresh posted 5000 ms later finds the window over and shows the path again.
            this.lastSecretCodeTime = System.currentTimeMillis();
            this.refreshAndroidLogStatus();
            this.modemLogItem.postDelayed(() -> {
                refreshAndroidLogStatus();
            }, 5000L);
        }

    }

    private boolean onAndroidLogLongClick(View view) {
        Intent intent = new Intent();
        intent.setData(Uri.fromFile(new File(AppConstants.androidLogPath)));
        // Prefers the global file explorer, then the local one; with neither installed, the intent
        // carries only the folder URI and no package.
        if (NetworkUtils2.isPackageInstalled(this, "com.mi.android.globalFileexplorer")) {
            intent.setPackage("com.mi.android.globalFileexplorer");
        } else if (NetworkUtils2.isPackageInstalled(this, "com.android.fileexplorer")) {
            intent.setPackage("com.android.fileexplorer");
        }

        this.startActivity(intent);
        return true;
    }

    private void onModemLogClick(View view) {
        if (NetworkUtils2.isMtkPlatform()) {
            Intent intent = new Intent();
            intent.setClassName("com.mediatek.mtklogger", "com.mediatek.mtklogger.MainActivity");
            // The logger activity is started only when it resolves, so on devices without it the
            // click does nothing.
            if (this.getPackageManager().resolveActivity(intent, 0) != null) {
                this.startActivity(intent);
            }
        } else {
            String number;
            if (DeviceUtils.isSecretCodeBroadcastRestricted()) {
                SecretCodeSender.send(SECRET_CODE_ACTION, SECRET_CODE_SHORT, true);
            } else {
                // Unrestricted devices pick the short or full code through useShortModemLogCode,
                // while the restricted path always sends the short code.
                number = NetworkUtils2.useShortModemLogCode() ? SECRET_CODE_SHORT : SECRET_CODE_FULL;
                Intent intent = new Intent(SECRET_CODE_ACTION, Uri.parse("android_secret_code://" + number));
                intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                this.sendBroadcast(intent);
            }
            // The properties are re-read after 1000 ms rather than right after sending.
            this.modemLogItem.postDelayed(() -> {
                refreshModemLogStatus();
            }, 1000L);
        }

    }

    private boolean onModemLogLongClick(View view) {
        Intent intent = new Intent();
        String path;
        // The folder depends on the platform and the explorer package on the region; unlike the
        // Android-log long click, installation is not checked.
        if (NetworkUtils2.isMtkPlatform()) {
            path = AppConstants.mtkModemLogPath;
        } else {
            path = AppConstants.modemLogPath;
        }

        intent.setData(Uri.fromFile(new File(path)));
        if (RegionUtils.isGlobalRegion()) {
            intent.setPackage("com.mi.android.globalFileexplorer");
        } else {
            intent.setPackage("com.android.fileexplorer");
        }

        this.startActivity(intent);
        return true;
    }

    private void onResetClick(View view) {
        virtualsim.disableVirtualSim();
        // The row is disabled at once, so reset cannot be pressed twice.
        this.resetItem.setEnabled(false);
        ToastUtils.show(R.string.recover_sim_network_toast, Toast.LENGTH_LONG);
    }

    private void refreshAndroidLogStatus() {
        // Reflects only the 5-second window after the last trigger, not whether Android logging
        // really runs: inside it the status text shows and the path is hidden, after it the path
        // shows.
        if (System.currentTimeMillis() - this.lastSecretCodeTime < 5000L) {
            this.androidLogItem.setRightValue(this.getResources().getString(R.string.log_android_status));
            this.androidLogItem.setSummaryText("");
        } else {
            this.androidLogItem.setRightValue("");
            this.androidLogItem.setSummaryText(this.getResources().getString(R.string.log_android_path));
        }

    }

    private void refreshModemLogStatus() {
        boolean running = false;
        // On isMtkPlatform, logging counts as running when any of three properties is "1" (a
        // missing one defaults to "0"); otherwise when either of two is "true".
        if (NetworkUtils2.isMtkPlatform()) {
            String mtklogger = SystemProperties.get("debug.MB.running", "0");
            String modemlogger = SystemProperties.get("debug.mdlogger.Running", "0");
            String mdnetlogger = SystemProperties.get("debug.mtklog.netlog.Running", "0");
            if (TextUtils.equals(mtklogger, "1") || TextUtils.equals(modemlogger, "1") || TextUtils.equals(mdnetlogger, "1")) {
                running = true;
            }
        } else {
            String offline_log = SystemProperties.get("debug.offline_log.enable", "false");
            String modemlog = SystemProperties.get("sys.wt.modemlogservicerunning", "false");
            if (TextUtils.equals(offline_log, "true") || TextUtils.equals(modemlog, "true")) {
                running = true;
            }
        }

        String loggingText = "";
        if (running) {
            loggingText = this.getResources().getString(R.string.log_modem_status);
        }

        // An empty right value means no logger was seen running.
        this.modemLogItem.setRightValue(loggingText);
    }

    private void initDevDebugEntry() {
        View devDebugView = this.findViewById(R.id.dev_debug);
        // The debug entry is shown and wired only on non-release builds; on release builds it
        // keeps the layout's visibility and gets no click listener.
        if (!AppConstants.isReleaseBuild) {
            devDebugView.setVisibility(View.VISIBLE);
            devDebugView.setOnClickListener(view -> this.onDevDebugClick(view));
        }

    }

    private void onDevDebugClick(View view) {
        Intent intent = new Intent(this, DevDebugActivity.class);
        this.startActivity(intent);
    }
}
