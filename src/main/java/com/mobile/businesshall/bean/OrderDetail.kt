/*
 * Wraps one order's details with an error code and message.
 */
package com.mobile.businesshall.bean

data class OrderDetail(
    val errCode: Int,
    val errMsg: String?,
    val data: OrderDetailData?
) {
    /**
     * Success means errCode equals the literal 0.
     */
    fun isSucceed() = errCode == 0

    data class OrderDetailData(
        val productOrderId: String?,
        val salePrice: Long,
        val orderStatus: String?,
        val orderStatusDesc: String?,
        val createTime: Long
    )
}
