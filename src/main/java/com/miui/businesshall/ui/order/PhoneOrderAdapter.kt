/*
 * Keeps its own list of phone card orders, filled by setData, and binds each order to a
 * bh_item_view_chargecard row. A row shows the product name, status name, purchase time and paid
 * fee. Tapping a row starts CardOrderDetailActivity with that order's orderId and operatorType as
 * extras.
 */
package com.miui.businesshall.ui.order

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.miui.businesshall.data.bean.order.PhoneCardInfo
import com.miui.virtualsim.R
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Rows of the phone card orders; a row opens its order's CardOrderDetailActivity.
 */
class PhoneOrderAdapter(private val activity: Activity) : RecyclerView.Adapter<PhoneOrderAdapter.Holder>() {
    private val orders = ArrayList<PhoneCardInfo>()

    fun setData(data: ArrayList<PhoneCardInfo>) {
        // The orders are copied rather than kept by reference, so later changes to the caller's
        // list show only after another setData. notifyDataSetChanged then rebinds every row.
        orders.clear()
        orders.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.bh_item_view_chargecard, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val order = orders[position]
        holder.itemView.findViewById<TextView>(R.id.tv_productName).text = order.productName
        holder.itemView.findViewById<TextView>(R.id.tv_orderStatus).text = order.orderStatusName
        // buyTimeLong is read as epoch milliseconds and shown in the device's default locale.
        holder.itemView.findViewById<TextView>(R.id.tv_time).text = DATE_FORMAT.format(order.buyTimeLong)
        // The fee is shown as its plain string form, with no currency or decimal formatting.
        holder.itemView.findViewById<TextView>(R.id.tv_paidFee).text = "" + order.paidFee
        // A recycled holder gets a new listener on each bind, so a tap opens the order bound now
        // and not the row's earlier one.
        holder.itemView.setOnClickListener {
            activity.startActivity(Intent(activity, CardOrderDetailActivity::class.java)
                .putExtra("orderId", order.orderId)
                .putExtra("operatorType", order.operatorType))
        }
    }

    override fun getItemCount(): Int = orders.size

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        /**
         * Shared by every instance of the adapter. SimpleDateFormat keeps mutable state, and this
         * private field is used only from onBindViewHolder.
         */
        private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    }
}
