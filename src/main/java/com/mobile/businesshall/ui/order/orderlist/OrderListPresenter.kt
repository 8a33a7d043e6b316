package com.mobile.businesshall.ui.order.orderlist

import com.mobile.businesshall.base.BasePresenter

interface OrderListPresenter : BasePresenter {
    /**
     * Loads page (0 is the first) of the order history.
     */
    fun loadOrders(page: Int, isLoadMore: Boolean)
}
