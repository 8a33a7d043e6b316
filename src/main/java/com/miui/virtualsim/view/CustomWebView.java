/*
 * Adds two things to a WebView: a scroll callback that reports movement as deltas, and a getter
 * for the full scrollable content height. Each scroll change is logged and forwarded to the one
 * registered callback, if there is one.
 */
package com.miui.virtualsim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

public class CustomWebView extends WebView {
    private static final String TAG = "VS-CustomWebView";
    private OnScrollChangedCallback scrollChangedCallback;

    public interface OnScrollChangedCallback {
        void onScrolled(int dx, int dy);
    }

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle, int privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }

    /**
     * Returns computeVerticalScrollRange, the total vertical content extent in pixels, rather than
     * the view's own height.
     */
    public int getheight() {
        return computeVerticalScrollRange();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The deltas come from the new and old positions; for example, going from t=120 to t=150
        // gives dy=30, and scrolling back up gives a negative value.
        int scrollx = l - oldl;
        int scrolly = t - oldt;
        Log.i(TAG, "scrollx" + scrollx + "scrolly" + scrolly);
        OnScrollChangedCallback onScrollChangedCallback = this.scrollChangedCallback;
        if (onScrollChangedCallback != null) {
            onScrollChangedCallback.onScrolled(scrollx, scrolly);
        }
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return this.scrollChangedCallback;
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        this.scrollChangedCallback = onScrollChangedCallback;
    }
}
