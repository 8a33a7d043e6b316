/*
 * Binds one item of the second page's recommendation list: a Glide-loaded picture, an optional
 * tag, optional lines above and below the title, an optional price text and a button. Each
 * optional field goes through setTextOrHide, so a missing value removes its view instead of
 * leaving an empty gap. A null item hides the whole row with GONE. The row and the button share
 * one listener that redirects and records the click.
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
 * One "good thing" of the second page's recommendation list: picture, title, the lines above and
 * below it, the price text and a button. The row and the button open what the item redirects to.
 */
class RecommendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val ivPicture: ImageView = itemView.findViewById(R.id.iv_banner)
    private val tvTag: TextView = itemView.findViewById(R.id.tv_card_tag)
    private val tvTopSubtitle: TextView = itemView.findViewById(R.id.tv_recommend_top)
    private val tvTitle: TextView = itemView.findViewById(R.id.tv_recommend_title)
    private val tvBottomSubtitle: TextView = itemView.findViewById(R.id.tv_recommend_subtitle)
    private val tvPrice: TextView = itemView.findViewById(R.id.tv_recommend_price)
    private val tvButton: TextView = itemView.findViewById(R.id.tv_recommend_button)

    fun bind(position: Int, item: RecommendResponse.Data.ContactRec.RecommendGoodThing.GoodThingItem?) {
        if (item == null) {
            itemView.visibility = View.GONE
            return
        }
        itemView.visibility = View.VISIBLE
        Glide.with(ivPicture).load(item.pictureURL).placeholder(R.drawable.bh_shape_banner_placeholder).into(ivPicture)
        // activityTag wins over adTag, which is used only when activityTag is null; an empty
        // activityTag therefore hides the tag even if adTag is set.
        setTextOrHide(tvTag, item.activityTag ?: item.adTag)
        setTextOrHide(tvTopSubtitle, item.topSubTitle)
        tvTitle.text = item.productTitle ?: ""
        setTextOrHide(tvBottomSubtitle, item.bottomSubTitle)
        setTextOrHide(tvPrice, item.priceDesc)
        // A null or empty buttonText falls back to the generic view-details string.
        tvButton.text = if (TextUtils.isEmpty(item.buttonText)) {
            itemView.context.getString(R.string.bh_view_details)
        } else {
            item.buttonText
        }
        val open = View.OnClickListener { v ->
            RedirectHelper.redirect(v.context, item.redirectType, item.redirectURL, item.redirectTitle)
            RedirectHelper.trackClick(item.productTitle, "mc_key_recommend_good_thing")
        }
        itemView.setOnClickListener(open)
        tvButton.setOnClickListener(open)
    }

    /**
     * Both branches set visibility because a recycled row may still carry the state of the item
     * bound before; the text is left as it was on a hidden view.
     */
    private fun setTextOrHide(view: TextView, text: String?) {
        if (TextUtils.isEmpty(text)) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            view.text = text
        }
    }
}
