/*
 * Shows a guide screen whose title, body text and button label all come from the launching
 * intent's extras. The enter button follows the acceptance checkbox, and the close icon or back
 * simply finishes. Pressing enter records a stat event for the two known launch sources. It then
 * starts either a purchase action for the supplied URI or MainActivity in a fresh task, records
 * the protocol as agreed, clears the revoke flags and finishes. In the China region the agreement
 * is also uploaded afterwards.
 */
package com.miui.virtualsim.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.mimobile.control.MmPrivacyManager;
import com.miui.virtualsim.R;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.RegionUtils;
import com.miui.virtualsim.utils.SimInfoUtils;

public class GuidePageActivity extends Activity {
    private Button enterButton;
    private TextView titleView;
    private TextView contentView;
    private TextView policyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_view_layout);
        titleView = findViewById(R.id.guide_title);
        contentView = findViewById(R.id.guide_content);
        enterButton = findViewById(R.id.enter_btn);
        // The checkbox is the only thing that drives the enter button's enabled state after
        // creation; its starting state comes from the layout.
        CheckBox acceptCheckbox = findViewById(R.id.accept_policy);
        ImageView closeView = findViewById(R.id.close_view);
        policyText = findViewById(R.id.policy_text);
        LinearLayout policyLayout = findViewById(R.id.policy);
        loadGuideContent();
        // When shouldHidePolicy returns true, the whole policy row is removed from layout rather
        // than merely made invisible.
        if(NetworkUtils2.shouldHidePolicy()) {
            policyLayout.setVisibility(View.GONE);
        }
        acceptCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.onAcceptChanged(buttonView, isChecked);
        });
        closeView.setOnClickListener(v -> {
            this.onCloseClicked(v);
        });
    }

    private void onAcceptChanged(CompoundButton buttonView, boolean isChecked) {
        // Enter is enabled exactly while the box is checked, so unchecking it disables entry
        // again.
        enterButton.setEnabled(isChecked);
    }

    private void onCloseClicked(View v) {
        finish();
    }

    /**
     * A launchFrom that matches neither known constant, including null, leaves launchValue null,
     * so no stat event is recorded and no launchfrom extra is added.
     */
    private void openTarget(String intentUri, String launchFrom) {
        String launchValue = null;
        if (AppConstants.LAUNCH_FROM_OTA_GUIDE.equals(launchFrom)) {
            NetworkUtils2.recordEvent(AppConstants.STAT_CATEGORY_GUIDE, AppConstants.STAT_EVENT_A, NetworkUtils2.getCommonParams());
            launchValue = AppConstants.LAUNCH_FROM_VALUE_A;
        }

        else if (AppConstants.LAUNCH_FROM_OUTBOUND_GUIDE.equals(launchFrom)) {
            NetworkUtils2.recordEvent(AppConstants.STAT_CATEGORY_GUIDE, AppConstants.STAT_EVENT_B, NetworkUtils2.getCommonParams());
            launchValue = AppConstants.LAUNCH_FROM_VALUE_B;
        }

        Intent intent;
        // A non-null intentUri is resolved through the custom PURCHASE action with the URI as
        // data; otherwise MainActivity is targeted explicitly.
        if(intentUri != null) {
            intent = new Intent("com.miui.virtualsim.action.PURCHASE", Uri.parse(intentUri));
        }
        else {
            intent = new Intent(this, MainActivity.class);
        }
        if (!TextUtils.isEmpty(launchValue)) {
            intent.putExtra("launchfrom", launchValue);
        }
        // CLEAR_TASK only takes effect together with NEW_TASK; both make the target the root of a
        // new task, so back from it does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Agreement is recorded only after the target has been started: the revoke setting is
        // overwritten with an empty string and the privacy manager's revoke flag is cleared before
        // the activity closes.
        NetworkUtils2.setProtocolAgreed(true);
        SimInfoUtils.putSetting("android.system.com.miui.virtualsim.revoke_protocal_flag", "");
        MmPrivacyManager.getInstance().clearRevokeFlag();
        finish();
    }

    private void loadGuideContent() {
        Bundle bundle = getIntent().getExtras();
        // Both values are captured by the enter-button lambda below, so later changes to the
        // intent do not affect what a click opens.
        String intentUri = bundle.getString("intentUri");
        String launchFrom = bundle.getString("launchfrom");
        titleView.setText(bundle.getString("guide_view_title"));
        contentView.setText(bundle.getString("guide_view_content"));
        enterButton.setText(bundle.getString("guide_view_btn_text"));
        NetworkUtils2.setupPolicyText(this, policyText);
        // Only launch source A centers the body text.
        if (AppConstants.LAUNCH_FROM_OTA_GUIDE.equals(launchFrom)) {
            contentView.setGravity(Gravity.CENTER);
        }

        enterButton.setOnClickListener((v) -> {
            this.onEnterClicked(intentUri, launchFrom, v);
        });
    }

    private void onEnterClicked(String intentUri, String launchFrom, View v) {
        openTarget(intentUri, launchFrom);
        // Runs after openTarget; finish() only schedules the close, so this upload still executes.
        if(RegionUtils.isChinaRegion()) {
            NetworkRequestMgr.getInstance().uploadAgreeProtocolFlag();
        }
    }

    @Override
    public void onBackPressed() {
        // The explicit finish() follows the default back handling, so the activity closes on back
        // either way.
        super.onBackPressed();
        this.finish();
    }
}
