/*
 * Adds spacing to RecyclerView items laid out in groups of four: a left gap inside each group and
 * a 10dp top gap after the first four.
 */
package com.miui.virtualsim.view;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.virtualsim.base.VirtualSimApp;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Positions 0, 4 and 8 get no left gap. Position 5 gets `space` on the left and, since 5
        // >= 4, a 10dp top offset.
        outRect.left = parent.getChildAdapterPosition(view) % 4 == 0 ? 0 : space;
        outRect.top = parent.getChildAdapterPosition(view) >= 4 ? getDipSize(10) : 0;
    }

    public int getDipSize(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                VirtualSimApp.getInstance().getResources().getDisplayMetrics());
    }
}
