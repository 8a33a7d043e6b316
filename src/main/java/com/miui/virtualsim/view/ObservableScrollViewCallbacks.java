/*
 * Callbacks for touch down, scroll position changes, and touch up or cancel.
 */
package com.miui.virtualsim.view;

public interface ObservableScrollViewCallbacks {
    void onDownMotionEvent();

    void onScrollChanged(int scrollY, boolean firstScroll);

    void onUpOrCancelMotionEvent();
}
