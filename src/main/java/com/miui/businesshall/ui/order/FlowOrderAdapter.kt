/*
 * Binds each FlowOrderInfo to a row. For each field it takes the first non-null value among the
 * order's parts: roaming info first, then Mi SIM, new Mi SIM and operator info. The order list is
 * public and mutable; the fragments fill it directly and then notify the adapter.
 */
package com.miui.businesshall.ui.order

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.miui.businesshall.data.bean.order.FlowOrderInfo
import com.miui.virtualsim.R
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Rows of the data package orders: a roaming SIM order shows its area, product and SIM state; a Mi
 * SIM order its product; any other its product and order state.
 */
class FlowOrderAdapter : RecyclerView.Adapter<FlowOrderAdapter.Holder>() {
    /**
     * The adapter never changes this list itself; the owning fragments add to it and then notify.
     */
    val orders = ArrayList<FlowOrderInfo>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.bh_item_view_chargecard, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val order = orders[position]
        val roaming = order.miroamingInfo
        val operator = order.opFlowInfo
        holder.text(R.id.tv_content, roaming?.areaName)
        // The product name comes from roaming, Mi SIM, new Mi SIM, then operator info; the first
        // non-null one wins.
        holder.text(R.id.tv_productName, roaming?.productName ?: order.misimInfo?.productName
                ?: order.newMisimInfo?.productName ?: operator?.productName)
        holder.text(R.id.tv_orderStatus, roaming?.simStatusStr ?: operator?.orderStatusName)
        // Only roaming and operator info carry a time. A roaming order's time is used even when it
        // is 0, and any value of 0 or less leaves the time empty.
        val time = roaming?.buyTimeLong ?: operator?.buyTimeLong ?: 0L
        holder.text(R.id.tv_time, if (time > 0) DATE_FORMAT.format(time) else null)
    }

    override fun getItemCount(): Int = orders.size

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun text(id: Int, value: String?) {
            // A null value is shown as an empty string, which also clears text left over from a
            // recycled row.
            itemView.findViewById<TextView>(id).text = value ?: ""
        }
    }

    companion object {
        /**
         * Created once, using the default locale at the time the class loads.
         */
        private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    }
}
