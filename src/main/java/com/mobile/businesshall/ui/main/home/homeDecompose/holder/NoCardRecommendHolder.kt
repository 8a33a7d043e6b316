/*
 * Binds a ContactNoCard recommendation into a title, a vertical banner list and a bottom link, and
 * decides on every bind whether each is shown. The holder keeps one adapter for its whole life, so
 * bind only swaps the items and sets visibility. This matters because a recycled holder must undo
 * what an earlier bind showed.
 */
package com.mobile.businesshall.ui.main.home.homeDecompose.holder

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.ui.main.adapter.NoCardRecommendBannerAdapter
import com.mobile.businesshall.utils.RedirectHelper

/**
 * Home card 7: offers for a phone without a usable SIM card, with an optional link at the bottom.
 */
class NoCardRecommendHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvTitle: TextView = itemView.findViewById(R.id.tv_part_title)
    private val tvBottom: TextView = itemView.findViewById(R.id.tv_part_more)
    private val adapter = NoCardRecommendBannerAdapter()

    init {
        val list: RecyclerView = itemView.findViewById(R.id.rv_banners)
        list.layoutManager = LinearLayoutManager(itemView.context)
        list.adapter = adapter
    }

    fun bind(contactNoCard: RecommendResponse.Data.ContactNoCard?) {
        if (TextUtils.isEmpty(contactNoCard?.title)) {
            tvTitle.visibility = View.GONE
        } else {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = contactNoCard?.title
        }
        adapter.setItems(contactNoCard?.data)
        val bottomText = contactNoCard?.bottomText
        val bottomUrl = contactNoCard?.bottomRedirectURL
        // The link shows only when both text and URL are present; a null or empty either hides it,
        // and a listener left from an earlier bind cannot be tapped while the view is gone.
        if (TextUtils.isEmpty(bottomText) || TextUtils.isEmpty(bottomUrl)) {
            tvBottom.visibility = View.GONE
        } else {
            tvBottom.visibility = View.VISIBLE
            tvBottom.text = bottomText
            tvBottom.setOnClickListener { v ->
                RedirectHelper.redirect(v.context, "h5", bottomUrl, bottomText)
            }
        }
    }
}
