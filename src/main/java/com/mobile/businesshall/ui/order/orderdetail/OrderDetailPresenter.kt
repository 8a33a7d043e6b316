/*
 * Sends the order id and type given at construction, with the default channel type and the common
 * parameters as JSON, to the order detail path, and passes the answer to the activity. detachView
 * drops the activity, after which answers that arrive late call nothing.
 */
package com.mobile.businesshall.ui.order.orderdetail

import com.google.gson.Gson
import com.mobile.businesshall.network.BaseNetRequest
import com.mobile.businesshall.base.BasePresenter
import com.mobile.businesshall.bean.OrderDetailBean
import com.mobile.businesshall.constants.BusinessConstant

/**
 * Loads one recharge or traffic order and shows it, or the page's error state.
 */
class OrderDetailPresenter(
    private var activity: BhNormalOrderDetailActivity?,
    private val orderId: String,
    private val orderType: String
) : BasePresenter {
    companion object {
        const val TAG = "BH-OrderDetail"
    }


    /**
     * The id is not checked here: an empty orderId is still put in the request and sent.
     */
    fun loadData() {
        val params = HashMap<String, String>()
        params["orderId"] = orderId
        params["orderType"] = orderType
        params["channelType"] = BusinessConstant.Channel.getDefaultChannelType()
        params["commonParameters"] = Gson().toJson(BusinessConstant.getBusinessCommenConstant())
        BaseNetRequest.get(
            BusinessConstant.UrlPath.ORDER_DETAIL, params, TAG, OrderDetailBean::class.java,
            object : BaseNetRequest.Callback<OrderDetailBean> {
                override fun onResponse(response: OrderDetailBean?) {
                    val info = response?.data
                    // Success needs all three: a non-null answer, its success flag, and data in
                    // it; anything else shows the error state.
                    if (response != null && response.isSucceed() && info != null) {
                        activity?.bindOrderDetail(info)
                    } else {
                        activity?.showErrorState()
                    }
                }

                override fun onResponse(response: String?) {
                }

                // A network failure ends the same way as an unsuccessful answer.
                override fun onFailure() {
                    activity?.showErrorState()
                }
            })
    }

    override fun detachView() {
        activity = null
    }
}
