/*
 * Shared base for the widget providers: it turns the custom update broadcast into onUpdate,
 * registers each widget id with WidgetRegistry under the concrete provider's class name, and
 * offers helpers that fill RemoteViews and attach a launch intent. A subclass calls super.onUpdate
 * first, loads SIM data through asyncGetSimInfo and picks one WidgetSimInfo per widget with
 * findSimInfo. It then builds views with buildViews or buildNoCardViews and only afterwards calls
 * setLaunchIntent. statusBuilder and trackEnabled are per-instance state that onReceive and
 * buildViews write and later helpers read, so that call order matters.
 */
package com.mobile.businesshall.appwidget.provider

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import com.mobile.businesshall.R
import com.mobile.businesshall.appwidget.callback.SimInfoCallback
import com.mobile.businesshall.appwidget.constants.WidgetConstants
import com.mobile.businesshall.appwidget.constants.WidgetConstants.KEY_MIUI_WIDGET_ID
import com.mobile.businesshall.appwidget.constants.WidgetConstants.KEY_WIDGET_MODIFIED
import com.mobile.businesshall.appwidget.constants.WidgetConstants.KEY_WIDGET_NEED_TRACK
import com.mobile.businesshall.appwidget.model.WidgetEntry
import com.mobile.businesshall.appwidget.model.WidgetSimInfo
import com.mobile.businesshall.appwidget.registry.WidgetRegistry
import com.mobile.businesshall.appwidget.utils.DisplayUtil
import com.mobile.businesshall.appwidget.utils.WidgetReporter
import com.mobile.businesshall.bean.Flow
import com.mobile.businesshall.utils.Formatter

/**
 * 微件基类
 */
abstract class BaseWidgetProvider : AppWidgetProvider() {

    companion object {
        private const val TAG = "BaseWidgetProvider"
    }

    /**
     * Reminder status written by a subclass's buildViews and read by setLaunchIntent. Only a
     * subclass clears it, so for a no-card widget it carries whatever the last buildViews left.
     */
    val statusBuilder = StringBuilder()
    /**
     * Overwritten on every custom update broadcast from the widget_need_track extra, which
     * defaults to true.
     */
    var trackEnabled = true //为false时不埋点

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        Log.d(TAG, "widget.onEnabled: ")
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        Log.d(TAG, "widget.onDisabled: ")
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        val idStr = appWidgetIds.contentToString()

