package com.mobile.businesshall.common

import android.app.ActivityManager
import android.content.Context
import android.os.Process

/**
 * Asks the system, at the moment of the call, whether this process is the one the user sees.
 */
class AppForeground private constructor() {

    /**
     * True when the system lists this process with foreground importance. No cached value is
     * used, so the answer follows the app going to and coming back from the background.
     */
    fun isForeground(): Boolean {
        val activityManager = ModuleApplication.getApplicationContext()
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return false
        val pid = Process.myPid()
        return activityManager.runningAppProcesses?.any {
            it.pid == pid && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } == true
    }

    companion object {
        @JvmField
        val instance: AppForeground = AppForeground()
    }
}
