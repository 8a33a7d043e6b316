package com.miui.businesshall.ui.order

import com.miui.businesshall.data.bean.order.FlowOrderInfo

/**
 * The orders still in use. Each update replaces them.
 */
class ProcessingOrderFragment : FlowOrdersFragment() {

    override fun updateOrders(orders: ArrayList<FlowOrderInfo>) {
        adapter.orders.clear()
        adapter.orders.addAll(orders)
        showOrders()
    }

    /**
     * Shows the orders again, for a SIM whose state has changed.
     */
    fun reset() {
        showOrders()
    }
}