        Log.d(TAG, "widget.onDeleted: $idStr ")
        // Hands the removed ids to WidgetRegistry, the same registry whose entries
        // AppWidgetBroadcastReceiver iterates.
        WidgetRegistry.onWidgetsDeleted(context, appWidgetIds)
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(
            TAG,
            "widget.onReceive: action = $intent , appWidgets = ${intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)?.contentToString()}"
        );
        val action = intent.action
        // AppWidgetProvider.onReceive only dispatches the standard framework actions, so this
        // custom action is handled here. Its ids are read from the standard appWidgetIds extra and
        // passed straight to onUpdate.
        if (TextUtils.equals(WidgetConstants.ACTION_APPWIDGET_UPDATE, action)) {
            val appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)
            // Both flags are overwritten on every such broadcast, so a missing extra resets the
            // modified flag to false and tracking to true.
            WidgetRegistry.setWidgetModified(intent.getBooleanExtra(KEY_WIDGET_MODIFIED, false))
            trackEnabled = intent.getBooleanExtra(KEY_WIDGET_NEED_TRACK, true)
            Log.d(TAG, "onReceive: widgetModified = ${WidgetRegistry.getWidgetModified()}")
            // A broadcast without ids still updates the two flags but redraws nothing.
            if (appWidgetIds != null) {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                onUpdate(context, appWidgetManager, appWidgetIds!!)
            }
        }else {
            super.onReceive(context, intent)
        }

    }

    /**
     * Only registers the ids and sets their options; drawing is left to the subclass override,
     * which must call this first.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Log.d(TAG,
            "onUpdate: appWidgetIds = ${appWidgetIds.toString()} = ${appWidgetIds.contentToString()}")
        for (appWidgetId in appWidgetIds) {
            // javaClass.name is the runtime subclass name, for example the fully qualified
            // BillInfoWidgetProvider. AppWidgetBroadcastReceiver later uses that name as the
            // ComponentName class.
            val providerName = javaClass.name
            WidgetRegistry.register(context, WidgetEntry(appWidgetId, providerName))
            //增加miuiEditUri固定前缀以及自定义参数
            val myOption = appWidgetManager.getAppWidgetOptions(appWidgetId)
            val builder = Uri.parse(WidgetConstants.URI_WIDGET).buildUpon()
            builder.appendQueryParameter(KEY_MIUI_WIDGET_ID, appWidgetId.toString())
            myOption.putString("miuiEditUri", builder.toString())
            appWidgetManager.updateAppWidgetOptions(appWidgetId, myOption)
        }
    }

    /**
     * Passes straight through to DisplayUtil.loadSimInfos, which delivers its results through
     * callback; hasCard defaults to false.
     */
    suspend fun asyncGetSimInfo(context: Context, callback: SimInfoCallback, hasCard:Boolean = false) {
        DisplayUtil.loadSimInfos(context,callback, hasCard)
    }

    fun findSimInfo(
        hasCard: Boolean,
        widgetSimInfos: java.util.ArrayList<WidgetSimInfo>,
        context: Context,
        appWidgetId: Int
    ): WidgetSimInfo? {
       return DisplayUtil.findSimInfo(hasCard, widgetSimInfos, context, appWidgetId)
    }

    fun setLaunchIntent(context: Context, remoteViews: RemoteViews, launchFrom: String, slotNum: Int) {
        val intent = Intent()
        val uri : Uri
        val builder = Uri.Builder()
        builder.scheme("businesshall")
        builder.authority("actionview")
        builder.appendQueryParameter("launchfrom",launchFrom)
        builder.appendQueryParameter("slotId", slotNum.toString())
        builder.appendQueryParameter("channel",launchFrom)
        builder.appendQueryParameter("reminder_status", statusBuilder.toString())

        uri = builder.build()

        intent.data = uri
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The tap handler is bound to the view whose id is android.R.id.background, so only a
        // layout using that id responds to taps.
        remoteViews.setOnClickPendingIntent(android.R.id.background, pendingIntent)
    }

    /**
     * Reports with an empty extra map when tracking is on, then inflates the fixed no-card layout,
     * which is given no SIM data.
     */
    fun buildNoCardViews(simInfo: WidgetSimInfo, context: Context, widgetId: Int?): RemoteViews {
        if (trackEnabled) WidgetReporter.report(context, widgetId, simInfo, mutableMapOf())
        return RemoteViews(context.packageName, R.layout.widget_layout_nocard)
    }

    /**
     * Virtual cards show the bh_vs label. Physical cards fill widget_sim_num with a 1-based slot,
     * so slotIndex 0 shows 1.
     */
    fun RemoteViews.setSimSlotText(context: Context, simInfo: WidgetSimInfo) {
        var text = ""
        if (simInfo.isVirtual) {
            text = context.resources.getString(R.string.bh_vs)
        } else {
            text = String.format(context.resources.getString(R.string.widget_sim_num), simInfo.slotIndex + 1)
        }
        setTextViewText(R.id.sim_slot_id, text)
    }

    abstract fun buildViews(simInfo: WidgetSimInfo, context: Context, widgetId: Int?): RemoteViews

    // 按套餐类型展示流量
    fun RemoteViews.setTrafficViews(simInfo: WidgetSimInfo, context: Context) {
        // packageType -1 and 2 show this month's usage; virtual cards instead show
        // assist_center_title with trafficValue or --. Type 1 shows today's usage. Any other type
        // shows this month's usage when totalLimit is 0, and otherwise the supplied trafficName,
        // formatted value and unit.
        when (simInfo.packageType) {
            -1, 2 -> {
                setTextViewText(
                    R.id.traffic_title,
                    if (!simInfo.isVirtual) {
                        context.resources.getString(R.string.bh_used_month)
                    } else {
                        context.resources.getString(R.string.assist_center_title)
                    }
                )
                setTextViewText(
                    R.id.traffic_values,
                    if (!simInfo.isVirtual) {
                        // formatFlowString is called separately for value and unit, and a null
                        // result leaves that text set to null.
                        Formatter.formatFlowString(simInfo.monthUsed, context)?.value
                    } else {
                        simInfo.trafficValue ?: "--"
                    }
                )
                setTextViewText(
                    R.id.traffic_unit,
                    if (!simInfo.isVirtual) {
                        Formatter.formatFlowString(simInfo.monthUsed, context)?.unit
                    } else {
                        simInfo.trafficUnit
                    }
                )

            }
            1 -> {
                setTextViewText(R.id.traffic_title, context.resources.getString(R.string.bh_used_today))
                setTextViewText(
                    R.id.traffic_values,
                    Formatter.formatFlowString(simInfo.todayUsed, context)?.value
                )
                setTextViewText(
                    R.id.traffic_unit,
                    Formatter.formatFlowString(simInfo.todayUsed, context)?.unit
                )
            }
            else -> {
                if (simInfo.totalLimit == 0L) {
                    setTextViewText(R.id.traffic_title, context.resources.getString(R.string.bh_used_month))
                    setTextViewText(
                        R.id.traffic_values,
                        Formatter.formatFlowString(simInfo.monthUsed, context)?.value
                    )
                    setTextViewText(
                        R.id.traffic_unit,
                        Formatter.formatFlowString(simInfo.monthUsed, context)?.unit
                    )
                } else {
                    setTextViewText(R.id.traffic_title, simInfo.trafficName)
                    setTextViewText(
                        R.id.traffic_values,
                        DisplayUtil.formatTraffic(simInfo.trafficValue)
                    )
                    setTextViewText(R.id.traffic_unit, simInfo.trafficUnit)
                }
            }
        }
    }


    fun RemoteViews.setBillViews(simInfo: WidgetSimInfo, context: Context) {
        // Virtual cards always show -- and never the grant prompt.
        if (simInfo.isVirtual) {
            setTextViewText(R.id.bill_value, "--")
            setViewVisibility(R.id.tv_bill_grant, View.GONE)
        } else {
            setTextViewText(R.id.bill_value, simInfo.billValue)
            // A bill value that is null or does not parse as a number hides value and unit and
            // shows tv_bill_grant instead; a value of 12.5 is shown normally.
            if (simInfo.billValue?.toDoubleOrNull() == null) {
                setViewVisibility(R.id.bill_value, View.INVISIBLE)
                setViewVisibility(R.id.bill_unit, View.INVISIBLE)
                setViewVisibility(R.id.tv_bill_grant, View.VISIBLE)
            } else {
                setViewVisibility(R.id.bill_value, View.VISIBLE)
                setViewVisibility(R.id.bill_unit, View.VISIBLE)
                setViewVisibility(R.id.tv_bill_grant, View.GONE)
            }
        }
    }

    fun RemoteViews.setCallViews(simInfo: WidgetSimInfo, context: Context) {
        // callMinutes of -1 marks missing call data. Virtual cards then show -- with the unit,
        // while physical cards show the tv_call_grant prompt in place of value and unit.
        if (simInfo.callMinutes == -1L) {
            if (simInfo.isVirtual) {
                setViewVisibility(R.id.call_value, View.VISIBLE)
                setViewVisibility(R.id.call_unit, View.VISIBLE)
                setViewVisibility(R.id.tv_call_grant, View.GONE)
                setTextViewText(R.id.call_value, "--")
            } else {
                setViewVisibility(R.id.call_value, View.GONE)
                setViewVisibility(R.id.call_unit, View.GONE)
                setViewVisibility(R.id.tv_call_grant, View.VISIBLE)
            }
        } else {
            setViewVisibility(R.id.tv_call_grant, View.GONE)
            setViewVisibility(R.id.call_value, View.VISIBLE)
            setViewVisibility(R.id.call_unit, View.VISIBLE)
            // Virtual cards show -- even when a minute count is present.
            setTextViewText(R.id.call_value,
                if (!simInfo.isVirtual) simInfo.callMinutes.toString() else "--"
            )
        }
    }
}
