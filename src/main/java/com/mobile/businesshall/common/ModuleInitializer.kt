package com.mobile.businesshall.common

import android.app.Application
import android.util.Log
import com.mobile.businesshall.control.ControlConfig

/**
 * Starts the module from ModuleInitProvider or RemoteModuleInitProvider. Both providers can be
 * created in the same process, so the module is set up once per application: a second call for the
 * same application returns without touching ModuleApplication again.
 */
object ModuleInitializer {
    private const val TAG = "BH-ModuleInitializer"

    @Volatile
    private var initializedFor: Application? = null

    /**
     * Throws IllegalArgumentException when the holder carries no Application; the providers
     * catch it and record the failed start.
     */
    @JvmStatic
    @Synchronized
    fun initialize(appInfoHolder: AppInfoHolder) {
        val application = appInfoHolder.application
            ?: throw IllegalArgumentException("AppInfoHolder has no application")
        if (initializedFor === application) {
            return
        }
        Log.i(TAG, "initialize: package=${appInfoHolder.packageName ?: application.packageName}")
        ModuleApplication.initialize(application)
        initializedFor = application
        ControlConfig.setInitSuccess(true)
    }
}
