package com.miui.businesshall.ui.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.businesshall.data.bean.order.FlowOrderInfo
import com.miui.virtualsim.R

/**
 * A tab of FlowOrderListActivity: its data package orders, or the empty text when there are none.
 * Orders given before the view exists are shown once it is created.
 */
abstract class FlowOrdersFragment : Fragment() {
    protected val adapter = FlowOrderAdapter()
    private var list: RecyclerView? = null
    private var empty: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bh_fragment_flow_orders, container, false)
        list = view.findViewById<RecyclerView>(R.id.rv_orders).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@FlowOrdersFragment.adapter
        }
        empty = view.findViewById(R.id.empty_part)
        showOrders()
        return view
    }

    protected fun showOrders() {
        adapter.notifyDataSetChanged()
        list?.visibility = if (adapter.orders.isEmpty()) View.GONE else View.VISIBLE
        empty?.visibility = if (adapter.orders.isEmpty()) View.VISIBLE else View.GONE
    }

    abstract fun updateOrders(orders: ArrayList<FlowOrderInfo>)
}
