/*
 * Turns each HomeModel request into a parameter map and one BaseNetRequest call. baseParams
 * supplies the channel, its default channel type and the JSON of the common constants; each method
 * then adds its own keys before a POST or GET to its UrlPath. relay wraps the caller's callback so
 * every outcome of the request is forwarded unchanged. The class keeps no state, so its calls may
 * come in any order.
 */
package com.mobile.businesshall.ui.main

import com.google.gson.Gson
import com.mobile.businesshall.bean.CommonProductResponse
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.bean.SimpleBean
import com.mobile.businesshall.bean.UpdatePrivacyBean
import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.control.BusinessStyleConfig
import com.mobile.businesshall.network.BaseNetRequest
import com.mobile.businesshall.network.BaseNetRequest.Callback

/**
 * HomeModel over the hall server's paths (BusinessConstant.UrlPath). Each request carries the
 * channel and the device's common parameters.
 */
class HomeModelImpl : HomeModel {
    companion object {
        const val TAG = "BH-HomeModel"
    }

    override fun fetchProducts(
        phoneNumber: String,
        productType: String,
        index: Int,
        channel: String,
        pageChannel: String,
        callback: Callback<CommonProductResponse?>
    ) {
        val params = baseParams(channel)
        params["phoneNumber"] = phoneNumber
        params["productType"] = productType
        // Every parameter is sent as a string, so the index goes as text, -1 included.
        params["slotIndex"] = index.toString()
        params["pageChannel"] = pageChannel
        BaseNetRequest.post(BusinessConstant.UrlPath.PRODUCT_LIST, params, TAG, CommonProductResponse::class.java, relay(callback))
    }

    override fun fetchBanner(
        phoneNumber: String?,
        slotId: Int,
        location: String,
        channel: String,
        callback: Callback<RecommendResponse?>
    ) {
        val params = baseParams(channel)
        params["location"] = location
        // A null number is sent as an empty string, because the map holds only non-null strings.
        params["phoneNumber"] = phoneNumber ?: ""
        params["slotId"] = slotId.toString()
        // Both banner requests fix pageChannel to the new home page, unlike fetchProducts, which
        // takes it from the caller.
        params["pageChannel"] = BusinessConstant.Page.NEW_HOME
        BaseNetRequest.post(BusinessConstant.UrlPath.RECOMMEND_PRODUCT, params, TAG, RecommendResponse::class.java, relay(callback))
    }

    override fun fetchBannerForSim(
        simInfo: SimInfo?,
        location: String,
        channel: String,
        callback: Callback<RecommendResponse?>
    ) {
        val params = baseParams(channel)
        params["location"] = location
        params["phoneNumber"] = simInfo?.phoneNumber ?: ""
        // Without a SIM the slot goes as -1 and simInfo as an empty string; otherwise simInfo is
        // the whole object as JSON, made by a new Gson on each call.
        params["slotId"] = (simInfo?.slotId ?: -1).toString()
        params["simInfo"] = if (simInfo == null) "" else Gson().toJson(simInfo)
        params["pageChannel"] = BusinessConstant.Page.NEW_HOME
        BaseNetRequest.post(BusinessConstant.UrlPath.RECOMMEND_PRODUCT, params, TAG, RecommendResponse::class.java, relay(callback))
    }

    /**
     * The privacy, order and white list requests take the channel from BusinessStyleConfig instead
     * of from the caller.
     */
    override fun agreePrivacy(callback: Callback<SimpleBean?>) {
        BaseNetRequest.post(BusinessConstant.UrlPath.PRIVACY_AGREE, baseParams(BusinessStyleConfig.getChannel()), TAG, SimpleBean::class.java, relay(callback))
    }

    override fun queryPrivacyUpdate(callback: Callback<UpdatePrivacyBean?>) {
        // queryPrivacyUpdate and checkWhitelist use GET; the other requests use POST.
        BaseNetRequest.get(BusinessConstant.UrlPath.PRIVACY_UPDATE_INFO, baseParams(BusinessStyleConfig.getChannel()), TAG, UpdatePrivacyBean::class.java, relay(callback))
    }

    override fun migrateOrders(callback: Callback<SimpleBean?>) {
        BaseNetRequest.post(BusinessConstant.UrlPath.ORDER_MIGRATE, baseParams(BusinessStyleConfig.getChannel()), TAG, SimpleBean::class.java, relay(callback))
    }

    override fun checkWhitelist(callback: Callback<Any?>) {
        // Only the raw body is read, so no class is given for parsing.
        BaseNetRequest.get(BusinessConstant.UrlPath.WHITE_USER_INFO, baseParams(BusinessStyleConfig.getChannel()), TAG, null, relay(callback))
    }

    /**
     * Hands the answer of the common request to the hall's callback.
     */
    private fun <T : Any> relay(callback: Callback<in T>): BaseNetRequest.Callback<T> {
        // The wrapper passes failure, the raw string body and the parsed object each to the
        // matching method of the caller's callback; Callback<in T> lets a callback of a wider
        // type, such as Callback<Any?>, take a T.
        return object : BaseNetRequest.Callback<T> {
            override fun onFailure() {
                callback.onFailure()
            }

            override fun onResponse(response: String?) {
                callback.onResponse(response)
            }

            override fun onResponse(response: T?) {
                callback.onResponse(response)
            }
        }
    }

    private fun baseParams(channel: String): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["channel"] = channel
        params["channelType"] = BusinessConstant.Channel.getDefaultChannelType()
        // The common constants are turned into JSON and sent as one string value under
        // commonParameters.
        params["commonParameters"] = Gson().toJson(BusinessConstant.getBusinessCommenConstant())
        return params
    }
}
