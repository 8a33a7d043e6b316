/*
 * RelativeLayout acting as a bottom drawer: draggableView is dragged vertically with a
 * ViewDragHelper between a position that shows only the handle height and one that shows its full
 * measured height. Touches pass through onInterceptTouchEvent and onTouchEvent into the helper.
 * The callback clamps each drag step, records the new top and picks a settle target on release,
 * and computeScroll drives the settling animation frame by frame. onLayout places both children
 * from topLimit and the control view's visibility, so each drag step requests a layout to move the
 * drawer, and the background is tinted with translucent black as the drawer rises.
 */
package com.miui.virtualsim.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.miui.virtualsim.R;

public class BottomDrawerLayout extends RelativeLayout {
    private View controlView, draggableView;
    private ViewDragHelper dragHelper;
    /**
     * Top edge given to draggableView in onLayout, recomputed there from topLimit on every pass.
     */
    int drawerTop;
    private int contentHeight, handleHeight, layoutHeight;
    private float downX, downY;
    private int touchSlop;
    private OnDrawerStatusChanged statusListener;
    /**
     * -1 means no layout has happened yet; the first onLayout sets it to the handle position, and
     * afterwards it follows the last dragged top. A touch down above it is intercepted.
     */
    private int topLimit = -1;
    /**
     * Drawer top when the drag began; onViewReleased compares it with the release position to
     * learn the drag direction.
     */
    private int captureTop;
    /**
     * (top - (layoutHeight - handleHeight)) / contentHeight: 0 at the handle position and negative
     * as the drawer rises. With handle 100 and content 600 it reaches -500/600 ≈ -0.83 when fully
     * shown. The start value of 1 makes the first toggle call close.
     */
    private float slideOffset = 1;
    private boolean touchOnControl = false;
    private boolean touchOnDraggable = false;
    boolean swipeUp;

    public BottomDrawerLayout(Context context) {
        super(context);
        initDragHelper(context);
    }

