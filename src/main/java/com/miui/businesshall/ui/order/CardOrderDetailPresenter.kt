/*
 * Builds the detail request from the activity's intent extras, posts it through the shared
 * OrderHttpClient, and sends the typed answer to the activity's showData or to showNetErrorPage.
 * The activity reference is nullable and cleared in onDestroy, so an answer that arrives after
 * that reaches no screen.
 */
package com.miui.businesshall.ui.order

import com.miui.businesshall.base.Constant
import com.miui.businesshall.base.IPresenter
import com.miui.businesshall.net.OrderHttpClient
import com.miui.common.network.BaseNetRequest
import com.mobile.businesshall.bean.CardOrderDetailBean

/**
 * Loads the phone card order named by the activity's "orderId" and "operatorType" extras and shows
 * it, or the page's network error state.
 */
class CardOrderDetailPresenter(private var activity: CardOrderDetailActivity?) : IPresenter {

    fun loadData() {
        // Returns without sending anything once onDestroy has run, since the activity is then
        // null.
        val intent = activity?.intent ?: return
        val params = HashMap<String, String>()
        // A missing extra is sent as an empty string rather than left out.
        params["orderId"] = intent.getStringExtra("orderId") ?: ""
        params["operatorType"] = intent.getStringExtra("operatorType") ?: ""
        OrderHttpClient.instance.post(Constant.UrlPath.cardOrderDetail, params, CardOrderDetailBean::class.java,
            object : BaseNetRequest.Callback<CardOrderDetailBean> {
                override fun onFailure() {
                    activity?.showNetErrorPage()
                }

                // The string form of the answer is ignored; only the parsed bean drives the page.
                override fun onResponse(response: String?) {
                }

                override fun onResponse(response: CardOrderDetailBean?) {
                    val info = response?.data
                    // A null answer, a failed status or missing data all lead to the error page.
                    if (response != null && response.isSucceed && info != null) {
                        activity?.showData(info)
                    } else {
                        activity?.showNetErrorPage()
                    }
                }
            })
    }

    override fun onDestroy() {
        activity = null
    }
}
