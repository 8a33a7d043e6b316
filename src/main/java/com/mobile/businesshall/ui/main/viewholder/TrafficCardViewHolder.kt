/*
 * Binds one traffic package of the traffic grid and decides what a tap does. The description
 * prefers productTitle3 over productTitle2. The price is formatted from salePrice when present,
 * with productTitle2 as the text when it is not. A tap on an enabled card whose redirectType is
 * empty or the in-place payment value opens a TrafficPurchaseDialog built from the same fields,
 * which receives the listener, position and number. Any other redirectType goes straight to the
 * listener's redirect callback.
 */
package com.mobile.businesshall.ui.main.viewholder

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.Card
import com.mobile.businesshall.utils.Formatter
import com.mobile.businesshall.widget.dialog.TrafficPurchaseDialog

/**
 * One traffic package of the traffic grid: name, description and price. A tap opens the purchase
 * confirmation, whose buy button hands the package to the listener.
 */
class TrafficCardViewHolder(
    private val context: Context,
    itemView: View,
    private val clickListener: CardClickListener?
) : RecyclerView.ViewHolder(itemView) {

    private val tvTitle: TextView = itemView.findViewById(R.id.tv_card_title)
    private val tvSubtitle: TextView = itemView.findViewById(R.id.tv_card_subtitle)
    private val tvPrice: TextView = itemView.findViewById(R.id.tv_card_price)
    private val tvTag: TextView = itemView.findViewById(R.id.tv_card_tag)

    fun bind(
        position: Int,
        card: Card?,
        phoneNumber: String?,
        enabled: Boolean,
        groupName: String?,
        titleColor: Int,
        subtitleColor: Int,
        background: Int
    ) {
        // A null card keeps its grid cell with INVISIBLE, so the remaining cards do not shift.
        if (card == null) {
            itemView.visibility = View.INVISIBLE
            return
        }
        itemView.visibility = View.VISIBLE
        tvTitle.text = card.productTitle1 ?: ""
        tvSubtitle.text = card.productTitle3 ?: card.productTitle2 ?: ""
        // salePrice is passed through Formatter.formatFeeString into the yuan amount string; with
        // no salePrice the price line repeats productTitle2.
        tvPrice.text = if (card.salePrice != null) {
            context.getString(R.string.bh_card_amount_yuan, Formatter.formatFeeString(card.salePrice))
        } else {
            card.productTitle2 ?: ""
        }
        if (TextUtils.isEmpty(card.activityTag)) {
            tvTag.visibility = View.GONE
        } else {
            tvTag.visibility = View.VISIBLE
            tvTag.text = card.activityTag
        }
        // A disabled card draws its title and price in the subtitle colour; its click listener is
        // still set but returns at once.
        tvTitle.setTextColor(if (enabled) titleColor else subtitleColor)
        tvPrice.setTextColor(if (enabled) titleColor else subtitleColor)
        tvSubtitle.setTextColor(subtitleColor)
        itemView.setBackgroundResource(background)
        itemView.isEnabled = enabled
        // Title and price are read out together for accessibility.
        itemView.contentDescription = tvTitle.text.toString() + " " + tvPrice.text
        itemView.setOnClickListener {
            if (!enabled) return@setOnClickListener
            if (TextUtils.isEmpty(card.redirectType) || card.redirectType == "mipay") {
                TrafficPurchaseDialog(context)
                    .setTitle(card.productTitle1)
                    .setDesc(card.productTitle3 ?: card.productTitle2)
                    .setFee(card.salePrice)
                    .setProductId(card.productId)
                    .setPhoneNumber(phoneNumber)
                    .setPosition(position)
                    .setCardOnClickListener(clickListener)
                    .show()
            } else {
                // groupName is passed in the slot where the listener takes a product type.
                clickListener?.onCardClick(phoneNumber, card, groupName)
            }
        }
    }
}
