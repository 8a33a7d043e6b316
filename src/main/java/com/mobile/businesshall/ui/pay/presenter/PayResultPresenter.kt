/*
 * loadRecommend passes the page's number, location and channel values to the model and shows the
 * recommendation only when the answer is successful. detachView drops the view, so an answer that
 * arrives later shows nothing.
 */
package com.mobile.businesshall.ui.pay.presenter

import com.mobile.businesshall.base.BasePresenter
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.network.BaseNetRequest
import com.mobile.businesshall.ui.pay.model.PayResultModel
import com.mobile.businesshall.ui.pay.view.PayResultView

/**
 * Fetches the recommendation for a payment result page. A failed or unsuccessful answer shows
 * nothing, since the banner is optional.
 */
class PayResultPresenter(private var view: PayResultView?, private val model: PayResultModel) : BasePresenter {

    fun loadRecommend(phoneNumber: String?, location: String, channel: String, channelType: String) {
        model.fetchRecommend(phoneNumber, location, channel, channelType, object : BaseNetRequest.Callback<RecommendResponse> {
            override fun onResponse(response: RecommendResponse?) {
                // A null or unsuccessful answer, a failure and a raw text answer all leave the
                // page as it was, so from here showPayResultRec is never called with null.
                if (response != null && response.isSucceed) {
                    view?.showPayResultRec(response)
                }
            }

            override fun onResponse(response: String?) {
            }

            override fun onFailure() {
            }
        })
    }

    override fun detachView() {
        view = null
    }
}
