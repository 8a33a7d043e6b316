package com.mobile.businesshall.ui.order.orderlist

import com.mobile.businesshall.bean.RecordBean

/**
 * The order history page as OrderListPresenter drives it.
 */
interface OrderListView {
    /**
     * page of the history arrived; isLoadMore tells a next page from a reload of the first one.
     */
    fun onDataLoaded(page: Int, data: RecordBean.Data, isLoadMore: Boolean)

    fun showError(errMsg: String, isLoadMore: Boolean)
}
