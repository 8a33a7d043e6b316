/*
 * Shows recommended goods items as a banner list, inflating the second-recommend item layout for
 * each entry and handing each RecommendViewHolder its position and item. The list is replaced as a
 * whole through setItems, which redraws every row; until then the count is zero.
 */
package com.mobile.businesshall.ui.main.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.ui.main.viewholder.RecommendViewHolder

/**
 * banner列表适配器
 */
class SecondRecommendBannerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TAG = "BH-" + "SimExistBannerAdapter"
    }

    /**
     * Held by reference; a null list gives an empty banner.
     */
    private var items: List<RecommendResponse.Data.ContactRec.RecommendGoodThing.GoodThingItem>? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindRecommendHolder(holder as RecommendViewHolder, position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return createRecommendHolder(parent, viewType)
    }

    fun createRecommendHolder(parent: ViewGroup, viewType: Int): RecommendViewHolder {
        val itemChatView = LayoutInflater.from(parent.context).inflate(
            R.layout.bh_view_item_second_recommend,
            parent,
            false
        )
        return RecommendViewHolder(itemChatView)
    }

    /**
     * The item lookup relies on position being below the list size, which getItemCount ensures,
     * and the holder receives both the position and the item.
     */
    fun bindRecommendHolder(holder: RecommendViewHolder, position: Int) {
        holder.bind(position, items?.get(position))
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }


    /**
     * Any change to the list needs a new setItems call, because a full-refresh notify is only sent
     * here.
     */
    fun setItems(items: List<RecommendResponse.Data.ContactRec.RecommendGoodThing.GoodThingItem>?) {
        this.items = items
        notifyDataSetChanged()
    }

}
