/*
 * Displays a payment page in a WebView and leaves it once the page moves to a recognized address.
 * The page comes from the intent extra "url" and the action-bar title from the extra "title". A
 * WebViewClient inspects the URL at each page start: a URL containing "vendor.example" opens
 * CodaPayResultActivity, while one containing "mi_virtualsim" opens MainActivity flagged as a
 * payment return, and either match finishes this activity. The Up arrow and the Back key both
 * route to CodaPayResultActivity instead of the previous screen.
 */
package com.miui.virtualsim.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miui.virtualsim.R;
import com.miui.virtualsim.utils.NetworkUtils2;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AppCompatActivity;

public class CodaPayWebViewActivity extends AppCompatActivity {
    /**
     * Becomes true when the first matching URL fires, so later page-start callbacks in the same
     * redirect chain cannot launch a second screen.
     */
    private boolean navigated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        String url = getIntent().getExtras().getString("url");
        String title=getIntent().getExtras().getString("title");
        ActionBar actionBar= getAppCompatActionBar();
        // An empty or missing title leaves the action bar with its default title.
        if ((actionBar !=null)&&!TextUtils.isEmpty(title)){
            actionBar.setTitle(title);
        }
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // With a connection, the WebView uses normal HTTP caching; offline, it serves any cached
        // copy regardless of age and goes to the network only when nothing is cached.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The "vendor.example" test runs first, so a URL containing both markers goes to
                // the result screen, not MainActivity.
                if (!navigated && url != null && url.contains("vendor.example")) {
                    navigated = true;
                    Intent resultIntent = new Intent(CodaPayWebViewActivity.this, CodaPayResultActivity.class);
                    startActivity(resultIntent);
                    finish();
                }else if (!navigated && url.contains("mi_virtualsim")){
                    navigated = true;
                    Intent launchApp = new Intent(CodaPayWebViewActivity.this, MainActivity.class);
                    // Tells MainActivity it was opened on return from payment.
                    launchApp.putExtra("is_launch_by_pay_result", true);
                    startActivity(launchApp);
                    finish();
                }
            }
        });


        webView.setVerticalScrollBarEnabled(true);
        webView.setVerticalScrollbarOverlay(true);

        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves like Back here and shows the payment result screen.
        if (item.getItemId() == android.R.id.home) {
            Intent resultIntent = new Intent(this, CodaPayResultActivity.class);
            startActivity(resultIntent);
            finish();
            return true;
        }        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent backIntent = new Intent(this, CodaPayResultActivity.class);
        // The result screen is started before super.onBackPressed() finishes this activity, so it
        // is what the user lands on.
        startActivity(backIntent);
        super.onBackPressed();
    }

}
