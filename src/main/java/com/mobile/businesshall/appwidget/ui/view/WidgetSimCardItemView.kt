/*
 * Shows one SIM slot as a clickable row. The init block inflates the item layout into this view,
 * then either setWidgetSimInfo or setNotSimSlot fills in the icon and the text. Child views are
 * found by id once and kept in viewCache, so both setters reuse the same ImageView and TextView.
 * simInfo is lateinit and is set only by setWidgetSimInfo, so reading it before that call throws.
 */
package com.mobile.businesshall.appwidget.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mobile.businesshall.R
import com.mobile.businesshall.appwidget.model.WidgetSimInfo
import com.mobile.businesshall.appwidget.utils.DisplayUtil

class WidgetSimCardItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    companion object {
        private const val TAG = "WidgetSimCardItemView"
    }

    lateinit var simInfo: WidgetSimInfo
    private val viewCache = mutableMapOf<Int, View>()

    init {
        initView()
    }

    private fun initView() {
        View.inflate(context, R.layout.bh_layout_widget_simcard_item, this)
        isClickable = true
    }

    fun setWidgetSimInfo(simInfo: WidgetSimInfo) {
        this.simInfo = simInfo
        // Only slot indexes 0 and 1 get a slot-specific icon; any other index leaves the current
        // image unchanged.
        if (simInfo.slotIndex == 0) {
            findCachedView<ImageView>(R.id.iv_sim_card)?.setImageResource(R.drawable.bh_selector_widget_simcard_1_icon)
        } else if (simInfo.slotIndex == 1) {
            findCachedView<ImageView>(R.id.iv_sim_card)?.setImageResource(R.drawable.bh_selector_widget_simcard_2_icon)
        }
        // Text that is not a number gets a fixed text size
        if (simInfo.phoneNumber?.toLongOrNull() == null) {
            // For example, "138 0000" fails toLongOrNull and is shown at 13.33dp converted to
            // pixels; a purely numeric string leaves whatever size the view already has, because
            // nothing here resets it.
            findCachedView<TextView>(R.id.tv_sim_card_phone_number)?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                DisplayUtil.dpToPx(context, 13.33f).toFloat()
            )
        }
        findCachedView<TextView>(R.id.tv_sim_card_phone_number)?.text = simInfo.phoneNumber

    }

    /**
     * Hides the icon and shows the caller's text at a size taken from a dimension resource;
     * nothing here makes the icon visible again, and simInfo is left unset.
     */
    fun setNotSimSlot(text: String) {
        findCachedView<ImageView>(R.id.iv_sim_card)?.visibility = View.GONE
        findCachedView<TextView>(R.id.tv_sim_card_phone_number)?.text = text
        findCachedView<TextView>(R.id.tv_sim_card_phone_number)?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.widget_editpage_default_textsize).toFloat()
        )
    }

    /**
     * 缓存优化
     */
    private inline fun <reified T : View> findCachedView(id: Int): T? {
        // Checks the map first and calls findViewById only on a miss; a null result is not stored,
        // so a missing id is searched again on every call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        // as? returns null for a view of another type instead of throwing.
        return view as? T
    }
}
