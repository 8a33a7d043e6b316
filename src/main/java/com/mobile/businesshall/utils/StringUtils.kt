package com.mobile.businesshall.utils

import java.util.Locale

/**
 * Null-safe text helpers and the phone-number cleaning the hall uses before a number is shown,
 * stored or sent.
 */
object StringUtils {
    private val PHONE_PATTERN = Regex("^1\\d{10}$")

    /**
     * Null becomes the empty string; any other text is returned as it is.
     */
    @JvmStatic
    fun orDefault(text: String?): String = text ?: ""

    /**
     * A null or empty text gives defaultValue.
     */
    @JvmStatic
    fun orDefault(text: String?, defaultValue: String): String =
        if (text.isNullOrEmpty()) defaultValue else text

    @JvmStatic
    fun isEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()

    /**
     * The value's own text, or the empty string for null.
     */
    @JvmStatic
    fun toText(value: Any?): String = value?.toString() ?: ""

    /**
     * The element at index, or null when the list is null or the index is out of range.
     */
    @JvmStatic
    fun <T> safeGet(list: List<T>?, index: Int): T? =
        if (list != null && index >= 0 && index < list.size) list[index] else null

    /**
     * A numeric amount in yuan is shown with the currency sign and two decimals, e.g. "12.5"
     * gives "¥12.50". Text that is not a number is returned unchanged, null as "".
     */
    @JvmStatic
    fun formatAmount(amount: String?): String {
        val value = amount?.trim()?.toDoubleOrNull() ?: return orDefault(amount)
        return String.format(Locale.US, "¥%.2f", value)
    }

    /**
     * Keeps the digits of a number as typed or read from the SIM and drops the country code, so
     * "+86 138-1234-5678" gives "13812345678". Null gives "".
     */
    @JvmStatic
    fun cleanPhone(number: String?): String {
        if (number == null) {
            return ""
        }
        var digits = number.filter { it.isDigit() }
        if (digits.length == 13 && digits.startsWith("86")) {
            digits = digits.substring(2)
        } else if (digits.length == 15 && digits.startsWith("0086")) {
            digits = digits.substring(4)
        }
        return digits
    }

    /**
     * An 11-digit mobile number is grouped 3-4-4 with spaces for display ("138 1234 5678"); other
     * numbers are shown cleaned but ungrouped.
     */
    @JvmStatic
    fun formatPhone(number: String?): String {
        val digits = cleanPhone(number)
        if (digits.length != 11) {
            return digits
        }
        return digits.substring(0, 3) + " " + digits.substring(3, 7) + " " + digits.substring(7)
    }

    /**
     * True for a mainland mobile number: 11 digits starting with 1, after cleaning.
     */
    @JvmStatic
    fun isValidPhone(number: String?): Boolean = PHONE_PATTERN.matches(cleanPhone(number))
}

/**
 * Null text as "".
 */
fun String?.orDefault(): String = StringUtils.orDefault(this)

/**
 * The typed text as a cleaned phone number, see StringUtils.cleanPhone.
 */
fun String?.toPhoneNumber(): String = StringUtils.cleanPhone(this)
