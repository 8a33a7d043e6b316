/*
 * RelativeLayout variant of the exposure target: its getLocalVisibleRect is the helper's
 * visibility test. setExposeActual stores the callback, and expose() queues a check on the main
 * thread. cancelExpose, or detaching from the window, discards the pending 1500 ms timer and
 * clears hasExpose so exposure can fire again later.
 */
package com.mobile.businesshall.widget.expose

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.RelativeLayout

class ExposeTargetRelativeLayout : RelativeLayout, ExposeTarget {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    private val exposeViewHelper: ExposeViewHelper = object : ExposeViewHelper() {
        override fun getLocalVisibleRect(rect: Rect): Boolean {
            return this@ExposeTargetRelativeLayout.getLocalVisibleRect(rect)
        }
    }

    override fun setExposeActual(exposeAction: ExposeAction) {
        exposeViewHelper.exposeActual = exposeAction
    }

    override fun expose() {
        // Queued so the rect is read on a later message instead of synchronously in the caller.
        post {
            exposeViewHelper.expose()
        }
    }

    override fun cancelExpose() {
        exposeViewHelper.cancelExpose()
    }

    override fun onDetachedFromWindow() {
        // Cancelling here keeps a delayed action from running after the view is detached.
        exposeViewHelper.cancelExpose()
        super.onDetachedFromWindow()
    }
}
