/*
 * Horizontal scroll view that creates its own `LinearLayout` child in the constructor and exposes
 * it through `getContainer`, so callers add content to that container.
 */
package com.miui.virtualsim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class TabScollerView extends HorizontalScrollView {
    /**
     * Field initializers run after the superclass constructor returns, so `getContext()` already
     * has a value here.
     */
    LinearLayout mContainer = new LinearLayout(getContext());

    public TabScollerView(Context context) {
        this(context, null);
    }

    public TabScollerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabScollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 36 is applied in raw pixels, not dp.
        layoutParams.topMargin = 36;
        // `HorizontalScrollView` allows only one direct child, so further content must go into
        // `mContainer` instead.
        addView(mContainer, layoutParams);
    }

    public LinearLayout getContainer() {
        return mContainer;
    }
}
