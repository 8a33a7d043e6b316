/*
 * Chooses one of four layouts for a widget and reports that choice as status codes when tracking
 * is on. The choice depends on whether a data limit has run out and whether the parsed bill value
 * is at or below zero. onUpdate loads SIM info through asyncGetSimInfo inside runBlocking, then
 * builds views for each widget id in the callback. A no-card result goes to buildNoCardViews;
 * otherwise buildViews picks the layout and four setters fill it, then a launch intent is attached
 * and the widget is updated. buildViews writes into the inherited statusBuilder, so it clears it
 * first on every call.
 */
package com.mobile.businesshall.appwidget.provider

import android.appwidget.AppWidgetManager
import android.content.Context
import android.util.Log
import android.widget.RemoteViews
import com.mobile.businesshall.R
import com.mobile.businesshall.appwidget.callback.SimInfoCallback
import com.mobile.businesshall.appwidget.model.WidgetSimInfo
import com.mobile.businesshall.appwidget.utils.WidgetReporter
import kotlinx.coroutines.runBlocking

class GroupWidgetProvider : BaseWidgetProvider() {

    override fun buildViews(
        simInfo: WidgetSimInfo,
        context: Context,
        appWidgetId: Int?
    ): RemoteViews {
        // statusBuilder is inherited and kept between calls, so clearing it stops one widget's
        // codes from being appended to the previous one's.
        statusBuilder.setLength(0)
        val remain = simInfo.remainFlow
        // A zero total limit never counts as run out: totalLimit 0 with remain 0 gives false,
        // while totalLimit 1024 with remain 0 gives true.
        val isFlowZero = simInfo.totalLimit > 0L && remain <= 0L
        val billValue = simInfo.billValue?.toDoubleOrNull()
        // True only when the bill text parses and is not above zero, NaN included: "0.00" or "-5"
        // gives true, "12.5" gives false, and text that fails to parse yields null and so false.
        val isBillZeroOrEmpty = billValue?.let { !(it > 0.0) } == true

        // The reminder code records the branch taken, first digit for run-out flow, second for a
        // non-positive bill on a plan that is not unlimited; e.g. flow run out with bill "-5" on a
        // limited plan gives "1_1" and the traffic-and-bill layout, while an unlimited plan always
        // ends in "_0".
        val remoteViews: RemoteViews =
            if (isFlowZero) {
                statusBuilder.append("1")
                if (isBillZeroOrEmpty && simInfo.isUnlimited.not()) {
                    statusBuilder.append("_1")
                    RemoteViews(
                        context.packageName,
                        R.layout.widget_layout_group_traffic_bill_break
                    )
                } else {
                    statusBuilder.append("_0")
                    RemoteViews(context.packageName, R.layout.widget_layout_group_traffic_break)
                }
            } else {
                statusBuilder.append("0")
                if (isBillZeroOrEmpty && simInfo.isUnlimited.not()) {
                    statusBuilder.append("_1")
                    RemoteViews(context.packageName, R.layout.widget_layout_group_bill_break)
                } else {
                    statusBuilder.append("_0")
                    RemoteViews(context.packageName, R.layout.widget_layout_group)
                }
            }

        val valueStatus = StringBuilder()
        // Value code: a fixed "1", then "_1" when a bill value parsed on a limited plan, then "_1"
        // when expireTime is not -1 on a limited plan; bill "20" with a set expiry gives "1_1_1",
        // and any unlimited plan gives "1_0_0".
        valueStatus.append("1")
            .append(if (billValue != null && !simInfo.isUnlimited) "_1" else "_0")
            .append(if (simInfo.expireTime == -1L || simInfo.isUnlimited) "_0" else "_1")

        if (trackEnabled) {
            WidgetReporter.report(
                context,
                appWidgetId,
                simInfo,
                mapOf(
                    "reminder_status" to statusBuilder.toString(),
                    "value_status" to valueStatus.toString()
                )
            )
        }
        return remoteViews
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // runBlocking keeps onUpdate from returning until the coroutine work started by
        // asyncGetSimInfo has finished.
        runBlocking {
            asyncGetSimInfo(context, object : SimInfoCallback {
                override fun onSimInfosLoaded(
                    hasCard: Boolean,
                    widgetSimInfos: ArrayList<WidgetSimInfo>
                ) {
                    Log.d(TAG, "callback: 111 = ${widgetSimInfos.isEmpty().not()}")
                    for (appWidgetId in appWidgetIds) {
                        // Widget ids with no matching SIM info are skipped and keep whatever they
                        // showed before.
                        val simInfo =
                            findSimInfo(hasCard, widgetSimInfos, context, appWidgetId) ?: continue
                        // Results without a card get placeholder views. Only results with a card
                        // fill the layout chosen by buildRemoteViews, adding the bar, remain, bill and
                        // update-time values to it.
                        val views = if (!hasCard) {
                            buildNoCardViews(simInfo, context, appWidgetId)
                        } else {
                            // The setters act on the RemoteViews returned here, so the layout must
                            // be chosen before any values are written into it.
                            val remoteViews = buildViews(simInfo, context, appWidgetId)
                            remoteViews.setTrafficViews(simInfo, context)
                            remoteViews.setSimSlotText(context, simInfo)
                            remoteViews.setBillViews(simInfo, context)
                            remoteViews.setCallViews(simInfo, context)
                            remoteViews
                        }
                        // The launch intent goes onto both no-card and card views, before
                        // updateAppWidget sends them.
                        setLaunchIntent(context, views, "widget_all4*2", simInfo.slotIndex)
                        Log.d(TAG, "callback: 222")
                        appWidgetManager.updateAppWidget(appWidgetId, views)
                    }
                }
            }, true)
        }
    }


    /**
     * Only logs and delegates to the base class; nothing is set up here.
     */
    override fun onEnabled(context: Context?) {
        Log.d(TAG, "onEnabled: 111")
        super.onEnabled(context)
    }

    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        Log.d(TAG, "onRestored: 111")
    }

    companion object {
        private const val TAG = "SimInfoWidgetProvider"
    }
}
