/*
 * Builds one order's detail query, sends it with BaseNetRequest.get and passes the result to the
 * activity. The activity gets the order's data when the response succeeded and carries data. It
 * gets the network error page for any other response and for a failed request. onDestroy drops the
 * activity, so callbacks that arrive later change no screen.
 */
package com.miui.businesshall.ui.order

import com.google.gson.Gson
import com.miui.businesshall.base.Constant
import com.miui.businesshall.base.IPresenter
import com.mobile.businesshall.bean.OrderDetailBean
import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.network.BaseNetRequest

/**
 * Loads one recharge or traffic order for OrderDetailActivity and shows it, or the page's network
 * error state.
 */
class OrderDetailPresenter(
    private var activity: OrderDetailActivity?,
    private val orderId: String,
    private val orderType: String
) : IPresenter {

    fun loadData() {
        val params = HashMap<String, String>()
        params["orderId"] = orderId
        params["orderType"] = orderType
        params["channelType"] = BusinessConstant.Channel.getDefaultChannelType()
        // params only hold strings, so the shared business parameters travel as one JSON text.
        params["commonParameters"] = Gson().toJson(BusinessConstant.getBusinessCommenConstant())
        BaseNetRequest.get(
            Constant.UrlPath.orderDetail, params, TAG, OrderDetailBean::class.java,
            object : BaseNetRequest.Callback<OrderDetailBean> {
                override fun onResponse(response: OrderDetailBean?) {
                    val info = response?.data
                    // A null response, a response that did not succeed, and one without data all
                    // lead to the error page.
                    if (response != null && response.isSucceed() && info != null) {
                        activity?.showData(info)
                    } else {
                        activity?.showNetErrorPage()
                    }
                }

                override fun onResponse(response: String?) {
                }

                override fun onFailure() {
                    activity?.showNetErrorPage()
                }
            })
    }

    override fun onDestroy() {
        // Callbacks that still arrive see null, and their ?. calls do nothing.
        activity = null
    }

    companion object {
        /**
         * Also passed as the request's tag.
         */
        const val TAG = "BH-OrderDetailPresenter"
    }
}
