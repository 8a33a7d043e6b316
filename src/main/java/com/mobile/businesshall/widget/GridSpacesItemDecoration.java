/*
 * Gives each grid item equal gaps by splitting the spacing between the items on either side of it,
 * so every gap between columns is mSpace wide. When edge spacing is on, the outer left, right and
 * top edges also get mSpace and every item gets a bottom gap; when it is off, the outer edges get
 * nothing and rows after the first get a top gap. In RTL the left and right offsets are swapped.
 */
package com.mobile.businesshall.widget;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration {

    protected int mSpace;
    /**
     * When true, the outer edges get spacing too; false unless set by the constructor.
     */
    private boolean mIncludeEdge = false;

    public GridSpacesItemDecoration(int space) {
        this.mSpace = space;
    }

    public GridSpacesItemDecoration(int space, boolean includeEdge) {
        this.mSpace = space;
        this.mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Requires a GridLayoutManager, since the cast fails for any other layout manager.
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int pos = parent.getChildLayoutPosition(view);
        // Assumes one span per item, so the column is the position modulo the span count.
        int column = pos % spanCount; //当前列

        if (!isRtl()) {
            if (mIncludeEdge) {
                //setIncludeEdge的情况下，间距扩大到item两边
                outRect.left = mSpace - column * mSpace / spanCount; // item左边距离
                outRect.right = (column + 1) * mSpace / spanCount; // item右边距离
                if (pos < spanCount) { //第一行首间距
                    outRect.top = mSpace;
                }
                outRect.bottom = mSpace; // item底部间距
            } else {
                // Example with 3 spans and space 30: columns 0, 1 and 2 get left 0, 10, 20 and
                // right 20, 10, 0, so the edges get nothing and each inner gap is 30.
                outRect.left = column * mSpace / spanCount; // item左边距离
                outRect.right = mSpace - (column + 1) * mSpace / spanCount; // item右边距离
                //没有setIncludeEdge的情况下，两边没有间距，只需要让两个item中间出现间距
                if (pos >= spanCount) { // 第一行首item不需要添加间距
                    outRect.top = mSpace;
                }
            }
        } else {//rtl,这边是反的
            // Same values with left and right swapped, so column 0 sits on the right.
            if (mIncludeEdge) {
                //setIncludeEdge的情况下，间距扩大到item两边
                outRect.right = mSpace - column * mSpace / spanCount; // item右边距离
                outRect.left = (column + 1) * mSpace / spanCount; // item左边距离
                if (pos < spanCount) { //第一行首间距
                    outRect.top = mSpace;
                }
                outRect.bottom = mSpace; // item底部间距
            } else {
                outRect.right = column * mSpace / spanCount; // item右边距离
                outRect.left = mSpace - (column + 1) * mSpace / spanCount; // item左边距离
                //没有setIncludeEdge的情况下，两边没有间距，只需要让两个item中间出现间距
                if (pos >= spanCount) { // 第一行首item不需要添加间距
                    outRect.top = mSpace;
                }
            }

        }
    }

    private boolean isRtl() {
        // Reads the default locale, not the RecyclerView's layout direction.
        return (View.LAYOUT_DIRECTION_RTL == TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));

    }
}
