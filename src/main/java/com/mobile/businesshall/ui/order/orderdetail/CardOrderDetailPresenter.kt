package com.mobile.businesshall.ui.order.orderdetail

import com.google.gson.Gson
import com.mobile.businesshall.base.BasePresenter
import com.mobile.businesshall.bean.CardOrderDetailBean
import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.network.BaseNetRequest
import com.mobile.businesshall.network.HttpClient

/**
 * Loads the SIM card order named by the activity's "orderId" extra and shows it, or the page's
 * error state.
 */
class CardOrderDetailPresenter(private var activity: BhCardOrderDetailActivity?) : BasePresenter {

    fun loadData() {
        val current = activity ?: return
        val orderId = current.intent.getStringExtra("orderId")
        if (orderId.isNullOrEmpty()) {
            current.showErrorState()
            return
        }
        val params = HashMap<String, String>()
        params["orderId"] = orderId
        params["operatorType"] = current.intent.getStringExtra("operatorType") ?: ""
        params["channelType"] = BusinessConstant.Channel.getDefaultChannelType()
        params["commonParameters"] = Gson().toJson(BusinessConstant.getBusinessCommenConstant())
        HttpClient.get(
            BusinessConstant.UrlPath.CARD_ORDER_DETAIL, params, CardOrderDetailBean::class.java,
            object : BaseNetRequest.Callback<CardOrderDetailBean?> {
                override fun onResponse(data: CardOrderDetailBean?) {
                    val info = data?.data
                    if (data != null && data.isSucceed && info != null) {
                        activity?.bindOrderInfo(info)
                    } else {
                        activity?.showErrorState()
                    }
                }

                override fun onResponse(data: String) {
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
