// Stand-in for the vendor passport SDK's PassportJsbWebView (com.xiaomi.passport.webview), which has no public
// package: the WebView whose pages call the SDK's JavaScript-bridge methods.
package com.xiaomi.passport.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PassportJsbWebView extends WebView {

    public PassportJsbWebView(Context context) {
        super(context);
    }

    public PassportJsbWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
