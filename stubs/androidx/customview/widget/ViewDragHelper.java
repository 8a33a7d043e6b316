// Stand-in for androidx.customview's ViewDragHelper (an AAR served only by Google's repository):
// lets a ViewGroup drag one of its children with the finger and settle it at a place with an
// OverScroller, asking its Callback which child may be captured, where it may go, and telling it of
// every move, release and state change.
package androidx.customview.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

public class ViewDragHelper {
    public static final int INVALID_POINTER = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    private static final int BASE_SETTLE_DURATION = 256;
    private static final int MAX_SETTLE_DURATION = 600;

    private static final Interpolator QUINTIC_INTERPOLATOR = t -> {
        t -= 1.0f;
        return t * t * t * t * t + 1.0f;
    };

    private final ViewGroup mParentView;
    private final Callback mCallback;
    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final float mMaxVelocity;
    private final float mMinVelocity;
    private int mDragState = STATE_IDLE;
    private View mCapturedView;
    private int mActivePointerId = INVALID_POINTER;
    private VelocityTracker mVelocityTracker;
    private float mLastMotionX;
    private float mLastMotionY;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private boolean mReleaseInProgress;

    private final Runnable mSetIdleRunnable = () -> setDragState(STATE_IDLE);

    public abstract static class Callback {
        public void onViewDragStateChanged(int state) {
        }

        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        }

        public void onViewCaptured(View capturedChild, int activePointerId) {
        }

        public void onViewReleased(View releasedChild, float xvel, float yvel) {
        }

        public int getOrderedChildIndex(int index) {
            return index;
        }

