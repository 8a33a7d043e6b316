/*
 * Holds one row's sub-info view and passes its action clicks on to a listener from the owner,
 * adding this holder and its current adapter position.
 */
package com.miui.flow.main

import android.view.View
import com.miui.flow.account.XFAccountSubInfo
import com.miui.flow.account.XFSubInfoView
import com.miui.flow.app.widget.XFAdapter
import com.miui.virtualsim.R

class SubInfoViewHolder(itemView: View, onActionClickListener: OnActionClickListener) : XFAdapter.ViewHolder(itemView) {

    /**
     * Mutable, so the owner can swap the receiver later; the listener set in init reads this field
     * on each click.
     */
    var onActionClickListener: OnActionClickListener = onActionClickListener
    var svView: XFSubInfoView = itemView.findViewById(R.id.svView)

    init {
        svView.setOnActionClickListener(object : SubInfoActionListener {
            override fun onActionClick(subInfo: XFAccountSubInfo, action: Int) {
                // The position is read when the click happens, not at bind time, and the subInfo
                // argument is not passed on.
                this@SubInfoViewHolder.onActionClickListener.onActionClick(this@SubInfoViewHolder, action, adapterPosition)
            }
        })
    }

    @FunctionalInterface
    interface OnActionClickListener {
        fun onActionClick(holder: SubInfoViewHolder, action: Int, position: Int)
    }
}
