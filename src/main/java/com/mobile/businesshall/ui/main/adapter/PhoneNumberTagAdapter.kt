/*
 * Drives a row of selectable phone-number chips, and each method maps a combined position onto the
 * SIM list or the saved-tag list. Selection is held as selectedTag plus a selectedPosition that
 * may be null. While it is null, binding resolves it by matching numbers against selectedTag;
 * after that, only that position draws as selected. setData and setSimNumbers drop from savedTags
 * any number a SIM already shows, and clicks are forwarded to the OnTagClickListener.
 */
package com.mobile.businesshall.ui.main.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.SimNumber
import com.mobile.businesshall.ui.main.PhoneNumberInfoCache
import com.mobile.businesshall.ui.main.viewholder.PhoneNumberTagViewHolder

// Positions list the SIM numbers first, followed by the saved tags.
class PhoneNumberTagAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TAG = "BH-PhoneNumberTagAdt"
    }

    var simNumbers: List<SimNumber>? = null
        private set

    /**
     * addSavedTag and removeSavedTag edit this list in place, and setData stores the caller's list
     * itself, so those edits reach that list too.
     */
    var savedTags: ArrayList<String>? = null
        private set

    private var selectedTag: String? = null

    /**
     * Combined position of the selected chip; null means it is still to be resolved from
     * selectedTag during binding.
     */
    private var selectedPosition: Int? = null

    private var onTagClickListener: OnTagClickListener? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.bh_view_phone_number_tag, parent, false)
        return PhoneNumberTagViewHolder(view)
    }

    /**
     * Clearing selectedPosition makes the next bind find the matching position again; callers that
     * already know the position set it after calling this.
     */
    private fun selectTag(tag: String?) {
        selectedTag = tag
        selectedPosition = null
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val simNumberSize = simNumbers?.size ?: 0
        val text: String
        val selected :Boolean
        if (position < simNumberSize) {
            val simNumber = simNumbers!![position]
            // slotId is zero-based, so slot 0 is labelled with 1 in the bh_sim string.
            text = context.getString(R.string.bh_sim, simNumber.slotId + 1)
            selected = if (!TextUtils.isEmpty(selectedTag)) {
                // First match wins: the first item bound while selectedPosition is null whose
                // number equals selectedTag claims the selection.
                if (selectedPosition == null) {
                    TextUtils.equals(simNumber.phoneNumber, selectedTag).also {
                        if (it) {
                            selectedPosition = position
                        }
                    }
                } else {
                    selectedPosition == position
                }
            } else {
               false
            }
        } else {
            // Saved tags start right after the SIM entries; for example, with 2 SIMs, position 3
            // reads savedTags[1].
            val tag = savedTags!![position - simNumberSize]
            text = PhoneNumberInfoCache.refreshPhoneNumberInfo(tag).name.let {
                if (TextUtils.isEmpty(it)) {
                    // With no cached name, the label uses the trimmed last four characters of the
                    // tag, or the whole tag when it is shorter.
                    context.getString(R.string.bh_tag, tag.takeLast(4).trim())
                } else {
                    it!!
                }
            }
            selected = if (!TextUtils.isEmpty(selectedTag)) {

                if (selectedPosition == null) {
                    TextUtils.equals(tag, selectedTag).also {
                        if (it) {
                            selectedPosition = position
                        }
                    }
                } else {
                    selectedPosition == position
                }
            } else {
                false
            }
        }
        (holder as PhoneNumberTagViewHolder).bind(text,selected,position)
        // The listener captures the position at bind time and passes both current lists so the
        // receiver can resolve that position itself.
        holder.itemView.setOnClickListener { view : View ->
            onTagClickListener?.onTagClick(position,simNumbers,savedTags)
        }
    }

    override fun getItemCount(): Int = (simNumbers?.size ?: 0) + (savedTags?.size ?: 0)

    /**
     * The tag is recorded before the SIM numbers are removed from savedTags; because
     * selectedPosition is now null, the next bind finds the position after that reshuffle.
     */
    fun setData(simNumbers: List<SimNumber>?, savedTags: ArrayList<String>?, tag: String?) {
        this.simNumbers = simNumbers
        this. savedTags = savedTags
        selectTag(tag)
        this.simNumbers?.let { simNumbers ->
            for (index in 0 until simNumbers.size) {
                this.savedTags?.remove(simNumbers[index].phoneNumber)
            }
        }

        notifyDataSetChanged()
    }

    fun setSimNumbers(simNumbers: List<SimNumber>?) {
        this.simNumbers = simNumbers
        // Positions shift when the SIM list changes, so the selection is resolved again from
        // selectedTag on the next bind.
        this.selectedPosition = null

        this.simNumbers?.let { simNumbers ->
            for (index in 0 until simNumbers.size) {
                this.savedTags?.remove(simNumbers[index].phoneNumber)
            }
        }

        notifyDataSetChanged()
    }

    /**
     * A negative position yields an empty string rather than null; other positions use the same
     * SIM-then-tag mapping as binding.
     */
    fun getPhoneNumberAt(position: Int): String? {
        if (position < 0) {
            return ""
        }

        val simNumberSize = simNumbers?.size ?: 0
        return if (position < simNumberSize) {
            simNumbers?.get(position)?.phoneNumber
        } else {
            savedTags?.get(position - simNumberSize)
        }
    }

    /**
     * Example: with 2 SIMs, position 3 selects savedTags[1] and records 3 directly, so no match is
     * needed during bind; a negative position clears the selection.
     */
    fun selectPosition(position: Int) {
        if (position < 0) {
            selectTag(null)
            selectedPosition = null
        } else {
            val simNumberSize = simNumbers?.size ?: 0
            val tag = if (position < simNumberSize) {
                simNumbers?.get(position)?.phoneNumber
            } else {
                savedTags?.get(position - simNumberSize)
            }
            selectTag(tag)
            selectedPosition = position
        }
        notifyDataSetChanged()
    }

    /**
     * A number already shown as a SIM or already saved is ignored; otherwise it is appended and
     * made the selected tag.
     */
    fun addSavedTag(phoneNumber: String) {
        if (savedTags == null) {
            savedTags = java.util.ArrayList()
        }

        if (simNumbers?.any { it.phoneNumber == phoneNumber } == true) {
            return
        }
        if (savedTags?.contains(phoneNumber) == true) {
            return
        }

        savedTags?.add(phoneNumber)
        val simNumberSize = simNumbers?.size ?: 0
        selectedPosition = simNumberSize + (savedTags?.size ?: 0) - 1
        selectTag(phoneNumber)
        notifyDataSetChanged()
    }

    /**
     * Returns the combined position, or -1 when nothing matches; for example, 2 SIMs and a match
     * at savedTags[1] give 3.
     */
    fun indexOfPhoneNumber(phoneNumber: String): Int {
        val simNumbers = simNumbers.orEmpty()
        val simNumberSize = simNumbers.size

        for (index in 0 until simNumberSize) {
            var simNumberTag = simNumbers[index].phoneNumber
            if (TextUtils.equals(phoneNumber, simNumberTag)) {
                return index
            }
        }

        val savedTags = savedTags.orEmpty()
        for (index in savedTags.indices) {
            var savedTag = savedTags[index]
            if (TextUtils.equals(phoneNumber, savedTag)) {
                return simNumberSize + index
            }
        }

        return -1
    }

    /**
     * position indexes savedTags alone. Example: with 2 SIMs and selectedPosition 4, removing
     * position 1 gives realIndex 3, which is below 4, so the selection moves to 3 and stays on the
     * same tag. Removing position 2 hits the selection and clears it. An out-of-range position
     * removes nothing and returns null.
     */
    fun removeSavedTag(position: Int): String? {
        var removedTag: String? = null

        if (position >= 0) {
            if (position < (savedTags?.size ?: 0)) {
                val realIndex = (simNumbers?.size ?: 0) + position

                if (selectedPosition != null && realIndex == selectedPosition) {
                    selectTag(null)
                    selectedPosition = null
                } else if (selectedPosition != null && realIndex < selectedPosition!!) {
                    selectedPosition = selectedPosition!! - 1
                }

                removedTag = savedTags?.removeAt(position)
                notifyDataSetChanged()
            }
        }

        return removedTag
    }

    fun setOnTagClickListener(listener: OnTagClickListener) {
        this.onTagClickListener = listener
    }

    interface OnTagClickListener {
        fun onTagClick(position: Int, simNumbers: List<SimNumber>?, savedTags: ArrayList<String>?)
    }
}
