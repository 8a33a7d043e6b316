/*
 * Posts the paid number, the result page's location and channel fields and the common parameters
 * to the pay-result recommendation path, and hands the answer straight to the caller's callback.
 */
package com.mobile.businesshall.ui.pay.model

import com.google.gson.Gson
import com.mobile.businesshall.network.BaseNetRequest
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.constants.BusinessConstant

/**
 * Requests the recommendation shown under a payment result.
 */
class PayResultModel {
    companion object {
        const val TAG = "BH-PayResultModel"
    }


    fun fetchRecommend(
        phoneNumber: String?,
        location: String,
        channel: String,
        channelType: String,
        callback: BaseNetRequest.Callback<RecommendResponse>
    ) {
        val params = HashMap<String, String>()
        // A null number is sent as an empty string, so the key is always present.
        params["phoneNumber"] = phoneNumber ?: ""
        params["location"] = location
        params["channel"] = channel
        params["channelType"] = channelType
        // The shared common parameters travel as one JSON string under a single key.
        params["commonParameters"] = Gson().toJson(BusinessConstant.getBusinessCommenConstant())
        BaseNetRequest.post(BusinessConstant.UrlPath.PAY_RESULT_RECOMMEND, params, TAG, RecommendResponse::class.java, callback)
    }
}
