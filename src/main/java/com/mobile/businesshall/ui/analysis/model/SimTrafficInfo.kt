package com.mobile.businesshall.ui.analysis.model

/**
 * What the analysis page sends to the server for its recommendations: the SIM's package and the
 * apps listed on the page.
 */
data class SimTrafficInfo(
    val pkgInfo: MonthlyUsageItem?,
    val appUsageInfos: ArrayList<AppUsageInfo>
)
