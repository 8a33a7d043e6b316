package com.miui.flow.pay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.miui.flow.net.XFWebViewActivity;
import com.miui.virtualsim.utils.AppConstants;

import java.util.HashMap;
import java.util.Map;

public class XFPayH5Activity extends XFWebViewActivity {
    private String returnUrl;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String html = getIntent().getStringExtra(Intent.EXTRA_HTML_TEXT);
        if (TextUtils.isEmpty(html)) {
            setResult(3);
            finish();
            return;
        }
        returnUrl = getIntent().getStringExtra("com.miui.virtualsim.flow.intent.extra.RETURN_URL");
        if (TextUtils.isEmpty(returnUrl)) {
            setResult(2);
            finish();
            return;
        }
        // JavaScript and the AppClient interface are enabled only after both extras are found
        // present.
        webView.addJavascriptInterface(jsInterface, jsInterface.getName());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadData(html, "text/html", "UTF-8");
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        // Returns true when the base class does, or when the host ends with alipay.com or
        // .tenpay.com.
        if (super.shouldOverrideUrl(url)) {
            return true;
        }
        Uri parsedUri = Uri.parse(url);
        if (!parsedUri.getHost().endsWith("alipay.com")) {
            return parsedUri.getHost().endsWith(".tenpay.com");
        }
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Prefix match, so the return URL followed by any query string still counts as success.
        if (!TextUtils.isEmpty(url) && url.startsWith(returnUrl)) {
            setResult(RESULT_OK);
            finish();
            return true;
        } else if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, url);
        } else if (!url.startsWith("https://wx.tenpay.com")) {
            return super.shouldOverrideUrlLoading(webView, url);
        } else {
            // WeChat pay pages require the merchant Referer header
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", AppConstants.PAY_REFERER);
            webView.loadUrl(url, extraHeaders);
            return true;
        }
    }

}
