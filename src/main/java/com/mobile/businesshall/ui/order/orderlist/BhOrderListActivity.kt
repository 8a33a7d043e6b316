/*
 * Shows the user's order list with a pull-down refresh action and a pull-up load-more action on a
 * spring-back layout, and handles results through the OrderListView callbacks showError and
 * onDataLoaded. onCreate connects the RecyclerView to an adapter that shares the single recordData
 * instance, adds both actions to one trigger, creates the presenter and requests page 0.
 * currentPage holds the last page loaded: refresh resets it to 0, and only a successful load-more
 * advances it. After every result except a failed load-more, exactly one of the loading, error,
 * empty and list panels is left visible.
 */
package com.mobile.businesshall.ui.order.orderlist

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.base.AbstractPaddingActivity
import com.mobile.businesshall.bean.RecordBean
import com.mobile.businesshall.bean.RecordDataByDate
import com.mobile.businesshall.widget.ViewUtils
import com.miui.common.utils.ToastUtils
import miuix.springback.trigger.BaseTrigger
import miuix.springback.trigger.DefaultTrigger
import miuix.springback.view.SpringBackLayout

class BhOrderListActivity : AbstractPaddingActivity<OrderListPresenter>(), OrderListView {
    private var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
    /**
     * The adapter holds this same instance, so changing it here and then calling
     * notifyDataSetChanged is how new rows reach the list.
     */
    private val recordData = RecordDataByDate()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bh_activity_recharge_record)
        findViewById<Button>(R.id.btn_reload).setOnClickListener { v: View ->
            onReloadClick(v)
        }
        ViewUtils.applyTouchEffect(findViewById(R.id.btn_reload))
        findViewById<RecyclerView>(R.id.rv_record).layoutManager = LinearLayoutManager(this)
        adapter = OrderRecordAdapter(this, recordData)
        findViewById<RecyclerView>(R.id.rv_record).adapter = adapter
        // Both actions are added to the one trigger before it is attached to the spring-back
        // layout, so the trigger and action fields are non-null from here on.
        trigger = DefaultTrigger(this)
        loadMoreAction = LoadMoreAction()
        trigger!!.addAction(loadMoreAction!!)
        refreshAction = RefreshAction()
        trigger!!.addAction(refreshAction!!)
        trigger!!.attach(findViewById<SpringBackLayout>(R.id.layout_spring_back))
        // The presenter has to exist before loadFirstPage runs, because loadFirstPage does nothing
        // while presenter is null; the loading panel stays visible until a result arrives.
        presenter = OrderListPresenterImpl(this, OrderRecordModelImpl())
        findViewById<View>(R.id.loading_part).visibility = View.VISIBLE
        loadFirstPage()
    }

    private fun onReloadClick(v: View) {
        loadFirstPage()
    }

    private var currentPage = 0

    // when refresh, make the page to first
    fun loadFirstPage() {
        // Reset so load-more works again after an earlier load reached the last page; this happens
        // even when presenter is null.
        loadMoreAction?.hasMore = true
        presenter?.let {
            currentPage = 0
            it.loadOrders(currentPage, false)
        }
    }

    inner class RefreshAction : BaseTrigger.IndeterminateAction(160) {
        override fun onEntered() {}
        override fun onExit() {}
        override fun onActivated() {}
        override fun onTriggered() {
            loadFirstPage()
        }

        override fun onFinished() {}
    }

    inner class LoadMoreAction : BaseTrigger.IndeterminateUpAction(160) {
        var hasMore = true
        override fun onEntered() {}
        override fun onExit() {}
        override fun onActivated() {}
        override fun onTriggered() {
            // Once the last page has been reached, the action is told there is no more data and no
            // request is made.
            if (!hasMore) {
                notifyActionNoData()
            }
            if (hasMore) {
                // Requests the page after the last one loaded. currentPage moves only in
                // onDataLoaded, so a failed load-more asks for the same page again. For example,
                // after pages 0 and 1 have loaded, currentPage is 1 and this asks for page 2.
                presenter?.loadOrders(currentPage + 1, true)
            }
        }

        override fun onFinished() {}
    }

    var loadMoreAction: LoadMoreAction? = null
    var refreshAction: RefreshAction? = null
    var trigger: DefaultTrigger? = null
    override fun showError(errMsg: String, isLoadMore: Boolean) {
        ToastUtils.show(errMsg, Toast.LENGTH_SHORT)
        // A failed load-more keeps the current list on screen and only ends the pull-up action.
        if (isLoadMore) {
            loadMoreAction?.notifyLoadFail()
            return
        }
        // A failed first load or refresh replaces everything with the error panel, whose reload
        // button calls loadFirstPage.
        refreshAction?.notifyLoadFail()
        findViewById<View>(R.id.error_part).visibility = View.VISIBLE
        findViewById<View>(R.id.loading_part).visibility = View.GONE
        findViewById<View>(R.id.rv_record).visibility = View.GONE
        findViewById<View>(R.id.empty_part).visibility = View.GONE
    }

    override fun onDataLoaded(page: Int, data: RecordBean.Data, isLoadMore: Boolean) {
        if (isLoadMore) {
            // The page argument is not read; the counter simply advances by one for each
            // successful load-more.
            currentPage += 1
            if (data.lastPage) {
                loadMoreAction?.notifyActionNoData()
                loadMoreAction?.hasMore = false
            } else {
                // if its not last page, notify load complete
                loadMoreAction?.notifyLoadComplete()
                // And sign that this load more action can be made
                loadMoreAction?.hasMore = true
            }
        } else {
            // A first load or refresh replaces the list, so old records are cleared before the new
            // ones are added; hasMore was already set to true by loadFirstPage.
            recordData.resetDateRecord()
            refreshAction?.notifyLoadComplete()
        }
        // A null totalOrder adds nothing, so a refresh that returns it leaves the list empty and
        // shows the empty panel.
        data.totalOrder?.let {
            recordData.addDateRecord(it)
        }

        adapter?.notifyDataSetChanged()
        // The choice of panel depends on the whole accumulated list, not on this page alone.
        if (recordData.dateRecordList.isEmpty()) {
            findViewById<View>(R.id.error_part).visibility = View.GONE
            findViewById<View>(R.id.rv_record).visibility = View.GONE
            findViewById<View>(R.id.loading_part).visibility = View.GONE
            findViewById<View>(R.id.empty_part).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.error_part).visibility = View.GONE
            findViewById<View>(R.id.rv_record).visibility = View.VISIBLE
            findViewById<View>(R.id.loading_part).visibility = View.GONE
            findViewById<View>(R.id.empty_part).visibility = View.GONE
        }
    }
}
