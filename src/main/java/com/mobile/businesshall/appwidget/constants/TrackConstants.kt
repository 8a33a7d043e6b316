/*
 * Holds the event and parameter names used when reporting widget analytics. TIP is the key under
 * which one of the Tips identifiers is sent, and Params lists the parameter names attached to
 * those events.
 */
package com.mobile.businesshall.appwidget.constants

object TrackConstants {

    const val TIP = "tip"

    object Tips {
        const val TIP_WIDGET_VIEW = "222.8.2.1.29846"
        const val TIP_2 = "222.8.2.1.29845"
        const val TIP_EDIT_PAGE_VIEW = "222.8.2.1.30163"
        const val TIP_EDIT_PAGE_CLICK = "222.8.2.1.30164"
    }

    /**
     * REMINDER_STATUS and VALUE_STATUS match the literal keys that
     * BillInfoWidgetProvider.buildViews passes to WidgetReporter, and reminder_status is also the
     * query key setLaunchIntent adds to the launch URI.
     */
    object Params {

        /**
         * 桌面小部件类别
         */
        const val WIDGET_TYPE = "widget_type"

        /**
         * sim卡卡槽编号
         */
        const val SLOT_NUM = "slot_num"

        /**
         * 是否勾选卡槽
         */
        const val SLOT_CHECKED = "slot_checked"

        /**
         * 桌面小部件ID
         */
        const val WIDGET_ID = "widget_id"

        /**
         * sim卡数量
         */
        const val SIMCARD_COUNT = "simcard_count"

        /**
         * 设备名称
         */
        const val DEVICE = "device"

        // MIUI版本
        const val MIUI_VERSION = "miui_version"

        /**
         * 提醒状态
         */
        const val REMINDER_STATUS = "reminder_status"

        /**
         * 数值展示状态
         */
        const val VALUE_STATUS = "value_status"
    }
}
