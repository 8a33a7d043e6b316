package com.mobile.businesshall.appwidget.model

/**
 * What a widget shows for one SIM. Traffic values are in bytes; callMinutes and expireTime are -1
 * when unknown.
 */
class WidgetSimInfo {
    /** Zero-based SIM slot. */
    var slotIndex: Int = 0
    var isVirtual: Boolean = false
    var phoneNumber: String? = null

    /** -1 unset, 0 monthly, 1 daily, 2 unlimited. */
    var packageType: Int = -1
    var isUnlimited: Boolean = false
    var totalLimit: Long = 0L
    var monthUsed: Long = 0L
    var todayUsed: Long = 0L
    var remainFlow: Long = 0L

    /** Label, value and unit of the plan's traffic figure, e.g. "剩余流量", "1.5", "GB". */
    var trafficName: String? = null
    var trafficValue: String? = null
    var trafficUnit: String? = null

    /** Balance in yuan as text; null when the carrier gave none. */
    var billValue: String? = null
    var callMinutes: Long = -1L
    var expireTime: Long = -1L
}
