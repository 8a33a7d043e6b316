package com.miui.businesshall.data.bean.order

/**
 * A new Mi SIM ("newMisim") package order as the order list sends it; the SIM card view shows it.
 */
class NewMisimInfo(
    var subMmId: String? = null,
    var imsi: String? = null,
    var productName: String? = null,
    var status: Int = 0,
    var simStatus: Int = 0,
    var needVerify: Int = 0,
    var verifyMessage: String? = null,
    var avlMsg: String? = null,
    var forceVerifyEnableSwitch: Int = 0,
    var todayFlow: Long = 0L,
    var monthFlow: Long = 0L,
    var todayFee: Long = 0L,
    var balance: Long = 0L,
    var tools: List<MiSimTool>? = null
)
