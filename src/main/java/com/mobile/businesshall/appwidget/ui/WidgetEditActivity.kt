/*
 * Lets the user choose which SIM slot an app widget shows, inside a full-screen window anchored to
 * the bottom. initViews reads the widget id from the intent data and loads the slot saved for it.
 * It inflates a preview of the widget's type and fills the SIM rows based on how many SIMs
 * DisplayUtil reports. When DisplayUtil is available, it waits for SIM info and renders it into
 * the preview. Row clicks change selectedSlot, which refreshSelection, the positive button and
 * instance-state save and restore all share. The positive button saves the slot, reports the click
 * and asks WidgetRegistry to update the widget.
 */
package com.mobile.businesshall.appwidget.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.mobile.businesshall.R
import com.mobile.businesshall.appwidget.callback.SimInfoCallback
import com.mobile.businesshall.appwidget.model.WidgetSimInfo
import com.mobile.businesshall.appwidget.registry.WidgetRegistry
import com.mobile.businesshall.appwidget.ui.view.WidgetSimCardItemView
import com.mobile.businesshall.appwidget.utils.DisplayUtil
import com.mobile.businesshall.appwidget.utils.WidgetRenderer
import com.mobile.businesshall.appwidget.utils.WidgetReporter
import com.mobile.businesshall.utils.CommonUtil
import kotlinx.coroutines.runBlocking

class WidgetEditActivity : Activity() {

    // -1 selects the default option, 0 and 1 select a sim slot
    private var selectedSlot: Int = -1

    /**
     * Kept as the raw query string: DisplayUtil lookups parse it with toInt, while reporting and
     * WidgetRegistry use toIntOrNull, and saveSelectedSlotId receives the string itself.
     */
    private var miuiWidgetId: String = ""

    /**
     * Becomes false when no SIM is listed; onPositiveClick then only finishes without saving,
     * reporting or updating.
     */
    var enable = true

    /**
     * Set by createWidgetView from DisplayUtil.getWidgetType. It selects both the preview layout
     * and which WidgetRenderer calls run once SIM info loads.
     */
    var widgetType = -1

    /**
     * Assigned in createWidgetView, which initViews calls before loadSimInfos, so the callback
     * always finds it initialised.
     */
    lateinit var widgetView: View

