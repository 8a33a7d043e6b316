/*
 * Numeric account snapshot with balance, package type, remaining time and traffic, and today's
 * bill.
 */
package com.mobile.businesshall.bean

data class Data(
    val accountBalance: Double,
    val packageType: Int,
    val remainTime: Long,
    val remainTraffic: Long,
    val todayBill: Double
)
