package com.mobile.businesshall.bean

/**
 * 通用产品实体
 */
data class CommonProduct(
    val category: String?,
    val categoryDesc: String?,
    val textColor: String?,
    var dataFlag: String?,
    val bindToNumber: Int?,
    val data: List<Card>?,
    val activityData: List<Card>?
)
