/*
 * Pages through the account's phone card orders. loadData starts over and loadMore asks for the
 * next page, using the createTime cursor from the last response. Each response's orders are
 * appended, and the whole list so far goes to the activity as a fresh copy. loading keeps a single
 * request in flight, and generation makes responses from before the latest loadData be ignored.
 */
package com.miui.businesshall.ui.order

import com.miui.businesshall.base.Constant
import com.miui.businesshall.base.IPresenter
import com.miui.businesshall.data.bean.order.PhoneCardInfo
import com.miui.businesshall.data.bean.order.PhoneOrderResp
import com.miui.businesshall.net.OrderHttpClient
import com.miui.common.network.BaseNetRequest
import com.miui.virtualsim.account.VirtualSimAccountManager

/**
 * Loads the account's phone card orders for PhoneOrderListActivity, a page at a time, and shows
 * all pages so far, or the page's network error state.
 */
class PhoneOrderPresenter(private var activity: PhoneOrderListActivity?) : IPresenter {
    /**
     * All pages received so far, emptied by loadData.
     */
    private val orders = ArrayList<PhoneCardInfo>()
    /**
     * Page cursor sent as createTime: 0 asks for the first page, and each success stores the
     * server's value. A negative value makes loadMore do nothing.
     */
    private var createTime = 0L
    private var loading = false
    private var generation = 0

    fun loadData() {
        orders.clear()
        createTime = 0L
        // Raising generation and clearing loading lets the new request start even while an old one
        // is pending. For example, a generation 1 request is pending and loadData raises
        // generation to 2. The old reply then fails the gen check and touches neither loading nor
        // orders.
        generation++
        loading = false
        fetch()
    }

    fun loadMore() {
        if (createTime >= 0) {
            fetch()
        }
    }

    private fun fetch() {
        if (loading) {
            return
        }
        loading = true
        val gen = generation
        val params = HashMap<String, String>()
        // A missing account name is sent as an empty miId.
        params["miId"] = VirtualSimAccountManager.getInstance().roamingAccountName ?: ""
        params["createTime"] = "$createTime"
        OrderHttpClient.instance.post(Constant.UrlPath.cardOrder, params, PhoneOrderResp::class.java,
            object : BaseNetRequest.Callback<PhoneOrderResp> {
                override fun onFailure() {
                    if (gen != generation) {
                        return
                    }
                    loading = false
                    activity?.showNetErrorPage()
                }

                override fun onResponse(response: String?) {
                }

                override fun onResponse(response: PhoneOrderResp?) {
                    if (gen != generation) {
                        return
                    }
                    loading = false
                    val data = response?.data
                    // A null response also lands here, because null != 0 is true.
                    if (response?.errCode != 0 || data == null) {
                        activity?.showNetErrorPage()
                        return
                    }
                    // A null cardOrder adds nothing, yet the cursor still moves and the list is
                    // shown again.
                    orders.addAll(data.cardOrder ?: emptyList())
                    createTime = data.createTime
                    // Handing over a copy keeps later pages from changing the list the activity
                    // holds.
                    activity?.setData(ArrayList(orders))
                }
            })
    }

    override fun onDestroy() {
        activity = null
    }
}
