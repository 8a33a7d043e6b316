/*
 * Shared constants for the home-screen widgets: numeric widget types, widget names used as launch
 * sources, the custom update action, the edit URI prefix, key names for widget data and a few
 * operator identifiers.
 */
package com.mobile.businesshall.appwidget.constants

object WidgetConstants {

    const val TYPE_TRAFFIC_WIDGET = 0
    const val TYPE_BILL_WIDGET = 1
    const val TYPE_GROUP_WIDGET = 2


    // 桌面小部件类型
    const val WIDGET_ALL4 = "widget_all4*2" //全部4个控件
    const val WIDGET_FLOW2 = "widget_flow2*2" //流量控件
    /**
     * BillInfoWidgetProvider passes this as launchFrom, so it ends up as both launchfrom and
     * channel in the launch URI.
     */
    const val WIDGET_CHARGE2 = "widget_charge2*2" //话费控件

    // action
    const val ACTION_APPWIDGET_UPDATE = "miui.appwidget.action.APPWIDGET_UPDATE"

    // miuiEditUri前缀
    const val URI_WIDGET = "hall://business/widget"

    //是否同意隐私协议
    const val KEY_ACCEPT_PRIVACY = "business_accept_privacy"
    //卡槽
    const val KEY_SIM_SLOT = "sim_slot"
    //激活卡槽数
    const val KEY_ACTIVE_SLOT_NUM = "active_slot_num"
    //流量总量
    const val KEY_TOTAL_LIMIT = "total_limit"
    //流量名称
    const val KEY_TRAFFIC_NAME = "traffic_name"
    //流量值
    const val KEY_TRAFFIC_VALUE = "traffic_value"
    //流量单位
    const val KEY_TRAFFIC_UNIT = "traffic_unit"
    //账单名称
    const val KEY_BILL_NAME = "bill_name"
    //话费余额
    const val KEY_BILL_VALUE = "bill_value"
    //话费余额单位
    const val KEY_BILL_UNIT = "bill_unit"
    //套餐类型
    const val KEY_PACKAGE_TYPE = "package_type"
    //月度流量使用情况
    const val KEY_MONTH_USED = "month_used"
    //今日流量使用情况
    const val KEY_TODAY_USED = "today_used"
    //流量类型
    const val KEY_TRAFFIC_TYPE = "traffic_type"
    //卡槽数
    const val KEY_SLOT_NUM = "slotNum"
    /**
     * Query parameter name under which BaseWidgetProvider.onUpdate appends the widget id to
     * URI_WIDGET when it builds miuiEditUri.
     */
    const val KEY_MIUI_WIDGET_ID = "miuiWidgetId"
    //虚拟卡列表信息
    const val KEY_VIRTUALSIM_WIDGET_INFOS = "virtualsim_widget_infos"
    //虚拟卡通话时长
    const val KEY_VIRTUALSIM_VOICE_USE = "virtualsim_voice_use"
    /**
     * Boolean extra that BaseWidgetProvider.onReceive passes to WidgetRegistry.setWidgetModified.
     * It reads as false when absent, as it is in the broadcasts AppWidgetBroadcastReceiver sends.
     */
    const val KEY_WIDGET_MODIFIED = "widget_modified"

    /**
     * Boolean extra copied into trackEnabled. It reads as true when absent, and
     * AppWidgetBroadcastReceiver sets it to false so its refreshes report nothing.
     */
    const val KEY_WIDGET_NEED_TRACK = "widget_need_track"

    const val INVALID_ID = -1
    const val STATE_OFF = 0
    const val STATE_ON = 1


    // 运营商
    object Operations {
        const val MS = "MS"
        const val VS = "VS"
        const val MIMOBILE = "MIMOBILE"
        const val CMCC = "CMCC"
        const val CU = "CU"
        const val CT = "CT"
    }
}
