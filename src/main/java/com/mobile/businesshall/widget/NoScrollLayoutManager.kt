/*
 * A LinearLayoutManager whose vertical scrolling is always disabled; the rest of its behaviour is
 * inherited.
 */
package com.mobile.businesshall.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class NoScrollLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
