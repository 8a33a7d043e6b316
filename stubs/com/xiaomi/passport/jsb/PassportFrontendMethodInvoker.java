// Stand-in for the vendor passport SDK's PassportFrontendMethodInvoker (com.xiaomi.passport.jsb), which has no public
// package: calls the page's JavaScript callback named by callbackId with a JSON argument.
package com.xiaomi.passport.jsb;

import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONObject;

import java.util.regex.Pattern;

public class PassportFrontendMethodInvoker {
    private static final Pattern CALLBACK_NAME = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");

    public static void invokeCallback(final PassportJsbWebView webView, String callbackId, JSONObject result) {
        if (webView == null || callbackId == null || !CALLBACK_NAME.matcher(callbackId).matches()) {
            return;
        }
        final String script = callbackId + "(" + result + ")";
        webView.post(() -> webView.evaluateJavascript(script, null));
    }
}
