/*
 * Shows an FAQ page in a WebView, choosing between a URL reported by the server and a locally
 * cached HTML copy. onCreate registers the activity for events and builds the cache path before
 * setupWebView runs. It must, because setupWebView at once either sends the FAQ request (when the
 * network is up) or falls back to loadLocalFaq. The reply arrives in onEvent, which loads the
 * returned URL. When the reported version differs from the stored FAQ version, onEvent also starts
 * a background download into the same path that loadLocalFaq reads. The progress view is shown
 * while a request or page load is pending and hidden on finish, error or reply.
 */
package com.miui.virtualsim.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miui.common.thread.ThreadUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.task.FaqDownloadTask;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.utils.AppConstants;
import com.miui.virtualsim.utils.NetworkUtils2;
import com.miui.virtualsim.utils.RegionUtils;
import com.miui.virtualsim.utils.UserPreferenceManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VirtualSimFAQActivity extends BaseActivity {
    private static final String PAGE_NAME = "pg_FAQ";

    private View progressView;

    private WebView webView;

    private static final String ISSUE_KEY = "issue";

    private String faqFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_view);
        progressView = findViewById(R.id.progress);

        // Registration has to precede setupWebView, which may send the request right away, or
        // onEvent could miss the reply; onDestroy undoes it.
        EventRequestMgr.register(this);

        // downloadFaq writes this path and loadLocalFaq reads it, so both agree on one cached file
        // in the app's files directory.
        faqFilePath = VirtualSimApp.getInstance().getFilesDir().getAbsolutePath() + File.separator + "FAQ.html";

        setupWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventRequestMgr.unregister(this);
        // The WebView is destroyed and the field nulled so it is released with the activity; the
        // null check keeps this from touching a view that is already gone.
        if (webView != null) {
            webView.clearCache(false);
            webView.clearHistory();
            webView.removeAllViews();
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setupWebView() {
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Every navigation stays inside this WebView, and the progress view follows page start,
        // finish and error.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps tapped links inside this WebView
                // instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressView.setVisibility(View.GONE);
            }
        });
        // With no network the server request is skipped entirely, and the cached file or the
        // default page is shown instead.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            loadFaqFromServer();
        } else {
            loadLocalFaq();
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first; the activity closes only when there is no earlier
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void loadFaqFromServer() {
        progressView.setVisibility(View.VISIBLE);
        // The lambda supplies the request parameters; the reply comes back through onEvent, which
        // matches it by the hash of this same event code.
        EventRequestMgr.get(AppConstants.eventCodeFaq, () -> {
            Map params = new HashMap<>();
            params.put("lang", RegionUtils.getLanguage());
            params.put("info", ISSUE_KEY);
            return params;
        });
    }

    public void onEvent(final EventRequestMgr.RequestEvent event) {
        // Events for any other request are ignored, since the ID compared is the FAQ event code's
        // hashCode.
        if (event.getRequestId() == AppConstants.eventCodeFaq.hashCode()) {
            if (event.getErrCode() == 0) {
                int version = event.getResponse().optInt("version");
                String url = event.getResponse().optString("data");
                // A differing version refreshes the cached file in the background, while the page
                // itself is still shown from the server URL at once.
                if (version != UserPreferenceManager.getFAQVersion()) {
                    downloadFaq(url);
                }
                webView.loadUrl(url);
            } else {
                // Any non-zero error code falls back to the cached copy or the default page.
                loadLocalFaq();
            }

            progressView.setVisibility(View.GONE);
        }
    }

    private void loadLocalFaq() {
        // Prefers a previously downloaded file; until a download has completed, the region's
        // default FAQ URL is loaded instead.
        if (new File(faqFilePath).exists()) {
            webView.loadUrl("file://" + faqFilePath);
        } else {
            webView.loadUrl(RegionUtils.getDefaultFaqUrl());
        }
    }

    private void downloadFaq(String url) {
        // Runs off the UI thread; the file it writes is read only by loadLocalFaq, so it shows on
        // a later offline or failed visit.
        ThreadUtils.execute(new FaqDownloadTask(url, faqFilePath));
    }

}
