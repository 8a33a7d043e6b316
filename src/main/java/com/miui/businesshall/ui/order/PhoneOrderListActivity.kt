/*
 * Shows a list of PhoneCardInfo entries in a RecyclerView that asks for more data as it is
 * scrolled. onCreate attaches an EndlessScrollListener whose onLoadMore calls the presenter's
 * loadMore, then creates the PhoneOrderPresenter and loads the first data. setData and
 * showNetErrorPage switch between the list, empty, error and loading panels.
 */
package com.miui.businesshall.ui.order

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.miui.businesshall.base.BaseActivity
import com.miui.businesshall.data.bean.order.PhoneCardInfo
import com.miui.common.folme.FolmeUtils
import com.miui.virtualsim.R

import java.util.ArrayList

import miuix.recyclerview.widget.RecyclerView

class PhoneOrderListActivity : BaseActivity<PhoneOrderPresenter>()  {

    val TAG = "PhoneOrderListActivity"

    private var mAdapter: PhoneOrderAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bh_activity_phone_orders)
        val phoneOrderRecyclerView = findViewById<RecyclerView>(R.id.rv_phone_orders)
        // onLoadMore uses mPresenter?., so a load-more that fires before the presenter is assigned
        // does nothing.
        phoneOrderRecyclerView.addOnScrollListener(object : EndlessScrollListener(LinearLayoutManager(this)) {
            override fun onLoadMore() {
                Log.d(TAG, "onLoadMore")
                mPresenter?.loadMore()
            }
        })
        mPresenter = PhoneOrderPresenter(this)
        mPresenter?.loadData()
    }

    fun setData(data: ArrayList<PhoneCardInfo>) {
        findViewById<RelativeLayout>(R.id.loading_part)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.error_part)?.visibility = View.GONE
        val rv_phone_orders = findViewById<RecyclerView>(R.id.rv_phone_orders)
        if (rv_phone_orders != null) {
            // An empty list hides the RecyclerView and shows the empty panel, even if earlier data
            // was on screen.
            if (data.isEmpty()) {
                rv_phone_orders.visibility = View.GONE
                findViewById<LinearLayout>(R.id.empty_part).visibility = View.VISIBLE
            } else {
                rv_phone_orders.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.empty_part).visibility = View.GONE
                // The adapter and its layout manager are created only on the first non-empty data.
                // Later calls reuse the adapter and pass it the new list.
                if (mAdapter == null) {
                    mAdapter = PhoneOrderAdapter(this)
                    rv_phone_orders.adapter = mAdapter
                    rv_phone_orders.layoutManager = LinearLayoutManager(rv_phone_orders.getContext())
                }
                mAdapter?.setData(data)
            }
        }
    }

    fun showNetErrorPage() {
        findViewById<LinearLayout>(R.id.error_part)?.visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rv_phone_orders)?.visibility = View.GONE
        findViewById<RelativeLayout>(R.id.loading_part)?.visibility = View.GONE
        val btnReload = findViewById<Button>(R.id.btn_reload)
        // Reload repeats the initial loadData, not loadMore.
        btnReload.setOnClickListener { mPresenter?.loadData() }
        FolmeUtils.applyTouchEffect(btnReload)
    }
}
