/*
 * Binds one BusinessDetail to a row view: Glide loads subProductUrl into the product image. Image
 * taps go to changeProduct and charge-text taps go to chargeInfo. Each bind sets new click
 * handlers, so a recycled row reports the item it now shows rather than a stale one.
 */
package com.miui.flow.product.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.miui.flow.product.bean.BusinessDetail
import com.miui.virtualsim.R
import com.miui.virtualsim.widget.RoundImageView

class ProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindData(businessDetail: BusinessDetail, listener: ProductClickListener) {
        Glide.with(itemView)
            .load(businessDetail.subProductUrl)
            .into(itemView.findViewById<RoundImageView>(R.id.product_img))

        itemView.findViewById<RoundImageView>(R.id.product_img).setOnClickListener {
            listener.changeProduct(businessDetail)
        }
        itemView.findViewById<TextView>(R.id.product_charge_txt).setOnClickListener {
            listener.chargeInfo(businessDetail)
        }
    }
}
