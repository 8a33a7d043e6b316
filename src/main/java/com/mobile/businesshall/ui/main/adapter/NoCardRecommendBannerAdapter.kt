/*
 * Backs a banner list of NoCardItem entries with a single view type. Every item inflates the
 * no-card recommend layout, and NoCardRecommendViewHolder binds it from its position and entry.
 * setItems replaces the list and redraws every item; a null list counts as empty, so nothing is
 * bound.
 */
package com.mobile.businesshall.ui.main.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.ui.main.viewholder.NoCardRecommendViewHolder

class NoCardRecommendBannerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TAG: String = "BH-SimExistBannerAdapter"
    }

    private var items: List<RecommendResponse.Data.ContactNoCard.NoCardItem>? = null

    fun setItems(items: List<RecommendResponse.Data.ContactNoCard.NoCardItem>?){
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val holder = createNoCardViewHolder(parent, viewType)
        return holder
    }

    /**
     * viewType is ignored because all items share one layout.
     */
    fun createNoCardViewHolder(parent: ViewGroup, viewType: Int): NoCardRecommendViewHolder{
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.bh_view_item_no_card_recommend, parent, false)
        return NoCardRecommendViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createNoCardViewHolder is the only place this adapter creates
        // holders.
        bindNoCardViewHolder(holder as NoCardRecommendViewHolder, position)
    }

    fun bindNoCardViewHolder(holder: NoCardRecommendViewHolder, position: Int){
        val item = items?.get(position)
        holder.bind(position, item)
    }

    override fun getItemCount(): Int = items?.size ?: 0

}
