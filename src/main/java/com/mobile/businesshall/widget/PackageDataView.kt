/*
 * Shows one SIM's package summary on three tiles: data usage, then balance or remaining time, then
 * call minutes or another figure, plus a welcome line, a refresh time and a settings icon. Callers
 * pass a list of SimInfo and a selected index through setData or switchCurrentItem.
 * invalidateSimView resets shared visibility, then calls setEntityCardData for physical cards, or
 * setVirtualCardData, which calls one of setMSData, setUnlimitedVSData or setLimitedVSData. Every
 * branch rewrites the same inflated views, so a field a branch does not set keeps the value from
 * the previous SIM. Taps go to an OnPackageWidgetClickListener, to RedirectHelper or to
 * EventTracker.
 */
package com.mobile.businesshall.widget

import android.Manifest
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.Flow
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.control.EventTracker
import com.mobile.businesshall.utils.Formatter
import com.mobile.businesshall.utils.LogUtils
import com.mobile.businesshall.utils.PermissionUtil
import com.mobile.businesshall.utils.RedirectHelper
import com.mobile.businesshall.utils.StringUtils
import kotlin.math.abs
import kotlin.math.ceil

class PackageDataView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Package type codes are compared against SimInfo.packageType. NO_CARD (-2) and UNSET (-1) are
     * below MONTHLY (0), so setEntityCardData treats both as "show month used" and returns early.
     */
    companion object {
        private const val TAG = "BH-SimDataRegionView"

        const val SIM_PKG_TYPE_MONTHLY = 0
        const val SIM_PKG_TYPE_DAILY = 1
        const val SIM_PKG_TYPE_UNLIMITED = 2
        const val SIM_PKG_TYPE_NO_CARD = -2
        const val SIM_PKG_TYPE_UNSET = -1

        /**
         * A balance strictly below HIGHLIGHT_LIMIT_BALANCE (0) is drawn in red. For example,
         * "-0.01" is red, while "0" and "5.20" use the normal colors.
         */
        const val HIGHLIGHT_LIMIT_TRAFFIC = 0
        const val HIGHLIGHT_LIMIT_BALANCE = 0
    }

    /**
     * This is the list the view currently renders. setData replaces it as a whole, and
     * currentIndex indexes into it.
     */
    var simInfoList: List<SimInfo>? = null
    /**
     * The handler runs on the main looper. Everything queued on it is dropped in
     * onDetachedFromWindow.
     */
    var mhandler = Handler(Looper.getMainLooper())
    /**
     * Stays -1 until setData or switchCurrentItem receives an index inside the list bounds.
     * invalidateSimView reads it, and it only ever changes to a valid index.
     */
    var currentIndex = -1
    /**
     * Only the first entry is read, by setUnlimitedVSData, and only when the list is not empty.
     */
    var vSimBannerData: List<RecommendResponse.Data.ContactIndexVirtualCard>? = null
    /**
     * Calls through this listener use ?., so while it is null the tile taps do nothing.
     */
    private var onPackageWidgetClickListener: OnPackageWidgetClickListener? = null
    fun getOnPackageWidgetClickListener(): OnPackageWidgetClickListener? {
        return onPackageWidgetClickListener
    }

    fun setOnPackageWidgetClickListener(onPackageWidgetClickListener: OnPackageWidgetClickListener?) {
        this.onPackageWidgetClickListener = onPackageWidgetClickListener
    }

    /**
     * The layout is inflated into this view, which lets the later findViewById calls find its
     * children. The touch effect is attached once to each of the three tiles.
     */
    init {
        inflate(context, R.layout.bh_layout_pkg_data_view, this)
        ViewUtils.applyTouchEffect(findViewById<ConstraintLayout>(R.id.layout_package_one))
        ViewUtils.applyTouchEffect(findViewById<ConstraintLayout>(R.id.layout_package_two))
        ViewUtils.applyTouchEffect(findViewById<ConstraintLayout>(R.id.layout_package_three))
    }

    /**
     * Takes the new index only if it is valid for the new list; otherwise the previous
     * currentIndex is kept. For example, with a previous index of 1, a new list of size 1 and a
     * passed index of 5, currentIndex stays 1. switchCurrentItem(1) then fails its range check,
     * and nothing is redrawn.
     */
    fun setData(
        _simInfoList: List<SimInfo>, currentIndex: Int,
        vSimBannerData: List<RecommendResponse.Data.ContactIndexVirtualCard>?
    ) {
        this.simInfoList = _simInfoList
        if (currentIndex in 0 until (simInfoList?.size ?: 0)) {
            this.currentIndex = currentIndex
        }
        this.vSimBannerData = vSimBannerData
        // The redraw goes through switchCurrentItem, which checks the range again before
        // invalidateSimView reads the list.
        switchCurrentItem(this.currentIndex)
    }

    /**
     * Out-of-range indices are ignored. This includes any index while the list is null, because
     * the range 0 until 0 is empty.
     */
    fun switchCurrentItem(currentIndex: Int) {
        if (currentIndex in 0 until (simInfoList?.size ?: 0)) {
            this.currentIndex = currentIndex
            invalidateSimView()
        }
    }

    /**
     * Callers only reach this after a range check, so get(currentIndex) stays in bounds. When the
     * list is null, the method returns before touching any view.
     */
    private fun invalidateSimView() {
        var info = simInfoList?.get(currentIndex) ?: return
        // These defaults are reset before the card-specific branch, which may override them.
        // group_goto uses INVISIBLE, so it keeps its layout space.
        findViewById<Group>(R.id.group_tv_two).visibility = VISIBLE
        findViewById<Group>(R.id.group_recommend).visibility = GONE
        findViewById<Group>(R.id.group_call).visibility = VISIBLE
        findViewById<android.widget.LinearLayout>(R.id.group_goto).visibility = INVISIBLE
        findViewById<ImageView>(R.id.iv_three).visibility=VISIBLE
        findViewById<TextView>(R.id.tv_three_des).visibility=VISIBLE
        findViewById<ConstraintLayout>(R.id.layout_package_three)
            .setBackgroundResource(R.drawable.bh_shape_block_gray)
        // Only inserted cards get new colors, text and listeners. For a card that is not inserted,
        // the resets above apply and all other views keep their current content.
        if (info.isInserted) {
            findViewById<TextView>(R.id.tv_one_des)
                .setTextColor(context.resources.getColor(R.color.bh_color_main_text_white_90, null))
            findViewById<TextView>(R.id.tv_one_data)
                .setTextColor(context.resources.getColor(R.color.bh_color_main_text_white, null))
            findViewById<TextView>(R.id.tv_one_unit)
                .setTextColor(context.resources.getColor(R.color.bh_color_main_text_white_80, null))
            findViewById<TextView>(R.id.tv_two_des)
                .setTextColor(context.resources.getColor(R.color.bh_color_main_text_black_40, null))
            findViewById<TextView>(R.id.tv_three_des)
                .setTextColor(context.resources.getColor(R.color.bh_color_main_text_black_40, null))

            for (view in arrayOf<View>(
                findViewById<TextView>(R.id.tv_flow_statistic),
                findViewById<ImageView>(R.id.iv_flow_statistic),
                findViewById<ImageView>(R.id.iv_two),
                findViewById(R.id.iv_three))
            ) {
                visibility = View.VISIBLE
            }

            // Shows or hides the last-refresh label whatever the card type is.
            updateRefreshTime(info)

            // isVsim alone picks the renderer. Physical cards get operator, balance and
            // call-minute tiles; virtual cards get the operation-driven layout.
            if (!info.isVsim) {
                setEntityCardData(info)
            } else {
                setVirtualCardData(info)
            }
        }
    }

    /**
     * Renders a physical card. Known operator codes map to string resources, any other non-empty
     * operator name is used as it is, and an empty one falls back to the generic operator string.
     * For example, the operation "CT" gives "Hi," followed by the bh_ct string and the fixed
     * suffix.
     */
    private fun setEntityCardData(info: SimInfo) {
        findViewById<TextView>(R.id.tv_welcome).visibility = VISIBLE
        var welcomeText =
            ("Hi," + if ("CMCC" == info.operation) context.getString(R.string.bh_cmcc) else if ("CT" == info.operation) context.getString(
                R.string.bh_ct
            ) else if ("CU" == info.operation) context.getString(R.string.bh_cu) else if ("MIMOBILE" == info.operation) context.getString(
                R.string.bh_mm
            ) else if (!TextUtils.isEmpty(info.operation)) info.operation else context.getString(
                R.string.bh_other_operator
            )) + "用户"

        findViewById<TextView>(R.id.tv_welcome).text = welcomeText
        // The null check is needed because findViewById returns null when the id is absent. The
        // container shows only while tracking is enabled, and a click on it records a
        // "home_package_view" event with the slot id.
        val llAddPkg = findViewById<LinearLayout>(R.id.tv_widget_add_container)
        if (llAddPkg != null) {
            llAddPkg.visibility =
                if (EventTracker.isTrackingEnabled(context)) VISIBLE else GONE
            llAddPkg.setOnClickListener {
                EventTracker.track(
                    "home_package_view",
                    mapOf("slotId" to info.slotId)
                )
            }
        }
        findViewById<TextView>(R.id.tv_flow_statistic).setText(resources.getString(R.string.flow_use_analyse))
        findViewById<TextView>(R.id.tv_two_des).text = context.getString(R.string.bh_bill_balance)
        findViewById<TextView>(R.id.tv_two_unit).text = context.getString(R.string.bh_yuan)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.drawable.bh_ic_balance)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.drawable.bh_ic_call)
        findViewById<TextView>(R.id.tv_three_unit).text = context.getString(R.string.bh_minute)
        findViewById<TextView>(R.id.tv_three_des).visibility = VISIBLE
        findViewById<TextView>(R.id.tv_three_des).text = context.getString(R.string.bh_call_used)
        // Listeners are reassigned on every render and capture this info, so each tap reports the
        // SIM currently displayed.
        findViewById<ImageView>(R.id.iv_set_pkg).setOnClickListener {
            onPackageWidgetClickListener?.onClickSetting(info)
        }
        findViewById<ConstraintLayout>(R.id.layout_package_one).setOnClickListener {
            onPackageWidgetClickListener?.onClickFlowStatistic(info)
        }
        findViewById<ConstraintLayout>(R.id.layout_package_two).setOnClickListener {
            onPackageWidgetClickListener?.onClickTwo(info)
        }
        findViewById<ConstraintLayout>(R.id.layout_package_three).setOnClickListener {
            onPackageWidgetClickListener?.onClickThree(info)
        }
        findViewById<Group>(R.id.group_recommend).visibility = GONE
        findViewById<ImageView>(R.id.iv_set_pkg).visibility = VISIBLE
        findViewById<ConstraintLayout>(R.id.layout_package_one).setBackgroundResource(R.drawable.bh_shape_bg_waterbox)
        findViewById<ConstraintLayout>(R.id.layout_package_three).setBackgroundResource(R.drawable.bh_shape_block_gray)

        // The call-minute figure needs READ_CALL_LOG. Without that permission, the grant prompt
        // replaces the call group in tile three.
        val needGoToGrant = !PermissionUtil.hasPermission(
            context,
            Manifest.permission.READ_CALL_LOG
        )
        findViewById<android.widget.LinearLayout>(R.id.group_goto_granted).visibility=if (needGoToGrant) VISIBLE else GONE
        findViewById<Group>(R.id.group_call).visibility = if (needGoToGrant) GONE else VISIBLE
        // voiceUse is divided by 60 and rounded up to match the minute unit. For example, 61 gives
        // ceil(1.0167) = 2, and 0 gives 0.
        if (info.voiceUse != null) {
            findViewById<TextView>(R.id.tv_three_data).text =
                ceil(info.voiceUse!! / 60.0).toInt().toString()
        } else {
            findViewById<TextView>(R.id.tv_three_data).text = "0"
        }
        // An empty bill value hides the balance group and shows the goto link in its place.
        if (TextUtils.isEmpty(info.billValue)) {
            findViewById<Group>(R.id.group_tv_two).visibility = GONE
            findViewById<android.widget.LinearLayout>(R.id.group_goto).visibility = VISIBLE
        } else {
            findViewById<Group>(R.id.group_tv_two).visibility = VISIBLE
            findViewById<android.widget.LinearLayout>(R.id.group_goto).visibility = GONE
            findViewById<TextView>(R.id.tv_two_data).text = info.billValue
            // Colors are set on every path because the views are reused between SIMs. A value such
            // as "--" throws NumberFormatException, gets the normal colors and is logged.
            try {
                val balance = info.billValue ?: "0"
                if (balance.toDouble() < HIGHLIGHT_LIMIT_BALANCE) {
                    findViewById<TextView>(R.id.tv_two_data)
                        .setTextColor(context.resources.getColor(R.color.bh_color_main_text_red, null))
                    findViewById<TextView>(R.id.tv_two_unit)
                        .setTextColor(context.resources.getColor(R.color.bh_color_main_text_red, null))
                } else {
                    findViewById<TextView>(R.id.tv_two_data)
                        .setTextColor(context.resources.getColor(R.color.bh_black_90_daynight, null))
                    findViewById<TextView>(R.id.tv_two_unit)
                        .setTextColor(context.resources.getColor(R.color.bh_color_main_text_black_50, null))
                }
            } catch (e: NumberFormatException) {
                findViewById<TextView>(R.id.tv_two_data)
                    .setTextColor(context.resources.getColor(R.color.bh_black_90_daynight, null))
                findViewById<TextView>(R.id.tv_two_unit)
                    .setTextColor(context.resources.getColor(R.color.bh_color_main_text_black_50, null))
                LogUtils.e(TAG, "setSimDataView", e)
            }
        }
        // Types below MONTHLY show this month's usage and return, so the limit logic below is
        // skipped. The tile background was already set above.
        if (info.packageType < SIM_PKG_TYPE_MONTHLY) {
            findViewById<TextView>(R.id.tv_one_des).setText(R.string.bh_used_month)
            val flow: Flow? =
                Formatter.formatFlowString(info.monthUsed)
            findViewById<TextView>(R.id.tv_one_data).text = flow?.value ?: "0"
            findViewById<TextView>(R.id.tv_one_unit).text =
                flow?.unit ?: resources.getString(R.string.bh_b)
            return
        }
        // A monthly package without a limit is shown like an unlimited one
        val hasNoLimit = info.packageType == SIM_PKG_TYPE_MONTHLY && (info.totalLimit ?: 0L) == 0L
        // Example: a monthly package with a totalLimit of null or 0 takes this branch. It shows
        // monthUsed, or todayUsed when monthUsed is exactly 0.
        if (info.packageType == SIM_PKG_TYPE_UNLIMITED || hasNoLimit) {
            val usedFlow =
                if (info.monthUsed == 0L) info.todayUsed else info.monthUsed
            val flow: Flow? =
                Formatter.formatFlowString(usedFlow)
            findViewById<TextView>(R.id.tv_one_des).text =
                context.getString(R.string.bh_used_month)
            findViewById<TextView>(R.id.tv_one_data).text = flow?.value ?: "0"
            findViewById<TextView>(R.id.tv_one_unit).text =
                flow?.unit ?: resources.getString(R.string.bh_b)
            findViewById<ConstraintLayout>(R.id.layout_package_one).setBackgroundResource(R.drawable.bh_shape_bg_waterbox)
        } else if (info.packageType == SIM_PKG_TYPE_DAILY) {
            val flow: Flow? =
                Formatter.formatFlowString(info.todayUsed)
            findViewById<TextView>(R.id.tv_one_des).text =
                context.getString(R.string.bh_used_today)
            findViewById<TextView>(R.id.tv_one_data).text = flow?.value ?: "0"
            findViewById<TextView>(R.id.tv_one_unit).text =
                flow?.unit ?: resources.getString(R.string.bh_b)
            findViewById<ConstraintLayout>(R.id.layout_package_one).setBackgroundResource(R.drawable.bh_shape_bg_waterbox)
        } else {
            // This branch is reached by a monthly package with a non-zero limit, and by any type
            // code not matched above. A null remaining shows "0" with the base unit and returns.
            if (info.remaining == null) {
                findViewById<TextView>(R.id.tv_one_data).text = "0"
                findViewById<TextView>(R.id.tv_one_unit).text = resources.getString(R.string.bh_b)
                findViewById<TextView>(R.id.tv_one_des).setText(R.string.bh_used_month)
                findViewById<ConstraintLayout>(R.id.layout_package_one).setBackgroundResource(R.drawable.bh_shape_bg_waterbox)
                return
            }
            // abs formats the magnitude, and the sign picks both the label and the background. For
            // example, -2048 is formatted as 2048 with the exceed label and the over background.
            val flow: Flow? =
                Formatter.formatFlowString(abs(info.remaining!!))
            if (info.remaining!! < 0) {
                findViewById<TextView>(R.id.tv_one_des).setText(R.string.bh_flow_exceed)
            } else {
                if (info.totalLimit != null && info.totalLimit != 0L) {
                    val remaining = info.remaining
                }
                findViewById<TextView>(R.id.tv_one_des).setText(R.string.bh_traffic_surplus)
            }
            // This branch has no "0" fallback, so when flow is null the text is set to null.
            findViewById<TextView>(R.id.tv_one_data).text = flow?.value
            findViewById<TextView>(R.id.tv_one_unit).text = flow?.unit
            if (info.remaining!! < 0) {
                findViewById<ConstraintLayout>(R.id.layout_package_one).setBackgroundResource(R.drawable.bh_shape_bg_waterbox_over)
            } else {
                findViewById<ConstraintLayout>(R.id.layout_package_one).setBackgroundResource(R.drawable.bh_shape_bg_waterbox)
            }
        }
    }

    /**
     * Renders an unlimited virtual card. Tile one shows today's usage, tile two shows the
     * remaining time, and the call group and tile-three label are hidden.
     */
    private fun setUnlimitedVSData(info: SimInfo) {
        findViewById<TextView>(R.id.tv_flow_statistic).text =
            resources.getString(R.string.bh_access_vs)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.drawable.bh_ic_time_remaining)
        findViewById<TextView>(R.id.tv_three_des).visibility = GONE
        findViewById<Group>(R.id.group_call).visibility = GONE
        findViewById<ImageView>(R.id.iv_three).visibility = GONE
        findViewById<TextView>(R.id.tv_one_des).setText(
            context.getString(R.string.bh_used_today)
        )
        findViewById<TextView>(R.id.tv_two_des).setText(
            context.getString(R.string.text_vsim_remain_time)
        )
        val flow: Flow? = Formatter.formatFlowString(info.todayUsed)
        findViewById<TextView>(R.id.tv_one_data).text = flow?.value ?: "0"
        findViewById<TextView>(R.id.tv_one_unit).text = flow?.unit ?: "B"
        // Only the first (value, unit) pair is shown. When there is none, the tile shows 0 with
        // the day unit.
        val list = Formatter.formatTimePairs(
            info.timeRemaining
        )
        findViewById<TextView>(R.id.tv_two_data)
            .setTextColor(context.resources.getColor(R.color.bh_color_main_text_black, null))
        if (!StringUtils.isEmpty(list)) {
            findViewById<TextView>(R.id.tv_two_data).text = list!![0].first
            findViewById<TextView>(R.id.tv_two_unit).text = list[0].second
        } else {
            findViewById<TextView>(R.id.tv_two_data).text = "0"
            findViewById<TextView>(R.id.tv_two_unit).text =
                resources.getString(R.string.bh_day)
        }
        // With banners, tile three becomes a recommendation card. Its click listener replaces the
        // onClickOperation listener that setVirtualCardData set just before, and it redirects
        // using the first banner's type, URL and title.
        if (!StringUtils.isEmpty(vSimBannerData)) {
            findViewById<ConstraintLayout>(R.id.layout_package_three)
                .setBackgroundResource(R.drawable.bh_shape_orange_light_round_17)
            findViewById<Group>(R.id.group_recommend).visibility = VISIBLE
            findViewById<TextView>(R.id.tv_sim_recommend).text =
                vSimBannerData?.get(0)?.productTitle
            findViewById<TextView>(R.id.tv_sim_recommend_subtitle).text =
                vSimBannerData?.get(0)?.topSubTitle
            findViewById<TextView>(R.id.tv_jump).text = vSimBannerData?.get(0)?.buttonDesc
            findViewById<ConstraintLayout>(R.id.layout_package_three).setOnClickListener {
                RedirectHelper.redirect(
                    context, vSimBannerData?.get(0)?.redirectType,
                    vSimBannerData?.get(0)?.redirectURL,
                    vSimBannerData?.get(0)?.redirectTitle
                )
            }
        }else{
            // Without banners, tile three returns to gray and keeps the onClickOperation listener.
            findViewById<ConstraintLayout>(R.id.layout_package_three).setBackgroundResource(R.drawable.bh_shape_block_gray)
        }
        findViewById<ConstraintLayout>(R.id.layout_package_one).setBackgroundResource(R.drawable.bh_shape_bg_waterbox)
    }

    /**
     * Hides controls used only by physical cards and clears the settings listener left from an
     * entity render. It then points every tile at onClickOperation before dispatching. The
     * sub-renderers run after this and may replace those listeners.
     */
    private fun setVirtualCardData(info: SimInfo) {
        findViewById<android.widget.LinearLayout>(R.id.tv_widget_add_container).visibility = GONE
        findViewById<TextView>(R.id.tv_welcome).visibility = GONE
        findViewById<ImageView>(R.id.iv_set_pkg).visibility = GONE
        findViewById<ImageView>(R.id.iv_set_pkg).setOnClickListener(null)
        findViewById<Group>(R.id.group_tv_two).visibility = VISIBLE
        findViewById<android.widget.LinearLayout>(R.id.group_goto).visibility = GONE
        findViewById<android.widget.LinearLayout>(R.id.group_goto_granted).visibility = GONE

        findViewById<ConstraintLayout>(R.id.layout_package_one).setOnClickListener {
            onPackageWidgetClickListener?.onClickOperation(info)
        }
        findViewById<ConstraintLayout>(R.id.layout_package_two).setOnClickListener {
            onPackageWidgetClickListener?.onClickOperation(info)
        }
        findViewById<ConstraintLayout>(R.id.layout_package_three).setOnClickListener {
            onPackageWidgetClickListener?.onClickOperation(info)
        }
        when {
            (info.operation == "MS") -> {
                setMSData(info)
            }

            (info.packageType == SIM_PKG_TYPE_UNLIMITED) -> {
                setUnlimitedVSData(info)
            }

            else -> {
                setLimitedVSData(info)
            }
        }
    }

    /**
     * Renders an MS virtual card: today's usage, the account balance using the same red-below-zero
     * rule as physical cards, and today's bill in tile three.
     */
    private fun setMSData(info: SimInfo) {
        findViewById<TextView>(R.id.tv_flow_statistic).text =
            resources.getString(R.string.bh_access_ms)
        val flow: Flow? = Formatter.formatFlowString(info.todayUsed)
        findViewById<TextView>(R.id.tv_one_des).text =
            context.getString(R.string.bh_used_today)
        findViewById<TextView>(R.id.tv_one_data).text = flow?.value ?: "0"
        findViewById<TextView>(R.id.tv_one_unit).text =
            flow?.unit ?: resources.getString(R.string.bh_b)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.drawable.bh_ic_balance)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.drawable.bh_ic_today_bill)
        findViewById<TextView>(R.id.tv_two_des).text =
            resources.getString(R.string.bh_account_balance)
        findViewById<TextView>(R.id.tv_two_unit).text = context.getString(R.string.bh_yuan)
        // An empty bill shows "0" and does not touch the text colors.
        if (TextUtils.isEmpty(info.billValue)) {
            findViewById<TextView>(R.id.tv_two_data).text = "0"
        } else {
            findViewById<TextView>(R.id.tv_two_data).text = info.billValue
            try {
                val balance = info.billValue ?: "0"
                if (balance.toDouble() < HIGHLIGHT_LIMIT_BALANCE) {
                    findViewById<TextView>(R.id.tv_two_data)
                        .setTextColor(resources.getColor(R.color.bh_color_main_text_red, null))
                    findViewById<TextView>(R.id.tv_two_unit)
                        .setTextColor(resources.getColor(R.color.bh_color_main_text_red, null))
                } else {
                    findViewById<TextView>(R.id.tv_two_data)
                        .setTextColor(resources.getColor(R.color.bh_color_main_text_black, null))
                    findViewById<TextView>(R.id.tv_two_unit)
                        .setTextColor(resources.getColor(R.color.bh_color_main_text_black_50, null))
                }
            } catch (e: NumberFormatException) {
                findViewById<TextView>(R.id.tv_two_data)
                    .setTextColor(resources.getColor(R.color.bh_color_main_text_black, null))
                findViewById<TextView>(R.id.tv_two_unit)
                    .setTextColor(resources.getColor(R.color.bh_color_main_text_black_50, null))
                LogUtils.e(TAG, "setMSData", e)
            }
        }

        findViewById<TextView>(R.id.tv_three_des).visibility = VISIBLE
        findViewById<TextView>(R.id.tv_three_des)
            .setText(resources.getString(R.string.text_msim_balance))
        findViewById<TextView>(R.id.tv_three_unit).text = context.getString(R.string.bh_yuan)
        // A null todayBill is shown as "0".
        findViewById<TextView>(R.id.tv_three_data).text = info.todayBill ?: "0"

        findViewById<Group>(R.id.group_recommend).visibility = GONE
        findViewById<Group>(R.id.group_call).visibility = VISIBLE

        findViewById<ConstraintLayout>(R.id.layout_package_one)
            .setBackgroundResource(R.drawable.bh_shape_bg_waterbox)
        findViewById<ConstraintLayout>(R.id.layout_package_three)
            .setBackgroundResource(R.drawable.bh_shape_block_gray)
    }

    /**
     * Renders a limited virtual card. The remaining-data display follows the same sign rules as
     * the physical-card branch, and tile three shows today's usage.
     */
    private fun setLimitedVSData(info: SimInfo) {
        findViewById<TextView>(R.id.tv_flow_statistic).text =
            resources.getString(R.string.bh_access_vs)
        // The empty listener replaces onClickOperation, so tile three stays clickable but its taps
        // do nothing.
        findViewById<ConstraintLayout>(R.id.layout_package_three).setOnClickListener { }
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.drawable.bh_ic_time_remaining)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.drawable.bh_ic_today_use)
        if (info.remaining == null) {
            findViewById<TextView>(R.id.tv_one_data).text = "0"
            findViewById<TextView>(R.id.tv_one_unit).text = resources.getString(R.string.bh_b)
            findViewById<TextView>(R.id.tv_one_des).setText(R.string.bh_used_month)
            findViewById<ConstraintLayout>(R.id.layout_package_one)
                .setBackgroundResource(R.drawable.bh_shape_bg_waterbox)
        } else {
            if (info.remaining!! < 0) {
                findViewById<TextView>(R.id.tv_one_des).setText(R.string.bh_flow_exceed)
            } else {
                findViewById<TextView>(R.id.tv_one_des).setText(R.string.bh_traffic_surplus)
                if (info.totalLimit != null && info.totalLimit != 0L) {
                    info.remaining
                }
            }
            val flow: Flow? =
                Formatter.formatFlowString(abs(info.remaining!!))
            findViewById<TextView>(R.id.tv_one_data).text = flow?.value
            findViewById<TextView>(R.id.tv_one_unit).text = flow?.unit
            if (info.remaining!! < 0) {
                findViewById<ConstraintLayout>(R.id.layout_package_one).setBackgroundResource(R.drawable.bh_shape_bg_waterbox_over)
            } else {
                findViewById<ConstraintLayout>(R.id.layout_package_one).setBackgroundResource(R.drawable.bh_shape_bg_waterbox)
            }
        }
        findViewById<TextView>(R.id.tv_two_des).setText(R.string.text_vsim_remain_time)
        findViewById<TextView>(R.id.tv_two_data)
            .setTextColor(context.resources.getColor(R.color.bh_color_main_text_black))
        val list = Formatter.formatTimePairs(
            info.timeRemaining
        )
        if (!StringUtils.isEmpty(list)) {
            findViewById<TextView>(R.id.tv_two_data).text = list!![0].first
            findViewById<TextView>(R.id.tv_two_unit).text = list[0].second
        } else {
            findViewById<TextView>(R.id.tv_two_data).text = "0"
            findViewById<TextView>(R.id.tv_two_unit).text =
                resources.getString(R.string.bh_day)
        }
        val flow: Flow? = Formatter.formatFlowString(info.todayUsed)
        findViewById<TextView>(R.id.tv_three_des).visibility = VISIBLE
        findViewById<TextView>(R.id.tv_three_des)
            .setText(resources.getString(R.string.bh_used_today))
        findViewById<TextView>(R.id.tv_three_data).text = flow?.value
        findViewById<TextView>(R.id.tv_three_unit).text = flow?.unit

        findViewById<Group>(R.id.group_recommend).visibility = GONE
        findViewById<Group>(R.id.group_call).visibility = VISIBLE
        findViewById<ConstraintLayout>(R.id.layout_package_three)
            .setBackgroundResource(R.drawable.bh_shape_block_gray)
    }

    /**
     * An adjustTime of zero or less hides the label as INVISIBLE, which keeps its space. Otherwise
     * the formatted time is inserted into bh_refresh_time.
     */
    private fun updateRefreshTime(info: SimInfo) {
        if (info.adjustTime <= 0) {
            findViewById<TextView>(R.id.tv_adjust_time).visibility = INVISIBLE
        } else {
            findViewById<TextView>(R.id.tv_adjust_time).visibility = VISIBLE
            findViewById<TextView>(R.id.tv_adjust_time).text =
                context.getString(
                    R.string.bh_refresh_time,
                    Formatter.formatTimeString(info.adjustTime)
                )
        }
    }

    /**
     * Passing null removes every pending callback and message on mhandler, so none runs after the
     * view leaves the window.
     */
    override fun onDetachedFromWindow() {
        mhandler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    /**
     * Each callback receives the SimInfo that was captured when the listener was attached during
     * the last render.
     */
    interface OnPackageWidgetClickListener {
        /**
         * For physical cards, tile one calls onClickFlowStatistic, and tiles two and three call
         * onClickTwo and onClickThree.
         */
        fun onClickFlowStatistic(info: SimInfo)
        fun onClickTwo(info: SimInfo)
        fun onClickThree(info: SimInfo)

        /**
         * Triggered by the settings icon, which is wired only for physical cards.
         */
        fun onClickSetting(info: SimInfo)

        /**
         * For virtual cards, every tile calls this unless a sub-renderer has replaced that tile's
         * listener.
         */
        fun onClickOperation(info: SimInfo)
    }
}
