/*
 * Wraps a vertical RecyclerView of banners whose adapter is created once per holder and reused on
 * every bind.
 */
package com.mobile.businesshall.ui.main.home.homeDecompose.holder

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.ui.main.adapter.DualCardRecommendBannerAdapter

/**
 * Home card 3: the promotion banners shown while SIM cards are inserted.
 */
class HasCardRecommendHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val adapter = DualCardRecommendBannerAdapter()

    init {
        val list: RecyclerView = itemView.findViewById(R.id.rv_banners)
        list.layoutManager = LinearLayoutManager(itemView.context)
        list.adapter = adapter
    }

    /**
     * Rebinding only replaces the adapter's items; a null list is passed on to setItems as it is.
     */
    fun bind(activityData: List<RecommendResponse.Data.ActivityData>?) {
        adapter.setItems(activityData)
    }
}
