package com.miui.businesshall.util

import com.mobile.businesshall.utils.StringUtils

/**
 * The home page's phone number forms: the plain digits the hall works with, and the grouped form
 * shown in the number field ("138 1234 5678").
 */
object PhoneNumberNormalizer {

    /**
     * The digits of a typed, shown or stored number, without the country code. Null gives "".
     */
    @JvmStatic
    fun normalize(number: String?): String = StringUtils.cleanPhone(number)

    /**
     * A contact's stored number in the form the cache keys use.
     */
    @JvmStatic
    fun completeNumber(number: String): String = normalize(number)

    /**
     * The number grouped 3-4-4 as the number field shows it.
     */
    @JvmStatic
    fun formatForDisplay(number: String): String = StringUtils.formatPhone(number)

    /**
     * The grouped form contacts may store a number in, for looking it up.
     */
    @JvmStatic
    fun splitNumber(number: String): String = formatForDisplay(number)
}
