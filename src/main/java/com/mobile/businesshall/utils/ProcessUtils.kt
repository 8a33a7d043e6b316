package com.mobile.businesshall.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

/**
 * Name of the process the code runs in, e.g. "com.miui.virtualsim:business".
 */
object ProcessUtils {

    /**
     * From Android P the platform reports the name directly. Before that the running processes are
     * searched for this pid; an empty string means the pid was not listed.
     */
    fun getProcessName(application: Application): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }
        val pid = Process.myPid()
        val activityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        return activityManager?.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName ?: ""
    }
}
