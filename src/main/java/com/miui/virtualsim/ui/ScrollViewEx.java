/*
 * Extends ScrollView to report its vertical offset to a listener during a drag and while a fling
 * settles. It also takes the touch stream away from its children only when the gesture is mainly
 * vertical. Each touch event reports the offset directly, and lifting the finger starts a handler
 * loop that samples the offset until it stops changing. A second, independent listener receives
 * every raw onScrollChanged call.
 */
package com.miui.virtualsim.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewEx extends ScrollView {
    private static final String LOG_TAG = "vs-ScrollViewEx";

    public interface OnScrollListener {
        void onScrolled(int scrollY);
    }

    /**
     * Position of the last ACTION_DOWN, used as the origin for the movement test in
     * onInterceptTouchEvent.
     */
    private float downX, downY;
    
    public ScrollViewEx(Context context) {
        this(context, null);
    }

    public ScrollViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * While the offset differs from lastScrollY, it is recorded and the handler posts itself again
     * 5 ms later, so the loop ends on the first poll that sees no change. The listener is called
     * on every poll, including that final unchanged one.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int scroolY = ScrollViewEx.this.getScrollY();
            if (ScrollViewEx.this.lastScrollY != scroolY) {
                ScrollViewEx.this.lastScrollY = scroolY;
                ScrollViewEx.this.scrollHandler.sendMessageDelayed(
                        ScrollViewEx.this.scrollHandler.obtainMessage(), 5);
            }
            if (ScrollViewEx.this.scrollListener != null) {
                ScrollViewEx.this.scrollListener.onScrolled(scroolY);
            }
        }
    };
    private int lastScrollY;
    private OnScrollListener scrollListener;

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.scrollListener != null) {
            this.lastScrollY = getScrollY();
            this.scrollListener.onScrolled(this.lastScrollY);
        }
        // Polling starts 15 ms after the finger lifts and then follows any fling until the offset
        // stops changing.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            this.scrollHandler.sendMessageDelayed(
                    this.scrollHandler.obtainMessage(), 15);
        }
        // An IllegalArgumentException from ScrollView is logged and dropped. Returning true in
        // every case means this view consumes every event it receives.
        try {
            super.onTouchEvent(ev);
        } catch (IllegalArgumentException exception) {
            Log.e(LOG_TAG,"failed to onTouchEvent :" + exception);
        }
        return true;
    }

    private void setInterceptTouchEvent(boolean disallowIntercept) {
        getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = ev.getX();
                this.downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at (50,100), move to (53,115) gives deltas 3 and 15, so the
                // vertical branch intercepts. Moves of 10 px or less, equal deltas, or mainly
                // horizontal drags leave intercepted false, so the children keep the events.
                int absDeltaX = (int) Math.abs(ev.getX() - this.downX);
                int absDeltaY = (int) Math.abs(ev.getY() - this.downY);
                if (absDeltaX > absDeltaY && absDeltaX > 10) {
                    intercepted = false;
                } else if (absDeltaX < absDeltaY && absDeltaY > 10) {
                    intercepted = true;
                }
                break;
        }
        try {
            // ScrollView still sees each event so its own drag tracking stays current, but its
            // verdict is ignored in favour of the direction test.
            super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
            Log.e(LOG_TAG,"failed to onInterceptTouchEvent :" + exception);
        }
        return intercepted;
    }

    /*
     * Called when the scroll position of this view changes. Subclasses should
     * use this method to respond to the scroll.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Independent of scrollListener; receives each onScrollChanged call with both the new and old
     * positions.
     */
    private ScrollChangedListener listener;

    public interface ScrollChangedListener {
        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public void setScrollChangeListener(ScrollChangedListener listener) {
        this.listener = listener;
    }
}
