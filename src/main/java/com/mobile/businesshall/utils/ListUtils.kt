package com.mobile.businesshall.utils

/**
 * Comparison of server lists.
 */
object ListUtils {

    /**
     * True when both lists hold equal elements in the same order; two nulls are equal, a null and
     * an empty list are not.
     */
    @JvmStatic
    fun <T> isEqualList(first: List<T>?, second: List<T>?): Boolean {
        if (first == null || second == null) {
            return first == null && second == null
        }
        if (first.size != second.size) {
            return false
        }
        for (i in first.indices) {
            if (first[i] != second[i]) {
                return false
            }
        }
        return true
    }
}
