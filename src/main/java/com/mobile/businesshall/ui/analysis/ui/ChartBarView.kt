/*
 * Draws the chart from the values and maxValue set by setData and turns taps into bar indices.
 * setData and setBarType only store state and invalidate; onDraw splits the padded width into
 * equal slots, one per value, and draws each bar 60 percent of a slot wide, centred in it.
 * onTouchEvent uses the same slot width to map the x position of an ACTION_UP to an index, so
 * drawing and hit testing agree.
 */
package com.mobile.businesshall.ui.analysis.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.mobile.businesshall.R

/**
 * Bar chart of the analysis page: one bar per day of the month, its height scaled to the largest
 * day. The last bar (today) is drawn in the highlight colour. A tap on a bar reports its index.
 */
class ChartBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var values: List<Long> = emptyList()
    private var maxValue: Long = 0L
    private var barType = 0
    private var listener: BarItemClickListener? = null

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.bh_chart_bar)
    }
    private val currentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.bh_chart_bar_current)
    }
    private val basePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.bh_chart_base_line)
        strokeWidth = resources.displayMetrics.density
    }
    private val rect = RectF()

    /**
     * 1 draws rounded bars, 0 square ones.
     */
    fun setBarType(type: Int) {
        barType = type
        invalidate()
    }

    fun setData(items: List<Long>?, maxTraffic: Long) {
        values = items ?: emptyList()
        // A positive maxTraffic is used as given; otherwise the largest value is the scale, or 0
        // for an empty list. For example values 2, 5, 3 with maxTraffic 0 give maxValue 5.
        maxValue = if (maxTraffic > 0) maxTraffic else (values.maxOrNull() ?: 0L)
        contentDescription = context.getString(R.string.bh_analysis_chart_description, values.size)
        invalidate()
    }

    fun setOnItemClickListener(listener: BarItemClickListener?) {
        this.listener = listener
    }

    private fun slotWidth(): Float {
        val usable = (width - paddingLeft - paddingRight).toFloat()
        // With 10 values and 300 pixels of usable width each slot is 30 pixels; an empty list
        // gives 0, so there is no division by zero.
        return if (values.isEmpty()) 0f else usable / values.size
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bottom = (height - paddingBottom).toFloat()
        val top = paddingTop.toFloat()
        canvas.drawLine(paddingLeft.toFloat(), bottom, (width - paddingRight).toFloat(), bottom, basePaint)
        // The base line is drawn even with nothing to scale; no bars are drawn for an empty list
        // or a maximum of zero or less, which also keeps the ratio below from dividing by zero.
        if (values.isEmpty() || maxValue <= 0) return
        val slot = slotWidth()
        val barWidth = slot * 0.6f
        val radius = if (barType == 1) barWidth / 2 else 0f
        // Negative values count as 0 and values above maxValue are capped at a full bar, so every
        // bar stays between the base line and the top padding; with maxValue 5, a value of 2 gives
        // ratio 0.4.
        values.forEachIndexed { index, value ->
            val ratio = (value.coerceAtLeast(0L).toDouble() / maxValue).coerceAtMost(1.0).toFloat()
            // With a 30 pixel slot the bar is 18 pixels wide and starts 6 pixels into its slot,
            // which keeps it centred.
            val left = paddingLeft + index * slot + (slot - barWidth) / 2
            rect.set(left, bottom - (bottom - top) * ratio, left + barWidth, bottom)
            canvas.drawRoundRect(rect, radius, radius, if (index == values.size - 1) currentPaint else barPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no data the view handles touches like a plain View.
        if (values.isEmpty()) return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP) {
            val slot = slotWidth()
            if (slot > 0) {
                // x is measured from the left padding: with 30 pixel slots, padding plus 75 gives
                // index 2; a tap up to one slot into the left padding gives a fraction between -1
                // and 0, which toInt truncates to bar 0.
                val index = ((event.x - paddingLeft) / slot).toInt()
                if (index in values.indices) {
                    listener?.onBarItemClick(index)
                    performClick()
                }
            }
        }
        // Returning true for every event, ACTION_DOWN included, is what keeps the later ACTION_UP
        // coming to this view.
        return true
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }
}
