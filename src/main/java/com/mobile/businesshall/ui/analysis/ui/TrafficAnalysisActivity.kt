/*
 * Shows a monthly traffic-usage screen for one or two SIM slots, after a one-time agreement stored
 * in preferences. onCreate either shows the agreement dialog, or runs initData at once; accepting
 * the dialog also leads to initData. initData reads the slot and a JSON traffic payload from the
 * intent and hands them to bindContent. bindContent fills mManagers, chooses between a two-tab
 * strip and a single view, and binds the chosen slot into MonthUsageView. Tab clicks change
 * mSelectedIndex and call animateSelection, which slides a background by one tab width measured
 * after layout.
 */
package com.mobile.businesshall.ui.analysis.ui

import android.animation.ObjectAnimator
import android.app.ActionBar
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.View.OnClickListener
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.mobile.businesshall.R
import com.mobile.businesshall.base.AbstractPaddingActivity
import com.mobile.businesshall.base.BasePresenter
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.control.EventTracker
import com.mobile.businesshall.traffic.statistic.TrafficStatisticManager
import com.mobile.businesshall.ui.analysis.model.TrafficInfo
import com.mobile.businesshall.ui.analysis.util.LayoutDirectionHelper
import com.mobile.businesshall.utils.Formatter
import com.mobile.businesshall.utils.PreferenceUtils
import com.mobile.businesshall.utils.SimUtils
import miui.telephony.TelephonyManager
import miuix.appcompat.app.AlertDialog

