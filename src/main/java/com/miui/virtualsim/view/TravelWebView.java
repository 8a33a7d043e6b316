/*
 * WebView whose back key steps back through its page history while any remains.
 */
package com.miui.virtualsim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

public class TravelWebView extends WebView {
    public TravelWebView(Context context) {
        super(context);
    }

    public TravelWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TravelWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack();
            return true;
        }
        // Returns false instead of calling super, so WebView's own key handling is skipped for
        // every key this method receives.
        return false;
    }
}
