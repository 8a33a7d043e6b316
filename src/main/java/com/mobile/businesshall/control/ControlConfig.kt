package com.mobile.businesshall.control

import android.util.Log
import com.mobile.businesshall.utils.BHSettings

/**
 * Run-time switches of the business hall.
 */
object ControlConfig {
    /**
     * Debug output is turned on per device with `adb shell setprop log.tag.BusinessHall DEBUG`.
     */
    private const val DEBUG_TAG = "BusinessHall"
    private const val KEY_HTTP_PASS = "bh_http_pass"

    @Volatile
    private var initSuccess = true

    /**
     * Recorded by the module's start; false when ModuleInitProvider failed to set the module up.
     */
    @JvmStatic
    fun setInitSuccess(success: Boolean) {
        initSuccess = success
    }

    /**
     * Whether the hall writes its debug and verbose request logs.
     */
    @JvmStatic
    fun isDebug(): Boolean = Log.isLoggable(DEBUG_TAG, Log.DEBUG)

    object SwitchControl {

        /**
         * The hall runs against the staging sandbox.
         */
        @JvmStatic
        fun isDebugMode(): Boolean = BHSettings.isStaging

        /**
         * The user runs the hall's preview version.
         */
        @JvmStatic
        fun isBetaUser(): Boolean = BHSettings.isPreview

        @JvmStatic
        fun setPreviewVersionEnabled(enabled: Boolean) {
            BHSettings.isPreview = enabled
        }

        /**
         * Plain-http pages may open in the hall's web view; only builds that can switch to the
         * preview version honour the setting.
         */
        @JvmStatic
        fun isHttpPassEnabled(): Boolean =
            BHSettings.canSwitchPreviewVersion() && BHSettings.getBoolean(KEY_HTTP_PASS, false)

        /**
         * The staging sandbox serves its pages over plain http, so there http is always allowed.
         */
        @JvmStatic
        fun isHttpPassForced(): Boolean = isDebugMode()
    }
}
