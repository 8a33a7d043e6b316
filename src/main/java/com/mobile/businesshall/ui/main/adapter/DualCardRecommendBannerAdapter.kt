/*
 * Backs a banner list of ActivityData entries with a single view type. Every item inflates the
 * dual-card recommend layout, and DualCardRecommendViewHolder binds it from its position and
 * entry. setItems replaces the list and redraws every item; a null list counts as empty, so
 * nothing is bound.
 */
package com.mobile.businesshall.ui.main.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.ui.main.viewholder.DualCardRecommendViewHolder

class DualCardRecommendBannerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TAG: String = "BH-SimExistBannerAdapter"
    }

    private var items: List<RecommendResponse.Data.ActivityData>? = null

    fun setItems(items: List<RecommendResponse.Data.ActivityData>?){
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val holder = createDualCardViewHolder(parent, viewType)
        return holder
    }

    /**
     * viewType is ignored because all items share one layout.
     */
    fun createDualCardViewHolder(parent: ViewGroup, viewType: Int): DualCardRecommendViewHolder{
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.bh_view_item_dual_card_recommend, parent, false)
        return DualCardRecommendViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createDualCardViewHolder is the only place this adapter creates
        // holders.
        bindDualCardViewHolder(holder as DualCardRecommendViewHolder, position)
    }

    fun bindDualCardViewHolder(holder: DualCardRecommendViewHolder, position: Int){
        val item = items?.get(position)
        holder.bind(position, item)
    }

    override fun getItemCount(): Int = items?.size ?: 0
}
