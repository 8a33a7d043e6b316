package com.mobile.businesshall.ui.analysis.model

/**
 * One SIM's package as the home page hands it to the analysis page (TransSimBean.PkgInfo), plus
 * the SIM's IMSI, which the analysis page fills in.
 */
data class MonthlyUsageItem(
    var operation: String? = null,
    var packageType: Int? = null,
    var totalLimit: Long? = null,
    var monthUsed: Long? = null,
    var imsi: String? = null
)