    public BottomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper(context);
    }

    public BottomDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper(context);
    }

    private void initDragHelper(Context context) {
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragerCallBack());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDrawerStatusChanged(OnDrawerStatusChanged onDrawerStatusChanged) {
        statusListener = onDrawerStatusChanged;
    }

    public interface OnDrawerStatusChanged {
        void onDrawerSlide(int totalSlide, int top);
    }

    private class DragerCallBack extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only draggableView can be dragged; touches on any other child are not captured.
            return child == draggableView;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return super.clampViewPositionHorizontal(child, left, dx);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the top between getHeight() minus the drawer height (fully shown) and
            // getHeight() (fully below the view). With height 1000 and drawer 600, the range is
            // 400 to 1000.
            int finalTop = Math.min(Math.max(top, getHeight() - draggableView.getMeasuredHeight()), getHeight());
            controlView.setVisibility(INVISIBLE);
            if (getHeight() - child.getTop() > handleHeight) {
                // Dim the background in proportion to how far the drawer is pulled up
                int alpha = (int) (1f * (getHeight() - child.getTop() - handleHeight) / (draggableView.getMeasuredHeight() - handleHeight) * 102);
                setBackgroundColor(Color.argb(alpha, 0, 0, 0));
            }
            return finalTop;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
            captureTop = capturedChild.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            topLimit = top;
            slideOffset = ((float) top - (layoutHeight - handleHeight)) / contentHeight;
            drawerTop = changedView.getTop();
            // A new layout is needed because onLayout repositions draggableView from the drawer
            // top; the listener receives the layout height and the new top.
            requestLayout();
            if (statusListener != null) {
                statusListener.onDrawerSlide(layoutHeight, top);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling's direction sets the control visibility and background first; the settle
            // target is chosen afterwards.
            if (yvel > 0) {
                controlView.setVisibility(VISIBLE);
                setBackgroundColor(0x00000000);
            } else if (yvel < 0) {
                controlView.setVisibility(GONE);
                setBackgroundColor(Color.parseColor("#66000000"));
            }
            int top = layoutHeight - contentHeight;
            // After an upward drag, a slideOffset magnitude above 0.5 targets the handle position,
            // and any smaller one targets full content. A drag that did not move up keeps the
            // full-content target.
            if (releasedChild.getTop() - captureTop < 0) {
                if (Math.abs(slideOffset) > 0.5f) {
                    top = layoutHeight - handleHeight;
                }
                controlView.setVisibility(GONE);
            } else {
                if (Math.abs(slideOffset) > 0.5f) {
                    top = layoutHeight - contentHeight;
                }
                controlView.setVisibility(VISIBLE);
            }
            // This overrides the earlier pick: a downward fling, or a stop with slideOffset above
            // 0.5, settles at the handle position. In every other case the earlier target stands
            // and the control view is hidden.
            if (yvel > 0 || (yvel == 0 && slideOffset > 0.5f)) {
                top = layoutHeight - handleHeight;
            } else {
                controlView.setVisibility(GONE);
            }
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);

        }

        @Override
        public int getOrderedChildIndex(int index) {
            // Maps the control view's index to draggableView's, so the helper's hit test finds the
            // drawer where the control sits.
            int controlIndex = indexOfChild(controlView);
            int draggableIndex = indexOfChild(draggableView);
            if (index == controlIndex) {
                return draggableIndex;
            }
            return index;
        }


    }

    public void toggle() {
        // Any slideOffset below 1 calls open, and only exactly 1 calls close.
        if (slideOffset < 1f) {
            open();
        } else {
            close();
        }
    }


    /**
     * Passes 0, which smoothSlideTo maps to the full-content position.
     */
    public void close() {
        smoothSlideTo(0f);
    }


    /**
     * Passes 1, which smoothSlideTo maps to the handle position.
     */
    public void open() {
        smoothSlideTo(1f);
    }

    /**
     * v > 0 targets the collapsed handle position with a transparent background; anything else
     * targets the content height with the 0x66 black overlay. Visibility and background change
     * only if dragHelper.smoothSlideViewTo accepts the move, and that result is returned.
     */
    private boolean smoothSlideTo(float v) {
        int topBound = layoutHeight;
        int destY;
        if (v > 0) {
            destY = topBound - handleHeight;
        } else {
            destY = topBound - contentHeight;
        }
        // Starting the slide posts an animation frame; computeScroll then keeps it running until
        // the helper stops settling.
        if (dragHelper.smoothSlideViewTo(draggableView, draggableView.getLeft(), destY)) {
            if (v > 0) {
                controlView.setVisibility(VISIBLE);
                setBackgroundColor(0x00000000);
            } else {
                controlView.setVisibility(GONE);
                setBackgroundColor(Color.parseColor("#66000000"));
            }
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        return false;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x;
        float y;
        int ady;
        int ax;
        switch (androidx.core.view.MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // A down above the drawer's top is intercepted at once and is not passed to the
                // helper.
                if (downY < topLimit) {
                    return true;
                }
                dragHelper.processTouchEvent(ev);
                // These flags record whether the down landed on either view. A later move is
                // intercepted only past touchSlop and only if one of them was hit, after which
                // onTouchEvent feeds the helper.
                touchOnControl = dragHelper.isViewUnder(controlView, (int) downX, (int) downY);
                touchOnDraggable = dragHelper.isViewUnder(draggableView, (int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                dragHelper.processTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                x = ev.getX();
                y = ev.getY();
                ady = (int) Math.abs(y - downY);
                ax = (int) Math.abs(x - downX);
                swipeUp = y <= downY;
                if (ady > touchSlop || ax > touchSlop) {
                    if (touchOnControl || touchOnDraggable)
                        return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        int yDiff;
        int xDiff;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                yDiff = (int) Math.abs(event.getY() - downY);
                xDiff = (int) Math.abs(event.getX() - downX);
                boolean should = yDiff > touchSlop || xDiff > touchSlop;
                if (should && (touchOnControl || touchOnDraggable)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // While the control view is visible the down is refused, so this view gets no
                // further events for that gesture. A down above topLimit calls open.
                if (controlView.getVisibility() == View.VISIBLE) {
                    return false;
                }
                if (event.getY() < topLimit) {
                    open();
                }
                return true;
            case MotionEvent.ACTION_UP:
                return false;
        }
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        controlView = findViewById(R.id.local_part);
        draggableView = findViewById(R.id.local_part);
        // Clicking the control view calls close.
        controlView.setOnClickListener(view -> onHandleClick(view));
        draggableView.setOnClickListener(view -> ignoreClick(view));

    }

    private void onHandleClick(View view) {
        close();
    }

    private static void ignoreClick(View view) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The drawer is measured first so that contentHeight is known before any layout; super
        // then measures all children.
        measureChildWithMargins(draggableView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        contentHeight = draggableView.getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The control view is pinned to the bottom strip of its own measured height. The drawer
        // spans from drawerTop to the bottom, so its laid-out height shrinks as it moves down.
        layoutHeight = b - t;
        handleHeight = controlView.getMeasuredHeight();
        controlView.layout(0, layoutHeight - handleHeight, r - l, layoutHeight);
        if (topLimit == -1) {
            topLimit = layoutHeight - handleHeight;
        }
        // With the control view GONE, the drawer is forced to the full-content position regardless
        // of the last drag.
        if (controlView.getVisibility() == GONE) {
            topLimit = layoutHeight - contentHeight;
        }
        drawerTop = topLimit;
        draggableView.layout(0, drawerTop, r - l, layoutHeight);
    }

    @Override
    public void computeScroll() {
        // Called each frame; it keeps posting frames while the helper is still settling toward its
        // target.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
