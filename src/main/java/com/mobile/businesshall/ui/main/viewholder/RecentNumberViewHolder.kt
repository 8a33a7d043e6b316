package com.mobile.businesshall.ui.main.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.base.ItemClickListener
import com.mobile.businesshall.ui.main.PhoneNumberInfoCache

/**
 * One recently used number under the input box: the number, the contact name when known, and a
 * delete button. A tap on the row picks the number.
 */
class RecentNumberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val tvNumber: TextView = itemView.findViewById(R.id.tv_number)
    private val tvName: TextView = itemView.findViewById(R.id.tv_name)
    private val ivDelete: ImageView = itemView.findViewById(R.id.iv_delete)

    fun bind(number: String?, position: Int, listener: ItemClickListener?) {
        tvNumber.text = number ?: ""
        val name = if (number.isNullOrEmpty()) null else PhoneNumberInfoCache.getDisplayText(number)
        if (name.isNullOrEmpty()) {
            tvName.visibility = View.GONE
        } else {
            tvName.visibility = View.VISIBLE
            tvName.text = name
        }
        itemView.setOnClickListener { v -> listener?.onClick(v, position) }
        ivDelete.setOnClickListener { v -> listener?.onDelete(v, position) }
    }
}
