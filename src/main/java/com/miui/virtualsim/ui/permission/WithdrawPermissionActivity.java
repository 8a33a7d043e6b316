/*
 * Shows the outcome of withdrawing consent or deregistering the service, chosen by the
 * operate-type extra. Unless started in error status, onCreate sends a secure request tagged
 * withdraw_permission with the operate type as its channel. The result comes back through onEvent,
 * which keeps only that request's id and passes it to handleEvent and handleResponse to set the
 * texts and the succeeded flag. Leaving the screen after a success, by the up button, the system
 * back key or the on-screen button, wipes all app user data and kills the process; otherwise the
 * activity just finishes.
 */
package com.miui.virtualsim.ui.permission;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.common.folme.FolmeUtils;
import com.miui.mimobile.utils.Logger;
import com.miui.virtualsim.R;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.ui.BaseActivity;
import com.miui.virtualsim.utils.AppConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WithdrawPermissionActivity extends BaseActivity {
    private static final String TAG = "VS-WithdrawPermissionActivity";
    private static final String WITHDRAW_TAG = "withdraw_permission_tag";
    private Button backButton;
    ImageView iconView;
    TextView titleView;
    TextView contentView;
    boolean isErrorStatus;
    String operateType;
    /**
     * Set true only when both the request and the response body report error code 0; showFailure
     * resets it, and it decides whether leaving wipes the app.
     */
    private Boolean succeeded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_permissions);

        // Lets onEvent receive request results. It is paired with unregister in onDestroy.
        EventRequestMgr.register(this);
        Intent intent = getIntent();
        isErrorStatus = intent.getBooleanExtra("is_error_status", false);
        // Must be non-null, because showFailure and handleResponse call equals on it;
        // "WithdrawConsent" selects the withdraw texts and any other value the deregister texts.
        operateType = intent.getStringExtra("withdraw_permission_operate_type");
        if (!isErrorStatus) {
            // Sent only when not in error status; the id later matched in onEvent is the hash of
            // BASE_URL plus this tag.
            EventRequestMgr.getSecureWithTag(AppConstants.BASE_URL,
                    "withdraw_permission", () -> WithdrawPermissionActivity.this.buildParams());
        }

        setupViews();
    }

    private Map buildParams() {
        Map    params = new HashMap();
        params.put("channel", operateType);
        return params;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventRequestMgr.unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up wipes only after a success; before that the default handling applies.
        if (item.getItemId() == android.R.id.home && succeeded) {
            // clear all app data and kill the process
            new RemoveAllData(this).run();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, so the wipe starts after it.
        super.onBackPressed();
        if (succeeded) {
            // clear all app data and kill the process
            new RemoveAllData(this).run();
        } else {
            finish();
        }
    }

    private void setupViews() {
        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
        backButton = (Button) findViewById(R.id.button_back);

        // Routes the on-screen button through onBackPressed so it follows the same exit rule.
        backButton.setOnClickListener(this::onBackClick);

        // In error status no request was sent, so the failure state is shown at once.
        if (isErrorStatus) {
            showFailure();
        }
        FolmeUtils.applyTouchEffect(backButton);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    public void onEvent(EventRequestMgr.RequestEvent event) {
        // Rebuilds the id from the same URL and tag used in onCreate, so results of other requests
        // are ignored.
        if (event.getRequestId() == (AppConstants.BASE_URL + "withdraw_permission").hashCode()) {
            handleEvent(event);
        }
    }

    private void handleEvent(EventRequestMgr.RequestEvent event) {
        // A zero code here only means the request completed; the body's own errCode is checked in
        // handleResponse.
        if (event.getErrCode() == 0) {
            handleResponse(event.getResponse());
        } else {
            showFailure();
        }
    }

    private void showFailure() {
        succeeded = false;
        iconView.setImageResource(R.drawable.ic_error);
        if (operateType.equals("WithdrawConsent")) {
            titleView.setText(getResources().getString(R.string.withdraw_permission_failure_title));
            contentView.setText(getResources().getString(R.string.withdraw_permission_failure_description));
        } else {
            titleView.setText(getResources().getString(R.string.deregister_service_failure_title));
            contentView.setText(getResources().getString(R.string.deregister_service_failure_description));
        }
    }

    private void handleResponse(JSONObject requestResult) {
        if (requestResult == null) {
            showFailure();
        } else {
            // optInt yields 0 when errCode is absent, so a body without it counts as success.
            int errorCode = requestResult.optInt("errCode");
            if (AppConstants.DEBUG) {
                Logger.debug(TAG, "errorCode:" + errorCode);
            }
            if (errorCode == 0) {
                // Success changes only the title; the icon and content keep their layout values.
                succeeded = true;
                if (operateType.equals("WithdrawConsent")) {
                    titleView.setText(getResources().getString(R.string.withdraw_permission_success));
                } else {
                    titleView.setText(getResources().getString(R.string.deregister_service_success));
                }
            } else {
                showFailure();
            }
        }
    }

    /**
     * Callers invoke run directly rather than start, so the wipe happens on the calling thread;
     * only the application context is kept, so the activity is not referenced.
     */
    static class RemoveAllData extends Thread {
        Context context;

        public RemoveAllData(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void run() {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Reset cache and data.
            am.clearApplicationUserData();
            // Ends the process once its data is cleared, so no old state stays in memory.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
