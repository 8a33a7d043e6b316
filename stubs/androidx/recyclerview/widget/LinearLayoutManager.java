// Stand-in for androidx.recyclerview's LinearLayoutManager (an AAR served only by Google's
// repository): lays the items of a RecyclerView out one after another, vertically or horizontally,
// and scrolls them along that axis. GridLayoutManager reuses it with several items a row.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;

import java.util.ArrayList;

/**
 * Every child the RecyclerView holds is measured and laid out on each pass, and a scroll only
 * shifts those children, so no view is added or recycled. The library's manager lays out and
 * recycles only the views that fill the viewport and its margin.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;
    public static final int INVALID_OFFSET = Integer.MIN_VALUE;

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    int mOrientation;
    boolean mReverseLayout;
    private int mPendingScrollPosition = RecyclerView.NO_POSITION;
    private int mPendingScrollOffset = INVALID_OFFSET;

    /** Row of each child, span index of each child, and the start and size of each row. */
    private int[] mRowOf = new int[0];
    private int[] mSpanIndexOf = new int[0];
    private final ArrayList<Integer> mRowSizes = new ArrayList<>();
    private int[] mRowStarts = new int[0];
    private int mMaxCross;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        setOrientation(orientation);
        setReverseLayout(reverseLayout);
    }

    /**
     * stackFromEnd is never read, and this class has no stack-from-end mode, unlike the library.
     * Orientation and reverseLayout come from raw XML attributes here, not from RecyclerView's
     * styled attributes.
     */
    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setOrientation(attrs != null ? attrs.getAttributeIntValue(ANDROID_NS, "orientation", VERTICAL) : VERTICAL);
        setReverseLayout(readBooleanAttribute(attrs, "reverseLayout", false));
    }

    static boolean readBooleanAttribute(AttributeSet attrs, String name, boolean defValue) {
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if (name.equals(attrs.getAttributeName(i))) {
                    return attrs.getAttributeBooleanValue(i, defValue);
                }
            }
        }
        return defValue;
    }

    static int readIntAttribute(AttributeSet attrs, String name, int defValue) {
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if (name.equals(attrs.getAttributeName(i))) {
                    return attrs.getAttributeIntValue(i, defValue);
                }
            }
        }
        return defValue;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        if (orientation != mOrientation) {
            mOrientation = orientation;
            mScrollOffset = 0;
            requestLayout();
        }
    }

    public void setReverseLayout(boolean reverseLayout) {
        if (reverseLayout != mReverseLayout) {
            mReverseLayout = reverseLayout;
            requestLayout();
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        mPendingScrollPosition = position;
        mPendingScrollOffset = offset;
        requestLayout();
    }

    // ---- rows (one item a row here; GridLayoutManager puts several) ----

    int layoutSpanCount() {
        return 1;
    }

    int layoutSpanSize(int position) {
        return 1;
    }

    private static int border(int crossAvail, int spanCount, int span) {
        return (int) ((long) crossAvail * span / spanCount);
    }

    private void measureItems(RecyclerView rv, int crossAvail, int crossMode, int mainAvail) {
        boolean vertical = mOrientation == VERTICAL;
        int count = rv.getChildCount();
        int spanCount = Math.max(1, layoutSpanCount());
        mRowOf = new int[count];
        mSpanIndexOf = new int[count];
        mRowSizes.clear();
        mMaxCross = 0;
        int row = -1;
        int spanInRow = spanCount;
        int rowCross = 0;
        for (int i = 0; i < count; i++) {
            View child = rv.getChildAt(i);
            int spanSize = Math.max(1, Math.min(spanCount, layoutSpanSize(i)));
            if (spanInRow + spanSize > spanCount) {
                row++;
                spanInRow = 0;
                rowCross = 0;
                mRowSizes.add(0);
            }
            mRowOf[i] = row;
            mSpanIndexOf[i] = spanInRow;
            Rect insets = rv.getItemDecorInsetsForChild(child);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int crossInsets = vertical ? insets.left + insets.right + lp.leftMargin + lp.rightMargin
                    : insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
            int mainInsets = vertical ? insets.top + insets.bottom + lp.topMargin + lp.bottomMargin
                    : insets.left + insets.right + lp.leftMargin + lp.rightMargin;
            int spanCross = crossMode == View.MeasureSpec.UNSPECIFIED ? 0
                    : border(crossAvail, spanCount, spanInRow + spanSize) - border(crossAvail, spanCount, spanInRow);
            int crossSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(spanCross, crossMode),
                    crossInsets, vertical ? lp.width : lp.height);
            int lpMain = vertical ? lp.height : lp.width;
            int mainSpec;
            if (lpMain >= 0) {
                mainSpec = View.MeasureSpec.makeMeasureSpec(lpMain, View.MeasureSpec.EXACTLY);
            } else if (lpMain == ViewGroup.LayoutParams.MATCH_PARENT && mainAvail >= 0) {
                mainSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, mainAvail - mainInsets), View.MeasureSpec.EXACTLY);
            } else {
                mainSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            if (child.getVisibility() != View.GONE) {
                child.measure(vertical ? crossSpec : mainSpec, vertical ? mainSpec : crossSpec);
                int childMain = (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth()) + mainInsets;
                int childCross = (vertical ? child.getMeasuredWidth() : child.getMeasuredHeight()) + crossInsets;
                mRowSizes.set(row, Math.max(mRowSizes.get(row), childMain));
                rowCross += childCross;
                mMaxCross = Math.max(mMaxCross, rowCross);
            }
            spanInRow += spanSize;
        }
        mRowStarts = new int[mRowSizes.size()];
        int total = 0;
        for (int r = 0; r < mRowSizes.size(); r++) {
            mRowStarts[r] = total;
            total += mRowSizes.get(r);
        }
        mContentMain = total;
    }

    @Override
    void onMeasureItems(RecyclerView rv, int widthSpec, int heightSpec) {
        boolean vertical = mOrientation == VERTICAL;
        int mainSpec = vertical ? heightSpec : widthSpec;
        int crossSpec = vertical ? widthSpec : heightSpec;
        int padMain = vertical ? rv.getPaddingTop() + rv.getPaddingBottom() : rv.getPaddingLeft() + rv.getPaddingRight();
        int padCross = vertical ? rv.getPaddingLeft() + rv.getPaddingRight() : rv.getPaddingTop() + rv.getPaddingBottom();
        int crossMode = View.MeasureSpec.getMode(crossSpec);
        int crossAvail = Math.max(0, View.MeasureSpec.getSize(crossSpec) - padCross);
        int mainAvail = View.MeasureSpec.getMode(mainSpec) == View.MeasureSpec.EXACTLY
                ? Math.max(0, View.MeasureSpec.getSize(mainSpec) - padMain) : -1;
        measureItems(rv, crossAvail, crossMode, mainAvail);
        int main = RecyclerView.chooseSize(mainSpec, mContentMain + padMain,
                vertical ? rv.minimumHeightForLayout() : rv.minimumWidthForLayout());
        int cross = RecyclerView.chooseSize(crossSpec, mMaxCross + padCross,
                vertical ? rv.minimumWidthForLayout() : rv.minimumHeightForLayout());
        rv.setMeasuredDimensionFromLayout(vertical ? cross : main, vertical ? main : cross);
    }

    @Override
    void onLayoutItems(RecyclerView rv, int width, int height) {
        boolean vertical = mOrientation == VERTICAL;
        int padMainStart = vertical ? rv.getPaddingTop() : rv.getPaddingLeft();
        int padMain = vertical ? rv.getPaddingTop() + rv.getPaddingBottom() : rv.getPaddingLeft() + rv.getPaddingRight();
        int padCrossStart = vertical ? rv.getPaddingLeft() : rv.getPaddingTop();
        int padCross = vertical ? rv.getPaddingLeft() + rv.getPaddingRight() : rv.getPaddingTop() + rv.getPaddingBottom();
        int crossAvail = Math.max(0, (vertical ? width : height) - padCross);
        mViewportMain = Math.max(0, (vertical ? height : width) - padMain);
        measureItems(rv, crossAvail, View.MeasureSpec.EXACTLY, mViewportMain);
        int spanCount = Math.max(1, layoutSpanCount());
        int count = rv.getChildCount();
        if (mPendingScrollPosition != RecyclerView.NO_POSITION) {
            if (mPendingScrollPosition >= 0 && mPendingScrollPosition < count) {
                int row = mRowOf[mPendingScrollPosition];
                int offset = mPendingScrollOffset == INVALID_OFFSET ? 0 : mPendingScrollOffset;
                // An INVALID_OFFSET counts as zero here, which puts the item's row at the start;
                // the library instead scrolls only as far as needed to show the item. The offset
                // is also always measured from the start edge, while under reverseLayout the
                // library measures it from the end edge.
                mScrollOffset = reverseRowStart(row) - offset;
            }
            mPendingScrollPosition = RecyclerView.NO_POSITION;
            mPendingScrollOffset = INVALID_OFFSET;
        }
        mScrollOffset = clampOffset(mScrollOffset);
        for (int i = 0; i < count; i++) {
            View child = rv.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            Rect insets = rv.getItemDecorInsetsForChild(child);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int crossStart = padCrossStart + border(crossAvail, spanCount, mSpanIndexOf[i])
                    + (vertical ? insets.left + lp.leftMargin : insets.top + lp.topMargin);
            int mainStart = padMainStart - mScrollOffset + reverseRowStart(mRowOf[i])
                    + (vertical ? insets.top + lp.topMargin : insets.left + lp.leftMargin);
            int left = vertical ? crossStart : mainStart;
            int top = vertical ? mainStart : crossStart;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    /** Start of a row along the main axis; with reverseLayout the last row comes first. */
    private int reverseRowStart(int row) {
        // Only the row order is flipped: the content still begins at the top or left edge, and
        // offset zero shows that start. The library's reverse layout anchors the first item at the
        // bottom or right edge.
        if (!mReverseLayout) {
            return mRowStarts[row];
        }
        return mContentMain - mRowStarts[row] - mRowSizes.get(row);
    }

    private int clampOffset(int offset) {
        return Math.max(0, Math.min(offset, Math.max(0, mContentMain - mViewportMain)));
    }

    @Override
    int scrollItemsBy(RecyclerView rv, int orientation, int delta) {
        if (orientation != mOrientation) {
            return 0;
        }
        int consumed = clampOffset(mScrollOffset + delta) - mScrollOffset;
        if (consumed == 0) {
            return 0;
        }
        mScrollOffset += consumed;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (mOrientation == VERTICAL) {
                child.offsetTopAndBottom(-consumed);
            } else {
                child.offsetLeftAndRight(-consumed);
            }
        }
        return consumed;
    }
}