        public abstract boolean tryCaptureView(View child, int pointerId);

        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return 0;
        }

        public int clampViewPositionVertical(View child, int top, int dy) {
            return 0;
        }
    }

    public static ViewDragHelper create(ViewGroup forParent, float sensitivity, Callback cb) {
        return new ViewDragHelper(forParent.getContext(), forParent, sensitivity, cb);
    }

    private ViewDragHelper(Context context, ViewGroup forParent, float sensitivity, Callback cb) {
        if (forParent == null) {
            throw new IllegalArgumentException("Parent view may not be null");
        }
        if (cb == null) {
            throw new IllegalArgumentException("Callback may not be null");
        }
        mParentView = forParent;
        mCallback = cb;
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = (int) (vc.getScaledTouchSlop() * (1 / sensitivity));
        mMaxVelocity = vc.getScaledMaximumFlingVelocity();
        mMinVelocity = vc.getScaledMinimumFlingVelocity();
        mScroller = new OverScroller(context, QUINTIC_INTERPOLATOR);
    }

    public boolean isViewUnder(View view, int x, int y) {
        return view != null && x >= view.getLeft() && x < view.getRight()
                && y >= view.getTop() && y < view.getBottom();
    }

    public boolean smoothSlideViewTo(View child, int finalLeft, int finalTop) {
        mCapturedView = child;
        mActivePointerId = INVALID_POINTER;
        boolean continueSliding = forceSettleCapturedViewAt(finalLeft, finalTop);
        if (!continueSliding && mDragState == STATE_IDLE && mCapturedView != null) {
            mCapturedView = null;
        }
        return continueSliding;
    }

    /**
     * Settles at a fixed pace with no regard for release velocity; androidx's settleCapturedViewAt
     * feeds the tracked fling velocity into the settle timing.
     */
    public boolean settleCapturedViewAt(int finalLeft, int finalTop) {
        if (!mReleaseInProgress) {
            throw new IllegalStateException("Cannot settleCapturedViewAt outside of a call to Callback#onViewReleased");
        }
        return forceSettleCapturedViewAt(finalLeft, finalTop);
    }

    private boolean forceSettleCapturedViewAt(int finalLeft, int finalTop) {
        int startLeft = mCapturedView.getLeft();
        int startTop = mCapturedView.getTop();
        int dx = finalLeft - startLeft;
        int dy = finalTop - startTop;
        if (dx == 0 && dy == 0) {
            mScroller.abortAnimation();
            setDragState(STATE_IDLE);
            return false;
        }
        int range = Math.max(mParentView.getWidth(), mParentView.getHeight());
        int distance = Math.max(Math.abs(dx), Math.abs(dy));
        // Duration comes from distance alone. It is the distance over the larger parent side times
        // 600 ms, plus 128, capped at 600, so a 500 px move in a 1000 px parent takes 300 + 128 =
        // 428 ms. Androidx also weighs velocity and the callback's drag ranges.
        int duration = range > 0
                ? Math.min((int) ((float) distance / range * MAX_SETTLE_DURATION) + BASE_SETTLE_DURATION / 2, MAX_SETTLE_DURATION)
                : BASE_SETTLE_DURATION;
        mScroller.startScroll(startLeft, startTop, dx, dy, duration);
        setDragState(STATE_SETTLING);
        return true;
    }

    public boolean continueSettling(boolean deferCallbacks) {
        if (mDragState == STATE_SETTLING) {
            boolean keepGoing = mScroller.computeScrollOffset();
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            int dx = x - mCapturedView.getLeft();
            int dy = y - mCapturedView.getTop();
            if (dx != 0) {
                mCapturedView.offsetLeftAndRight(dx);
            }
            if (dy != 0) {
                mCapturedView.offsetTopAndBottom(dy);
            }
            if (dx != 0 || dy != 0) {
                mCallback.onViewPositionChanged(mCapturedView, x, y, dx, dy);
            }
            if (keepGoing && x == mScroller.getFinalX() && y == mScroller.getFinalY()) {
                mScroller.abortAnimation();
                keepGoing = false;
            }
            if (!keepGoing) {
                if (deferCallbacks) {
                    mParentView.post(mSetIdleRunnable);
                } else {
                    setDragState(STATE_IDLE);
                }
            }
        }
        return mDragState == STATE_SETTLING;
    }

    /**
     * This stub has no shouldInterceptTouchEvent or edge tracking, unlike androidx, so touches
     * reach the helper only through this method.
     */
    public void processTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        int actionIndex = ev.getActionIndex();
        if (action == MotionEvent.ACTION_DOWN) {
            cancel();
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                float x = ev.getX();
                float y = ev.getY();
                int pointerId = ev.getPointerId(0);
                mInitialMotionX = mLastMotionX = x;
                mInitialMotionY = mLastMotionY = y;
                View toCapture = findTopChildUnder((int) x, (int) y);
                tryCaptureViewForDrag(toCapture, pointerId);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                int pointerId = ev.getPointerId(actionIndex);
                float x = ev.getX(actionIndex);
                float y = ev.getY(actionIndex);
                // A second finger can start a capture only when idle; androidx also lets a finger
                // that lands on the already captured view take over the drag.
                if (mDragState == STATE_IDLE) {
                    mInitialMotionX = mLastMotionX = x;
                    mInitialMotionY = mLastMotionY = y;
                    tryCaptureViewForDrag(findTopChildUnder((int) x, (int) y), pointerId);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = mActivePointerId != INVALID_POINTER ? ev.findPointerIndex(mActivePointerId) : 0;
                if (index < 0) {
                    break;
                }
                float x = ev.getX(index);
                float y = ev.getY(index);
                if (mDragState == STATE_DRAGGING) {
                    int idx = (int) (x - mLastMotionX);
                    int idy = (int) (y - mLastMotionY);
                    dragTo(mCapturedView.getLeft() + idx, mCapturedView.getTop() + idy, idx, idy);
                    mLastMotionX += idx;
                    mLastMotionY += idy;
                } else {
                    float dx = x - mInitialMotionX;
                    float dy = y - mInitialMotionY;
                    // Slop is tested per axis, for one pointer only. Androidx checks every pointer
                    // and counts an axis only when the callback's drag range for it is above zero,
                    // and this stub's Callback has no such method.
                    if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                        View toCapture = findTopChildUnder((int) mInitialMotionX, (int) mInitialMotionY);
                        if (tryCaptureViewForDrag(toCapture, ev.getPointerId(index))) {
                            mLastMotionX = x;
                            mLastMotionY = y;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int pointerId = ev.getPointerId(actionIndex);
                // Lifting the active finger always releases here; androidx first looks for another
                // finger over the captured view to carry on the drag.
                if (mDragState == STATE_DRAGGING && pointerId == mActivePointerId) {
                    releaseViewForPointerUp();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (mDragState == STATE_DRAGGING) {
                    releaseViewForPointerUp();
                }
                cancel();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragState == STATE_DRAGGING) {
                    dispatchViewReleased(0, 0);
                }
                cancel();
                break;
            default:
                break;
        }
    }

    private void cancel() {
        mActivePointerId = INVALID_POINTER;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private View findTopChildUnder(int x, int y) {
        for (int i = mParentView.getChildCount() - 1; i >= 0; i--) {
            View child = mParentView.getChildAt(mCallback.getOrderedChildIndex(i));
            if (isViewUnder(child, x, y)) {
                return child;
            }
        }
        return null;
    }

    private boolean tryCaptureViewForDrag(View toCapture, int pointerId) {
        if (toCapture == null) {
            return false;
        }
        if (toCapture == mCapturedView && mActivePointerId == pointerId) {
            return true;
        }
        if (mCallback.tryCaptureView(toCapture, pointerId)) {
            mActivePointerId = pointerId;
            captureChildView(toCapture, pointerId);
            return true;
        }
        return false;
    }

    private void captureChildView(View childView, int activePointerId) {
        if (childView.getParent() != mParentView) {
            throw new IllegalArgumentException("captureChildView: parameter must be a descendant of the ViewDragHelper's tracked parent view (" + mParentView + ")");
        }
        mCapturedView = childView;
        mActivePointerId = activePointerId;
        mCallback.onViewCaptured(childView, activePointerId);
        setDragState(STATE_DRAGGING);
    }

    private void dragTo(int left, int top, int dx, int dy) {
        int clampedX = left;
        int clampedY = top;
        int oldLeft = mCapturedView.getLeft();
        int oldTop = mCapturedView.getTop();
        if (dx != 0) {
            clampedX = mCallback.clampViewPositionHorizontal(mCapturedView, left, dx);
            mCapturedView.offsetLeftAndRight(clampedX - oldLeft);
        }
        if (dy != 0) {
            clampedY = mCallback.clampViewPositionVertical(mCapturedView, top, dy);
            mCapturedView.offsetTopAndBottom(clampedY - oldTop);
        }
        if (dx != 0 || dy != 0) {
            mCallback.onViewPositionChanged(mCapturedView, clampedX, clampedY, clampedX - oldLeft, clampedY - oldTop);
        }
    }

    private void releaseViewForPointerUp() {
        mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
        float xvel = clampMag(mVelocityTracker.getXVelocity(mActivePointerId));
        float yvel = clampMag(mVelocityTracker.getYVelocity(mActivePointerId));
        dispatchViewReleased(xvel, yvel);
    }

    private float clampMag(float value) {
        float absValue = Math.abs(value);
        if (absValue < mMinVelocity) {
            return 0;
        }
        if (absValue > mMaxVelocity) {
            return value > 0 ? mMaxVelocity : -mMaxVelocity;
        }
        return value;
    }

    private void dispatchViewReleased(float xvel, float yvel) {
        mReleaseInProgress = true;
        mCallback.onViewReleased(mCapturedView, xvel, yvel);
        mReleaseInProgress = false;
        if (mDragState == STATE_DRAGGING) {
            setDragState(STATE_IDLE);
        }
    }

    private void setDragState(int state) {
        mParentView.removeCallbacks(mSetIdleRunnable);
        if (mDragState != state) {
            mDragState = state;
            mCallback.onViewDragStateChanged(state);
            if (mDragState == STATE_IDLE) {
                mCapturedView = null;
            }
        }
    }
}
