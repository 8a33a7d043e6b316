/*
 * Decides when a view counts as exposed. While the subclass's visibility check passes and
 * hasExpose is false, expose() arms a 1500 ms main-thread timer. A failed check or cancelExpose
 * disarms it and clears hasExpose.
 */
package com.mobile.businesshall.widget.expose

import android.graphics.Rect
import android.os.Handler
import android.os.Looper

abstract class ExposeViewHelper {
    var hasExpose = false
    val mHandler = Handler(Looper.getMainLooper())
    var exposeActual: ExposeAction? = null
        set(value) {
            // Replacing the action drops any timer pending for the old one; hasExpose is left
            // unchanged.
            mHandler.removeCallbacksAndMessages(null)
            field = value
        }

    fun removeCallbacksAndMessages(obj: Any?) {
        mHandler.removeCallbacksAndMessages(obj)
    }


    fun cancelExpose() {
        hasExpose = false
        mHandler.removeCallbacksAndMessages(null)
    }

    fun expose() {
        val rect = Rect()
        if (getLocalVisibleRect(rect)) {
            if (!hasExpose) {
                mHandler.postDelayed({
                    exposeActual?.exposeActual()
                    // Several expose() calls while visible queue several timers; the first to run
                    // removes the rest, so the action runs once.
                    mHandler.removeCallbacksAndMessages(null)
                    hasExpose = true
                }, 1500)
            }
        } else {
            hasExpose = false
            mHandler.removeCallbacksAndMessages(null)
        }
    }

    abstract fun getLocalVisibleRect(rect: Rect): Boolean
}
