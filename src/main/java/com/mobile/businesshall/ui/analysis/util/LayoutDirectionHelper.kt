/*
 * Reads the default locale's layout direction on each call with nothing cached, so a locale change
 * shows at once.
 */
package com.mobile.businesshall.ui.analysis.util

import android.text.TextUtils
import android.view.View
import java.util.Locale

/**
 * Layout direction of the current locale.
 */
object LayoutDirectionHelper {
    @JvmStatic
    fun isRtl(): Boolean {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
    }
}
