/*
 * Lists editable tags as rows, each inflated from the tag-edit item layout and bound to a
 * TagEditViewHolder with its text, position and the click listener. setTags swaps the whole list
 * and redraws it. The listener is handed over at bind time, so rows already bound keep the one
 * they got until they are bound again.
 */
package com.mobile.businesshall.ui.main.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.base.ItemClickListener
import com.mobile.businesshall.ui.main.viewholder.TagEditViewHolder

class TagEditAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TAG = "BH-" + "TagEditAdapter"
    }

    /**
     * Null means no rows; the list is kept by reference, not copied.
     */
    private var tags: ArrayList<String>? = null
    private var listener: ItemClickListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindTagHolder(holder as TagEditViewHolder, position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return createTagHolder(parent, viewType)
    }

    fun createTagHolder(parent: ViewGroup, viewType: Int): TagEditViewHolder {
        val itemChatView = LayoutInflater.from(parent.context).inflate(
            R.layout.bh_view_tag_edit_item,
            parent,
            false
        )
        return TagEditViewHolder(itemChatView)
    }

    fun bindTagHolder(holder: TagEditViewHolder, position: Int) {
        holder.bind(tags?.get(position), position, listener)
    }

    override fun getItemCount(): Int {
        return tags?.size ?: 0
    }

    /**
     * Replaces the tags and rebinds every row, which also gives each row the current listener.
     */
    fun setTags(tags: ArrayList<String>?) {
        this.tags = tags
        notifyDataSetChanged()
    }

    fun setListener(listener: ItemClickListener) {
        this.listener = listener
    }
}
