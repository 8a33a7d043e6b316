/*
 * Leaves a gap of the given height below each row except the last, then paints a rectangle of the
 * same height into that gap. getItemOffsets makes the space and onDraw fills it, and both use the
 * same position test, so only rows that got a gap are painted.
 */
package com.miui.businesshall.base

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A line of the given height (px) and colour under every row of a vertical list but the last.
 */
class DividerItemDecoration(private val height: Int, color: Int) : RecyclerView.ItemDecoration() {
    /**
     * Built once and reused for every divider drawn.
     */
    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // An item removed from the adapter reports position -1, so it gets no gap. With 5 items,
        // rows 0 to 3 get the height and row 4 gets 0. With no adapter the count is 0, count - 1
        // is -1, and the range is empty.
        outRect.set(0, 0, 0, if (position in 0 until count - 1) height else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Skips the same rows that got no gap above, so nothing is painted over the last row
            // or over a view that is being removed.
            if (parent.getChildAdapterPosition(child) !in 0 until count - 1) continue
            // The rectangle spans the child's width and starts at its bottom edge, which is where
            // the gap is.
            c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(),
                (child.bottom + height).toFloat(), paint)
        }
    }
}
