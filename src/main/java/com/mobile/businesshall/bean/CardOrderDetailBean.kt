/*
 * Carries an order detail reply: an error code, an optional message and an optional payload of
 * contact, price, status and express fields. isSucceed reads success from the code.
 */
package com.mobile.businesshall.bean

data class CardOrderDetailBean(
    val errCode: Int,
    val errMsg: String?,
    val data: CardOrderDetailInfo?
){
    /**
     * True only when errCode is 0; data stays nullable even then.
     */
    val isSucceed: Boolean
        get() = errCode == 0
    data class CardOrderDetailInfo(
        val connectName: String?,
        val phoneNumber: String?,
        val address: String?,
        val packName: String?,
        val packPrice: String?,
        val payPrice: String?,
        val orderTime: String?,
        val orderStatus: Int,
        val orderStatusTime: String?,
        val orderDesc: String?,
        val expressNo: String?,
        val expressName: String?,
        val banner: String?,
        val bannerDesc: String?,
        val customerService: String?,
        val orderId: String?
    )
}
