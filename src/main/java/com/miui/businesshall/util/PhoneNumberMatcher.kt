package com.miui.businesshall.util

/**
 * Finds numbers the user may have mistyped: two numbers of the same length that differ in a few
 * digits.
 */
object PhoneNumberMatcher {

    /**
     * True when both numbers have the same length, are not equal, and differ in at most maxDiff
     * positions.
     */
    @JvmStatic
    @JvmOverloads
    fun isSimilar(number: String?, other: String?, maxDiff: Int = 1): Boolean {
        if (number == null || other == null || number.length != other.length || number == other) {
            return false
        }
        return number.indices.count { number[it] != other[it] } <= maxDiff
    }
}
