/*
 * Adds a left gap of space pixels before every item except position 0, so gaps fall only between
 * neighbouring items.
 */
package com.mobile.businesshall.widget

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView

class HorizontalListSpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
        if (position > 0) {
            outRect.left = space
        }
    }
}
