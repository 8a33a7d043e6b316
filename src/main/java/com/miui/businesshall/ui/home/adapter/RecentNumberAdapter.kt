/*
 * Keeps a list of recent phone numbers and a filtered copy that the RecyclerView shows. setData
 * and addNumber change the full list. search rebuilds the shown list from the full list by
 * substring match, and deleteNumber removes a number from both lists. Rows are bound only from the
 * shown list, so changes to the full list appear only after search runs again.
 */
package com.miui.businesshall.ui.home.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.base.ItemClickListener as OnItemClickListener
import com.mobile.businesshall.ui.main.viewholder.RecentNumberViewHolder as RecentNumberHolder
import com.miui.virtualsim.R

class RecentNumberAdapter : RecyclerView.Adapter<RecentNumberHolder>() {

    /**
     * Holds the full history, newest first. setData stores the caller's list itself rather than a
     * copy, so later adds and deletes change that list too.
     */
    private var mRecentNumbers: ArrayList<String>? = null
    private var mDisplayedNumbers: ArrayList<String>? = null

    private var mListener: OnItemClickListener? = null

    override fun onBindViewHolder(holder: RecentNumberHolder, position: Int) {
        holder.bind(mDisplayedNumbers?.get(position), position, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentNumberHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.bh_view_recent_number_item, parent, false
        )
        return RecentNumberHolder(view)
    }

    override fun getItemCount(): Int {
        return mDisplayedNumbers?.size ?: 0
    }

    fun setData(recentNumbers: ArrayList<String>?) {
        mRecentNumbers = recentNumbers
        search("")
    }

    fun addNumber(phoneNumber: String) {
        // 1.process repeated element
        if(mRecentNumbers == null){
            mRecentNumbers = arrayListOf()
        }
        // Removing an existing copy first moves a repeated number to the front instead of listing
        // it twice. With [a,b,c,d,e], adding c gives [c,a,b,d,e], and adding f drops e to give
        // [f,a,b,c,d]. Neither the shown list nor the rows are updated here.
        mRecentNumbers?.remove(phoneNumber)
        // 2.process array boundaries
        // 2.1.Condition of overflow prevention: maximum 5 items
        if ((mRecentNumbers?.size ?: 0) >= 5) {
            mRecentNumbers?.removeAt((mRecentNumbers?.size ?: 0) - 1)
        }
        // 3.add latest phone number on the first index
        mRecentNumbers?.add(0, phoneNumber)
    }

    fun getNumber(index: Int): String {
        // An index at or past the end of the shown list gives an empty string.
        if (mDisplayedNumbers != null && index < mDisplayedNumbers!!.size) {
            return mDisplayedNumbers!![index]
        }
        return ""
    }

    fun deleteNumber(phoneNumber: String) {
        mRecentNumbers?.remove(phoneNumber)
        mDisplayedNumbers?.remove(phoneNumber)
        notifyDataSetChanged()
    }

    fun search(searchStr: String?) {
        mDisplayedNumbers?.clear()
        if (mDisplayedNumbers == null) {
            mDisplayedNumbers = arrayListOf()
        }
        mRecentNumbers?.let {
            val count = it.size
            // A null or empty query shows every number. Otherwise a number is kept when it
            // contains the query anywhere, so "38" matches "13800".
            if (TextUtils.isEmpty(searchStr)) {
                mDisplayedNumbers?.addAll(it)
            } else {
                for (number in it) {
                    if (number.contains(searchStr!!)) {
                        mDisplayedNumbers?.add(number)
                    }
                }
            }
        }
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mListener = listener
    }

    companion object {
        const val TAG = "BH-RecentNumberAdapter"
    }
}
