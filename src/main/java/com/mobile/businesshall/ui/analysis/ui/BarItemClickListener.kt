package com.mobile.businesshall.ui.analysis.ui

/**
 * A tap on one bar of ChartBarView; index is the bar's position, first day first.
 */
fun interface BarItemClickListener {
    fun onBarItemClick(index: Int)
}
