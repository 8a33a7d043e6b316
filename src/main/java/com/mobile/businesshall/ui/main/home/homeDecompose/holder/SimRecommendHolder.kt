/*
 * Fills the home card that lists the operator's traffic queries for the selected SIM, inflating
 * one row per query into a single LinearLayout each time bind runs. The container is cleared
 * first, so a recycled holder never keeps rows from the item it showed before. Each row and its
 * button share one click listener. That listener opens the query's redirect target, records the
 * click through RedirectHelper and sends a click event carrying the query title and the SIM's slot
 * id.
 */
package com.mobile.businesshall.ui.main.home.homeDecompose.holder

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.control.EventTracker
import com.mobile.businesshall.utils.RedirectHelper

/**
 * Home card 2: the operator's traffic queries for the selected SIM, one row each with its button.
 */
class SimRecommendHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val container: LinearLayout = itemView.findViewById(R.id.ll_sim_recommend)

    fun bind(
        position: Int,
        queries: List<RecommendResponse.Data.ContactIndexTrafficQuery>?,
        simInfo: SimInfo?
    ) {
        container.removeAllViews()
        val inflater = LayoutInflater.from(itemView.context)
        // A null list leaves the card with no rows, just as an empty list does.
        queries?.forEach { query ->
            val row = inflater.inflate(R.layout.bh_view_item_sim_recommend, container, false)
            row.findViewById<TextView>(R.id.tv_recommend_title).text = query.productTitle ?: ""
            val button = row.findViewById<TextView>(R.id.tv_recommend_button)
            // A null or empty buttonDesc falls back to the generic view-details text.
            button.text = if (TextUtils.isEmpty(query.buttonDesc)) {
                itemView.context.getString(R.string.bh_view_details)
            } else {
                query.buttonDesc
            }
            val open = View.OnClickListener { v ->
                RedirectHelper.redirect(v.context, query.redirectType, query.redirectURL, query.redirectTitle)
                RedirectHelper.trackClick(query.productTitle, "mc_key_traffic_query")
                // slotId is -1 when no SimInfo is bound, so the event is still sent without a SIM.
                EventTracker.track(
                    "click", mapOf(
                        "tip" to "222.1.2.1.10591",
                        "title" to (query.productTitle ?: ""),
                        "slotId" to (simInfo?.slotId ?: -1)
                    )
                )
            }
            row.setOnClickListener(open)
            button.setOnClickListener(open)
            container.addView(row)
        }
    }
}
