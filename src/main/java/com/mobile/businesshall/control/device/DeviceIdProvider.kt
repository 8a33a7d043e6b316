package com.mobile.businesshall.control.device

import android.content.Context
import android.telephony.TelephonyManager
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.utils.CommonUtil
import java.security.MessageDigest

/**
 * Device identifiers the hall sends to its server and to trusted pages.
 */
object DeviceIdProvider {

    /**
     * The MD5 (lower-case hex) of the first slot's IMEI. An empty string when the IMEI cannot be
     * read, e.g. because the app lacks the privileged phone-state permission.
     */
    @JvmStatic
    fun getDeviceId(): String {
        val imei = try {
            val tm = ModuleApplication.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            tm?.getImei(0)
        } catch (e: Exception) {
            null
        }
        if (imei.isNullOrEmpty()) {
            return ""
        }
        val digest = MessageDigest.getInstance("MD5").digest(imei.toByteArray())
        return digest.joinToString("") { String.format("%02x", it.toInt() and 0xff) }
    }

    /**
     * The system's advertising id, see CommonUtil.getOAID.
     */
    @JvmStatic
    fun getOaid(): String = CommonUtil.getOAID()
}
