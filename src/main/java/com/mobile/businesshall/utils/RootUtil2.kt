package com.mobile.businesshall.utils

import android.os.Build
import java.io.File

/**
 * Whether the device looks rooted, reported to the server with each request ("root").
 */
object RootUtil2 {
    private val SU_PATHS = arrayOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su",
        "/vendor/bin/su", "/su/bin/su", "/data/local/xbin/su", "/data/local/bin/su"
    )

    /**
     * 1 when an su binary is found or the build is signed with test keys, otherwise 0.
     */
    @JvmStatic
    fun getRootState(): Int {
        if (Build.TAGS?.contains("test-keys") == true) {
            return 1
        }
        return if (SU_PATHS.any { File(it).exists() }) 1 else 0
    }
}
