/*
 * Chooses between a run-out traffic layout and a normal one, and reports that choice when tracking
 * is on. On each onUpdate it loads SIM info inside runBlocking and pushes views to every widget id
 * that has matching info. Without a card the views come from buildNoCardViews; with one,
 * buildViews picks the layout and setTrafficViews and setSimSlotText fill it before the launch
 * intent is attached. buildViews shares the inherited statusBuilder, so it clears it before
 * appending.
 */
package com.mobile.businesshall.appwidget.provider

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.RemoteViews
import com.mobile.businesshall.R
import com.mobile.businesshall.appwidget.callback.SimInfoCallback
import com.mobile.businesshall.appwidget.model.WidgetSimInfo
import com.mobile.businesshall.appwidget.utils.WidgetReporter
import kotlinx.coroutines.runBlocking

class TrafficInfoWidgetProvider : BaseWidgetProvider() {

    override fun buildViews(
        simInfo: WidgetSimInfo,
        context: Context,
        appWidgetId: Int?
    ): RemoteViews {
        // Clears the shared inherited builder so codes from an earlier call are not carried over.
        statusBuilder.setLength(0)
        val remain = simInfo.remainFlow
        // Run out means a positive totalLimit with remain at or below zero, so a limit of 0 always
        // takes the normal layout; the reminder code is then "1" or "0".
        val isFlowZero = simInfo.totalLimit > 0L && remain <= 0L

        val remoteViews =
            if (isFlowZero) {
                statusBuilder.append("1")
                RemoteViews(context.packageName, R.layout.widget_layout_traffic_break)
            } else {
                statusBuilder.append("0")
                RemoteViews(context.packageName, R.layout.widget_layout_traffic)
            }

        val valueStatus = StringBuilder()
        // The value code here is always "1", since this method reads no bill or expiry fields.
        valueStatus.append("1")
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
        runBlocking {
            asyncGetSimInfo(context, object : SimInfoCallback {
                override fun onSimInfosLoaded(
                    hasCard: Boolean,
                    widgetSimInfos: ArrayList<WidgetSimInfo>
                ) {
                    for (appWidgetId in appWidgetIds) {
                        // Ids without matching SIM info are skipped and not updated.
                        val simInfo =
                            findSimInfo(hasCard, widgetSimInfos, context, appWidgetId) ?: continue
                        // With a card only the traffic bar and remain text are filled. Results
                        // without a card get placeholder views.
                        val views = if (!hasCard) {
                            buildNoCardViews(simInfo, context, appWidgetId)
                        } else {
                            val remoteViews = buildViews(simInfo, context, appWidgetId)
                            remoteViews.setTrafficViews(simInfo, context)
                            remoteViews.setSimSlotText(context, simInfo)
                            remoteViews
                        }
                        // Attached to every built view, card or not, before updateAppWidget
                        // publishes it.
                        setLaunchIntent(context, views, "widget_flow2*2", simInfo.slotIndex)
                        appWidgetManager.updateAppWidget(appWidgetId, views)
                    }
                }
            })
        }
    }

    companion object {
        private const val TAG = "TrafficRemainWidgetProvider"
    }
}
