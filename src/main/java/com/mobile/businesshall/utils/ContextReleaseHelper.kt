package com.mobile.businesshall.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Lets a destroyed page's context be collected: the input method manager keeps the last focused
 * views of a window in its fields, which would hold the page alive.
 */
object ContextReleaseHelper {
    private val IMM_VIEW_FIELDS = arrayOf("mCurRootView", "mServedView", "mNextServedView")

    /**
     * Clears each of those fields that still points at a view of this context. Fields the
     * platform does not have or does not let us reach are skipped.
     */
    @JvmStatic
    fun release(context: Context?) {
        if (context == null) {
            return
        }
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager? ?: return
        for (name in IMM_VIEW_FIELDS) {
            try {
                val field = InputMethodManager::class.java.getDeclaredField(name)
                field.isAccessible = true
                val view = field.get(imm) as? View ?: continue
                if (view.context === context) {
                    field.set(imm, null)
                }
            } catch (ignored: Throwable) {
            }
        }
    }
}
