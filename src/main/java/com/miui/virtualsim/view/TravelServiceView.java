/*
 * Hosts a plugin entrance's web page in an inflated layout and switches between a WebView and a
 * retry panel depending on network availability. loadEntrance stores the entrance info, configures
 * settings, exposes a JavaScriptObject to the page as vsim and installs a client. That client
 * sends payment and dial links to other apps, reports two payment hosts through NetworkRequestMgr
 * and keeps other links inside the view. The retry panel reloads the same entrance URL, so it
 * depends on loadEntrance having run first. destroyWebView tears the WebView down and must be the
 * last call made on it.
 */
package com.miui.virtualsim.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.NetworkRequestMgr;
import com.miui.virtualsim.model.ActivityURI;
import com.miui.virtualsim.model.PluginEntranceInfo;
import com.miui.virtualsim.utils.NetworkUtils2;

import java.util.HashMap;
import java.util.Map;

public class TravelServiceView extends RelativeLayout {

    private static final String TAG = "VS-TravelServiceWebView";

    FrameLayout container;

    LinearLayout retryView;

    /**
     * Set only by the Activity constructor; the link handlers start other apps through it.
     */
    Activity activity;

    TravelWebView webView;

    /**
     * Entrance from the latest loadEntrance call; onRetryClick rebuilds the start URL from it.
     */
    PluginEntranceInfo pluginInfo;

    public TravelServiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TravelServiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.travel_web_view, this);
        container = findViewById(R.id.container);
        // Built with the hosting view's context so the page can show window dialogs.
        webView = new TravelWebView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        container.addView(webView, params);

        retryView = findViewById(R.id.ll_reload);
        retryView.setOnClickListener(this::onRetryClick);
    }

    public TravelServiceView(Activity activity) {
        this(activity, null);
        // Assigned after delegation because the superclass constructor chain must run first.
        this.activity = activity;
    }

    private void onRetryClick(View v) {
        // With no network the retry panel stays visible and the tap is ignored.
        if (NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance())) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(ActivityURI.parse(pluginInfo.getFunctionNewJumpUrl()).getIntent());
            retryView.setVisibility(View.GONE);
        }
    }

    public void loadEntrance(PluginEntranceInfo pluginEntranceInfo) {
        pluginInfo = pluginEntranceInfo;
        String urlStr = pluginInfo.getFunctionNewJumpUrl();
        // The string from getIntent is both the first URL loaded and the prefix that decides which
        // later links the WebView loads on its own.
        ActivityURI uri = ActivityURI.parse(urlStr);
        configureWebView();
        // Added before the first loadUrl so that the starting page already sees window.vsim.
        webView.addJavascriptInterface(new JavaScriptObject(), "vsim");
        webView.setWebViewClient(new WebViewClient() {
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL is left to the WebView's default handling.
                if (null == url) {
                    return false;
                }
                try {
                    // The WebView cannot load these app schemes, so they are opened with
                    // ACTION_VIEW in a new task and the page stays where it was.
                    if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        return true;
                    } else if (url.startsWith("https://wx.tenpay.com")) {
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer", pluginEntranceInfo.getServiceTokenUrl());
                        view.loadUrl(url, extraHeaders);
                        NetworkRequestMgr.getInstance().uploadPayMessage(pluginEntranceInfo.getServiceId(), 1, url);
                        return true;
                    } else if (url.startsWith("https://mapi.alipay.com/")) {
                        NetworkRequestMgr.getInstance().uploadPayMessage(pluginEntranceInfo.getServiceId(), 2, url);
                    } else if (url.contains("tel:")) {
                        String prefix = (url.contains("tel://")) ? "/" : ":";
                        String tel = url.substring(url.lastIndexOf(prefix) + 1);
                        Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + tel));
                        activity.startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "unable to handle url", e);
                    // If starting an app fails, for example because nothing handles the scheme,
                    // http and https links are left to the WebView and any other scheme is
                    // swallowed.
                    return !url.startsWith("http");
                }
                // URLs under the start prefix load normally; any other URL is loaded explicitly
                // into this same view rather than handed to another app.
                if (url.startsWith(uri.getIntent())) {
                    return false;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.i(TAG,"weburl:" + "onReceivedHttpError " + errorResponse.getStatusCode());
            }
        });

        // INVISIBLE rather than GONE keeps the WebView's layout space while the retry panel is
        // shown.
        if(NetworkUtils2.isNetworkAvailable(VirtualSimApp.getInstance())){
            webView.setVisibility(View.VISIBLE);
            retryView.setVisibility(View.GONE);
            webView.loadUrl(uri.getIntent());
        } else{
            retryView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
        }

    }

    public void configureWebView() {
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
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        setVerticalScrollBarEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setHapticFeedbackEnabled(false);
        // Long presses are consumed and long-clicking is disabled, so the page shows no selection
        // or context menu.
        webView.setOnLongClickListener(TravelServiceView::consumeLongClick);
        webView.setLongClickable(false);
    }

    public void destroyWebView() {
        if(webView != null){
            // The WebView is detached from its container before destroy(); the field still points
            // to the destroyed view afterwards.
            container.removeAllViews();
            webView.stopLoading();
            webView.clearCache(false);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    private static boolean consumeLongClick(View v) {
        return true;
    }

    class JavaScriptObject {
        @JavascriptInterface
        public boolean isWXInstalled() {
            // The result stays false when the package lookup throws NameNotFoundException.
            boolean isInstalled = false;
            PackageManager pm = VirtualSimApp.getInstance().getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo("com.tencent.mm", PackageManager.GET_META_DATA);
                if (packageInfo != null) {
                    Log.i(TAG,"versioncode" + packageInfo.versionCode);
                    isInstalled = true;
                }
            }catch (PackageManager.NameNotFoundException e){
                e.printStackTrace();
            }
            return isInstalled;
        }

        @JavascriptInterface
        public int getAppVersion(String packageName) {
            int versionCode = -1;
            // Only the com.tencent.mm package is looked up; any other name, and a missing package,
            // returns -1.
            if ("com.tencent.mm".equals(packageName)) {
                PackageManager pm = VirtualSimApp.getInstance().getPackageManager();
                try {
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                    if (packageInfo != null) {
                        Log.i(TAG,"versioncode" + packageInfo.versionCode);
                        versionCode = packageInfo.versionCode;
                    }
                }catch (PackageManager.NameNotFoundException e){
                    e.printStackTrace();
                }
            }
            return versionCode;
        }
    }

}
