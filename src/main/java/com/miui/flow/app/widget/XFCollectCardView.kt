/*
 * A LinearLayout that inflates xf_collect_card_container into itself when it is built. setData
 * then fills the title, the subtitle and a vertical list of cards. Every lookup in setData finds
 * child views, so it works only after that inflation.
 */
package com.miui.flow.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.miui.flow.product.bean.XFCollectCard
import com.miui.virtualsim.R

import java.util.ArrayList

class XFCollectCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    fun setData(title: String?, subtitle: String?, cardList: ArrayList<XFCollectCard>) {
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_subtitle).text = subtitle
        // Each call installs a new layout manager and a new adapter, so the whole list is rebuilt
        // rather than updated.
        findViewById<RecyclerView>(R.id.rv_cards).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv_cards).adapter = XFCollectCardAdapter(context, cardList)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.xf_collect_card_container, this, true)
    }
}
