package com.miui.businesshall.data.bean.order

/**
 * A Mi SIM's balance: today's data and spend, and what is left.
 */
class MisimBalanceInfo(
    var useFlowForDay: Long = 0L,
    var useAmountForDay: Long = 0L,
    var balance: Long = 0L,
    var balanceTip: String? = null
)
