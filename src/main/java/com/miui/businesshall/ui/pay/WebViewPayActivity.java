/*
 * Renders a payment page from HTML passed in the intent and watches its navigation until a page
 * URL begins with the caller's return path, then finishes with RESULT_OK. onCreate stores the
 * extras in fields that the WebViewClient callbacks read later: returnUrlPath to spot the return,
 * actionBar for the progress spinner, and returnCount so that only the first match finishes.
 * Wallet-app schemes are handed to the system as ACTION_VIEW intents, tenpay links are reloaded
 * with a Referer header, and other URLs load in the same view. onDestroy tears down the WebView.
 */
package com.miui.businesshall.ui.pay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.miui.mimobile.ui.PassWebViewClient;
import com.miui.virtualsim.R;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AppCompatActivity;

public class WebViewPayActivity extends AppCompatActivity {

    /**
     * Counts page starts that matched the return path; only the count of 1 calls
     * finishWithSuccess, so a later match cannot set the result or finish a second time.
     */
    private AtomicInteger returnCount;

    private WebView webView;

    private ActionBar actionBar;

    private String title;

    private String orderId;

    private String returnUrlPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        returnCount = new AtomicInteger();
        Bundle extras = getIntent().getExtras();
        // The "url" extra is rendered as page markup by loadData below, not fetched as an address.
        // getExtras() returns null when no extras were set, so callers must supply them.
        String pageContent = extras.getString("url");
        title = extras.getString("title");
        orderId = extras.getString("orderId");
        returnUrlPath = extras.getString("returnUrlPath");
        actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            if (!TextUtils.isEmpty(title)) {
                actionBar.setTitle(title);
            }
        }
        webView = findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        // When offline, the cache mode lets cached resources serve requests instead of failing on
        // the network.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.setVerticalScrollBarEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.loadData(pageContent, "text/html", "UTF-8");
        webView.setWebViewClient(new PassWebViewClient(this,webView,null, true) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                getAppCompatActionBar().setProgressBarIndeterminateVisibility(true);
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    // This is a prefix match, so any URL that begins with returnUrlPath counts.
                    // With no path set, no page ever triggers the success finish.
                    if (!TextUtils.isEmpty(returnUrlPath) && url.startsWith(returnUrlPath)) {
                        // stopLoading keeps the return page itself from rendering before the
                        // activity closes.
                        view.stopLoading();
                        int count = returnCount.incrementAndGet();
                        if (count == 1){
                            finishWithSuccess();
                        }
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                if (url == null) {
                    return false;
                }
                try {
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the scheme; the catch turns that into a toast and returns true so the
                    // WebView does not try to load the scheme itself.
                    if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if (url.startsWith("https://wx.tenpay.com")) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", AppConstants.PAY_REFERER);
                        // Reloading here, rather than returning false, is what lets the request
                        // carry the extra Referer header.
                        view.loadUrl(url, extraHeaders);
                        return true;
                    }
                } catch (Exception e) {
                    Toast.makeText(WebViewPayActivity.this, R.string.err_dont_install_mipay, Toast.LENGTH_SHORT).show();
                    return true;
                }

                // All remaining URLs are loaded in this same view, so navigation never leaves for
                // an external browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                actionBar.setProgressBarIndeterminateVisibility(false);
            }
        });
    }

    private void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Removes the "mihall" bridge, blanks the page, then destroys the view and nulls the field, so
     * a second call does nothing.
     */
    public void releaseWebView() {
        if (webView != null) {
            webView.removeJavascriptInterface("mihall");
            webView.clearDisappearingChildren();
            webView.clearAnimation();
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            releaseWebView();
        }
        super.onDestroy();
    }
}
