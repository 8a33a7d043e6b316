// Stand-in for the vendor passport SDK's PassportJsbMethod (com.xiaomi.passport.jsb), which has no public package: one
// method of the JavaScript bridge. Only pages served over https from the vendor's account domains may call one.
package com.xiaomi.passport.jsb;

import android.net.Uri;

import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONObject;

public abstract class PassportJsbMethod {
    private static final String[] ALLOWED_DOMAINS = {"xiaomi.com", "mi.com"};

    public abstract String getName();

    public abstract PassportJsbMethodResult invoke(PassportJsbWebView webView, JSONObject params)
            throws PassportJsbMethodException;

    public void release(PassportJsbWebView webView) {
    }

    protected void checkUrlDomainPermission(PassportJsbWebView webView) throws PassportJsbMethodException {
        String url = webView.getUrl();
        Uri uri = url == null ? null : Uri.parse(url);
        String host = uri == null ? null : uri.getHost();
        if (uri != null && "https".equals(uri.getScheme()) && host != null) {
            for (String domain : ALLOWED_DOMAINS) {
                if (host.equals(domain) || host.endsWith("." + domain)) {
                    return;
                }
            }
        }
        throw new PassportJsbMethodException(103, "no permission for " + url);
    }

    protected String getParamsStringFieldOrThrow(JSONObject params, String name) throws PassportJsbMethodException {
        String value = params == null ? null : params.optString(name, null);
        if (value == null) {
            throw new PassportJsbMethodException(102, "missing param " + name);
        }
        return value;
    }
}
