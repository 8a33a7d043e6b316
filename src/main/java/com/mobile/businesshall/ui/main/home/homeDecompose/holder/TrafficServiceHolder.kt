/*
 * Binds the more-services card: a title and one CardsView whose type, number, validity and
 * products are set again on each bind.
 */
package com.mobile.businesshall.ui.main.home.homeDecompose.holder

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.CommonProduct
import com.mobile.businesshall.ui.main.adapter.CardsAdapter
import com.mobile.businesshall.widget.CardsView

/**
 * Home card 6: the operator's other services ("more services") for the selected SIM's number.
 */
class TrafficServiceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvTitle: TextView = itemView.findViewById(R.id.tv_part_title)
    private val cardsView: CardsView = itemView.findViewById(R.id.cv_service)

    fun bind(product: CommonProduct?, phoneNumber: String?) {
        // With no product or an empty categoryDesc, the title falls back to the fixed
        // more-services string.
        tvTitle.text = if (TextUtils.isEmpty(product?.categoryDesc)) {
            itemView.context.getString(R.string.bh_more_service_title)
        } else {
            product?.categoryDesc
        }
        // A null product passes null data and counts as valid, since only a dataFlag of "disable"
        // turns the grid off; the category goes in the third setData slot.
        cardsView.setType(CardsAdapter.VIEW_TYPE_TRAFFIC_SERVICE)
            .setPhoneNumber(phoneNumber)
            .setValid(!TextUtils.equals(product?.dataFlag, "disable"))
            .setData(product?.data, product?.activityData, product?.category)
    }
}
