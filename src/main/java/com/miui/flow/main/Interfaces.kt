/*
 * Works out the current mobile state, and defines the integer constants for mobile states, refresh
 * types and flow actions.
 */
package com.miui.flow.main

import com.miui.mimobile.utils.MiMobileUtil
import com.miui.virtualsim.base.VirtualSimApp
import com.miui.virtualsim.utils.CommonUtil

/**
 * 查询实体卡状态及实体卡自动切换启用的逻辑后获取状态
 */
fun getMobileState(): Int {
    val mobileState: Int
    // The order of checks matters. shouldEnableMiSimData or airplane mode gives SWITCH_OFF even
    // when shouldWitchMiSimData is also true. NORMAL results only when all checks fail.
    mobileState = if (MiMobileUtil.shouldEnableMiSimData() || CommonUtil.isAirplaneModeOn(VirtualSimApp.getInstance())) {
        MOBILE_STATE_SWITCH_OFF
    } else if (MiMobileUtil.shouldWitchMiSimData()) {
        MOBILE_STATE_PHYSICAL
    } else {
        MOBILE_STATE_NORMAL
    }
    return mobileState
}

//移动网络状态
const val MOBILE_STATE_NORMAL = 0 //正常
const val MOBILE_STATE_SWITCH_OFF = 1 //漫游数据关
const val MOBILE_STATE_PHYSICAL = 2 //实体卡

//刷新类型
const val REFRESH_TYPE_DEFAULT = 0 //刷新数据+页面
const val REFRESH_TYPE_FLOW = 1 //只刷新流量信息
const val REFRESH_TYPE_ENABLE = 2 //启用

//流量操作
const val ACTION_CHARGE = 1 //去充值
const val ACTION_TOOLS = 2 //实用工具
const val ACTION_VERITY = 3 //渠道验证
const val ACTION_ENABLE = 4 //启用
