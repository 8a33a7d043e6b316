/*
 * Feeds a RecyclerView grid of Card items and picks each item's holder by position: every item
 * except the last trailingCount uses defaultViewType, and the trailing ones use the activity
 * layout. updateCards swaps the list and re-expands the grid, while collapse and expand flip a
 * single flag. All three redraw everything through notifyDataSetChanged, but the setters store
 * values without notifying. The charge, traffic and activity holders receive expanded ANDed with
 * enabled, while the traffic-service holder gets only the position, card and tag.
 */
package com.mobile.businesshall.ui.main.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.Card
import com.mobile.businesshall.ui.main.viewholder.ActivityCardViewHolder
import com.mobile.businesshall.ui.main.viewholder.CardClickListener
import com.mobile.businesshall.ui.main.viewholder.ChargeCardViewHolder
import com.mobile.businesshall.ui.main.viewholder.TrafficCardViewHolder
import com.mobile.businesshall.ui.main.viewholder.TrafficServiceCardViewHolder

class CardsAdapter(
    var viewContext: Context, private var clickListener: CardClickListener? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Every layout below is inflated with this context, and the charge and traffic holders receive
     * it too.
     */
    private val appContext = viewContext

    companion object {
        const val TAG = "BH-CardsAdapter"
        /**
         * View type ids returned by getItemViewType and switched on in onCreateViewHolder; any
         * other value reaching onCreateViewHolder, including one passed to setDefaultViewType,
         * makes it throw IllegalArgumentException.
         */
        const val VIEW_TYPE_CHARGE = 1
        const val VIEW_TYPE_TRAFFIC = 2
        const val VIEW_TYPE_TRAFFIC_SERVICE = 3
        const val VIEW_TYPE_ACTIVITY = 4
    }

    /**
     * A null list counts as empty: getItemCount reports 0, so no item is bound.
     */
    var cards: List<Card>? = null
        private set
    private var groupName: String? = null
    /**
     * Number of items at the end of cards that are drawn as activity cards; only updateCards sets
     * it.
     */
    private var trailingCount = 0

    private var cardTag: String? = null
    private var defaultViewType: Int = VIEW_TYPE_CHARGE

    /**
     * Handed to holders at bind time: the two colors and normalBackground go to the charge and
     * traffic holders, and alertBackground goes to the activity holders.
     */
    private var titleColor: Int = appContext.getColor(R.color.bh_blue_ff)
    private var subtitleColor: Int = Color.parseColor("#93A1AC")
    private var normalBackground: Int = R.drawable.bh_main_bg_blue_block
    private var alertBackground: Int = R.drawable.bh_selector_red_card_bg

    /**
     * Cleared by collapse and set again by expand and by every updateCards, so new data always
     * starts expanded.
     */
    private var expanded: Boolean = true

    /**
     * Combined with expanded at bind, so a disabled adapter binds its holders as collapsed
     * whatever expanded holds.
     */
    private var enabled = true

    // CardsView configures the grid through these setters; the values take effect on the next bind.
    fun setClickListener(listener: CardClickListener?) {
        clickListener = listener
    }

    fun setCardTag(tag: String?) {
        cardTag = tag
    }

    fun setDefaultViewType(viewType: Int) {
        defaultViewType = viewType
    }

    fun setTitleColor(color: Int) {
        titleColor = color
    }

    fun setSubtitleColor(color: Int) {
        subtitleColor = color
    }

    fun setNormalBackground(background: Int) {
        normalBackground = background
    }

    fun setAlertBackground(background: Int) {
        alertBackground = background
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * clickListener is read here, when a holder is created, not during bind; the traffic-service
     * holder gets neither a listener nor a context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_CHARGE -> {
                val view = LayoutInflater.from(appContext)
                    .inflate(R.layout.bh_view_card_charge, parent, false)
                ChargeCardViewHolder(appContext, view, clickListener)
            }

            VIEW_TYPE_TRAFFIC -> {
                val view = LayoutInflater.from(appContext)
                    .inflate(R.layout.bh_view_card_traffic, parent, false)
                TrafficCardViewHolder(appContext, view, clickListener)
            }

            VIEW_TYPE_TRAFFIC_SERVICE -> {
                val view = LayoutInflater.from(appContext)
                    .inflate(R.layout.bh_view_card_traffic_service, parent, false)
                TrafficServiceCardViewHolder(view)
            }

            VIEW_TYPE_ACTIVITY -> {
                val view = LayoutInflater.from(appContext)
                    .inflate(R.layout.bh_view_card_activity, parent, false)
                ActivityCardViewHolder(view, clickListener)
            }

            else -> {
                throw IllegalArgumentException("没有指定view类型")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the holder's class, which onCreateViewHolder fixed from the view type.
        when (holder) {
            is ChargeCardViewHolder -> {
                holder.bind(
                    position,
                    cards?.get(position),
                    cardTag,
                    expanded && enabled,
                    groupName,
                    titleColor,
                    subtitleColor,
                    normalBackground
                )
            }

            is TrafficCardViewHolder -> {
                holder.bind(
                    position,
                    cards?.get(position),
                    cardTag,
                    expanded && enabled,
                    groupName,
                    titleColor,
                    subtitleColor,
                    normalBackground
                )
            }

            is TrafficServiceCardViewHolder -> {
                holder.bind(position, cards?.get(position), cardTag)
            }

            is ActivityCardViewHolder -> {
                holder.bind(
                    cards?.get(position),
                    cardTag,
                    defaultViewType,
                    expanded && enabled,
                    alertBackground
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return cards?.size ?: 0
    }

    // The last trailingCount items are shown as activity cards.
    override fun getItemViewType(position: Int): Int {
        // Example: 5 cards with trailingCount 2 give 5 - 2 = 3, so positions 0 to 2 use
        // defaultViewType and positions 3 and 4 use VIEW_TYPE_ACTIVITY; with trailingCount 0 every
        // position uses defaultViewType.
        return if (position < (cards?.size ?: 0) - trailingCount) defaultViewType else VIEW_TYPE_ACTIVITY
    }

    fun updateCards(cards: List<Card>?, trailingCount: Int, groupName: String? = null) {
        // Resetting expanded here reopens a collapsed grid whenever new cards arrive.
        this.expanded = true
        this.cards = cards
        this.trailingCount = trailingCount
        this.groupName = groupName
        notifyDataSetChanged()
    }

    fun collapse() {
        // The guard skips the full redraw when the state would not change; expand mirrors it.
        if (this.expanded) {
            this.expanded = false
            notifyDataSetChanged()
        }
    }

    fun expand() {
        if (!this.expanded) {
            this.expanded = true
            notifyDataSetChanged()
        }
    }
}
