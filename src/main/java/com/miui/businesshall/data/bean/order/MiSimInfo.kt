package com.miui.businesshall.data.bean.order

/**
 * A Mi SIM ("misim") package order as the order list sends it; the SIM card view shows it.
 */
class MiSimInfo(
    var mmId: String? = null,
    var productName: String? = null,
    var status: Int = 0,
    var simStatus: Int = 0,
    var needVerify: Int = 0,
    var verifyMessage: String? = null,
    var forceVerifyEnableSwitch: Int = 0,
    var chargeDesc: String? = null,
    var balanceInfo: MisimBalanceInfo? = null,
    var toolInfo: List<MiSimTool>? = null
)
