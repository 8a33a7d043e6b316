/*
 * Converts between pixels and dp or sp units using the app's current display metrics, and caches
 * the default display's pixel width after its first nonzero read. Each conversion adds 0.5 before
 * truncating to Int, so positive inputs round to the nearest whole number.
 */
package com.miui.common.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.miui.virtualsim.base.VirtualSimApp

object DisplayUtil {
    private val density: Float
        get() = VirtualSimApp.getInstance().resources.displayMetrics.density

    private val scaledDensity: Float
        get() = VirtualSimApp.getInstance().resources.displayMetrics.scaledDensity

    var screenWidth = 0
        get() {
            // Lazily read from the default display and cache it
            if (field == 0) {
                val wm = VirtualSimApp.getInstance().getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = wm.defaultDisplay
                val metrics = DisplayMetrics()
                display.getMetrics(metrics)
                field = metrics.widthPixels
            }
            return field
        }

    fun px2dip(pxValue: Float): Int {
        // Example: at density 3.0, 31px gives 10.33 + 0.5 = 10.83, which truncates to 10, and 32px
        // gives 10.67 + 0.5 = 11.17, which truncates to 11.
        return (pxValue / density + 0.5f).toInt()
    }

    fun dip2px(dipValue: Float): Int {
        return (dipValue * density + 0.5f).toInt()
    }

    @Suppress("unused")
    fun px2sp(pxValue: Float): Int {
        return (pxValue / scaledDensity + 0.5f).toInt()
    }

    @Suppress("unused")
    fun sp2px(spValue: Float): Int {
        return (spValue * scaledDensity + 0.5f).toInt()
    }
}