    /**
     * One listener is shared by both SIM rows and the default row; onSimCardClick tells them apart
     * by comparing the clicked view with each row.
     */
    var clickListener: View.OnClickListener = View.OnClickListener { view -> onSimCardClick(view) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bh_activity_widget_editpage)
        // Stretching the window to the full screen with bottom gravity makes the layout show as a
        // bottom-anchored panel.
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        window.setGravity(Gravity.BOTTOM)
        initViews(intent)
    }

    /**
     * Also run from onNewIntent, so every view state it touches is reset here rather than assumed
     * fresh.
     */
    private fun initViews(intent: Intent) {
        val backClick = findViewById<ImageView>(R.id.widget_back)
        backClick.setOnClickListener { v -> onBackClick(v)}
        val cancelAction = findViewById<Button>(R.id.cancel_action)
        cancelAction.setOnClickListener {v -> onCancelClick(v)}
        val positiveAction = findViewById<Button>(R.id.positive_action)
        positiveAction.setOnClickListener {v -> onPositiveClick(v)}

        // For example, data carrying miuiWidgetId=12 gives "12"; missing data or a missing
        // parameter gives "0".
        miuiWidgetId = intent.data?.getQueryParameter("miuiWidgetId") ?: "0"
        selectedSlot = DisplayUtil.getSelectedSlotId(this, miuiWidgetId.toInt())
        Log.d(TAG, "initViews: miuiWidgetId:" + miuiWidgetId + " , currentSelectedSlotId:" + selectedSlot)

        // Clearing the container first stops a second initViews call, via onNewIntent, from
        // stacking a second preview beside the first.
        findViewById<LinearLayout>(R.id.vs_widget_view_container).removeAllViews()
        findViewById<LinearLayout>(R.id.vs_widget_view_container).addView(createWidgetView())
        // Must come after createWidgetView, because that call sets the widgetType value sent in
        // the report.
        WidgetReporter.reportExpose(
            this,
            miuiWidgetId.toIntOrNull(),
            mapOf("widget_type" to widgetType)
        )
        var simInfoList = DisplayUtil.getSimInfoList(this)
        // Only list sizes 0, 1 and 2 have a branch; any other size leaves the title, description
        // and rows as the layout defines them.
        when (simInfoList.size) {
            0 -> {
                findViewById<TextView>(R.id.widget_title).text = resources.getString(R.string.widget_editpage_title_nonsim)
                findViewById<TextView>(R.id.widget_desc).text = resources.getString(R.string.widget_editpage_desc_nonsim)
            }

            1 -> {
                findViewById<TextView>(R.id.widget_title).text = resources.getString(R.string.widget_editpage_title)
                findViewById<TextView>(R.id.widget_desc).text = resources.getString(R.string.widget_editpage_desc)
                // All three rows are cleared first, so at most the one that matches selectedSlot
                // ends up selected.
                findViewById<WidgetSimCardItemView>(R.id.widget_simcard_item_0).isSelected = false
                findViewById<WidgetSimCardItemView>(R.id.widget_simcard_item_1).isSelected = false
                findViewById<RelativeLayout>(R.id.widget_simcard_reset_datausage_container).isSelected = false
                // The single SIM goes in the row for its slotIndex: 0 uses row 0, and any other
                // value uses row 1. For example, a SIM only in slot 1 shows row 1, and row 0 keeps
                // the visibility set in the layout.
                val cardId = simInfoList[0].slotIndex
                if (cardId == 0) {
                    val simCard0 = findViewById<WidgetSimCardItemView>(R.id.widget_simcard_item_0)
                    if (simCard0 != null) {
                        simCard0.visibility = View.VISIBLE
                        simCard0.setWidgetSimInfo(simInfoList[0])
                        if (selectedSlot == 0) {
                            simCard0.isSelected = true
                        }
                    }
                } else {
                    val simCard1 = findViewById<WidgetSimCardItemView>(R.id.widget_simcard_item_1)
                    if (simCard1 != null) {
                        simCard1.visibility = View.VISIBLE
                        simCard1.setWidgetSimInfo(simInfoList[0])
                        if (selectedSlot == 1) {
                            simCard1.isSelected = true
                        }
                    }
                }
                val defaultCard = findViewById<RelativeLayout>(R.id.widget_simcard_reset_datausage_container)
                // The default row is selected only when the saved slot is -1. A saved slot of 1
                // with the only SIM in slot 0 leaves no row selected.
                if (defaultCard != null && selectedSlot == -1) {
                    defaultCard.isSelected = true
                }
            }

            // Both rows are shown. List entry 0 fills row 0 and entry 1 fills row 1, by list
            // position rather than by slotIndex.
            2 -> {
                findViewById<TextView>(R.id.widget_title).text = resources.getString(R.string.widget_editpage_title)
                findViewById<TextView>(R.id.widget_desc).text = resources.getString(R.string.widget_editpage_desc)
                findViewById<WidgetSimCardItemView>(R.id.widget_simcard_item_0).visibility = View.VISIBLE
                findViewById<WidgetSimCardItemView>(R.id.widget_simcard_item_1).visibility = View.VISIBLE
                findViewById<WidgetSimCardItemView>(R.id.widget_simcard_item_0).isSelected = false
                findViewById<WidgetSimCardItemView>(R.id.widget_simcard_item_1).isSelected = false
                findViewById<RelativeLayout>(R.id.widget_simcard_reset_datausage_container).isSelected = false

                val simCard0 = findViewById<WidgetSimCardItemView>(R.id.widget_simcard_item_0)
                if (simCard0 != null) {
                    simCard0.setWidgetSimInfo(simInfoList[0])
                    if (selectedSlot == 0) {
                        simCard0.isSelected = true
                    }
                }
                val simCard1 = findViewById<WidgetSimCardItemView>(R.id.widget_simcard_item_1)
                if (simCard1 != null) {
                    simCard1.setWidgetSimInfo(simInfoList[1])
                    if (selectedSlot == 1) {
                        simCard1.isSelected = true
                    }
                }
                val defaultCard = findViewById<RelativeLayout>(R.id.widget_simcard_reset_datausage_container)
                if (defaultCard != null && selectedSlot == -1) {
                    defaultCard.isSelected = true
                }
            }
        }

        // Listeners are attached after the size branches, so the rows are clickable for every list
        // size, including zero.
        findViewById<WidgetSimCardItemView>(R.id.widget_simcard_item_0).setOnClickListener(clickListener)
        findViewById<WidgetSimCardItemView>(R.id.widget_simcard_item_1).setOnClickListener(clickListener)
        findViewById<RelativeLayout>(R.id.widget_simcard_reset_datausage_container).setOnClickListener(clickListener)
        findViewById<TextView>(R.id.tv_widget_simcard_reset_datausage)
            .setText(resources.getString(if (simInfoList.size > 0) R.string.widget_editpage_simcard_default_tip else R.string.widget_editpage_nosimcard_tip))
        // With no SIM the default row is disabled, its tip text changes, and its colour follows
        // the dark-theme check. Clearing enable turns the positive button into a plain close.
        if (simInfoList.size > 0) {
            enable = true
            findViewById<TextView>(R.id.tv_widget_simcard_reset_datausage).setText(resources.getString(R.string.widget_editpage_simcard_default_tip))
            findViewById<RelativeLayout>(R.id.widget_simcard_reset_datausage_container).setEnabled(true)
        } else {
            enable = false
            findViewById<TextView>(R.id.tv_widget_simcard_reset_datausage).setText(resources.getString(R.string.widget_editpage_nosimcard_tip))
            findViewById<RelativeLayout>(R.id.widget_simcard_reset_datausage_container).setEnabled(false)
            if (!CommonUtil.isDarkTheme(this)) {
                findViewById<TextView>(R.id.tv_widget_simcard_reset_datausage).setTextColor(
                    resources.getColor(
                        R.color.color_widget_editpage_simcard_nocard_value_normal,
                        null
                    )
                )
            } else {
                findViewById<TextView>(R.id.tv_widget_simcard_reset_datausage).setTextColor(
                    resources.getColor(
                        R.color.color_widget_editpage_simcard_nocard_value_dark,
                        null
                    )
                )
            }
        }
        // runBlocking makes initViews wait for loadSimInfos before returning. Any preview update
        // the callback makes during that call is done before the page finishes setting up.
        if (DisplayUtil.isAvailable()) {
            runBlocking {
                DisplayUtil.loadSimInfos(
                    this@WidgetEditActivity,
                    object : SimInfoCallback {
                        override fun onSimInfosLoaded(
                            loaded: Boolean,
                            widgetSimInfos: ArrayList<WidgetSimInfo>
                        ) {
                            // findSimInfo picks the entry for this widget id from the loaded list.
                            // A null result leaves the preview exactly as it was inflated.
                            var simInfo =
                                DisplayUtil.findSimInfo(
                                    loaded,
                                    widgetSimInfos,
                                    this@WidgetEditActivity,
                                    miuiWidgetId.toInt()
                                )
                            if (simInfo != null) {
                                // Virtual SIMs get the bh_vs label. Others get widget_sim_num
                                // formatted with a one-based slot number, so slotIndex 0 shows 1
                                // and slotIndex 1 shows 2.
                                setViewText(
                                    widgetView.findViewById(R.id.sim_slot_id),
                                    if (simInfo.isVirtual) widgetView.resources.getString(R.string.bh_vs)
                                    else String.format(
                                        resources.getString(R.string.widget_sim_num),
                                        simInfo.slotIndex + 1
                                    )
                                )
                                // Type 0 renders traffic and type 1 renders the bill. Type 2
                                // renders traffic, the bill (passing true) and the group view on
                                // the same preview. Any other type gets only the slot label.
                                when (widgetType) {
                                    0 -> {
                                        WidgetRenderer.updateTrafficView(
                                            simInfo,
                                            this@WidgetEditActivity,
                                            widgetView
                                        )
                                    }

                                    1 -> {
                                        WidgetRenderer.updateBillView(
                                            simInfo,
                                            this@WidgetEditActivity,
                                            widgetView
                                        )
                                    }

                                    2 -> {
                                        WidgetRenderer.updateTrafficView(
                                            simInfo,
                                            this@WidgetEditActivity,
                                            widgetView
                                        )
                                        WidgetRenderer.updateBillView(
                                            simInfo,
                                            this@WidgetEditActivity,
                                            widgetView,
                                            true
                                        )
                                        WidgetRenderer.updateGroupView(
                                            simInfo,
                                            this@WidgetEditActivity,
                                            widgetView
                                        )
                                    }
                                }
                            }
                        }
                    },
                    true
                )
            }
        }
    }

    /**
     * Running initViews again with the new intent rebuilds the page for whatever widget id it
     * carries. A null intent leaves the page unchanged.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d(TAG, "onNewIntent: ")
        intent?.let {
            initViews(it)
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onCancelClick(view: View) {
        finish()
    }

    /**
     * Saving is skipped when enable is false, but the activity finishes in every case.
     */
    private fun onPositiveClick(view: View) {
        if (enable) {
            // When the default row is selected, -1 is saved directly. Otherwise selectedSlot is
            // saved as it stands.
            if (findViewById<RelativeLayout>(R.id.widget_simcard_reset_datausage_container).isSelected) {
                DisplayUtil.saveSelectedSlotId(this, miuiWidgetId, -1);
            } else {
                DisplayUtil.saveSelectedSlotId(this, miuiWidgetId, selectedSlot);
            }
            // The report always carries selectedSlot, whichever of the two save branches ran.
            WidgetReporter.reportClick(
                this,
                miuiWidgetId.toIntOrNull(),
                mapOf("slot_checked" to selectedSlot)
            )
            // Called after the save, so the widget redraws with the slot just stored.
            WidgetRegistry.updateWidget(
                this,
                miuiWidgetId.toIntOrNull()
            )
        }
        finish()
    }

    /**
     * Public, and also called from the SIM info callback to set the preview's slot label.
     */
    fun setViewText(textView: TextView, text: CharSequence?) {
        textView.text = text
    }

    /**
     * Sets widgetType first, then inflates the matching preview. When DisplayUtil.isAvailable is
     * false, the initial layout variant is used instead. Types 0 and 1 get the fixed
     * widget_2_2_real_wh width; type 2 and any other value share the group layouts with
     * wrap-content width. The height always matches the parent.
     */
    private fun createWidgetView(): View {
        widgetType = DisplayUtil.getWidgetType(this, miuiWidgetId)
        widgetView = when (widgetType) {
            0 -> {
                LayoutInflater.from(this).inflate(
                    (if (DisplayUtil.isAvailable()) R.layout.widget_layout_traffic
                    else R.layout.widget_layout_2_2_initial),
                    null
                ).apply {
                    // Inflating with a null root drops the layout's own root parameters, so
                    // LinearLayout parameters are set here for the container.
                    layoutParams = LinearLayout.LayoutParams(
                        resources.getDimensionPixelSize(
                            R.dimen.widget_2_2_real_wh
                        )
                        , LinearLayout.LayoutParams.MATCH_PARENT
                    )
                }
            }

            1 -> {
                LayoutInflater.from(this).inflate(
                    (if (DisplayUtil.isAvailable()) R.layout.widget_layout_bill
                    else R.layout.widget_layout_2_2_initial),
                    null
                ).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        resources.getDimensionPixelSize(
                            R.dimen.widget_2_2_real_wh
                        ),
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                }
            }

            2 -> {
                LayoutInflater.from(this).inflate(
                    (if (DisplayUtil.isAvailable())
                        R.layout.widget_layout_group
                    else R.layout.widget_layout_group_initial),
                    null
                ).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                }
            }

            else -> {
                LayoutInflater.from(this).inflate(
                    (if (DisplayUtil.isAvailable()) R.layout.widget_layout_group
                    else R.layout.widget_layout_group_initial),
                    null
                ).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                }
            }
        }
        return widgetView
    }

    /**
     * A view that matches none of the three rows leaves selectedSlot unchanged; refreshSelection
     * then just reapplies the current state.
     */
    private fun onSimCardClick(view: View?) {
        when (view) {
            findViewById<WidgetSimCardItemView>(R.id.widget_simcard_item_0) -> {
                selectedSlot = 0
            }

            findViewById<WidgetSimCardItemView>(R.id.widget_simcard_item_1) -> {
                selectedSlot = 1
            }

            findViewById<RelativeLayout>(R.id.widget_simcard_reset_datausage_container) -> {
                selectedSlot = -1
            }
        }
        refreshSelection()
    }

    /**
     * For 0, 1 or -1, exactly one of the three rows ends selected. Any other value leaves the rows
     * as they are.
     */
    private fun refreshSelection() {
        when (selectedSlot) {
            0 -> {
                findViewById<WidgetSimCardItemView>(R.id.widget_simcard_item_0).isSelected = true
                findViewById<WidgetSimCardItemView>(R.id.widget_simcard_item_1).isSelected = false
                findViewById<RelativeLayout>(R.id.widget_simcard_reset_datausage_container).isSelected = false
            }

            1 -> {
                findViewById<WidgetSimCardItemView>(R.id.widget_simcard_item_0).isSelected = false
                findViewById<WidgetSimCardItemView>(R.id.widget_simcard_item_1).isSelected = true
                findViewById<RelativeLayout>(R.id.widget_simcard_reset_datausage_container).isSelected = false
            }

            -1 -> {
                findViewById<WidgetSimCardItemView>(R.id.widget_simcard_item_0).isSelected = false
                findViewById<WidgetSimCardItemView>(R.id.widget_simcard_item_1).isSelected = false
                findViewById<RelativeLayout>(R.id.widget_simcard_reset_datausage_container).isSelected = true
            }
        }
    }

    /**
     * Stores the in-progress choice so that recreating the activity keeps a selection the user has
     * not yet confirmed.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_SELECTED_SLOT_ID, selectedSlot)
    }

    /**
     * Called after onCreate has already applied the slot saved by DisplayUtil, so a restored value
     * replaces it. A value of -2 is treated as meaning nothing to restore.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        var slot = savedInstanceState.getInt(KEY_SELECTED_SLOT_ID)
        if (slot != -2) {
            selectedSlot = slot
            refreshSelection()
        }
    }

    companion object {
        private const val TAG = "WidgetEditActivity"
        /**
         * The Bundle key used by both onSaveInstanceState and onRestoreInstanceState for
         * selectedSlot.
         */
        private const val KEY_SELECTED_SLOT_ID = "currentSelectedSlotId"
    }
}
