package com.mobile.businesshall.ui.more

import com.google.gson.Gson
import com.mobile.businesshall.bean.CommonProductResponse
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.network.BaseNetRequest
import com.mobile.businesshall.network.HttpClient

/**
 * Charge4MoreModel over the hall server's product list and recommendation paths.
 */
class Charge4MoreModelImpl : Charge4MoreModel {

    override fun fetchRechargeProduct(
        phoneNumber: String?,
        productType: String,
        position: Int,
        channel: String,
        channelTag: String,
        pageChannel: String,
        sourceTag: String?,
        callback: BaseNetRequest.Callback<CommonProductResponse>
    ) {
        fetchProduct(phoneNumber, productType, position, channel, channelTag, pageChannel, sourceTag, callback)
    }

    override fun fetchTrafficProduct(
        phoneNumber: String?,
        productType: String,
        position: Int,
        channel: String,
        channelTag: String,
        pageChannel: String,
        sourceTag: String?,
        callback: BaseNetRequest.Callback<CommonProductResponse>
    ) {
        fetchProduct(phoneNumber, productType, position, channel, channelTag, pageChannel, sourceTag, callback)
    }

    override fun fetchBanner(
        phoneNumber: String?,
        position: Int,
        location: String?,
        channel: String,
        channelTag: String,
        pageChannel: String,
        sourceTag: String?,
        callback: BaseNetRequest.Callback<RecommendResponse>
    ) {
        val params = baseParams(phoneNumber, position, channel, channelTag, pageChannel, sourceTag)
        params["location"] = location ?: ""
        HttpClient.post(BusinessConstant.UrlPath.RECOMMEND_PRODUCT, params, RecommendResponse::class.java, callback)
    }

    private fun fetchProduct(
        phoneNumber: String?,
        productType: String,
        position: Int,
        channel: String,
        channelTag: String,
        pageChannel: String,
        sourceTag: String?,
        callback: BaseNetRequest.Callback<CommonProductResponse>
    ) {
        val params = baseParams(phoneNumber, position, channel, channelTag, pageChannel, sourceTag)
        params["productType"] = productType
        HttpClient.post(BusinessConstant.UrlPath.PRODUCT_LIST, params, CommonProductResponse::class.java, callback)
    }

    private fun baseParams(
        phoneNumber: String?,
        position: Int,
        channel: String,
        channelTag: String,
        pageChannel: String,
        sourceTag: String?
    ): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["phoneNumber"] = phoneNumber ?: ""
        params["slotIndex"] = position.toString()
        params["channel"] = channel
        params["channelType"] = channelTag
        params["pageChannel"] = pageChannel
        params["sourceTag"] = sourceTag ?: ""
        params["commonParameters"] = Gson().toJson(BusinessConstant.getBusinessCommenConstant())
        return params
    }
}
