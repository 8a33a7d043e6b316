package com.mobile.businesshall.ui.more

import com.mobile.businesshall.bean.CommonProductResponse
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.network.BaseNetRequest.Callback

/**
 * Requests of the "recharge any number" and "traffic for any number" pages. position is the
 * number's index in the cached SIM list (-1 when it is none of them); channelTag is the channel
 * type sent for the channel.
 */
interface Charge4MoreModel {
    fun fetchRechargeProduct(
        phoneNumber: String?,
        productType: String,
        position: Int,
        channel: String,
        channelTag: String,
        pageChannel: String,
        sourceTag: String?,
        callback: Callback<CommonProductResponse>
    )

    fun fetchTrafficProduct(
        phoneNumber: String?,
        productType: String,
        position: Int,
        channel: String,
        channelTag: String,
        pageChannel: String,
        sourceTag: String?,
        callback: Callback<CommonProductResponse>
    )

    fun fetchBanner(
        phoneNumber: String?,
        position: Int,
        location: String?,
        channel: String,
        channelTag: String,
        pageChannel: String,
        sourceTag: String?,
        callback: Callback<RecommendResponse>
    )
}
