package com.mobile.businesshall.bean

/**
 *
 * 推荐商品信息
 *
 **/
data class RecProductRecord (
        val productId: String,
        //当月曝光数
        val monthExposure: Int,
        //当月点击曝光数
        val monthClick: Int,
        //当月曝光天数
        val exposureDayInMonth: Int,
        //当月曝光最后一次时间
        var monthExposureLastTime: Long,
        //当月点击时间
        var monthExposureClickTime: Long
)
