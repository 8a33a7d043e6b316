/*
 * Keeps a list of recent phone numbers and a filtered copy of it that the RecyclerView shows, one
 * row per displayed number. setRecentNumbers stores the source list and shows all of it.
 * filterNumbers rebuilds the displayed list from the source by substring match. addRecentNumber
 * changes only the source, so a new entry appears after the next filterNumbers call. Each row is
 * bound with the shared click listener set through setListener.
 */
package com.mobile.businesshall.ui.main.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.base.ItemClickListener
import com.mobile.businesshall.ui.main.viewholder.RecentNumberViewHolder

class RecentNumberAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TAG = "BH-" + "RecentNumberAdapter"
    }

    /**
     * The source list is held by reference, so changes made here also reach the list that was
     * passed to setRecentNumbers.
     */
    private var recentNumbers: ArrayList<String>? = null
    /**
     * getItemCount, binding and getNumber all read from this list, never from recentNumbers
     * directly.
     */
    private var displayedNumbers: ArrayList<String>? = null
    private var listener: ItemClickListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindRecentHolder(holder as RecentNumberViewHolder, position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return createRecentHolder(parent, viewType)
    }

    fun createRecentHolder(parent: ViewGroup, viewType: Int): RecentNumberViewHolder {
        val itemChatView = LayoutInflater.from(parent.context).inflate(
            R.layout.bh_view_recent_number_item,
            parent,
            false
        )
        return RecentNumberViewHolder(itemChatView)
    }

    fun bindRecentHolder(holder: RecentNumberViewHolder, position: Int) {
        holder.bind(displayedNumbers?.get(position), position, listener)
    }

    override fun getItemCount(): Int {
        return displayedNumbers?.size ?: 0
    }

    fun setRecentNumbers(recentNumbers: ArrayList<String>?) {
        this.recentNumbers = recentNumbers
        filterNumbers("")
    }

    /**
     * Moves an existing number to the front instead of duplicating it, and caps the list at five.
     * With five stored and a new number, the last one is dropped. If the number was already
     * stored, its removal leaves four and nothing is evicted.
     */
    fun addRecentNumber(phoneNumber: String) {
        if (recentNumbers == null) {
            recentNumbers = ArrayList()
        }
        recentNumbers?.remove(phoneNumber)
        val size = recentNumbers?.size ?: 0
        if (size >= 5) {
            recentNumbers?.removeAt(size - 1)
        }
        recentNumbers?.add(0, phoneNumber)
    }

    /**
     * Returns an empty string when the position is past the end or nothing has been filtered yet.
     */
    fun getNumber(pos: Int): String {
        displayedNumbers?.let {
            if (pos < it.size) {
                return it[pos]
            }
        }
        return ""
    }

    fun removeNumber(phoneNumber: String) {
        recentNumbers?.remove(phoneNumber)
        displayedNumbers?.remove(phoneNumber)
        notifyDataSetChanged()
    }

    /**
     * A null or empty query shows every recent number. Otherwise it keeps those that contain the
     * query, so "138" keeps "13812345678", in the order of the source list.
     */
    fun filterNumbers(number: String?) {
        displayedNumbers?.clear()
        if (displayedNumbers == null) {
            displayedNumbers = ArrayList()
        }
        if (recentNumbers != null) {
            if (TextUtils.isEmpty(number)) {
                displayedNumbers?.addAll(recentNumbers!!)
            } else {
                recentNumbers?.forEach {
                    if (it.contains(number!!))
                        displayedNumbers?.add(it)
                }
            }
        }
        notifyDataSetChanged()
    }

    fun setListener(listener: ItemClickListener) {
        this.listener = listener
    }
}
