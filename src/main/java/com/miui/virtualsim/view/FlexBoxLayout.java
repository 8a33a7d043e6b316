package com.miui.virtualsim.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An AutoNewLineLayout whose gaps between items and between lines are set in code, in pixels.
 */
public class FlexBoxLayout extends AutoNewLineLayout {

    public FlexBoxLayout(Context context) {
        super(context);
    }

    public FlexBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlexBoxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHorizontalSpace(int px) {
        horizontalSpacing = px;
        requestLayout();
    }

    public void setVerticalSpace(int px) {
        verticalSpacing = px;
        requestLayout();
    }
}
