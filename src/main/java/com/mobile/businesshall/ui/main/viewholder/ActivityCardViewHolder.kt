package com.mobile.businesshall.ui.main.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.Card
import com.mobile.businesshall.ui.main.adapter.CardsAdapter
import com.mobile.businesshall.utils.PayUtil
import com.mobile.businesshall.widget.expose.ExposeTarget

/**
 * A promotion card at the end of a card grid. A tap hands the card to the listener, which opens
 * what it redirects to; binding reports the card for exposure when the item view can be exposed.
 */
class ActivityCardViewHolder(itemView: View, private val clickListener: CardClickListener?) :
    RecyclerView.ViewHolder(itemView) {

    private val ivIcon: ImageView = itemView.findViewById(R.id.iv_card_icon)
    private val tvTitle: TextView = itemView.findViewById(R.id.tv_card_title)
    private val tvSubtitle: TextView = itemView.findViewById(R.id.tv_card_subtitle)

    fun bind(card: Card?, phoneNumber: String?, viewType: Int, enabled: Boolean, background: Int) {
        if (card == null) {
            itemView.visibility = View.INVISIBLE
            return
        }
        itemView.visibility = View.VISIBLE
        // The grid's own kind tells which product family the promotion belongs to.
        val productType = if (viewType == CardsAdapter.VIEW_TYPE_TRAFFIC) {
            PayUtil.trafficProductType
        } else {
            PayUtil.rechargeProductType
        }
        tvTitle.text = card.productTitle1 ?: ""
        tvSubtitle.text = card.productTitle2 ?: ""
        if (TextUtils.isEmpty(card.iconURL)) {
            ivIcon.visibility = View.GONE
        } else {
            ivIcon.visibility = View.VISIBLE
            Glide.with(ivIcon).load(card.iconURL).placeholder(R.drawable.bh_shape_banner_placeholder).into(ivIcon)
        }
        itemView.setBackgroundResource(background)
        itemView.isEnabled = enabled
        itemView.alpha = if (enabled) 1f else 0.5f
        itemView.contentDescription = card.redirectTitle ?: tvTitle.text
        itemView.setOnClickListener {
            if (enabled) {
                clickListener?.onCardClick(phoneNumber, card, productType)
            }
        }
        val target = itemView
        if (target is ExposeTarget) {
            clickListener?.onActivityExpose(target, phoneNumber, card, productType)
        }
    }
}
