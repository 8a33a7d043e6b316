package com.mobile.businesshall.appwidget.utils

import android.content.Context
import android.view.View
import android.widget.TextView
import com.mobile.businesshall.R
import com.mobile.businesshall.appwidget.model.WidgetSimInfo
import com.mobile.businesshall.utils.Formatter

/**
 * Fills a widget layout inflated as ordinary views (the edit page's preview) the same way the
 * providers fill the widget's RemoteViews. Views a layout does not have are skipped.
 */
object WidgetRenderer {

    private fun text(view: View, id: Int, value: CharSequence?) {
        view.findViewById<TextView>(id)?.text = value
    }

    private fun visibility(view: View, id: Int, visibility: Int) {
        view.findViewById<View>(id)?.visibility = visibility
    }

    /**
     * Plans of type -1 and 2 show this month's usage (a virtual SIM its own traffic figure),
     * daily plans today's usage, other plans the plan's figure; a plan without a limit falls back
     * to this month's usage.
     */
    @JvmStatic
    fun updateTrafficView(simInfo: WidgetSimInfo, context: Context, view: View) {
        val res = context.resources
        when (simInfo.packageType) {
            -1, 2 -> {
                if (!simInfo.isVirtual) {
                    val used = Formatter.formatFlowString(simInfo.monthUsed, context)
                    text(view, R.id.traffic_title, res.getString(R.string.bh_used_month))
                    text(view, R.id.traffic_values, used?.value)
                    text(view, R.id.traffic_unit, used?.unit)
                } else {
                    text(view, R.id.traffic_title, res.getString(R.string.assist_center_title))
                    text(view, R.id.traffic_values, simInfo.trafficValue ?: "--")
                    text(view, R.id.traffic_unit, simInfo.trafficUnit)
                }
            }
            1 -> {
                val used = Formatter.formatFlowString(simInfo.todayUsed, context)
                text(view, R.id.traffic_title, res.getString(R.string.bh_used_today))
                text(view, R.id.traffic_values, used?.value)
                text(view, R.id.traffic_unit, used?.unit)
            }
            else -> {
                if (simInfo.totalLimit == 0L) {
                    val used = Formatter.formatFlowString(simInfo.monthUsed, context)
                    text(view, R.id.traffic_title, res.getString(R.string.bh_used_month))
                    text(view, R.id.traffic_values, used?.value)
                    text(view, R.id.traffic_unit, used?.unit)
                } else {
                    text(view, R.id.traffic_title, simInfo.trafficName)
                    text(view, R.id.traffic_values, DisplayUtil.formatTraffic(simInfo.trafficValue))
                    text(view, R.id.traffic_unit, simInfo.trafficUnit)
                }
            }
        }
    }

    /**
     * A virtual SIM shows "--". A balance that is not a number hides value and unit and shows the
     * grant link, except in the group layout (inGroup), whose bill block shows "--" instead.
     */
    @JvmStatic
    @JvmOverloads
    fun updateBillView(simInfo: WidgetSimInfo, context: Context, view: View, inGroup: Boolean = false) {
        val billValue = simInfo.billValue
        if (simInfo.isVirtual || (inGroup && billValue?.toDoubleOrNull() == null)) {
            text(view, R.id.bill_value, "--")
            visibility(view, R.id.bill_value, View.VISIBLE)
            visibility(view, R.id.bill_unit, View.VISIBLE)
            visibility(view, R.id.tv_bill_grant, View.GONE)
            return
        }
        text(view, R.id.bill_value, billValue)
        if (billValue?.toDoubleOrNull() == null) {
            visibility(view, R.id.bill_value, View.INVISIBLE)
            visibility(view, R.id.bill_unit, View.INVISIBLE)
            visibility(view, R.id.tv_bill_grant, View.VISIBLE)
        } else {
            visibility(view, R.id.bill_value, View.VISIBLE)
            visibility(view, R.id.bill_unit, View.VISIBLE)
            visibility(view, R.id.tv_bill_grant, View.GONE)
        }
    }

    /**
     * The call minutes of the group layout. Unknown minutes (-1) show "--" for a virtual SIM and
     * the grant link for a physical one; known minutes of a virtual SIM still show "--".
     */
    @JvmStatic
    fun updateGroupView(simInfo: WidgetSimInfo, context: Context, view: View) {
        if (simInfo.callMinutes == -1L && !simInfo.isVirtual) {
            visibility(view, R.id.call_value, View.GONE)
            visibility(view, R.id.call_unit, View.GONE)
            visibility(view, R.id.tv_call_grant, View.VISIBLE)
            return
        }
        visibility(view, R.id.tv_call_grant, View.GONE)
        visibility(view, R.id.call_value, View.VISIBLE)
        visibility(view, R.id.call_unit, View.VISIBLE)
        text(view, R.id.call_value, if (simInfo.isVirtual) "--" else simInfo.callMinutes.toString())
    }
}
