/*
 * Pads the activity's content view on top of BaseActivity. When the ConfigManager flag is on and
 * neither a padding array nor a level has been chosen, setContentView and onConfigurationChanged
 * fall back to level 1. Once applyPadding has stored an array, a configuration change applies that
 * array again. applyPadding does anything only when the system property
 * persist.sys.muiltdisplay_type reads 2; otherwise the call has no effect.
 */
package com.mobile.businesshall.base

import android.content.res.Configuration
import android.view.View
import com.mobile.businesshall.control.ConfigManager
import miuix.core.util.SystemProperties

abstract class AbstractPaddingActivity<Presenter : BasePresenter?> : BaseActivity<Presenter>() {
    companion object {
        const val TAG = BaseActivity.TAG
    }

    private var paddingArray: IntArray? = null
    private var paddingLevel = 0
    /**
     * Read once when the activity object is built; setPaddingEnabled can change it later.
     */
    private var extraPaddingEnabled: Boolean = ConfigManager.isEnabled()

    /**
     * Marks level parameters in source only; nothing checks the value at runtime.
     */
    @Retention(
        AnnotationRetention.SOURCE
    )
    @Target(AnnotationTarget.VALUE_PARAMETER)
    annotation class PaddingLevel

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // The default is used only while no array is stored and the level is still 0, so a nonzero
        // level set before setContentView is kept.
        if (extraPaddingEnabled && paddingArray == null && paddingLevel == 0) {
            applyDefaultPadding()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (extraPaddingEnabled) {
            if (paddingArray == null && paddingLevel == 0) {
                applyDefaultPadding()
            } else {
                // When a level was set but no array was stored, this passes null; on a type-2
                // device that falls back to the default, which resets the level to 1.
                applyPadding(paddingArray)
            }
        }
    }

    /**
     * Turns extra horizontal padding on before passing the level on, so a level is never sent
     * while padding is off.
     */
    open fun setPaddingLevel(@PaddingLevel level: Int) {
        paddingLevel = level
        setExtraHorizontalPaddingEnable(true)
        setExtraHorizontalPaddingLevel(level)
    }

    /**
     * After this call paddingLevel is 1, so later calls to setContentView do not apply the default
     * again.
     */
    private fun applyDefaultPadding() {
        setExtraHorizontalPaddingEnable(true)
        setPaddingLevel(1)
    }

    /**
     * Changes only the flag; the stored level and array are kept and are used again if padding is
     * re-enabled.
     */
    open fun setPaddingEnabled(enabled: Boolean) {
        extraPaddingEnabled = enabled
        setExtraHorizontalPaddingEnable(enabled)
    }

    /**
     * Applies content padding on multi-display devices only.
     * One value: left and right; two values: left, right; four values: left, top, right, bottom.
     */
    open fun applyPadding(padding: IntArray?) {
        // The property is read on each call and defaults to 0 when it is unset.
        if (SystemProperties.getInt("persist.sys.muiltdisplay_type", 0) == 2) {
            if (padding != null && padding.isNotEmpty()) {
                // Stored before the size check, so an array of size 3 sets no padding here but is
                // still applied again on each configuration change. For example, [16] pads 16 on
                // the left and right, and [8, 24] pads 8 on the left and 24 on the right.
                paddingArray = padding
                when (padding.size) {
                    1 -> {
                        findViewById<View>(android.R.id.content).setPadding(padding[0], 0, padding[0], 0)
                    }

                    2 -> {
                        findViewById<View>(android.R.id.content).setPadding(padding[0], 0, padding[1], 0)
                    }

                    4 -> {
                        findViewById<View>(android.R.id.content)
                            .setPadding(padding[0], padding[1], padding[2], padding[3])
                    }

                    else -> {
                    }
                }
            } else {
                // A null or empty array falls back to level 1.
                applyDefaultPadding()
            }
        }
    }
}
