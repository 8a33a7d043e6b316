package com.mobile.businesshall.location

import android.content.Context
import android.telephony.TelephonyManager
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.utils.CommonUtil

/**
 * Where the user is, as the mobile network tells it.
 */
class LocationProvider private constructor() {

    /**
     * The mobile country code of the network the phone is registered on, e.g. "460" in mainland
     * China. With only limited (emergency) service the code the modem saw is used; null when no
     * network is known.
     */
    fun getUserLocationMcc(): String? {
        val tm = ModuleApplication.getApplicationContext()
            .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val operator = tm?.networkOperator
        if (operator != null && operator.length >= 3) {
            return operator.substring(0, 3)
        }
        return CommonUtil.getMccInLimitService()
    }

    companion object {
        private val instance = LocationProvider()

        @JvmStatic
        fun getInstance(): LocationProvider = instance
    }
}
