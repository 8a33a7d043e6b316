/*
 * Draws the bill widget. After the base registration it loads SIM data, picks one WidgetSimInfo
 * per widget and, in buildViews, chooses the normal or the arrears layout. It then fills the slot
 * and bill fields and attaches the launch intent. buildViews also records the reminder status in
 * statusBuilder, which setLaunchIntent then puts into the URI.
 */
package com.mobile.businesshall.appwidget.provider

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.RemoteViews
import com.mobile.businesshall.R
import com.mobile.businesshall.appwidget.callback.SimInfoCallback
import com.mobile.businesshall.appwidget.constants.WidgetConstants.WIDGET_CHARGE2
import com.mobile.businesshall.appwidget.model.WidgetSimInfo
import com.mobile.businesshall.appwidget.utils.WidgetReporter
import kotlinx.coroutines.runBlocking

/**
 * 话费widget
 */
class BillInfoWidgetProvider : BaseWidgetProvider() {

    companion object {
        private const val TAG = "BillInfoWidgetProvider"
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // runBlocking holds the calling thread until asyncGetSimInfo returns, so the whole redraw
        // happens within this onUpdate call.
        runBlocking {
            asyncGetSimInfo(context, object : SimInfoCallback {
                override fun onSimInfosLoaded(hasCard: Boolean, widgetSimInfos: ArrayList<WidgetSimInfo>) {
                    for (appWidgetId in appWidgetIds) {
                        val widgetSimInfo = findSimInfo(hasCard, widgetSimInfos, context, appWidgetId)
                        // A widget with no matching SIM info is left as it was.
                        if (widgetSimInfo == null) continue
                        val views = if(!hasCard) {
                            buildNoCardViews(widgetSimInfo, context, appWidgetId)
                        }else {
                            buildViews(widgetSimInfo, context, appWidgetId).also {
                                it.setSimSlotText(context, widgetSimInfo)
                                it.setBillViews(widgetSimInfo, context)
                            }
                        }
                        // Runs after buildViews so that reminder_status in the launch URI matches
                        // this widget's status.
                        setLaunchIntent(context, views, WIDGET_CHARGE2, widgetSimInfo.slotIndex)
                        appWidgetManager.updateAppWidget(appWidgetId, views)

                    }
                }

            })
        }
    }

    override fun buildViews(simInfo: WidgetSimInfo, context: Context, widgetId: Int?): RemoteViews {
        val views: RemoteViews
        // 35.8 on a physical card gives the normal layout with reminder 0 and value 1. 0.0 or -5.2
        // gives the arrears layout with reminder 1 and value 1. A null or unparsable value, or any
        // virtual card, gives the normal layout with reminder 0 and value 0.
        val billValue = simInfo.billValue?.toDoubleOrNull()
        //区分物理卡是否欠费
        val valueStatus = StringBuilder()
        // Cleared first because statusBuilder is an instance field reused for every widget in the
        // same update.
        statusBuilder.setLength(0)
        if (billValue == null || billValue > 0.0 || simInfo.isVirtual) { //未欠费
            statusBuilder.append("0")
            views = RemoteViews(context.packageName, R.layout.widget_layout_bill)
            if (billValue == null || simInfo.isVirtual) { // 无余额或虚拟卡
                valueStatus.append("0")
            }else {
                valueStatus.append("1")
            }
        } else { // 已欠费
            statusBuilder.append("1")
            views = RemoteViews(context.packageName, R.layout.widget_layout_bill_break)
            valueStatus.append("1")
        }

        if (trackEnabled) {
            WidgetReporter.report(
                context, widgetId, simInfo,
                mapOf(
                    "reminder_status" to statusBuilder.toString(),
                    "value_status" to valueStatus.toString()
                )
            )
        }


        return views
    }


}
