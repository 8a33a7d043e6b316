/*
 * ConstraintLayout that reports its own exposure through an ExposeViewHelper whose visibility test
 * is this view's getLocalVisibleRect. Callers register an ExposeAction with setExposeActual, then
 * call expose() whenever visibility may have changed. The helper runs the action once the view has
 * stayed visible for 1500 ms. Pending timers are dropped on cancelExpose and on detach.
 */
package com.mobile.businesshall.widget.expose

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class ExposeTargetConstraintLayout : ConstraintLayout, ExposeTarget {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    private val exposeViewHelper: ExposeViewHelper = object : ExposeViewHelper() {
        override fun getLocalVisibleRect(rect: Rect): Boolean {
            return this@ExposeTargetConstraintLayout.getLocalVisibleRect(rect)
        }
    }

    override fun setExposeActual(exposeAction: ExposeAction) {
        exposeViewHelper.exposeActual = exposeAction
    }

    override fun expose() {
        // Deferred onto the main-thread queue, so the visible rect is measured on a later message
        // rather than inside the caller.
        post {
            exposeViewHelper.expose()
        }
    }

    override fun cancelExpose() {
        exposeViewHelper.cancelExpose()
    }

    /**
     * Cancelled before detaching so no delayed action fires for a view that has left the window.
     */
    override fun onDetachedFromWindow() {
        exposeViewHelper.cancelExpose()
        super.onDetachedFromWindow()
    }
}
