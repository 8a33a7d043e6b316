/*
 * Binds one service cell of the more-services grid with its icon, name and a short line, and on a
 * tap redirects and records the click under the service card key.
 */
package com.mobile.businesshall.ui.main.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.Card
import com.mobile.businesshall.utils.RedirectHelper

/**
 * One operator service of the "more services" grid: icon, name and a short line. A tap opens the
 * page the service redirects to.
 */
class TrafficServiceCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val ivIcon: ImageView = itemView.findViewById(R.id.iv_card_icon)
    private val tvTitle: TextView = itemView.findViewById(R.id.tv_card_title)
    private val tvSubtitle: TextView = itemView.findViewById(R.id.tv_card_subtitle)

    fun bind(position: Int, card: Card?, phoneNumber: String?) {
        // INVISIBLE keeps the empty cell's place in the grid.
        if (card == null) {
            itemView.visibility = View.INVISIBLE
            return
        }
        itemView.visibility = View.VISIBLE
        // Null titles become empty text, so a recycled cell does not keep the previous service's
        // text.
        tvTitle.text = card.productTitle1 ?: ""
        tvSubtitle.text = card.productTitle2 ?: ""
        // With no iconURL the placeholder drawable is set directly rather than hiding the icon, so
        // every cell keeps the same layout.
        if (TextUtils.isEmpty(card.iconURL)) {
            ivIcon.setImageResource(R.drawable.bh_shape_banner_placeholder)
        } else {
            Glide.with(ivIcon).load(card.iconURL).placeholder(R.drawable.bh_shape_banner_placeholder).into(ivIcon)
        }
        // Only the title is read out for accessibility; the short line is not.
        itemView.contentDescription = tvTitle.text
        itemView.setOnClickListener { v ->
            RedirectHelper.redirect(v.context, card.redirectType, card.redirectURL, card.redirectTitle)
            RedirectHelper.trackClick(card.productTitle1, "mc_key_traffic_service_card")
        }
    }
}
