package com.miui.businesshall.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A figure of a SIM order card: the number in large type followed by its unit ("1.5" "GB").
 */
class VsimDataView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val numView = TextView(context).apply { textSize = 20f }
    private val unitView = TextView(context).apply { textSize = 12f }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.BOTTOM
        addView(numView)
        addView(unitView)
    }

    fun setNum(num: String?) {
        numView.text = num ?: ""
    }

    fun setUnit(unit: String?) {
        unitView.text = unit ?: ""
    }
}
