package com.mobile.businesshall.appwidget.utils

import android.content.Context
import android.os.Build
import com.mobile.businesshall.appwidget.constants.TrackConstants
import com.mobile.businesshall.appwidget.model.WidgetSimInfo
import com.mobile.businesshall.control.EventTracker
import com.mobile.businesshall.utils.CommonUtil

/**
 * Statistics events of the widgets and their edit page, sent through EventTracker with the
 * widget parameters of TrackConstants.Params.
 */
object WidgetReporter {

    /**
     * A widget was drawn with simInfo; extra adds its reminder and value status.
     */
    @JvmStatic
    fun report(context: Context, widgetId: Int?, simInfo: WidgetSimInfo, extra: Map<String, Any>) {
        val params = baseParams(context, widgetId)
        params[TrackConstants.Params.SLOT_NUM] = simInfo.slotIndex
        params.putAll(extra)
        EventTracker.track("view", params)
    }

    /**
     * The edit page was shown for widgetId.
     */
    @JvmStatic
    fun reportExpose(context: Context, widgetId: Int?, extra: Map<String, Any>) {
        val params = baseParams(context, widgetId)
        params[TrackConstants.TIP] = TrackConstants.Tips.TIP_EDIT_PAGE_VIEW
        params.putAll(extra)
        EventTracker.track("view", params)
    }

    /**
     * The user confirmed a SIM on the edit page.
     */
    @JvmStatic
    fun reportClick(context: Context, widgetId: Int?, extra: Map<String, Any>) {
        val params = baseParams(context, widgetId)
        params[TrackConstants.TIP] = TrackConstants.Tips.TIP_EDIT_PAGE_CLICK
        params.putAll(extra)
        EventTracker.track("click", params)
    }

    private fun baseParams(context: Context, widgetId: Int?): HashMap<String, Any?> {
        val params = HashMap<String, Any?>()
        params[TrackConstants.TIP] = TrackConstants.Tips.TIP_WIDGET_VIEW
        params[TrackConstants.Params.WIDGET_ID] = widgetId
        if (widgetId != null) {
            params[TrackConstants.Params.WIDGET_TYPE] = DisplayUtil.getWidgetType(context, widgetId.toString())
        }
        params[TrackConstants.Params.SIMCARD_COUNT] = DisplayUtil.getSimInfoList(context).size
        params[TrackConstants.Params.DEVICE] = Build.DEVICE
        params[TrackConstants.Params.MIUI_VERSION] = CommonUtil.getMiuiVersion()
        return params
    }
}
