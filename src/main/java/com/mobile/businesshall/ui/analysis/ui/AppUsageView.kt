/*
 * Renders one app's row in the traffic analysis list. The constructor inflates the row layout and
 * reads the minimum and maximum bar widths. bindAppUsage then fills in the icon, label and
 * formatted traffic, and sizes the bar through calculateBarWidth against the largest traffic in
 * the list.
 */
package com.mobile.businesshall.ui.analysis.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.mobile.businesshall.R
import com.mobile.businesshall.ui.analysis.model.AppUsageInfo
import com.mobile.businesshall.utils.Formatter
import kotlinx.android.synthetic.main.bh_analysis_app_usage_view.view.*

class AppUsageView : RelativeLayout {    // 该类用于显示每一行的app流量信息

    var mTrafficMarkMinWidth: Int = 0

    var mTrafficMarkMaxWidth: Int = 0

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attributeSet, defStyleAttr) {
        inflate(context, R.layout.bh_analysis_app_usage_view, this)
        mTrafficMarkMinWidth = resources.getDimensionPixelSize(R.dimen.traffic_mark_min_width)
        mTrafficMarkMaxWidth = resources.getDimensionPixelSize(R.dimen.traffic_mark_max_width)
    }

    // maxTraffic is the value that maps to the full bar width; MonthUsageView passes the first
    // list entry's traffic.
    fun bindAppUsage(appUsageInfo: AppUsageInfo, maxTraffic: Long) {
        tv_appname.text = appUsageInfo.packageName //先设置包名
        // If the package lookup throws, for example because the app is not installed, the package
        // name stays as the label and the icon is left as it was.
        try {
            if (!appUsageInfo.packageName.isNullOrEmpty()) {
                val appInfo = context.packageManager.getApplicationInfo(appUsageInfo.packageName!!, 0)
                iv_icon.setImageDrawable(appInfo.loadIcon(context.packageManager))
                tv_appname.text = appInfo.loadLabel(context.packageManager)
            }
        } catch (e: Exception) {
            // 找不到应用时保留包名显示
        }

        val flow = Formatter.formatOneDecimalFlowString(appUsageInfo.traffic)
        val value = "${flow?.value}${flow?.unit}"
        text_traffic_values.text = value
        image_traffic.minimumWidth = calculateBarWidth(appUsageInfo.traffic, maxTraffic, mTrafficMarkMinWidth)

        image_traffic.visibility = View.VISIBLE
    }


    // Scales traffic linearly against maxLength and clamps it between minLength and the maximum
    // width. With a maximum of 200, a minimum of 10 and maxLength 120: self 30 gives 50, self 3
    // gives 5 and falls back to 10, and self 120 or more gives 200.
    private fun calculateBarWidth(self: Long, maxLength: Long, minLength: Int): Int {
        var width = minLength
        if (self >= maxLength) {    //当前的流量值是最大的
            width = mTrafficMarkMaxWidth
        } else {    //当前流量值非最大的
            val selfWidth = (1.0 * self * mTrafficMarkMaxWidth / maxLength).toInt() // 计算一个比例尺
            if (selfWidth >= minLength) {    //计算的值大于最小值
                width = selfWidth
            }
        }

        return width
    }
}
