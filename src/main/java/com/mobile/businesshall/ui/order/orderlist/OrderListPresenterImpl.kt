/*
 * Asks the model for one page of recharge and traffic orders and hands the view either the records
 * or an error text. isLoadMore is carried through unchanged, so the view can tell appending a page
 * from reloading the first one.
 */
package com.mobile.businesshall.ui.order.orderlist

import android.text.TextUtils
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.RecordBean
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.network.BaseNetRequest

/**
 * Pages through the recharge and traffic orders, PAGE_SIZE at a time.
 */
class OrderListPresenterImpl(
    private var view: OrderListView?,
    private val model: IOrderRecordModel
) : OrderListPresenter {

    companion object {
        /**
         * Long because the model takes its paging bounds as Long.
         */
        const val PAGE_SIZE = 20L
        const val PRODUCT_TYPES = "rechargeProduct,trafficProduct"
    }

    /**
     * Of the model's optional bounds only pageNo and pageSize are passed; page 2 is sent as pageNo
     * 2 with pageSize 20.
     */
    override fun loadOrders(page: Int, isLoadMore: Boolean) {
        model.fetchRecord(
            PRODUCT_TYPES,
            object : BaseNetRequest.Callback<RecordBean?> {
                override fun onResponse(data: RecordBean?) {
                    val records = data?.data
                    // errCode 0 with records counts as success; any other code, or a null answer
                    // or body, shows the error.
                    if (data != null && data.errCode == 0 && records != null) {
                        view?.onDataLoaded(page, records, isLoadMore)
                    } else {
                        view?.showError(errorText(data?.errMsg), isLoadMore)
                    }
                }

                override fun onResponse(data: String?) {
                }

                // A failed request has no server message, so the generic network error text is
                // shown.
                override fun onFailure() {
                    view?.showError(errorText(null), isLoadMore)
                }
            },
            pageNo = page.toLong(),
            pageSize = PAGE_SIZE
        )
    }

    /**
     * An empty or null errMsg gives bh_net_error, while errMsg "busy" is shown as it is. The !!
     * holds because isEmpty has already ruled out null.
     */
    private fun errorText(serverMessage: String?): String {
        return if (TextUtils.isEmpty(serverMessage)) {
            ModuleApplication.getApplicationContext().getString(R.string.bh_net_error)
        } else {
            serverMessage!!
        }
    }

    override fun detachView() {
        view = null
    }
}
