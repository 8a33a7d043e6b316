package com.mobile.businesshall.utils

import android.util.Log
import com.mobile.businesshall.control.ControlConfig

/**
 * Log calls of the business hall. Debug lines are written only while ControlConfig.isDebug() is on;
 * info and error lines are always written.
 */
object LogUtils {

    @JvmStatic
    fun d(tag: String, msg: String) {
        if (ControlConfig.isDebug()) {
            Log.d(tag, msg)
        }
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String, tr: Throwable?) {
        Log.e(tag, msg, tr)
    }
}
