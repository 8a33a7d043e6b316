package com.mobile.businesshall.ui.main.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.base.ItemClickListener

/**
 * One tag of the phone number row ("SIM 1", a saved number). The selected tag is drawn checked.
 */
class PhoneNumberTagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvTag: TextView = itemView.findViewById(R.id.tv_tag)

    fun bind(text: String, selected: Boolean, position: Int) {
        tvTag.text = text
        tvTag.isSelected = selected
        itemView.isSelected = selected
        itemView.contentDescription = text
    }

    /**
     * As bind, and a tap on the tag goes to listener.onClick with its position (the older hall's
     * tag row).
     */
    fun bind(text: String, selected: Boolean, position: Int, listener: ItemClickListener?) {
        bind(text, selected, position)
        itemView.setOnClickListener { v -> listener?.onClick(v, position) }
    }
}