class TrafficAnalysisActivity : AbstractPaddingActivity<BasePresenter?>() {
    /**
     * Width of the selection background in pixels, measured after layout. It is the slide distance
     * between the two tabs and stays 0 until the posted measurement runs.
     */
    private var mTranslationX = 0
    /**
     * Slot currently shown. It comes from the "slotNum" extra (default 0) and from tab clicks, and
     * it indexes mManagers.
     */
    var mSelectedIndex = 0
    var mFirstTabIndex = 0
        private set
    val mSecondTabIndex = 1
    /**
     * TrafficInfo JSON from the "simTrafficInfo" extra. A null or empty value selects the
     * single-view path with no item data.
     */
    var mSimTrafficInfo: String? = null
    /**
     * True until the first animateSelection call, so the initial placement of the background uses
     * zero duration.
     */
    var mFirstAnimation = true
    var mDialog: AlertDialog? = null
    var mAnimator: ObjectAnimator? = null
    var mManagers = ArrayList<TrafficStatisticManager>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bh_analysis_activity)
        // Without a stored agreement nothing is bound until the user accepts.
        if (!PreferenceUtils.get("agree_traffic_analysis_protocal", false)) {
            showProtocolDialog()
        } else {
            initData()
        }
        EventTracker.track("view",
                mapOf(
                        Pair("tip", "222.5.3.1.4415")))

    }

    /**
     * The tab width can change with the configuration, so it is measured again after the next
     * layout pass and the background is repositioned. By then mFirstAnimation is false, so this
     * move animates over 150 ms.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val selectedBg = findViewById<LinearLayout>(R.id.id_select_bg_container)
        selectedBg.post {
            mTranslationX = findViewById<View>(R.id.id_selected_bg).measuredWidth
            mSelectedBgWidth = mTranslationX
            animateSelection()
        }
    }

    fun initData() {
        if (intent != null) {
            // When traffic JSON is present, bindContent uses this value to index the two-element
            // mManagers list, so there it must be 0 or 1.
            mSelectedIndex = intent.getIntExtra("slotNum", 0)
            mSimTrafficInfo = intent.getStringExtra("simTrafficInfo")
            bindContent()
        }
        val actionBar: ActionBar? = this.actionBar
        if (actionBar != null) {
            // The subtitle is set after binding and shows the current time, formatted by
            // Formatter.formatSlashTime.
            actionBar.subtitle = getString(R.string.bh_analysis_subtitle,
                    Formatter.formatSlashTime(System.currentTimeMillis()))
        }
    }

    private fun bindContent() {
        // There are three outcomes. JSON with two cards and an empty virtual SIM IMSI shows both
        // tabs. Any other JSON case hides the tab strip and shows one view. No JSON shows one view
        // with null item data.
        if (!mSimTrafficInfo.isNullOrEmpty()) {
            val trafficInfo = Gson().fromJson(mSimTrafficInfo, TrafficInfo::class.java)
            // Two managers are added whatever the JSON item count, so indices 0 and 1 both exist
            // in this branch.
            mManagers.add(TrafficStatisticManager(this))
            mManagers.add(TrafficStatisticManager(this))
            if (TelephonyManager.getDefault().iccCardCount == 2) {
                // If either check fails, control falls through to the single-view code below.
                if (TextUtils.isEmpty(SimUtils.getVirtualSimImsi(ModuleApplication.getApplicationContext()))) {
                    val contentLayout = findViewById<LinearLayout>(R.id.id_content)
                    contentLayout.visibility = View.VISIBLE
                    val selectedBg = findViewById<LinearLayout>(R.id.id_select_bg_container)
                    // measuredWidth is only known after layout, so reading it is posted to the
                    // view's queue.
                    selectedBg.post { // init translationX value
                        mTranslationX = findViewById<View>(R.id.id_selected_bg).measuredWidth
                        mSelectedBgWidth = mTranslationX

                        animateSelection()
                    }
                    val firstTab = findViewById<TextView>(R.id.id_tab1)
                    firstTab.setOnClickListener(OnClickListener { v: View? ->
                        if (mSelectedIndex == mFirstTabIndex) {
                            return@OnClickListener
                        }
                        mSelectedIndex = mFirstTabIndex
                        animateSelection()
                        val contentView = findViewById<MonthUsageView>(R.id.content_view)
                        contentView.bindTrafficData(mFirstTabIndex, mManagers[mFirstTabIndex],
                                if (trafficInfo?.items == null) null else trafficInfo.items!![mFirstTabIndex])
                        EventTracker.track("click",
                                mapOf(
                                        Pair("tip", "222.5.2.1.4454")))
                    })
                    val secondTab = findViewById<TextView>(R.id.id_tab2)
                    secondTab.setOnClickListener(OnClickListener { v: View? ->
                        if (mSelectedIndex == mSecondTabIndex) {
                            return@OnClickListener
                        }
                        mSelectedIndex = mSecondTabIndex
                        animateSelection()
                        val contentView = findViewById<MonthUsageView>(R.id.content_view)
                        // The second tab gets an item only when the list has exactly two entries.
                        // With one entry it binds null rather than reuse items[0].
                        contentView.bindTrafficData(mSecondTabIndex, mManagers[mSecondTabIndex],
                                if (trafficInfo?.items == null || trafficInfo.items!!.size != 2) null else trafficInfo.items!![mSecondTabIndex])
                        EventTracker.track("click",
                                mapOf(
                                        Pair("tip", "222.5.2.1.4455")))
                    })
                    // bind the current tab
                    val contentView = findViewById<MonthUsageView>(R.id.content_view)
                    // A one-item list is shown under whichever slot is selected. For example,
                    // slotNum 1 with one item binds items[0] with index 1 and manager 1. With two
                    // items, items[mSelectedIndex] is used.
                    contentView.bindTrafficData(mSelectedIndex, mManagers[mSelectedIndex],
                            if (trafficInfo?.items == null) null else if (trafficInfo.items!!.size == 1) trafficInfo.items!![0] else trafficInfo.items!![mSelectedIndex])
                    // Returning here skips the single-view code below.
                    return
                }
            }
            // only bind one tab
            findViewById<View>(R.id.id_content).visibility = View.GONE
            // With one card, items[0] is always used. With any other card count, the same one-item
            // rule as in the tab path applies.
            if (TelephonyManager.getDefault().iccCardCount == 1) {
                val contentView = findViewById<MonthUsageView>(R.id.content_view)
                contentView.bindTrafficData(mSelectedIndex, mManagers[mSelectedIndex],
                        if (trafficInfo?.items == null) null else trafficInfo.items!![0])
            } else {
                val contentView = findViewById<MonthUsageView>(R.id.content_view)
                contentView.bindTrafficData(mSelectedIndex, mManagers[mSelectedIndex],
                        if (trafficInfo?.items == null) null else if (trafficInfo.items!!.size == 1) trafficInfo.items!![0] else trafficInfo.items!![mSelectedIndex])
            }
        } else {
            findViewById<View>(R.id.id_content).visibility = View.GONE
            mManagers.add(TrafficStatisticManager(this))
            val contentView = findViewById<MonthUsageView>(R.id.content_view)
            // Only one manager exists here, so manager 0 is used, while the index passed to the
            // view is still mSelectedIndex.
            contentView.bindTrafficData(mSelectedIndex, mManagers[mFirstTabIndex], null)
        }
    }

    private var mSelectedBgWidth = 0
    /**
     * Builds a new animator on each call from the current selection. In LTR the background moves
     * from 0 to +width for the second tab and from +width to 0 for the first; RTL mirrors this
     * with negative offsets. Example with a width of 300: selecting tab 1 in RTL animates
     * translationX from 0 to -300.
     */
    fun animateSelection() {
        val isRtl = LayoutDirectionHelper.isRtl()
        if (!isRtl) {
            mAnimator = ObjectAnimator.ofFloat(findViewById(R.id.id_selected_bg), "translationX",
                    (if (mSelectedIndex == mSecondTabIndex) 0 else mTranslationX).toFloat(),
                    (if (mSelectedIndex == mSecondTabIndex) mTranslationX else 0).toFloat())
        } else {
            mAnimator = ObjectAnimator.ofFloat(findViewById(R.id.id_selected_bg), "translationX",
                    (if (mSelectedIndex == mSecondTabIndex) 0 else -mTranslationX).toFloat(),
                    (if (mSelectedIndex == mSecondTabIndex) -mTranslationX else 0).toFloat())
        }
        mAnimator?.duration = if (mFirstAnimation) 0 else 150
        mFirstAnimation = false
        mAnimator?.interpolator = DecelerateInterpolator()
        mAnimator?.start()
    }

    fun showProtocolDialog() {
        val view = layoutInflater.inflate(
                R.layout.bh_analysis_dialog, null, false)
        // The dialog cannot be cancelled, so back presses and outside touches cannot dismiss it.
        // The user must choose agree, which binds data, or cancel, which finishes.
        mDialog = AlertDialog.Builder(this)
                .setTitle(R.string.bh_dialog_analysis_title)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.bh_agree) { dialog: DialogInterface?, which: Int -> handleAgreement(true) }
                .setNegativeButton(R.string.bh_cancel) { dlg: DialogInterface?, which: Int -> handleAgreement(false) }
                .create()
        mDialog?.show()
    }

    fun handleAgreement(agreed: Boolean) {
        if (agreed) {
            // The flag is stored before initData, so later launches skip the dialog.
            PreferenceUtils.put("agree_traffic_analysis_protocal", true)
            initData()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        // The dialog and the animator hold this activity's context and views, so they are
        // dismissed and cancelled before teardown.
        if (mDialog != null) {
            mDialog!!.dismiss()
        }
        if (mAnimator != null) {
            mAnimator!!.cancel()
        }
        mManagers.clear()
        super.onDestroy()
    }

}
