/*
 * Binds one offer of the no-SIM list: a Glide-loaded picture, a title, the selling points on
 * separate lines and a button label. A null item hides the row with GONE. The row and the button
 * share one listener, so either tap redirects to the offer's target and records the click under
 * the no-SIM key.
 */
package com.mobile.businesshall.ui.main.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.utils.RedirectHelper

/**
 * One offer shown while no SIM card is inserted: picture, title, its selling points and a button.
 * The button and the row open what the offer redirects to.
 */
class NoCardRecommendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val ivPicture: ImageView = itemView.findViewById(R.id.iv_banner)
    private val tvTitle: TextView = itemView.findViewById(R.id.tv_recommend_title)
    private val tvSubtitle: TextView = itemView.findViewById(R.id.tv_recommend_subtitle)
    private val tvButton: TextView = itemView.findViewById(R.id.tv_recommend_button)

    fun bind(position: Int, item: RecommendResponse.Data.ContactNoCard.NoCardItem?) {
        if (item == null) {
            itemView.visibility = View.GONE
            return
        }
        itemView.visibility = View.VISIBLE
        Glide.with(ivPicture).load(item.pictureURL).placeholder(R.drawable.bh_shape_banner_placeholder).into(ivPicture)
        tvTitle.text = item.productTitle ?: ""
        // The selling points are shown one per line.
        tvSubtitle.text = item.productSubTitle?.joinToString("\n") ?: ""
        // The view is hidden when the list is null or empty, since both leave the text empty; for
        // ["A","B"] the text is "A\nB" and stays visible.
        tvSubtitle.visibility = if (TextUtils.isEmpty(tvSubtitle.text)) View.GONE else View.VISIBLE
        // The generic view-details text replaces a null or empty buttonDesc.
        tvButton.text = if (TextUtils.isEmpty(item.buttonDesc)) {
            itemView.context.getString(R.string.bh_view_details)
        } else {
            item.buttonDesc
        }
        val open = View.OnClickListener { v ->
            RedirectHelper.redirect(v.context, item.redirectType, item.redirectURL, item.redirectTitle)
            RedirectHelper.trackClick(item.productTitle, "mc_key_no_sim_banner")
        }
        // Giving the button the same listener makes a tap on it act exactly like a tap on the row.
        itemView.setOnClickListener(open)
        tvButton.setOnClickListener(open)
    }
}
