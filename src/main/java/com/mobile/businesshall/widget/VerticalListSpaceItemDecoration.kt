/*
 * Gives each RecyclerView item a bottom gap of space pixels, except when the adapter has zero or
 * one item. A null adapter still gets the gap.
 */
package com.mobile.businesshall.widget

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView

class VerticalListSpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
        val itemCount = parent.adapter?.itemCount
        if (itemCount != null && itemCount in 0..1) {
            outRect.bottom = 0
        } else {
            outRect.bottom = space
        }
    }
}
