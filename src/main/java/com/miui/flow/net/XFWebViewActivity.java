package com.miui.flow.net;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miui.flow.XFConstant;
import com.miui.flow.app.XFActivity;
import com.miui.flow.pay.XFJSInterfaceImpl;
import com.miui.mimobile.utils.MmReqUrls;
import com.miui.virtualsim.R;

import java.net.URISyntaxException;

/**
 * Shows one web page of the XF service: the address comes from getUrl(), by default the
 * intent's data, the title from EXTRA_TITLE and the XF flag extra false hides the action bar.
 * Pages on the XF or Mi Mobile servers get the app's JS bridge; links that are not http(s), and
 * links from such a page to other sites, leave the WebView for the app that handles them.
 */
public class XFWebViewActivity extends XFActivity {
    private static final String TAG = XFConstant.Log.getLogTag(XFWebViewActivity.class);

    protected WebView webView;
    protected XFJSInterfaceImpl jsInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().getBooleanExtra(XFConstant.Intent.flagExtra, true) && getAppCompatActionBar() != null) {
            getAppCompatActionBar().hide();
        }
        setContentView(R.layout.xf_activity_webview);
        webView = findViewById(R.id.webView);
        jsInterface = new XFJSInterfaceImpl(this, webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return XFWebViewActivity.this.shouldOverrideUrlLoading(view, url);
            }
        });

        String url = getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (isAppServer(url)) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            webView.addJavascriptInterface(jsInterface, jsInterface.getName());
        }
        webView.loadUrl(url);
    }

    /**
     * The page to show; null shows nothing.
     */
    public String getUrl() {
        Uri data = getIntent().getData();
        return data == null ? null : data.toString();
    }

    /**
     * True for an address the WebView should not load itself: anything but http and https.
     */
    public boolean shouldOverrideUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme);
    }

    /**
     * Hands an overridden address to the app that handles it; "intent:" links are parsed as
     * intents. Returns false to let the WebView load the address.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!shouldOverrideUrl(url)) {
            if (TextUtils.isEmpty(url) || isAppServer(url) || !view.getSettings().getJavaScriptEnabled()) {
                return false;
            }
        }
        Intent intent;
        try {
            intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } catch (URISyntaxException e) {
            Log.w(TAG, "bad intent link " + url);
            return true;
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
        return true;
    }

    private static boolean isAppServer(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && (host.equals(XFConstant.URL.apiHost) || host.equals(MmReqUrls.HOST));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        jsInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
