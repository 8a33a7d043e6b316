package com.mobile.businesshall.appwidget.utils

import android.appwidget.AppWidgetManager
import android.content.Context
import com.mobile.businesshall.R
import com.mobile.businesshall.appwidget.callback.SimInfoCallback
import com.mobile.businesshall.appwidget.constants.WidgetConstants
import com.mobile.businesshall.appwidget.model.WidgetSimInfo
import com.mobile.businesshall.appwidget.provider.BillInfoWidgetProvider
import com.mobile.businesshall.appwidget.provider.GroupWidgetProvider
import com.mobile.businesshall.appwidget.provider.TrafficInfoWidgetProvider
import com.mobile.businesshall.appwidget.registry.WidgetRegistry
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.control.BusinessSimInfoMgr
import com.mobile.businesshall.utils.Formatter
import com.mobile.businesshall.utils.NetworkConfig
import com.mobile.businesshall.utils.SimUtils
import com.mobile.businesshall.widget.PackageDataView
import java.math.RoundingMode

/**
 * The widgets' data: which SIMs there are, which one each widget shows, and how figures are
 * written.
 */
object DisplayUtil {
    private const val PREF_NAME = "bh_widget_settings"
    private const val KEY_SLOT_PREFIX = "slot_"

    /**
     * The widgets show data only after the user accepted the hall's privacy terms; before that
     * they show their initial layouts.
     */
    @JvmStatic
    fun isAvailable(): Boolean = NetworkConfig.isPrivacyAccepted

    /**
     * Gives the callback the inserted SIMs. With refresh the SIMs are read again from the phone
     * and the network assistant; otherwise the hall's cached SIM list is used when it has one.
     */
    @JvmStatic
    fun loadSimInfos(context: Context, callback: SimInfoCallback, refresh: Boolean) {
        val infos = collectSimInfos(context, refresh)
        val hasCard = infos.isNotEmpty()
        if (!hasCard) {
            infos.add(WidgetSimInfo())
        }
        callback.onSimInfosLoaded(hasCard, infos)
    }

    /**
     * The inserted SIMs from the hall's cache, read from the phone when there is none.
     */
    @JvmStatic
    fun getSimInfoList(context: Context): ArrayList<WidgetSimInfo> = collectSimInfos(context, false)

    private fun collectSimInfos(context: Context, refresh: Boolean): ArrayList<WidgetSimInfo> {
        val result = ArrayList<WidgetSimInfo>()
        if (!isAvailable()) {
            return result
        }
        var sims: List<SimInfo>? = null
        if (!refresh) {
            sims = BusinessSimInfoMgr.cacheData?.simInfoList?.takeIf { it.isNotEmpty() }
        }
        if (sims == null) {
            val read = SimUtils.initSimInfos()
            SimUtils.getSimInfo(read, false)
            sims = read.filterNotNull()
        }
        sims.filter { it.isInserted }.mapTo(result) { toWidgetSimInfo(context, it) }
        return result
    }

    private fun toWidgetSimInfo(context: Context, sim: SimInfo): WidgetSimInfo {
        val info = WidgetSimInfo()
        info.slotIndex = sim.slotId
        info.isVirtual = sim.isVsim
        info.phoneNumber = sim.phoneNumber.ifEmpty { null }
        info.packageType = sim.packageType
        info.isUnlimited = sim.packageType == PackageDataView.SIM_PKG_TYPE_UNLIMITED
        info.totalLimit = sim.totalLimit ?: 0L
        info.monthUsed = sim.monthUsed ?: 0L
        info.todayUsed = sim.todayUsed ?: 0L
        info.remainFlow = sim.remaining ?: 0L
        info.trafficName = context.getString(R.string.bh_widget_traffic_remain)
        val remain = Formatter.formatFlowString(sim.remaining, context)
        info.trafficValue = remain?.value
        info.trafficUnit = remain?.unit
        info.billValue = sim.billValue
        info.callMinutes = sim.voiceUse ?: -1L
        info.expireTime = sim.timeRemaining ?: -1L
        return info
    }

    /**
     * The SIM a widget shows: the slot chosen for it on the edit page, else the slot selected in
     * the hall, else the first SIM. Without a card the placeholder entry is returned.
     */
    @JvmStatic
    fun findSimInfo(
        hasCard: Boolean,
        widgetSimInfos: ArrayList<WidgetSimInfo>,
        context: Context,
        appWidgetId: Int
    ): WidgetSimInfo? {
        if (widgetSimInfos.isEmpty()) {
            return null
        }
        if (!hasCard) {
            return widgetSimInfos[0]
        }
        var slot = getSelectedSlotId(context, appWidgetId)
        if (slot == -1) {
            slot = BusinessSimInfoMgr.curSlotId
        }
        return widgetSimInfos.firstOrNull { it.slotIndex == slot } ?: widgetSimInfos[0]
    }

    /**
     * -1 means the widget follows the hall's selected SIM.
     */
    @JvmStatic
    fun getSelectedSlotId(context: Context, appWidgetId: Int): Int {
        return context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getInt(KEY_SLOT_PREFIX + appWidgetId, -1)
    }

    @JvmStatic
    fun saveSelectedSlotId(context: Context, appWidgetId: String, slotId: Int) {
        context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit().putInt(KEY_SLOT_PREFIX + appWidgetId, slotId).apply()
    }

    /**
     * WidgetConstants.TYPE_TRAFFIC_WIDGET for the traffic widget, TYPE_BILL_WIDGET for the bill
     * widget, TYPE_GROUP_WIDGET for the group widget, -1 when the id belongs to none of them.
     */
    @JvmStatic
    fun getWidgetType(context: Context, appWidgetId: String): Int {
        val id = appWidgetId.toIntOrNull() ?: return -1
        val providerName = WidgetRegistry.getWidgets()[id]?.providerName
            ?: AppWidgetManager.getInstance(context)?.getAppWidgetInfo(id)?.provider?.className
        return when (providerName) {
            TrafficInfoWidgetProvider::class.java.name -> WidgetConstants.TYPE_TRAFFIC_WIDGET
            BillInfoWidgetProvider::class.java.name -> WidgetConstants.TYPE_BILL_WIDGET
            GroupWidgetProvider::class.java.name -> WidgetConstants.TYPE_GROUP_WIDGET
            else -> -1
        }
    }

    /**
     * Rounded to the nearest pixel.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * A number is shown with at most two decimals and no trailing zeros ("1.50" gives "1.5");
     * other text as it is, null as "--".
     */
    @JvmStatic
    fun formatTraffic(value: String?): String {
        if (value == null) {
            return "--"
        }
        val number = value.trim().toBigDecimalOrNull() ?: return value
        return number.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
    }
}
