package com.mobile.businesshall.ui.order.orderdetail

import com.google.gson.Gson
import com.mobile.businesshall.base.BasePresenter
import com.mobile.businesshall.bean.OrderDetailBean
import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.network.BaseNetRequest
import com.mobile.businesshall.network.HttpClient

/**
 * Loads one recharge or traffic order and shows it, or the page's error state.
 */
class OrderDetailPresenter(
    private var activity: BhNormalOrderDetailActivity?,
    private val orderId: String,
    private val orderType: String
) : BasePresenter {

    fun loadData() {
        val params = HashMap<String, String>()
        params["orderId"] = orderId
        params["orderType"] = orderType
        params["channelType"] = BusinessConstant.Channel.getDefaultChannelType()
        params["commonParameters"] = Gson().toJson(BusinessConstant.getBusinessCommenConstant())
        HttpClient.get(
            BusinessConstant.UrlPath.ORDER_DETAIL, params, OrderDetailBean::class.java,
            object : BaseNetRequest.Callback<OrderDetailBean?> {
                override fun onResponse(data: OrderDetailBean?) {
                    val info = data?.data
                    if (data != null && data.isSucceed() && info != null) {
                        activity?.bindOrderDetail(info)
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
