/*
 * Reads the order id and operator type from the activity's intent, requests the card order detail
 * with the default channel type and common parameters, and hands the answer back to the activity.
 * After detachView has dropped the activity, loadData returns at once and answers that arrive late
 * reach nothing.
 */
package com.mobile.businesshall.ui.order.orderdetail

import com.google.gson.Gson
import com.mobile.businesshall.network.BaseNetRequest
import com.mobile.businesshall.base.BasePresenter
import com.mobile.businesshall.bean.CardOrderDetailBean
import com.mobile.businesshall.constants.BusinessConstant

/**
 * Loads the SIM card order named by the activity's "orderId" extra and shows it, or the page's
 * error state.
 */
class CardOrderDetailPresenter(private var activity: BhCardOrderDetailActivity?) : BasePresenter {
    companion object {
        const val TAG = "BH-CardOrderDetail"
    }


    fun loadData() {
        val current = activity ?: return
        val orderId = current.intent.getStringExtra("orderId")
        // A missing or empty id shows the error state without sending any request.
        if (orderId.isNullOrEmpty()) {
            current.showErrorState()
            return
        }
        val params = HashMap<String, String>()
        params["orderId"] = orderId
        // A missing operator type is sent as an empty string, so the key is in every request.
        params["operatorType"] = current.intent.getStringExtra("operatorType") ?: ""
        params["channelType"] = BusinessConstant.Channel.getDefaultChannelType()
        // All the shared common parameters travel as one JSON string under a single key.
        params["commonParameters"] = Gson().toJson(BusinessConstant.getBusinessCommenConstant())
        BaseNetRequest.get(
            BusinessConstant.UrlPath.CARD_ORDER_DETAIL, params, TAG, CardOrderDetailBean::class.java,
            object : BaseNetRequest.Callback<CardOrderDetailBean> {
                // The callbacks read activity again instead of using current, so an answer that
                // arrives after detachView calls nothing.
                override fun onResponse(response: CardOrderDetailBean?) {
                    val info = response?.data
                    // Only a successful answer that carries data is bound; a null answer, a
                    // failure flag or a missing body all show the error state, the same as a
                    // network failure.
                    if (response != null && response.isSucceed && info != null) {
                        activity?.bindOrderInfo(info)
                    } else {
                        activity?.showErrorState()
                    }
                }

                override fun onResponse(response: String?) {
                }

                override fun onFailure() {
                    activity?.showErrorState()
                }
            })
    }

    override fun detachView() {
        activity = null
    }
}
