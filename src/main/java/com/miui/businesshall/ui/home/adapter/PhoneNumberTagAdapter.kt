/*
 * Backs a horizontal row of selectable phone-number tags: first one entry per SIM in simNumbers,
 * labelled by slot, then each saved number in savedTags, labelled by its cached name or its last
 * four digits. A list position below the SIM count maps to simNumbers, and any higher position
 * maps to savedTags at position minus that count; binding, lookup, selection and deletion all rely
 * on this mapping. The selection is held as a number plus an optional cached position. When the
 * position is null, binding resolves it by comparing numbers. The listener is handed to every
 * holder on bind, so setOnItemClickListener should come before items are shown.
 */
package com.miui.businesshall.ui.home.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.base.ItemClickListener as OnItemClickListener
import com.mobile.businesshall.bean.SimNumber
import com.miui.businesshall.ui.home.HomeActivity
import com.miui.businesshall.ui.home.PhoneNumberInfoCache
import com.mobile.businesshall.ui.main.viewholder.PhoneNumberTagViewHolder as PhoneNumberTagHolder
import com.miui.virtualsim.R

class PhoneNumberTagAdapter(private val activity: HomeActivity) : RecyclerView.Adapter<PhoneNumberTagHolder>() {
    companion object {
        const val TAG = "BH-PhoneNumberTagAdt"
    }
    
    private var simNumbers: List<SimNumber>? = null
    /**
     * Saved numbers kept apart from SIM numbers; setData and setSimNumbers remove SIM numbers from
     * this same list object, so the caller's list changes too.
     */
    private var savedTags: ArrayList<String>? = null
    private var selectedNumber: String? = null
    /**
     * Null means the selection is known only by number and must be found again during the next
     * bind.
     */
    private var selectedPosition: Int? = null
    private var listener: OnItemClickListener? = null
    
