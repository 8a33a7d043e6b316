/*
 * Feeds a RecyclerView of home cards from a list of Card. All items except the last activityCount
 * are drawn with one selectable card type (charge, traffic or traffic service), and the trailing
 * items are drawn as activity cards. getItemViewType picks the type, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder passes each holder its Card, the shared phone number
 * and, for most holders, the clickable state. The type, color, phone and validity setters never
 * refresh the list, so they only apply when holders are next created or bound.
 */
package com.miui.businesshall.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.miui.businesshall.data.bean.home.Card
import com.miui.businesshall.ui.home.viewholder.ActivityCardViewHolder
import com.miui.businesshall.ui.home.viewholder.CardOnClickListener
import com.miui.businesshall.ui.home.viewholder.ChargeCardViewHolder
import com.miui.businesshall.ui.home.viewholder.TrafficCardViewHolder
import com.miui.businesshall.ui.home.viewholder.TrafficServiceCardViewHolder
import com.miui.virtualsim.R

class CardsAdapter
constructor(private val context: Context, var cardOnClickListener: CardOnClickListener? = null) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_CHARGE = 1
        const val TYPE_TRAFFIC = 2
        const val TYPE_TRAFFIC_SERVICE = 3
        const val TYPE_ACTIVITY = 4
        const val TAG = "BH-CardsAdapter"
    }

    private var data: List<Card>? = null
    // Used for every non-activity position; a value other than the four constants makes
    // onCreateViewHolder throw.
    private var type = TYPE_CHARGE
    private var activityCount: Int = 0

    private var colorResId = R.color.bh_blue_ff
    private var disableColorResId = R.color.bh_blue_ff_30
    private var phoneNumber: String? = null
    // Cards get enable && valid, so either flag being false renders them disabled.
    private var enable = true
    private var valid = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = when (viewType) {
            TYPE_CHARGE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.bh_view_card_charge, parent, false)
                ChargeCardViewHolder(context, view)
            }
            TYPE_TRAFFIC -> {
                val view = LayoutInflater.from(context).inflate(R.layout.bh_view_card_traffic, parent, false)
                // Colors are read only when a traffic holder is created, so later setItemColor
                // calls leave existing holders unchanged.
                TrafficCardViewHolder(context, view, colorResId, disableColorResId)
            }
            TYPE_TRAFFIC_SERVICE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.bh_view_card_traffic_service, parent, false)
                TrafficServiceCardViewHolder(view)
            }
            TYPE_ACTIVITY -> {
                val views = LayoutInflater.from(context).inflate(R.layout.bh_view_card_activity, parent, false)
                ActivityCardViewHolder(views)
            }
            else -> throw IllegalArgumentException("没有指定view类型")
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ChargeCardViewHolder) {
            holder.bind(data?.get(position), phoneNumber, enable && valid, cardOnClickListener)
        } else if (holder is TrafficCardViewHolder) {
            holder.bind(data?.get(position), phoneNumber, enable && valid, cardOnClickListener)
        } else if (holder is TrafficServiceCardViewHolder) {
            holder.bind(data?.get(position), phoneNumber)
        } else if (holder is ActivityCardViewHolder) {
            holder.bind(data?.get(position), phoneNumber, enable && valid)
        }
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    // The last activityCount items are shown as activity cards
    override fun getItemViewType(position: Int): Int {
        // With 5 cards and activityCount 2, positions 0 to 2 use type and 3 to 4 are activity
        // cards; if activityCount exceeds the size, every position is an activity card.
        return if ((position < (data?.size ?: 0) - activityCount)) type else TYPE_ACTIVITY
    }

    fun setData(list: List<Card>?, activityCount: Int) {
        // A new list always starts enabled, and the single notify rebinds it with that state.
        enable = true
        data = list
        this.activityCount = activityCount
        notifyDataSetChanged()
    }

    fun getData() = data

    fun setType(type: Int) {
        this.type = type
    }

    fun setItemColor(colorResId: Int) {
        this.colorResId = colorResId
    }

    fun setItemDisableColor(colorResId: Int) {
        this.disableColorResId = colorResId
    }

    fun setPhoneNumber(phoneNumber: String?) {
        this.phoneNumber = phoneNumber
    }

    // No notify here, so the new value shows only after the next bind.
    fun setValid(valid: Boolean) {
        this.valid = valid
    }

    fun disable() {
        // The guard skips a full rebind when the state is already disabled.
        if (enable) {
            enable = false
            notifyDataSetChanged()
        }
    }

    fun enable() {
        if (!enable) {
            enable = true
            notifyDataSetChanged()
        }
    }
}
