package com.miui.businesshall.data.bean.order

/**
 * An operator data package order, the finished orders of any category but the roaming SIM.
 */
class OpFlowInfo(
    var orderId: String? = null,
    var productName: String? = null,
    var orderStatusName: String? = null,
    var buyTimeLong: Long = 0L,
    var paidFee: Double = 0.0
)
