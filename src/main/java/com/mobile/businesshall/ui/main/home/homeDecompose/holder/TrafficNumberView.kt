/*
 * Binds the last home card: an optional row showing the selected SIM's number, plus three fixed
 * entries that start the order list, a customer service web page and the about screen. The SIM is
 * looked up by currentIndex with getOrNull, so an index out of range behaves like no SIM and hides
 * the number row. Views are found again on every bind rather than cached, and each bind replaces
 * all click listeners.
 */
package com.mobile.businesshall.ui.main.home.homeDecompose.holder

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.ui.about.BhAboutActivity
import com.mobile.businesshall.ui.main.home.homeDecompose.ContainerAdapter
import com.mobile.businesshall.ui.order.orderlist.BhOrderListActivity
import com.mobile.businesshall.utils.BusinessCommonUtils

/**
 * Home card 8, the last one: the selected SIM's number with a link to fill it in or change it,
 * and the hall's fixed entries (orders, customer service, about).
 */
class TrafficNumberView(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(simInfoList: List<SimInfo>, currentIndex: Int, editListener: ContainerAdapter.BottomEditNumberListener?) {
        val context = itemView.context
        val simInfo = simInfoList.getOrNull(currentIndex)
        val numberRow = itemView.findViewById<View>(R.id.layout_edit_number)
        // Only an inserted physical SIM has a number the user can fill in.
        if (simInfo != null && simInfo.isInserted && !simInfo.isVsim && editListener != null) {
            numberRow.visibility = View.VISIBLE
            val tvNumber = itemView.findViewById<android.widget.TextView>(R.id.tv_edit_number_value)
            // An inserted SIM whose number is null or empty shows a not-filled prompt instead, and
            // tapping the row still asks editListener to edit it.
            tvNumber.text = if (TextUtils.isEmpty(simInfo.phoneNumber)) {
                context.getString(R.string.bh_number_not_filled)
            } else {
                simInfo.phoneNumber
            }
            numberRow.setOnClickListener { editListener.onEditNumber() }
        } else {
            // GONE rather than INVISIBLE, so the row takes no space for a virtual SIM, an empty
            // slot, or when no listener is given.
            numberRow.visibility = View.GONE
        }
        itemView.findViewById<View>(R.id.layout_orders).setOnClickListener {
            context.startActivity(Intent(context, BhOrderListActivity::class.java))
        }
        itemView.findViewById<View>(R.id.layout_customer_service).setOnClickListener {
            BusinessCommonUtils.startWebView(
                context, context.getString(R.string.bh_customer_service), BusinessConstant.URL.CUSTOMER_SERVICE_URL
            )
        }
        itemView.findViewById<View>(R.id.layout_about).setOnClickListener {
            context.startActivity(Intent(context, BhAboutActivity::class.java))
        }
    }
}
