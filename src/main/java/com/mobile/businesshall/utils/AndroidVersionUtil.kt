package com.mobile.businesshall.utils

import android.os.Build

/**
 * The Android release the phone runs.
 */
object AndroidVersionUtil {

    /**
     * The API level, e.g. 34 on Android 14.
     */
    @JvmStatic
    fun getAndroidVersion(): Int = Build.VERSION.SDK_INT

    /**
     * The system's OAID provider (com.android.id.IdentifierManager) exists from Android 10 (Q).
     */
    @JvmStatic
    fun supportsOaid(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
