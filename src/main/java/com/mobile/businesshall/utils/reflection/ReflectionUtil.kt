package com.mobile.businesshall.utils.reflection

/**
 * Platform capabilities that only the vendor telephony class reports, read through reflection so
 * the hall runs on phones without it.
 */
object ReflectionUtil {

    /**
     * Asks miui.telephony.TelephonyManager.getDefault().isDualVolteSupported(); false when the
     * class or the method is missing or the call fails.
     */
    @JvmStatic
    fun isDualVolteSupported(): Boolean {
        return try {
            val cls = Class.forName("miui.telephony.TelephonyManager")
            val manager = cls.getMethod("getDefault").invoke(null)
            cls.getMethod("isDualVolteSupported").invoke(manager) as? Boolean ?: false
        } catch (e: Throwable) {
            false
        }
    }
}
