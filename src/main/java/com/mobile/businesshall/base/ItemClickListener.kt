package com.mobile.businesshall.base

import android.view.View

/**
 * Clicks on a list row: onClick for the row itself, onDelete for its delete button.
 */
interface ItemClickListener {
    fun onClick(view: View?, position: Int)

    fun onDelete(view: View?, position: Int)
}
