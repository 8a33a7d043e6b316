package com.mobile.businesshall.ui.main.home.homeDecompose.holder

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.CommonProduct
import com.mobile.businesshall.ui.main.adapter.CardsAdapter
import com.mobile.businesshall.ui.main.viewholder.CardClickListener
import com.mobile.businesshall.ui.more.traffic4More.view.Traffic4MoreActivity
import com.mobile.businesshall.widget.CardsView

/**
 * Home card 5: the traffic packages for the selected SIM's number, one grid per category, and a
 * link to buy traffic for any other number.
 */
class TrafficHolder(itemView: View, private val listener: CardClickListener?) :
    RecyclerView.ViewHolder(itemView) {

    private val tvMore: TextView = itemView.findViewById(R.id.tv_part_more)
    private val container: LinearLayout = itemView.findViewById(R.id.ll_traffic)

    /**
     * highlighted is true when the hall was opened to buy traffic, and marks this card as the
     * target.
     */
    fun bind(products: List<CommonProduct>?, notice: String?, phoneNumber: String?, highlighted: Boolean) {
        val context = itemView.context
        itemView.isActivated = highlighted
        container.removeAllViews()
        products?.forEach { product ->
            // The same categories the adapter counts: disabled ones are left out when a number is
            // bound, and empty ones always.
            if (!TextUtils.isEmpty(phoneNumber) && TextUtils.equals(product.dataFlag, "disable")) return@forEach
            if (product.data.isNullOrEmpty() && product.activityData.isNullOrEmpty()) return@forEach
            val cards = CardsView(context)
            cards.setTitle(product.categoryDesc ?: "", true)
            cards.setItemColor(context.getColor(R.color.bh_color_main_text_blue))
                .setItemDisableColor(context.getColor(R.color.bh_color_main_text_blue_disable))
                .setActBgId(R.drawable.bh_main_bg_orange_block)
            cards.setBgId(R.drawable.bh_main_bg_blue_block)
            cards.setType(CardsAdapter.VIEW_TYPE_TRAFFIC)
                .setPhoneNumber(phoneNumber)
                .setBindToNumber(product.bindToNumber == 1)
                .setValid(!TextUtils.equals(product.dataFlag, "disable"))
                .setOnCardClick(listener)
                .setData(product.data, product.activityData, notice)
            container.addView(
                cards,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
        }
        tvMore.setOnClickListener {
            val intent = Intent(context, Traffic4MoreActivity::class.java)
            intent.putExtra("phoneNumber", phoneNumber ?: "")
            intent.putExtra("launchfrom", "miui_mihall")
            context.startActivity(intent)
        }
    }
}
