package com.mobile.businesshall.utils

import android.content.Context

/**
 * Height of the system status bar.
 */
object StatusBarUtils {

    /**
     * Reads the platform's status_bar_height dimension; defaultHeight is returned when the
     * platform has none.
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context, defaultHeight: Int): Int {
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resId <= 0) {
            return defaultHeight
        }
        val height = context.resources.getDimensionPixelSize(resId)
        return if (height > 0) height else defaultHeight
    }
}
