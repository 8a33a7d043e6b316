package com.miui.businesshall.ui.order

import com.miui.businesshall.base.IPresenter

/**
 * Presenter of an order list: loads its first data and fetches the orders.
 */
interface IOrderPresenter : IPresenter {
    fun initData()

    fun fetchData()
}
