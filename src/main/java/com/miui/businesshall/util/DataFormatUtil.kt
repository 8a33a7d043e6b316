package com.miui.businesshall.util

import com.mobile.businesshall.bean.Flow
import com.mobile.businesshall.utils.Formatter
import java.util.Locale

/**
 * Formats the hall's amounts for display.
 */
object DataFormatUtil {

    object BillFormatter {
        /**
         * An amount in fen as yuan with two decimals: 1234 gives "12.34".
         */
        @JvmStatic
        fun formatBill(fen: Long): String = String.format(Locale.US, "%.2f", fen / 100.0)
    }

    /**
     * A virtual SIM's traffic, given in KB, as value and unit (MB or GB).
     */
    @JvmStatic
    fun formatFlow(kb: Long): Flow = Formatter.formatVsimFlowToString(kb)

    /**
     * As formatFlow; null when there is no figure.
     */
    @JvmStatic
    fun formatFlowOrNull(kb: Long?): Flow? = kb?.let { formatFlow(it) }

    /**
     * A day of an order's validity, as yyyy/MM/dd.
     */
    @JvmStatic
    fun formatDate(time: Long): String = Formatter.formatSlashTime(time)

    /**
     * A remaining time in ms as its largest two units (days and hours, or hours, or minutes), each
     * as number and unit; null for null.
     */
    @JvmStatic
    fun formatRemainTime(time: Long?): ArrayList<Pair<String?, String?>>? {
        val pairs = Formatter.formatTimePairs(time) ?: return null
        return ArrayList(pairs.map { Pair<String?, String?>(it.first, it.second) })
    }
}
