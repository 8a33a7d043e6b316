package com.miui.common.view;

import android.view.View;

public class ViewHitUtils {
    /**
     * x and y are in the view's own coordinates, as MotionEvent.getX()/getY() give them to the
     * view's touch listener. The right and bottom edges are outside.
     */
    public static boolean isInsideView(View view, float x, float y) {
        return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
    }
}
