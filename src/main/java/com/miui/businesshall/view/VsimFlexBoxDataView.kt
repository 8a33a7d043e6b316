package com.miui.businesshall.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A figure of several number-and-unit pairs in a row, as a remaining time "3 days 5 hours".
 */
class VsimFlexBoxDataView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.BOTTOM
    }

    /**
     * Replaces the pairs shown; null shows none.
     */
    fun setFlexItem(items: ArrayList<Pair<String?, String?>>?) {
        removeAllViews()
        items?.forEach {
            addView(TextView(context).apply { textSize = 20f; text = it.first ?: "" })
            addView(TextView(context).apply { textSize = 12f; text = it.second ?: "" })
        }
    }
}
