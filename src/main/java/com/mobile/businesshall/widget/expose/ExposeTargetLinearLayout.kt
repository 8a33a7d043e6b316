/*
 * LinearLayout that tracks its own exposure by handing its getLocalVisibleRect to an
 * ExposeViewHelper. After setExposeActual registers the action, each expose() call posts a check
 * to the helper. The helper runs the action after the view has been visible for 1500 ms.
 * cancelExpose and window detach clear any pending timer and reset the exposed flag.
 */
package com.mobile.businesshall.widget.expose

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.LinearLayout

class ExposeTargetLinearLayout : LinearLayout, ExposeTarget {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    private val exposeViewHelper: ExposeViewHelper = object : ExposeViewHelper() {
        override fun getLocalVisibleRect(rect: Rect): Boolean {
            return this@ExposeTargetLinearLayout.getLocalVisibleRect(rect)
        }
    }

    override fun setExposeActual(exposeAction: ExposeAction) {
        exposeViewHelper.exposeActual = exposeAction
    }

    override fun expose() {
        // Posted rather than run directly, so the visibility check happens on a later main-thread
        // message.
        post {
            exposeViewHelper.expose()
        }
    }

    override fun cancelExpose() {
        exposeViewHelper.cancelExpose()
    }

    override fun onDetachedFromWindow() {
        // Stops a queued exposure from firing after this view is off screen for good.
        exposeViewHelper.cancelExpose()
        super.onDetachedFromWindow()
    }
}
