/*
 * Models an order-detail reply: an error code and optional message that wrap an optional record of
 * one order's status, operator, product, number, purchase time and paid fee, all kept as nullable
 * strings.
 */
package com.mobile.businesshall.bean

data class OrderDetailBean(
    val errCode: Int,
    val errMsg: String?,
    val data: OrderDetailInfo?
) {
    /**
     * Only an errCode of 0 counts as success, and data may still be null even then.
     */
    fun isSucceed() = errCode == 0

    data class OrderDetailInfo(
        val orderId: String?,
        /**
         *  订单状态编码
         */
        val orderStatus: String?,
        /**
         *  订单状态名称
         */
        val orderStatusName: String?,
        /**
         *  订单状态描述说明
         */
        val orderStatusDesc: String?,
        /**
         *  运营商名称
         */
        val operatorName: String?,
        /**
         *  产品名称
         */
        val productName: String?,
        /**
         *  订购号码
         */
        val phoneNumber: String?,
        /**
         * 购买时间
         */
        val buyTime: String?,
        /**
         *  订单支付金额
         */
        val paidFee: String?
    )
}
