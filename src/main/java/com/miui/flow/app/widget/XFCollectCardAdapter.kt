/*
 * Adapts a list of XFCollectCard items to a RecyclerView. Each row is inflated from
 * xf_collect_card_detail, and the inner holder fills it from one card's fields. The adapter reads
 * cardList by position at bind time, so changing or replacing the list needs a notify call before
 * the RecyclerView redraws.
 */
package com.miui.flow.app.widget

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.miui.common.folme.FolmeHelper
import com.miui.flow.product.bean.XFCollectCard
import com.miui.virtualsim.R
import com.miui.virtualsim.utils.CommonUtil

import java.util.ArrayList

class XFCollectCardAdapter(val mContext: Context, var cardList: ArrayList<XFCollectCard>) : RecyclerView.Adapter<XFCollectCardAdapter.CardHolder>() {
    val inflater: LayoutInflater

    inner class CardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Every view is set again on each call, including press feedback, tag visibility and the
         * click listener, so a recycled row never shows values from an earlier card.
         */
        fun setData(collectCard: XFCollectCard) {
            FolmeHelper.onCardPress(itemView)
            itemView.findViewById<TextView>(R.id.tv_operation_title).text = collectCard.operation_title
            Glide.with(itemView.context).load(collectCard.icon).into(itemView.findViewById<ImageView>(R.id.icon))
            // Null or empty activity_tags hides the tag. Otherwise the tag is made visible and
            // filled. Visibility is set in both branches because holders are reused.
            if (TextUtils.isEmpty(collectCard.activity_tags)) (itemView.findViewById<TextView>(R.id.activity_tag)).visibility = View.GONE else {
                (itemView.findViewById<TextView>(R.id.activity_tag)).visibility = View.VISIBLE
                (itemView.findViewById<TextView>(R.id.activity_tag)).text = collectCard.activity_tags
            }
            itemView.findViewById<TextView>(R.id.tv_title).text = collectCard.title
            itemView.findViewById<TextView>(R.id.tv_subtitle).text = collectCard.sub_title
            itemView.findViewById<TextFlowLayout>(R.id.tag_flow).setItems(collectCard.tags, R.layout.xf_collect_card_tags)
            itemView.findViewById<TextView>(R.id.price).text = collectCard.price
            itemView.findViewById<TextView>(R.id.tv_pick_count).text = collectCard.pick_count
            // The click opens the card's url through CommonUtil.jumpToInternal. It uses the
            // adapter's context, not the row view's.
            itemView.setOnClickListener { CommonUtil.jumpToInternal(mContext, collectCard.url, null, null) }
        }
    }

    override fun getItemCount(): Int {
        return cardList.size
    }

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        holder.setData(cardList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is passed
        // only so the layout params apply.
        return CardHolder(inflater.inflate(R.layout.xf_collect_card_detail, parent, false))
    }

    init {
        inflater = LayoutInflater.from(mContext)
    }
}
