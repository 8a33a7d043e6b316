/*
 * Contract for a scrollable view that reports touch and scroll events to
 * `ObservableScrollViewCallbacks` listeners. It can scroll to a given Y, report its current Y, and
 * accept a `ViewGroup` for touch interception.
 */
package com.miui.virtualsim.view;

import android.view.ViewGroup;

public interface Scrollable {
    void addScrollViewCallbacks(ObservableScrollViewCallbacks observableScrollViewCallbacks);

    void clearScrollViewCallbacks();

    int getCurrentScrollY();

    void removeScrollViewCallbacks(ObservableScrollViewCallbacks observableScrollViewCallbacks);

    void scrollVerticallyTo(int y);

    @Deprecated
    void setScrollViewCallbacks(ObservableScrollViewCallbacks observableScrollViewCallbacks);

    void setTouchInterceptionViewGroup(ViewGroup viewGroup);
}
