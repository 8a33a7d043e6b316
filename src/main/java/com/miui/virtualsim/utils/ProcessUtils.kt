/*
 * Finds the running process's name by matching its pid against the activity manager's list of
 * running app processes.
 */
package com.miui.virtualsim.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object ProcessUtils {
    fun getCurrentProcessName(context: Context): String? {
        val pid = Process.myPid()
        val activityManager = context.getSystemService("activity") as ActivityManager
        // A null list, or no entry with this pid, yields null.
        val processInfoList = activityManager.runningAppProcesses ?: return null
        for (processInfo in processInfoList) {
            if (processInfo.pid == pid) {
                return processInfo.processName
            }
        }
        return null
    }
}
