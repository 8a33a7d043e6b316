/*
 * Hosts an event web page named by the "activityUrl" extra in a WebView with file access disabled
 * and a JavaScript bridge exposed as "vsim". A PassWebViewClient subclass keeps http, https and
 * ftp pages inside the WebView except PDFs, which go to an outside app along with other schemes,
 * and it disables the view while each page loads. On a load error it either jumps to
 * CodaPayResultActivity, when the "launchfrom" extra is "codapay", or blanks the page and marks an
 * error state. Back handling combines WebView history, that error flag and a hook the page enables
 * through vsim.registerBackClick(), which sends Back to the page's own callback.onBackPressed().
 * The hook is cleared at every page start, so each page must register it again.
 */
package com.miui.virtualsim.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.miui.mimobile.ui.PassWebViewClient;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.network.EventRequestMgr;
import com.miui.virtualsim.service.SimServiceManager;
import com.miui.virtualsim.utils.NetworkUtils2;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class EventWebViewActivity extends BaseActivity {
    private static final String LOG_TAG = "VS-EventWebViewActivity";

    private static final String H5_LOG_TAG = "pg_event_h5";

    protected WebView webView;

    protected View progressView;

    String activityUrl;
    String launchFrom;
    /**
     * A snapshot taken once, right after the first loadUrl, and never refreshed. onBackPressed
     * reads its size instead of the live history.
     */
    WebBackForwardList historyList;
    /**
     * Set from page script through the bridge and cleared in onPageStarted. While it is true and
     * the WebView is enabled, Back goes to the page rather than closing the screen.
     */
    boolean backClickRegistered;

    /**
     * Set after a load error, so that Back skips WebView history and takes the exit path.
     */
    boolean showingErrorPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        initWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initWebView() {
        webView = findViewById(R.id.web_view);
        progressView = findViewById(R.id.progress);

        try {
            // Any failure here, such as a missing action bar, is only printed, and WebView setup
            // continues.
            getAppCompatActionBar().setExpandState(0, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        configureWebView(webView);
        // Page scripts reach this object as window.vsim. It keeps only a weak reference to the
        // activity.
        webView.addJavascriptInterface(new JavaScriptObject(EventWebViewActivity.this), "vsim");
        webView.setWebViewClient(new PassWebViewClient(this, webView, progressView, true) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }

                // startsWith("http") already covers "https". Web URLs return false so the WebView
                // loads them itself, except URLs ending in "pdf", which go to an outside viewer.
                if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
                    if (url.endsWith("pdf")) {
                        try {
                            // Intent.getIntent parses the URL string into an Intent. Clearing the
                            // component and selector and adding BROWSABLE make it resolve only as
                            // an implicit browsable intent, not a named component.
                            Intent intent = Intent.getIntent(url);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            // If no app handles the PDF, control falls through to return false and
                            // the WebView loads it instead.
                            Log.e(H5_LOG_TAG, "failed to intent:" + url, e);
                        }
                    }

                    return false;
                }

                // Non-web schemes are handed to whatever app claims them. If parsing or launching
                // throws, returning false lets the WebView attempt the load.
                try {
                    Intent intent = Intent.getIntent(url);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    Log.e(H5_LOG_TAG, "failed to intent:" + url, e);
                }

                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressView.setVisibility(View.VISIBLE);
                // Input is disabled until the page finishes. The back hook is reset because the
                // new page has not registered yet.
                setWebViewEnabled(false);
                backClickRegistered = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressView.setVisibility(View.GONE);
                // Re-enabling matters for Back, which only reaches the page's script callback
                // while the WebView is enabled.
                setWebViewEnabled(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // In the payment flow, a load error sends the user to the result screen. Otherwise
                // the page is blanked, input stays disabled, and the error flag routes the next
                // Back to the exit path.
                if ("codapay".equals(launchFrom)) {
                    Intent paymentResultIntent = new Intent(EventWebViewActivity.this, CodaPayResultActivity.class);
                    startActivity(paymentResultIntent);
                    progressView.setVisibility(View.GONE);
                    finish();
                } else {
                    view.loadUrl("about:blank");
                    progressView.setVisibility(View.GONE);
                    setWebViewEnabled(false);
                    showingErrorPage = true;
                }
            }
        });

        activityUrl = getIntent().getStringExtra("activityUrl");
        // Raises the page size in the query, for example "list?pageSize=10&p=1" becomes
        // "list?pageSize=30&p=1". Every occurrence is replaced, and a URL without that text is
        // unchanged.
        activityUrl = activityUrl.replace("pageSize=10", "pageSize=30");
        launchFrom = getIntent().getStringExtra("launchfrom");
        webView.loadUrl(activityUrl);
        historyList = webView.copyBackForwardList();
    }

    public void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // This is a static switch, so it applies to every WebView in the process, not just this
        // one.
        WebView.setWebContentsDebuggingEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setHapticFeedbackEnabled(false);

        webView.setDownloadListener(new MyWebViewDownLoadListener());

        // Consuming every long click suppresses the WebView's context menu and text selection.
        webView.setOnLongClickListener(v -> {
            return true;
        });
        webView.setLongClickable(false);
    }

    private void setWebViewEnabled(boolean enable) {
        if (webView != null) {
            webView.setEnabled(enable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            // The WebView is torn down and then the field is set to null, so the null checks in
            // setWebViewEnabled skip it afterward.
            webView.loadUrl("about:blank");
            webView.clearCache(false);
            webView.clearHistory();
            webView.removeAllViews();
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // With back history and no error page, the WebView goes back. If history is unavailable or
        // an error is showing, and the startup snapshot is empty, Back goes to the page hook when
        // it is registered and enabled, or else closes the screen. If that snapshot has entries,
        // control still falls through to goBack().
        if (!webView.canGoBack() || showingErrorPage) {
            if (historyList == null || historyList.getSize() <= 0) {
                if (webView != null && webView.isEnabled() && backClickRegistered) {
                    Log.i(LOG_TAG, "javascript:callback.onBackPressed()");
                    // The page must define callback.onBackPressed() itself. Otherwise this call
                    // does nothing visible.
                    webView.loadUrl("javascript:callback.onBackPressed()");
                    return;
                } else {
                    if (!isFinishing()) {
                        super.onBackPressed();
                    }
                    // Posted on each exit that reaches this path, even when the activity was
                    // already finishing. The event is identified by the hash of that string, so
                    // subscribers must match on the same hash.
                    EventBus.getDefault().post(
                            new EventRequestMgr.RequestEvent(
                                    "update_store_update_view".hashCode(),
                                    2000, "", null));
                }

                return;
            }
        }
        webView.goBack();
    }

    public void registerBackClick() {
        backClickRegistered = true;
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Intent intent = new Intent();
            String downloadUrl;
            // Appends the source tag with the right separator. For example, "f?x=1" becomes
            // "f?x=1&from=VirtualSim", and "f" becomes "f?from=VirtualSim".
            if (url.contains("?")) {
                downloadUrl = url + "&from=VirtualSim";
            } else {
                downloadUrl = url + "?from=VirtualSim";
            }
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(downloadUrl));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
            Log.i(LOG_TAG, "start download: " + url);
        }

    }

    class JavaScriptObject {
        /**
         * A weak reference, so this bridge object, which the WebView holds, does not keep a
         * finished activity alive.
         */
        WeakReference<Activity> activityRef;
        public JavaScriptObject(Activity eventWebViewActivity) {
            activityRef = new WeakReference<>(eventWebViewActivity);
        }

        @JavascriptInterface
        public void registerBackClick() {
            // Page script calls this, and it returns quietly if the activity has already been
            // collected.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            Activity activity = activityRef.get();
            EventWebViewActivity eventWebViewActivity = null;
            if (activity instanceof EventWebViewActivity) {
               eventWebViewActivity = (EventWebViewActivity) activity;
                eventWebViewActivity.registerBackClick();
            }
        }

        @JavascriptInterface
        public int getAppVersionCode() {
            // Gives the page the app's version code.
            return NetworkUtils2.getVersionCode(VirtualSimApp.getInstance());
        }

        @JavascriptInterface
        public String getUserMcc() {
            // Gives the page the MCC currently reported by SimServiceManager.
            return SimServiceManager.getInstance().getCurrentMcc();
        }

    }

}
