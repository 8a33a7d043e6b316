package com.miui.businesshall.util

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
}
