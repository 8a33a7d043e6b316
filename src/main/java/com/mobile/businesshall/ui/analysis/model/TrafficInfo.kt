package com.mobile.businesshall.ui.analysis.model

import com.google.gson.annotations.SerializedName

/**
 * The "simTrafficInfo" extra of the analysis page: the home page writes it as a TransSimBean, whose
 * list is named pkgInfo.
 */
data class TrafficInfo(
    @SerializedName("pkgInfo")
    var items: ArrayList<MonthlyUsageItem>?
)
