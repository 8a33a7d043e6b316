/*
 * Binds one banner image of the recommendations shown while SIM cards are inserted; a null item
 * collapses the view with GONE so it takes no space in the list.
 */
package com.mobile.businesshall.ui.main.viewholder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.control.EventTracker
import com.mobile.businesshall.utils.RedirectHelper

/**
 * One banner of the recommendations shown while SIM cards are inserted. A tap opens what the
 * banner redirects to.
 */
class DualCardRecommendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val ivBanner: ImageView = itemView.findViewById(R.id.iv_banner)

    fun bind(position: Int, item: RecommendResponse.Data.ActivityData?) {
        if (item == null) {
            itemView.visibility = View.GONE
            return
        }
        itemView.visibility = View.VISIBLE
        // The placeholder shows until Glide finishes loading the picture.
        Glide.with(ivBanner).load(item.pictureURL).placeholder(R.drawable.bh_shape_banner_placeholder).into(ivBanner)
        ivBanner.contentDescription = item.redirectTitle
        // On a tap the banner is redirected and counted under its own click key. The event also
        // records its list position and its title, which is empty when redirectTitle is null.
        itemView.setOnClickListener { v ->
            RedirectHelper.redirect(v.context, item.redirectType, item.redirectURL, item.redirectTitle)
            RedirectHelper.trackClick(item.redirectTitle, "mc_key_sim_exist_banner")
            EventTracker.track(
                "click", mapOf(
                    "tip" to "222.1.2.1.10589",
                    "position" to position,
                    "title" to (item.redirectTitle ?: "")
                )
            )
        }
    }
}
