/*
 * Row view with no behaviour of its own: it inflates the pay item layout into itself, and all
 * content comes from that layout.
 */
package com.mobile.businesshall.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.mobile.businesshall.R

class BhPayItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.bh_item_pay, this, true)
    }
}