    // Changing the selected number drops the cached position; it is looked up again on bind
    private fun setSelectedNumber(selectedNumber: String?) {
        this.selectedNumber = selectedNumber
        this.selectedPosition = null
        notifyDataSetChanged()
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhoneNumberTagHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.bh_view_phone_number_tag, parent, false)
        return PhoneNumberTagHolder(itemView)
    }
    
    override fun onBindViewHolder(holder: PhoneNumberTagHolder, position: Int) {
        // With 2 SIMs and 3 tags, positions 0 to 1 are SIM rows and 2 to 4 are tag rows 0 to 2.
        val simCount = simNumbers?.size ?: 0
        var text: String
        var selected = false
        if (position < simCount) {
            val sim = simNumbers!![position]
            text = activity.getString(R.string.bh_sim, sim.slotId + 1)
            if (!TextUtils.isEmpty(selectedNumber)) {
                val currentSelectedPosition = selectedPosition
                // The first bound row whose number equals selectedNumber fills the cache; after
                // that, rows are compared by position only.
                if (currentSelectedPosition == null) {
                    if (TextUtils.equals(sim.phoneNumber, selectedNumber!!)) {
                        selected = true
                        selectedPosition = position
                    }
                } else if (position == currentSelectedPosition) {
                    selected = true
                }
            }
        } else {
            // A non-null savedTags is assumed here, since getItemCount counts tag rows only when
            // the list exists.
            val index = position - simCount
            val phoneNumber = savedTags!![index]
            val tagInfo = PhoneNumberInfoCache.getPhoneInfoByNumber(phoneNumber)
            val tagName = tagInfo.name
            text = if (TextUtils.isEmpty(tagName)) {
                // Without a stored name, label the tag with the number's last four digits
                val label = phoneNumber.takeLast(4).trim()
                activity.getString(R.string.bh_tag, label)
            } else {
                tagName!!
            }
            if (!TextUtils.isEmpty(selectedNumber)) {
                val currentSelectedPosition = selectedPosition
                if (currentSelectedPosition == null) {
                    if (TextUtils.equals(phoneNumber, selectedNumber!!)) {
                        selected = true
                        selectedPosition = position
                    }
                } else if (position == currentSelectedPosition) {
                    selected = true
                }
            }
        }
        holder.bind(text, selected, position, listener)
    }
    
    override fun getItemCount(): Int {
        val simCount = simNumbers?.size ?: 0
        val tagCount = savedTags?.size ?: 0
        return simCount + tagCount
    }
    
    /**
     * Replaces all content and clears the cached position, so the selection is found again by
     * number on bind.
     */
    fun setData(numbers: List<SimNumber>?, tags: ArrayList<String>?, selectedNumber: String?) {
        simNumbers = numbers
        savedTags = tags
        setSelectedNumber(selectedNumber)
        // Drops any saved tag that duplicates a SIM number so that one number never shows twice.
        simNumbers?.let {
            for (i in it.indices) {
                savedTags?.remove(it[i].phoneNumber)
            }
        }
        notifyDataSetChanged()
    }
    
    /**
     * Keeps the selected number but forgets its position, because SIM rows before the tags may
     * have shifted.
     */
    fun setSimNumbers(numbers: List<SimNumber>?) {
        simNumbers = numbers
        selectedPosition = null
        simNumbers?.let {
            for (i in it.indices) {
                savedTags?.remove(it[i].phoneNumber)
            }
        }
        notifyDataSetChanged()
    }
    
    fun getSimNumbers(): List<SimNumber>? = simNumbers
    
    fun getTags(): ArrayList<String>? = savedTags
    
    fun getTag(position: Int): String? {
        // A negative position gives an empty string rather than null.
        if (position < 0) return ""
        val simCount = simNumbers?.size ?: 0
        return if (position < simCount) {
            simNumbers?.get(position)?.phoneNumber
        } else {
            savedTags?.get(position - simCount)
        }
    }
    
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }
    
    /**
     * Adds the number only when neither a SIM nor a saved tag already holds it, then makes it the
     * selection.
     */
    fun addTag(phoneNumber: String) {
        if (savedTags == null) {
            savedTags = ArrayList()
        }
        var exists = false
        simNumbers?.let {
            for (sim in it) {
                if (sim.phoneNumber == phoneNumber) {
                    exists = true
                    break
                }
            }
        }
        if (!exists && savedTags?.contains(phoneNumber) == false) {
            savedTags?.add(phoneNumber)
            val simCount = simNumbers?.size ?: 0
            selectedPosition = simCount + savedTags!!.size - 1
            setSelectedNumber(phoneNumber)
            notifyDataSetChanged()
        }
    }
    
    /**
     * Returns the adapter position of the number, searching SIMs first, or -1 when no row matches.
     */
    fun findTag(phoneNumber: String): Int {
        val simCount = simNumbers?.size ?: 0
        for (i in 0 until simCount) {
            if (TextUtils.equals(phoneNumber, simNumbers!![i].phoneNumber)) {
                return i
            }
        }
        val tagCount = savedTags?.size ?: 0
        for (i in 0 until tagCount) {
            if (TextUtils.equals(phoneNumber, savedTags!![i])) {
                return simCount + i
            }
        }
        return -1
    }
    
    /**
     * A negative position clears the selection; otherwise the number at that position and the
     * position itself are both stored.
     */
    fun setSelectedPosition(position: Int) {
        if (position < 0) {
            setSelectedNumber(null)
            selectedPosition = null
        } else {
            val simCount = simNumbers?.size ?: 0
            val phoneNumber = if (position < simCount) {
                simNumbers?.get(position)?.phoneNumber
            } else {
                savedTags?.get(position - simCount)
            }
            setSelectedNumber(phoneNumber)
            selectedPosition = position
        }
        notifyDataSetChanged()
    }
    
    /**
     * Takes an index into savedTags, not an adapter position, and returns the removed number or
     * null if the index is out of range.
     */
    fun deleteTag(tagIndex: Int): String? {
        val tagCount = savedTags?.size ?: 0
        var removed: String? = null
        if (tagIndex >= 0 && tagIndex < tagCount) {
            val simCount = simNumbers?.size ?: 0
            val absolutePosition = tagIndex + simCount
            val currentSelected = selectedPosition
            if (currentSelected != null && absolutePosition == currentSelected) {
                setSelectedNumber(null)
                selectedPosition = null
            } else if (absolutePosition < (currentSelected ?: -1)) {
                selectedPosition = selectedPosition!! - 1
            }
            removed = savedTags?.removeAt(tagIndex)
            notifyDataSetChanged()
        }
        return removed
    }
}
