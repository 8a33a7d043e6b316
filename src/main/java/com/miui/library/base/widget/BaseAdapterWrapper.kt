/*
 * Wraps a BaseAdapter so a RecyclerView shows an optional header row at position 0 and an optional
 * footer row at the last position, with the wrapped items between them. When a header is present,
 * every position-based call is shifted down by one before it reaches the wrapped adapter. Header
 * and footer rows get view holders built by their listeners and are never bound. Setting or
 * clearing those listeners sends insert, remove or change notifications, and item clicks are
 * reported with wrapped-adapter positions.
 */
package com.miui.library.base.widget

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class BaseAdapterWrapper<T, VH : RecyclerView.ViewHolder>(var adapter: BaseAdapter<T, VH>) :
    BaseAdapter<T, RecyclerView.ViewHolder>() {

    /**
     * The negative view types mark header and footer rows, so the wrapped adapter must not use -1
     * or -2 as its own view types.
     */
    protected var VIEW_TYPE_HEADER = -1
    protected var VIEW_TYPE_FOOTER = -2

    var headerViewListener: HeaderViewListener? = null
        set(value) {
            // Setting the header the first time inserts row 0, and clearing it removes that row.
            // Other sets refresh that row.
            if (field == null) {
                field = value
                notifyItemInserted(0)
            } else if (value == null) {
                field = value
                notifyItemRemoved(0)
            } else {
                field = value
                notifyItemChanged(0)
            }
        }
    var footerViewListener: FooterViewListener? = null
        set(value) {
            // The count is read before the field changes, so it excludes a new footer. With 3
            // items and no header, a first footer is inserted at 3. Once it is there the count is
            // 4, so a replacement refreshes row 3, and clearing it removes row 3.
            val count = itemCount
            if (field == null) {
                field = value
                notifyItemInserted(count)
            } else if (value == null) {
                field = value
                notifyItemRemoved(count - 1)
            } else {
                field = value
                notifyItemChanged(count - 1)
            }
        }

    var onItemClickListener: OnItemClickListener<T, VH>? = null

    override fun getItemCount(): Int {
        // With 5 wrapped items, a header and a footer, the count is 7: the header is at 0, the
        // items are at 1 to 5 and the footer is at 6.
        var count = adapter.itemCount
        if (headerViewListener != null) {
            count++
        }
        if (footerViewListener != null) {
            count++
        }
        return count
    }

    override fun getData(position: Int): T {
        return if (headerViewListener != null) {
            // The header shifts data positions, so wrapper position 3 reads wrapped item 2.
            adapter.getData(position - 1)
        } else {
            adapter.getData(position)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        // The span lookup is replaced only if a header or footer exists when the adapter is
        // attached; adding one later does not install it.
        if (layoutManager is GridLayoutManager && (headerViewListener != null || footerViewListener != null)) {
            val oldSpanSizeLookup = layoutManager.spanSizeLookup
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Header and footer rows take the full span count so they stretch across the
                    // grid. Other rows keep the span that the previous lookup gives for the same,
                    // unshifted position.
                    return if (position == 0 && headerViewListener != null) {
                        layoutManager.spanCount
                    } else if (position == itemCount - 1 && footerViewListener != null) {
                        layoutManager.spanCount
                    } else if (headerViewListener != null) {
                        oldSpanSizeLookup.getSpanSize(position)
                    } else {
                        oldSpanSizeLookup.getSpanSize(position)
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // The order of checks matters when there are no items. With only a footer, row 0
            // equals itemCount - 1, so it becomes the footer.
            position == 0 && headerViewListener != null -> {
                VIEW_TYPE_HEADER
            }
            position == itemCount - 1 && footerViewListener != null -> {
                VIEW_TYPE_FOOTER
            }
            headerViewListener != null -> {
                adapter.getItemViewType(position - 1)
            }
            else -> {
                adapter.getItemViewType(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_HEADER -> {
                val itemView = headerViewListener?.onCreateHeaderView(parent)
                    ?: throw IllegalStateException("create header view without a headerViewListener")
                // An anonymous ViewHolder is enough because onBindViewHolder never binds header or
                // footer rows.
                object : RecyclerView.ViewHolder(itemView) {}
            }
            VIEW_TYPE_FOOTER -> {
                val itemView = footerViewListener?.onCreateFooterView(parent)
                    ?: throw IllegalStateException("create footer view without a footerViewListener")
                object : RecyclerView.ViewHolder(itemView) {}
            }
            else -> {
                val viewHolder = adapter.onCreateViewHolder(parent, viewType)
                // The click listener is read once, when the holder is created. A listener set
                // afterwards is not attached to holders that already exist.
                val listener = onItemClickListener
                if (listener != null) {
                    viewHolder.itemView.setOnClickListener {
                        // adapterPosition is read at click time, so the position follows later
                        // inserts and removals. With a header, wrapper row 1 is reported as
                        // position 0.
                        var position = viewHolder.adapterPosition
                        if (headerViewListener != null) {
                            position -= 1
                            listener.onItemClick(adapter, viewHolder, position)
                        } else {
                            listener.onItemClick(adapter, viewHolder, position)
                        }
                    }
                }
                return viewHolder
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_HEADER, VIEW_TYPE_FOOTER -> {
            }
            else -> {
                // The cast lets the wrapped adapter bind a holder typed as a general ViewHolder.
                // That holder was created by the wrapped adapter's own onCreateViewHolder.
                if (headerViewListener != null) {
                    (adapter as BaseAdapter<T, RecyclerView.ViewHolder>).onBindViewHolder(
                        holder,
                        position - 1
                    )
                } else {
                    (adapter as BaseAdapter<T, RecyclerView.ViewHolder>).onBindViewHolder(
                        holder, position
                    )
                }
            }
        }
    }

    /**
     * Receives the wrapped adapter and a position already shifted past any header.
     */
    fun interface OnItemClickListener<T, VH : RecyclerView.ViewHolder> {
        fun onItemClick(adapter: BaseAdapter<T, VH>, itemView: VH, position: Int)
    }

    fun interface HeaderViewListener {
        fun onCreateHeaderView(parent: ViewGroup): View
    }

    fun interface FooterViewListener {
        fun onCreateFooterView(parent: ViewGroup): View
    }
}
