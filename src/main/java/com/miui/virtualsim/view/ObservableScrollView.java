package com.miui.virtualsim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScrollView that reports its scroll position and the start and end of each touch to its
 * callbacks. A touch-interception parent, when set, is told not to take the touch while this view
 * can still scroll both ways; at an edge, or with content that does not scroll, it may take it.
 */
public class ObservableScrollView extends ScrollView implements Scrollable {
    private final List<ObservableScrollViewCallbacks> callbacks = new ArrayList<>();
    private ViewGroup touchInterceptionViewGroup;
    private boolean firstScroll;
    private boolean dragging;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (ObservableScrollViewCallbacks callback : callbacks) {
            callback.onScrollChanged(t, firstScroll);
        }
        // Only the first change after a touch starts counts as the first scroll.
        if (dragging) {
            firstScroll = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            firstScroll = dragging = true;
            for (ObservableScrollViewCallbacks callback : callbacks) {
                callback.onDownMotionEvent();
            }
            if (touchInterceptionViewGroup != null) {
                touchInterceptionViewGroup.requestDisallowInterceptTouchEvent(canScrollVertically(-1) && canScrollVertically(1));
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            firstScroll = dragging = false;
            for (ObservableScrollViewCallbacks callback : callbacks) {
                callback.onUpOrCancelMotionEvent();
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void addScrollViewCallbacks(ObservableScrollViewCallbacks observableScrollViewCallbacks) {
        if (!callbacks.contains(observableScrollViewCallbacks)) {
            callbacks.add(observableScrollViewCallbacks);
        }
    }

    @Override
    public void clearScrollViewCallbacks() {
        callbacks.clear();
    }

    @Override
    public int getCurrentScrollY() {
        return getScrollY();
    }

    @Override
    public void removeScrollViewCallbacks(ObservableScrollViewCallbacks observableScrollViewCallbacks) {
        callbacks.remove(observableScrollViewCallbacks);
    }

    @Override
    public void scrollVerticallyTo(int y) {
        scrollTo(0, y);
    }

    /**
     * Replaces every callback with this one.
     */
    @Override
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks observableScrollViewCallbacks) {
        callbacks.clear();
        if (observableScrollViewCallbacks != null) {
            callbacks.add(observableScrollViewCallbacks);
        }
    }

    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        touchInterceptionViewGroup = viewGroup;
    }
}
