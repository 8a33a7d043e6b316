package com.miui.common.folme;

import android.view.View;

/**
 * Press feedback for clickable views. A null view is ignored.
 */
public class FolmeUtils {

    /**
     * The Folme default touch style.
     */
    public static void applyTouchEffect(View v) {
        FolmeHelper.onCardPress(v);
    }

    /**
     * Shrinks to FolmeHelper.SCALE_CARD (0.9) while pressed.
     */
    public static void applyTouchScale(View v) {
        FolmeHelper.onCardViewWithScale(v);
    }

    /**
     * Fades to FolmeHelper.ALPHA_BACK (0.6) while pressed, keeping the size.
     */
    public static void applyTouchAlpha(View v) {
        FolmeHelper.onBackKeyPress(v);
    }
}
