package com.mobile.businesshall.utils

import com.mobile.businesshall.common.ModuleApplication

/**
 * Converts dp to pixels with the application's display density.
 */
object DensityUtils {

    /**
     * Rounded to the nearest pixel, e.g. 10dp at density 2.75 gives 28.
     */
    @JvmStatic
    fun dp2px(dp: Float): Int {
        val density = ModuleApplication.getApplicationContext().resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }
}
