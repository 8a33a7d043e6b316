/*
 * Builds a parameter map for each home page request and hands it, with its endpoint path and the
 * class to read the answer into, to BaseNetRequest, which answers through the caller's callback.
 * Every request starts from baseParams, so channel, channelType and the serialized common
 * parameters go with each call. Each method then adds its own keys on top.
 */
package com.miui.businesshall.ui.home

import com.google.gson.Gson
import com.miui.businesshall.base.Constant
import com.miui.businesshall.data.bean.order.FlowOrderResp
import com.miui.common.network.BaseNetRequest
import com.mobile.businesshall.bean.CommonProductResponse
import com.mobile.businesshall.bean.MMPkgDataResponse
import com.mobile.businesshall.bean.RecommendProductResponse
import com.mobile.businesshall.bean.SimpleBean
import com.mobile.businesshall.bean.UpdatePrivacyBean
import com.mobile.businesshall.constants.BusinessConstant

/**
 * The older hall home page's requests, sent to the hall server on Constant.UrlPath.
 */
class HomeModel : IHomeModel {
    companion object {
        const val TAG = "BH-HomeModel"
    }

    override fun fetchMiMobilePkgData(phoneNumber: String, imsi: String, callback: BaseNetRequest.Callback<MMPkgDataResponse>) {
        // No channel is passed in here, so the default channel type fills both channel and
        // channelType.
        val params = baseParams(BusinessConstant.Channel.getDefaultChannelType())
        params["phoneNumber"] = phoneNumber
        params["imsi"] = imsi
        BaseNetRequest.post(Constant.UrlPath.mimobileConsumption, params, TAG, MMPkgDataResponse::class.java, callback)
    }

    override fun fetchCommonProduct(phoneNumber: String, index: Int, channel: String, callback: BaseNetRequest.Callback<CommonProductResponse>) {
        val params = baseParams(channel)
        params["phoneNumber"] = phoneNumber
        // Asks for all product types in a single request.
        params["productType"] = "all"
        // The index is sent as text, so a missing SIM (-1) goes out as "-1".
        params["slotIndex"] = index.toString()
        BaseNetRequest.post(Constant.UrlPath.productList, params, TAG, CommonProductResponse::class.java, callback)
    }

    override fun fetchRecommendProduct(phoneNumber: String?, type: String, channel: String, callback: BaseNetRequest.Callback<RecommendProductResponse>) {
        val params = baseParams(channel)
        // A null number is sent as an empty string, so the key is present in every request.
        params["phoneNumber"] = phoneNumber ?: ""
        params["location"] = type
        BaseNetRequest.post(Constant.UrlPath.recommendProduct, params, TAG, RecommendProductResponse::class.java, callback)
    }

    override fun fetchTrafficOrder(channel: String, callback: BaseNetRequest.Callback<FlowOrderResp>) {
        // Sent as a GET with null in place of a response class, carrying only the base parameters.
        BaseNetRequest.get(Constant.UrlPath.packageOrder, baseParams(channel), TAG, null, callback)
    }

    override fun checkWhiteList(callback: BaseNetRequest.Callback<Any>) {
        // Sent as a GET with only the default-channel base parameters and null as the class.
        BaseNetRequest.get(Constant.UrlPath.whiteUserInfo, baseParams(BusinessConstant.Channel.getDefaultChannelType()), TAG, null, callback)
    }

    override fun agreePrivacy(callback: BaseNetRequest.Callback<SimpleBean>) {
        // A POST with only the base parameters; the answer is read as SimpleBean.
        BaseNetRequest.post(Constant.UrlPath.privacyAgree, baseParams(BusinessConstant.Channel.getDefaultChannelType()), TAG, SimpleBean::class.java, callback)
    }

    override fun checkUpdatePrivacy(callback: BaseNetRequest.Callback<UpdatePrivacyBean>) {
        // A GET whose answer is read as UpdatePrivacyBean.
        BaseNetRequest.get(Constant.UrlPath.privacyUpdateInfo, baseParams(BusinessConstant.Channel.getDefaultChannelType()), TAG, UpdatePrivacyBean::class.java, callback)
    }

    /**
     * Returns a fresh map on each call, so keys one request adds never leak into another.
     * commonParameters is the Gson JSON of the business common constants, serialized again for
     * every request.
     */
    private fun baseParams(channel: String): HashMap<String, String> = hashMapOf(
        "channel" to channel,
        "channelType" to BusinessConstant.Channel.getDefaultChannelType(),
        "commonParameters" to Gson().toJson(BusinessConstant.getBusinessCommenConstant()))
}
