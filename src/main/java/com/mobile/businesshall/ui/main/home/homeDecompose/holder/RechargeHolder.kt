/*
 * Binds one recharge CommonProduct into the title, a CardsView of amounts and the link to
 * Charge4MoreActivity. Colours, the bound number, validity and the click listener are set on
 * CardsView in one chained call that ends with setData. Every bind sets each of these again,
 * together with the title, the highlight and the link's listener, so a recycled holder shows only
 * the current product.
 */
package com.mobile.businesshall.ui.main.home.homeDecompose.holder

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.CommonProduct
import com.mobile.businesshall.ui.main.viewholder.CardClickListener
import com.mobile.businesshall.ui.more.charge4Phone.Charge4MoreActivity
import com.mobile.businesshall.widget.CardsView

/**
 * Home card 4: the recharge amounts for the selected SIM's number, and a link to recharge any
 * other number.
 */
class RechargeHolder(itemView: View, private val listener: CardClickListener?) :
    RecyclerView.ViewHolder(itemView) {

    private val tvTitle: TextView = itemView.findViewById(R.id.tv_part_title)
    private val tvMore: TextView = itemView.findViewById(R.id.tv_part_more)
    private val cardsView: CardsView = itemView.findViewById(R.id.cv_charge)

    /**
     * highlighted is true when the hall was opened to recharge, and marks this card as the target.
     */
    fun bind(product: CommonProduct?, phoneNumber: String?, notice: String?, highlighted: Boolean) {
        val context = itemView.context
        // A missing or empty categoryDesc falls back to the default recharge title.
        tvTitle.text = if (TextUtils.isEmpty(product?.categoryDesc)) {
            context.getString(R.string.bh_recharge_title)
        } else {
            product?.categoryDesc
        }
        itemView.isActivated = highlighted
        // Only the exact text yellow picks the yellow colours; any other value, null included,
        // gives blue with the grey disabled colour.
        val yellow = TextUtils.equals(product?.textColor, "yellow")
        // The cards bind to the number only when bindToNumber is exactly 1, and stay valid unless
        // dataFlag is exactly disable, so a null flag counts as valid.
        cardsView.setItemColor(context.getColor(if (yellow) R.color.bh_yellow_f7 else R.color.bh_blue_ff))
            .setItemDisableColor(context.getColor(if (yellow) R.color.bh_yellow_f7_60 else R.color.bh_color_main_text_des))
            .setActBgId(R.drawable.bh_main_bg_orange_block)
            .setPhoneNumber(phoneNumber)
            .setBindToNumber(product?.bindToNumber == 1)
            .setValid(!TextUtils.equals(product?.dataFlag, "disable"))
            .setOnCardClick(listener)
            .setData(product?.data, product?.activityData, notice)
        // The link always sends a phoneNumber extra, an empty string when there is no number, with
        // a fixed launchfrom value.
        tvMore.setOnClickListener {
            val intent = Intent(context, Charge4MoreActivity::class.java)
            intent.putExtra("phoneNumber", phoneNumber ?: "")
            intent.putExtra("launchfrom", "miui_mihall")
            context.startActivity(intent)
        }
    }
}
