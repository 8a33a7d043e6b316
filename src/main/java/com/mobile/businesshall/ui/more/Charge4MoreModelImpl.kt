/*
 * Sends the product list and recommendation requests for the recharge-any-number and
 * traffic-any-number pages as POSTs through BaseNetRequest. Recharge and traffic requests share
 * fetchProduct and differ only in the productType they carry. Banners go to the recommendation
 * path with a location instead. Every request starts from baseParams, so the number, slot index,
 * channel fields, source tag and common parameters are sent the same way each time. The caller's
 * callback is wrapped by relay before the request is made.
 */
package com.mobile.businesshall.ui.more

import com.google.gson.Gson
import com.mobile.businesshall.bean.CommonProductResponse
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.network.BaseNetRequest
import com.mobile.businesshall.network.BaseNetRequest.Callback

/**
 * Charge4MoreModel over the hall server's product list and recommendation paths.
 */
class Charge4MoreModelImpl : Charge4MoreModel {
    companion object {
        /**
         * Tag passed with every request to BaseNetRequest.post.
         */
        const val TAG = "BH-Charge4MoreModel"
    }

    override fun fetchRechargeProduct(
        phoneNumber: String?,
        productType: String,
        position: Int,
        channel: String,
        channelTag: String,
        pageChannel: String,
        sourceTag: String?,
        callback: Callback<CommonProductResponse>
    ) {
        // The same request as the traffic one; only productType tells the server which list to
        // return.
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
        callback: Callback<CommonProductResponse>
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
        callback: Callback<RecommendResponse>
    ) {
        val params = baseParams(phoneNumber, position, channel, channelTag, pageChannel, sourceTag)
        // A null location is sent as an empty string, since the map holds only non-null values.
        params["location"] = location ?: ""
        BaseNetRequest.post(BusinessConstant.UrlPath.RECOMMEND_PRODUCT, params, TAG, RecommendResponse::class.java, relay(callback))
    }

    private fun fetchProduct(
        phoneNumber: String?,
        productType: String,
        position: Int,
        channel: String,
        channelTag: String,
        pageChannel: String,
        sourceTag: String?,
        callback: Callback<CommonProductResponse>
    ) {
        val params = baseParams(phoneNumber, position, channel, channelTag, pageChannel, sourceTag)
        params["productType"] = productType
        // The response body is parsed into CommonProductResponse before reaching the callback.
        BaseNetRequest.post(BusinessConstant.UrlPath.PRODUCT_LIST, params, TAG, CommonProductResponse::class.java, relay(callback))
    }

    /**
     * Hands the answer of the common request to the hall's callback.
     */
    private fun <T : Any> relay(callback: Callback<in T>): BaseNetRequest.Callback<T> {
        // Both onResponse overloads and onFailure are passed on unchanged, so the caller sees the
        // raw string and the parsed object exactly as the request delivers them.
        return object : BaseNetRequest.Callback<T> {
            override fun onFailure() {
                callback.onFailure()
            }

            override fun onResponse(response: String?) {
                callback.onResponse(response)
            }

            /**
             * Because callback is Callback<in T>, a callback written for a supertype of T can
             * receive the parsed object.
             */
            override fun onResponse(response: T?) {
                callback.onResponse(response)
            }
        }
    }

    private fun baseParams(
        phoneNumber: String?,
        position: Int,
        channel: String,
        channelTag: String,
        pageChannel: String,
        sourceTag: String?
    ): HashMap<String, String> {
        // A fresh map per call, so fetchBanner and fetchProduct can add their own keys without
        // affecting each other.
        val params = HashMap<String, String>()
        params["phoneNumber"] = phoneNumber ?: ""
        // position is sent as text; for example -1 becomes "-1" for a number that matches no
        // cached SIM.
        params["slotIndex"] = position.toString()
        params["channel"] = channel
        // channelTag is sent under the key channelType.
        params["channelType"] = channelTag
        params["pageChannel"] = pageChannel
        params["sourceTag"] = sourceTag ?: ""
        // The common parameters are serialized to one JSON string with a new Gson on each call.
        params["commonParameters"] = Gson().toJson(BusinessConstant.getBusinessCommenConstant())
        return params
    }
}
