/*
 * Shifts the canvas before normal TextView drawing so that the left compound drawable and the text
 * are centered together as one block.
 */
package com.miui.virtualsim.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextView

class DrawableCenterTextView : TextView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas?) {
        val drawables = compoundDrawables
        //drawableLeft
        val drawableLeft = drawables[0]
        if (drawableLeft != null) {
            val textWidth = paint.measureText(text.toString())
            val drawablePadding = compoundDrawablePadding
            var drawableWidth: Int

            drawableWidth = drawableLeft.intrinsicWidth
            val bodyWidth = textWidth + drawableWidth + drawablePadding
            // For example, width 300, text 100, drawable 24 and padding 8 give a body of 132, so
            // the canvas moves right by (300 - 132) / 2 = 84.
            canvas!!.translate(((width - bodyWidth) / 2).toFloat(), 0f)
        }
        super.onDraw(canvas)
    }
}
