/*
 * Shows the region's license page in a WebView with JavaScript enabled and titles the action bar.
 * When the activity is destroyed it clears the WebView's state and destroys it.
 */
package com.miui.virtualsim.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.webkit.WebView;

import com.miui.virtualsim.R;
import com.miui.virtualsim.utils.RegionUtils;

import miuix.appcompat.app.AppCompatActivity;

public class LicenseActivity extends AppCompatActivity {
    private static final int licenseTitleRes = R.string.virtual_sim_license_title;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        this.webView = this.findViewById(R.id.web_view);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.loadUrl(RegionUtils.getLicenseUrl());
        ActionBar actionBar = this.getActionBar();
        // getActionBar returns null when the theme has no action bar, so the title is set only
        // when one exists.
        if (actionBar != null) {
            actionBar.setTitle(this.getString(R.string.virtual_sim_license_title));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.webView != null) {
            // false clears only the in-memory cache and keeps cached files on disk.
            this.webView.clearCache(false);
            this.webView.clearHistory();
            this.webView.removeAllViews();
            this.webView.freeMemory();
            // destroy() runs last, after the other cleanup calls, and the field is then set to
            // null so the WebView is not touched again.
            this.webView.destroy();
            this.webView = null;
        }

    }
}
