package com.mobile.businesshall.ui.main.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.base.ItemClickListener
import com.mobile.businesshall.ui.main.PhoneNumberInfoCache

/**
 * One saved number in the tag editing dialog, with its contact name when known. The delete icon
 * removes it: the dialog's listener handles onClick as the delete.
 */
class TagEditViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvNumber: TextView = itemView.findViewById(R.id.tv_number)
    private val tvName: TextView = itemView.findViewById(R.id.tv_name)
    private val ivDelete: ImageView = itemView.findViewById(R.id.iv_delete)

    fun bind(tag: String?, position: Int, listener: ItemClickListener?) {
        tvNumber.text = tag ?: ""
        val name = if (tag.isNullOrEmpty()) null else PhoneNumberInfoCache.getDisplayText(tag)
        if (name.isNullOrEmpty()) {
            tvName.visibility = View.GONE
        } else {
            tvName.visibility = View.VISIBLE
            tvName.text = name
        }
        ivDelete.setOnClickListener { v -> listener?.onClick(v, position) }
    }
}
