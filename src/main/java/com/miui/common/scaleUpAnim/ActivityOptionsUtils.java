package com.miui.common.scaleUpAnim;

import android.view.View;
import android.view.ViewConfiguration;

public class ActivityOptionsUtils {

    /**
     * return true if a point is inside the bound of view, plus touch slop.
     *
     * @param v         the input view
     * @param x         float view internal coordinate system point x
     * @param y         float view internal coordinate system point y
     */
    public static boolean pointInView(View v, float x, float y) {
        final int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
        // Slop widens the bounds on every side; the right and bottom edges stay exclusive. A width
        // of 100 with slop 8 accepts x from -8 up to 107.
        return x >= -slop && y >= -slop && x < (v.getWidth() + slop) && y < (v.getHeight() + slop);
    }
}
