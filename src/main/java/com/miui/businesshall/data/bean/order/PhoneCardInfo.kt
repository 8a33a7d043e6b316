package com.miui.businesshall.data.bean.order

/**
 * A phone card order of the card order list.
 */
class PhoneCardInfo(
    var orderId: String? = null,
    var operatorType: String? = null,
    var productName: String? = null,
    var orderStatusName: String? = null,
    var buyTimeLong: Long = 0L,
    var paidFee: Double = 0.0
)
