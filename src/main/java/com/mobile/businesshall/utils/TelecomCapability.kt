package com.mobile.businesshall.utils

import android.content.pm.PackageManager
import com.mobile.businesshall.common.ModuleApplication

/**
 * What the phone's radio supports.
 */
object TelecomCapability {

    /**
     * China Telecom's network needs CDMA support, which the device declares as a system feature.
     */
    @JvmStatic
    fun isCtSupported(): Boolean {
        return ModuleApplication.getApplicationContext().packageManager
            .hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA)
    }
}
