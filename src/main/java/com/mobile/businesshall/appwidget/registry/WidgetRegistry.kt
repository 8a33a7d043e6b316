package com.mobile.businesshall.appwidget.registry

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.mobile.businesshall.appwidget.constants.WidgetConstants
import com.mobile.businesshall.appwidget.model.WidgetEntry
import com.mobile.businesshall.common.ModuleApplication

/**
 * The hall's widgets on the home screen, by app-widget id. Entries are also written to a
 * preference file, so AppWidgetBroadcastReceiver can reach every widget after the process was
 * restarted.
 */
object WidgetRegistry {
    private const val PREF_NAME = "bh_widget_registry"

    private val widgets = LinkedHashMap<Int, WidgetEntry>()
    private var loaded = false

    @Volatile
    private var widgetModified = false

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    private fun load(context: Context) {
        if (loaded) {
            return
        }
        for ((key, value) in prefs(context).all) {
            val id = key.toIntOrNull() ?: continue
            val provider = value as? String ?: continue
            widgets[id] = WidgetEntry(id, provider)
        }
        loaded = true
    }

    @JvmStatic
    @Synchronized
    fun register(context: Context, entry: WidgetEntry) {
        load(context)
        widgets[entry.id] = entry
        prefs(context).edit().putString(entry.id.toString(), entry.providerName).apply()
    }

    /**
     * A copy, so callers may iterate while widgets are added or removed. The first call in a
     * process reads the entries written before it was restarted.
     */
    @JvmStatic
    @Synchronized
    fun getWidgets(): Map<Int, WidgetEntry> {
        load(ModuleApplication.getApplicationContext())
        return LinkedHashMap(widgets)
    }

    @JvmStatic
    @Synchronized
    fun onWidgetsDeleted(context: Context?, appWidgetIds: IntArray?) {
        if (context == null || appWidgetIds == null) {
            return
        }
        load(context)
        val editor = prefs(context).edit()
        for (id in appWidgetIds) {
            widgets.remove(id)
            editor.remove(id.toString())
        }
        editor.apply()
    }

    /**
     * Whether the update being handled comes from the user editing the widget.
     */
    @JvmStatic
    fun getWidgetModified(): Boolean = widgetModified

    @JvmStatic
    fun setWidgetModified(modified: Boolean) {
        widgetModified = modified
    }

    /**
     * Asks the widget's provider to draw it again after the user changed its settings. The
     * provider is the registered one, or else the one the system has for the id.
     */
    @JvmStatic
    fun updateWidget(context: Context, widgetId: Int?) {
        if (widgetId == null) {
            return
        }
        val providerName = synchronized(this) {
            load(context)
            widgets[widgetId]?.providerName
        } ?: AppWidgetManager.getInstance(context)?.getAppWidgetInfo(widgetId)?.provider?.className ?: return
        val intent = Intent(WidgetConstants.ACTION_APPWIDGET_UPDATE)
        intent.component = ComponentName(context.packageName, providerName)
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId))
        intent.putExtra(WidgetConstants.KEY_WIDGET_MODIFIED, true)
        context.sendBroadcast(intent)
    }
}
