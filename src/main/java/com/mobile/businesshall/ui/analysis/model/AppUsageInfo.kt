package com.mobile.businesshall.ui.analysis.model

/**
 * One app's mobile data use this month: its package and the bytes it used.
 */
data class AppUsageInfo(
    var packageName: String?,
    var traffic: Long
)
