package com.miui.businesshall.ui.order

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.businesshall.data.bean.order.FlowOrderInfo
import com.miui.virtualsim.R

/**
 * The finished orders, a page at a time: the first page is asked for when the tab is created, the
 * next one when the list is scrolled to its end, and each page is added below the ones before.
 */
class FinishedOrderFragment : FlowOrdersFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val orderList = activity as? FlowOrderListActivity ?: return
        view.findViewById<RecyclerView>(R.id.rv_orders).addOnScrollListener(object : EndlessScrollListener(LinearLayoutManager(orderList)) {
            override fun onLoadMore() {
                orderList.reloadOrders(false)
            }
        })
        orderList.reloadOrders(false)
    }

    override fun updateOrders(orders: ArrayList<FlowOrderInfo>) {
        adapter.orders.addAll(orders)
        showOrders()
    }

    /**
     * The order at this position has been rated: the roaming SIM order has its feedback.
     */
    fun updateItemScoreStatus(position: Int) {
        adapter.orders.getOrNull(position)?.miroamingInfo?.hasFeedback = true
        adapter.notifyItemChanged(position)
    }
}
