package com.mobile.businesshall.ui.main.viewholder

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.Card
import com.mobile.businesshall.utils.PayUtil

/**
 * One recharge amount of the charge grid: the amount, its sale price and an optional corner tag.
 * A tap asks the listener to pay for the card on the bound phone number.
 */
class ChargeCardViewHolder(
    private val context: Context,
    itemView: View,
    private val clickListener: CardClickListener?
) : RecyclerView.ViewHolder(itemView) {

    private val tvTitle: TextView = itemView.findViewById(R.id.tv_card_title)
    private val tvSubtitle: TextView = itemView.findViewById(R.id.tv_card_subtitle)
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
        if (card == null) {
            itemView.visibility = View.INVISIBLE
            return
        }
        itemView.visibility = View.VISIBLE
        tvTitle.text = context.getString(R.string.bh_card_amount_yuan, card.productTitle1 ?: "")
        tvSubtitle.text = card.productTitle2 ?: ""
        if (TextUtils.isEmpty(card.activityTag)) {
            tvTag.visibility = View.GONE
        } else {
            tvTag.visibility = View.VISIBLE
            tvTag.text = card.activityTag
        }
        // A disabled grid shows its cards in the grey colour and takes no taps.
        tvTitle.setTextColor(if (enabled) titleColor else subtitleColor)
        tvSubtitle.setTextColor(subtitleColor)
        itemView.setBackgroundResource(background)
        itemView.isEnabled = enabled
        itemView.contentDescription = tvTitle.text.toString() + " " + tvSubtitle.text
        itemView.setOnClickListener {
            if (!enabled) return@setOnClickListener
            // Cards that pay in place go to the payment; others open what they redirect to.
            if (TextUtils.isEmpty(card.redirectType) || card.redirectType == "mipay") {
                clickListener?.onCardClick(
                    position, phoneNumber, PayUtil.rechargeProductType, card.productId, REQUEST_CHARGE_PAY
                )
            } else {
                clickListener?.onCardClick(phoneNumber, card, groupName)
            }
        }
    }

    companion object {
        const val REQUEST_CHARGE_PAY = 21
    }
}
