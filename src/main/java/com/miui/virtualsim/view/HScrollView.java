/*
 * A HorizontalScrollView that forwards each scroll change to a single optional listener. The
 * listener gets the absolute new and old positions together with the view itself, after the
 * superclass has handled the change.
 */
package com.miui.virtualsim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HScrollView extends HorizontalScrollView {
    ScrollViewListener scrollViewListener = null;

    public interface ScrollViewListener {
        void onScrollChanged(HScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public HScrollView(Context context) {
        super(context);
    }

    public HScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (this.scrollViewListener != null) {
            this.scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
