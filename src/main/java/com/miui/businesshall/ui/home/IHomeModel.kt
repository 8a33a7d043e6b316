package com.miui.businesshall.ui.home

import com.miui.businesshall.data.bean.order.FlowOrderResp
import com.miui.common.network.BaseNetRequest
import com.mobile.businesshall.bean.CommonProductResponse
import com.mobile.businesshall.bean.MMPkgDataResponse
import com.mobile.businesshall.bean.RecommendProductResponse
import com.mobile.businesshall.bean.SimpleBean
import com.mobile.businesshall.bean.UpdatePrivacyBean

/**
 * The older hall home page's requests to the hall server; every answer comes through its callback
 * on the main thread.
 */
interface IHomeModel {
    /**
     * The package and usage of a Mi Mobile number.
     */
    fun fetchMiMobilePkgData(phoneNumber: String, imsi: String, callback: BaseNetRequest.Callback<MMPkgDataResponse>)

    /**
     * The charge and traffic products for a number; index is its SIM's position, -1 for none.
     */
    fun fetchCommonProduct(phoneNumber: String, index: Int, channel: String, callback: BaseNetRequest.Callback<CommonProductResponse>)

    /**
     * The banners of one type (card2Rec, indexButtonRec) for a number.
     */
    fun fetchRecommendProduct(phoneNumber: String?, type: String, channel: String, callback: BaseNetRequest.Callback<RecommendProductResponse>)

    /**
     * The user's traffic package orders; the list arrives as the raw answer.
     */
    fun fetchTrafficOrder(channel: String, callback: BaseNetRequest.Callback<FlowOrderResp>)

    /**
     * Whether the user is on the preview white list; the raw answer is delivered.
     */
    fun checkWhiteList(callback: BaseNetRequest.Callback<Any>)

    fun agreePrivacy(callback: BaseNetRequest.Callback<SimpleBean>)

    fun checkUpdatePrivacy(callback: BaseNetRequest.Callback<UpdatePrivacyBean>)
}
