package com.mobile.businesshall.control

import android.content.res.Configuration
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.constants.BusinessConstant
import miuix.core.util.SystemProperties

/**
 * Whether the hall lays its pages out for a large screen: a multi-display (foldable) device, or a
 * screen at least 600dp wide on its smallest side.
 */
object ConfigManager {
    private const val LARGE_SCREEN_MIN_DP = 600

    @JvmStatic
    fun isEnabled(): Boolean {
        if (SystemProperties.getInt(BusinessConstant.ExtraKey.MULTI_DISPLAY_TYPE, 0) == 2) {
            return true
        }
        val config: Configuration = ModuleApplication.getApplicationContext().resources.configuration
        return config.smallestScreenWidthDp >= LARGE_SCREEN_MIN_DP
    }
}
