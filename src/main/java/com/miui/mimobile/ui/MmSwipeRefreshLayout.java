/*
 * Tracks where a gesture starts and, once a move is judged horizontal, stops handing later moves
 * to the refresh layout's interception until the gesture ends. Everything else falls through to
 * the parent's handling.
 */
package com.miui.mimobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A {@link SwipeRefreshLayout} that stops intercepting touch events once a
 * horizontal drag beyond the touch slop is detected in
 * {@link #onInterceptTouchEvent(MotionEvent ev)}, so horizontally scrolling
 * children keep receiving them.
 */
public class MmSwipeRefreshLayout extends SwipeRefreshLayout {

    private float startX;

    private float startY;

    /**
     * Latched true once the current gesture is judged horizontal; cleared on down and on any
     * action other than move.
     */
    private boolean mIsVpDragger;

    private final int mTouchSlop;

    public MmSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                startX = ev.getX();

                // Each new gesture starts unclassified.
                mIsVpDragger = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // After classification, every later move in the gesture skips the parent's
                // interception.
                if (mIsVpDragger) {
                    return false;
                }

                float endY = ev.getY();
                float endX = ev.getX();
                float distanceX = Math.abs(endX - startX);
                float distanceY = Math.abs(endY - startY);
                // With a slop of 24 px, moving 30 across and 10 down counts as horizontal; 30
                // across and 40 down goes to the parent.
                if ((distanceX > mTouchSlop) && (distanceX > distanceY)) {
                    mIsVpDragger = true;
                    return false;
                }
                break;

            default:
                // getAction() is not masked, so pointer-down and pointer-up events with an index
                // also land here, along with up and cancel.
                mIsVpDragger = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
