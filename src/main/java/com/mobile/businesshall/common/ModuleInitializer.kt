package com.mobile.businesshall.common

import android.util.Log
import com.mobile.businesshall.control.ControlConfig

/**
 * Starts the module from ModuleInitProvider or RemoteModuleInitProvider. Both providers can be
 * created in the same process, so the module is set up once per process: a second call returns
 * without touching ModuleApplication again.
 */
object ModuleInitializer {
    private const val TAG = "BH-ModuleInitializer"

    @Volatile
    private var initialized = false

    /**
     * Throws IllegalArgumentException when the holder carries no Application; the providers
     * catch it and record the failed start.
     */
    @JvmStatic
    @Synchronized
    fun initialize(appInfoHolder: AppInfoHolder) {
        val application = appInfoHolder.application
            ?: throw IllegalArgumentException("AppInfoHolder has no application")
        if (initialized) {
            return
        }
        Log.i(TAG, "initialize: package=${appInfoHolder.packageName ?: application.packageName}")
        ModuleApplication.initialize(application)
        initialized = true
        ControlConfig.setInitSuccess(true)
    }
}
