/*
 * Fans each incoming broadcast out into one update broadcast per widget, and does so at most once
 * every three seconds. It reads every entry in WidgetRegistry and sends that entry's provider
 * class a directed update carrying only that widget id. BaseWidgetProvider.onReceive turns that
 * update into an onUpdate call with tracking switched off.
 */
package com.mobile.businesshall.appwidget

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import com.mobile.businesshall.appwidget.registry.WidgetRegistry

class AppWidgetBroadcastReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "AppWidgetBroadcastRecei"
    }

    /**
     * 距上次更新不足minInterval毫秒的广播不处理
     */

    private var lastUpdateTime = -1L
    private var minInterval = 3000L


    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "onReceive: intent = $intent ,${WidgetRegistry.getWidgets()}")
        // The first broadcast always passes. With a last update at 10000 ms, a broadcast at 12500
        // ms (2500 apart) is dropped and one at 13000 ms is handled.
        if (lastUpdateTime == -1L || System.currentTimeMillis() - lastUpdateTime >= minInterval) {
            Log.d(TAG, "onReceive: updated！！！")
            lastUpdateTime = System.currentTimeMillis()
            for ((key, widgetEntry) in WidgetRegistry.getWidgets()) {
                val newIntent = Intent()
                val widgetId = widgetEntry.id
                val providerName = widgetEntry.providerName
                newIntent.action = "miui.appwidget.action.APPWIDGET_UPDATE"
                // providerName is the runtime class name that BaseWidgetProvider.onUpdate
                // registered, so the broadcast reaches the subclass that drew that widget.
                newIntent.component = ComponentName(context.packageName, providerName)
                newIntent.putExtra("appWidgetIds", intArrayOf(widgetId))
                newIntent.putExtra("widget_need_track", false)
                context.sendBroadcast(newIntent)
            }
        }
    }
}
