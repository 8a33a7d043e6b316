/*
 * Models a response with an error code, an error message and an optional Data payload. Data holds
 * finished, processing and total order lists, any of which may be null, plus a lastPage flag and
 * several creation timestamps. Each OrderBean describes one order. Its fields from simInfoId on
 * are mutable, and the numeric and Boolean ones default to zero, false or, for thisModel, true.
 */
package com.mobile.businesshall.bean

import java.util.ArrayList

data class RecordBean(
    val data: Data?,
    val errCode: Int,
    val errMsg: String?
) {
    data class Data(
        val cardCreateTime1: Long,
        val cardCreateTime2: Long,
        val netroamCreateTime1: Long,
        val netroamCreateTime2: Long,
        val createTime1: Long,
        val finishedOrder: ArrayList<OrderBean>?,
        val lastPage: Boolean,
        val processingOrder: ArrayList<OrderBean>?,
        val rechargeCreateTime: Long,
        val totalOrder: ArrayList<OrderBean>?
    )

    /**
     * OrderBean is a plain class rather than a data class, so two OrderBeans are equal only when
     * they are the same instance. It implements BaseRecordBean, which lets RecordDataByDate keep
     * it in one list with other BaseRecordBean items.
     */
    class OrderBean(
        //订单号
        val orderId: String?,
        //订单名
        val productName: String?,
        //实际支付金额
        val paidFee: Double,
        val url: String?,
        //订单状态
        val orderStatus: String?,
        //订单状态名
        val orderStatusName: String?,
        val operatorType: String?,
        //运营商名
        val operatorName: String?,
        //客服类型
        val customerService: String?,
        //购买的时间戳
        val timeStamp: Long,
        //运营商类型
        val operatorCategory: String?,
        //手机号
        val phoneNumber: String?,
        //图片url
        val pictureUrl: String?,
        //订单的时间戳
        val buyTimeLong: Long,
        //购买名
        val productTitle: String?,
        //卡信息Id
        var simInfoId: Long = 0L,
        //区域名
        var areaName: String?,
        //产品类型
        var productType: String?,
        //剩余时间，时间戳
        var remainTimeLong: Long = 0L,
        //剩余流量
        var remainTraffic: Long = 0L,
        //总的流量
        var totalTraffic: Long = 0L,
        //剩余有效期
        var validEndTime: String?,
        //有效期的时间戳
        var validEndTimeLong: Long = 0L,
        //开始使用的时间戳
        var useStartTime: Long = 0L,
        //终止使用的时间戳
        var useEndTime: Long = 0L,
        //区域id
        var areaId: Int = 0,
        //限速状态
        var limitStatus: Int = 0,
        //卡状态
        var simStatus: Int = 0,
        //是否有反馈
        var hasFeedback: Boolean = false,
        //反馈的Url
        var feedbackUrl: String?,
        //流量关键字
        var trafficKeyWord: String?,
        //流量描述
        var trafficDesc: String?,
        //默认为true
        var thisModel: Boolean = true,
        var model: String?,
        //卡状态描述
        var simStatusStr: String?,
        //购买总天数
        var totalBuyDays: Int = 0,
        //订单金额
        var orderAmount: String?
    ) : BaseRecordBean {
        // The value is recomputed on every read from operatorCategory. "local" gives "package",
        // and any other value, including null, is returned unchanged.
        val orderType: String?
            get() {
                return if ("local" == operatorCategory) {
                    "package"
                } else operatorCategory
            }
    }
}
