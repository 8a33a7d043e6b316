/*
 * Entry point that checks consent and then routes an activation request. Without the stored
 * agreement flag it first runs PrivacyActivity and continues in onActivityResult. Both paths then
 * inflate the router layout, wire the button through initView and call onPrivacy. onPrivacy either
 * opens an in-app web activation page, shows the button so the user can go to the handling app or
 * the app market, or finishes when the intent is not an activation request. getIntent is read
 * throughout, and onNewIntent keeps it current.
 */
package com.miui.mimobile.ui.entry;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.miui.common.utils.Utilities;
import com.miui.virtualsim.R;
import com.miui.virtualsim.ui.EventWebViewActivity;
import com.miui.virtualsim.utils.CommonUtil;

import java.util.List;

import miuix.appcompat.app.AppCompatActivity;

public class RouterActivity extends AppCompatActivity {
    private static final int REQUEST_CODE_PRIVACY = 1;
    private static String MIMOBILE_ACTION = "com.xiaomi.mimobile.ACTIVATE";
    private static String MIMOBILE_ACTIVE_URL = "https://cdn.example/app/html/activate.html";
    Button mActiveButton;
    RelativeLayout mContainer;

    /**
     * Until the protocol is agreed, the flow goes through PrivacyActivity and resumes in
     * onActivityResult. That path calls setContentView and initView before onPrivacy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!CommonUtil.getAgreeProtocalTag()) {
            Intent intent = new Intent(this, PrivacyActivity.class);
            startActivityForResult(intent, REQUEST_CODE_PRIVACY);
        } else {
            setContentView(R.layout.mimobile_router);
            initView(getIntent());
            // The layout and button must exist before onPrivacy, because its fallback branch makes
            // the container visible.
            onPrivacy(true);
        }

    }

    void initView(Intent intent) {
        mActiveButton = findViewById(R.id.btn_active);
        mActiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent targetIntent = new Intent(MIMOBILE_ACTION);
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Extras and data are copied only when the launching intent has extras, so an
                // intent that carries data but no extras is forwarded without its data.
                if (intent.getExtras() != null) {
                    targetIntent.putExtras(intent.getExtras());
                    targetIntent.setData(intent.getData());
                }
                if (isIntentExist(targetIntent)) {
                    startActivity(targetIntent);
                } else {
                    goToAppMarket();
                }
                // Runs after either branch so the router never stays on screen behind the app or
                // the market.
                finish();
            }
        });
        mContainer=findViewById(R.id.container);
    }

    public void onPrivacy(boolean isAgree) {
        Intent intent = getIntent();
        // Only the card-activate action, compared without case, or a deep link with deep_data
        // counts as an activation request. Anything else finishes at once.
        if ("com.miui.virtualsim.action.CARD_ACTIVATE".equalsIgnoreCase(intent.getAction()) || isMiMobileDeepLinkData(intent)) {
            // The web page is used only when the network is up, the device is not low-RAM and
            // nothing resolves MIMOBILE_ACTION. If any of these fails, the router screen is shown
            // instead, and its button chooses between the app and the market.
            if (CommonUtil.isNetworkAvailable(this) && !Utilities.isLowRamDevice() && !isIntentExist(new Intent(MIMOBILE_ACTION))) {
                Intent webIntent = new Intent(this, EventWebViewActivity.class);
                webIntent.putExtra("activityUrl", MIMOBILE_ACTIVE_URL);
                webIntent.putExtra("title", getString(R.string.mm_mimobile_app_name));
                startActivity(webIntent);
                finish();
            } else {
                if (mContainer != null) mContainer.setVisibility(View.VISIBLE);
                getAppCompatActionBar().setSubtitle(R.string.mm_mimobile_active_summary);
            }
        } else {
            finish();
        }

    }

    boolean isIntentExist(Intent intent) {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activityList = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_ALL);
        // MATCH_ALL widens the query beyond the default filtering, and any non-empty result counts
        // as the target being present.
        return activityList.size() > 0;
    }


    void goToAppMarket() {
        // If startActivity throws, for example because nothing handles the market scheme, the same
        // request is retried with the web store address.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.xiaomi.mimobile"));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://app.example/app?auto=0"));
            startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest request instead of
        // the one that created the activity.
        setIntent(intent);
    }

    private boolean isMiMobileDeepLinkData(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri data = intent.getData();
        if (data == null) {
            return false;
        }
        String deepData = data.getQueryParameter("deep_data");
        // A URI with deep_data=abc in its query returns true. An empty deep_data= or a missing
        // parameter returns false.
        return !TextUtils.isEmpty(deepData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PrivacyActivity returns RESULT_OK only on agreement, so a refusal or a back press ends
        // the router too.
        if (requestCode == REQUEST_CODE_PRIVACY && resultCode == RESULT_OK) {
            setContentView(R.layout.mimobile_router);
            initView(getIntent());
            onPrivacy(false);
        } else {
            finish();
        }
    }

}
