/*
 * Holds one SIM slot's state: its number, carrier code, package quota and usage figures, bills,
 * insertion and virtual-SIM flags, plus query links kept out of serialization. toString masks the
 * number and IMSI, and getOperationName turns the carrier code into display text through the
 * application's resources. clone returns a new copy, while deepCopy overwrites this instance from
 * another and keeps its own slot, IMSI and links.
 */
package com.mobile.businesshall.bean

import com.mobile.businesshall.R
import com.mobile.businesshall.common.ModuleApplication

/**
 * Implements Cloneable, but clone builds a new instance by hand, so only the fields it assigns are
 * carried over.
 */
class SimInfo : Cloneable {

    /** 号码所在的sim卡槽 */
    var slotId: Int = 0
    /** 在卡槽中插入的手机号码 */
    var phoneNumber: String = ""
    var isManual: Boolean = false

    /** sim卡对应的运营商 */
    var operation: String = ""
    /** 套餐类型 */
    var packageType: Int = -1
    /** 套餐名称 */
    var packageName: String? = null
    /** 总的限额 */
    var totalLimit: Long? = null
    /** 本月已经使用的流量 */
    var monthUsed: Long? = null
    /** 本日已经使用的流量 */
    var todayUsed: Long? = null
    /** 剩余流量 */
    var remaining: Long? = null

    /** 日套餐下，当日可用的总流量 */
    var dailyPackage: Long? = null
    /** 剩余时长 */
    var timeRemaining: Long? = null

    /** 本月已产生的话费 */
    var billValue: String? = null
    /** 当日已产生的话费 */
    var todayBill: String? = null

    /**
     * Defaults to 0, appears in toString and is carried over by both clone and deepCopy.
     */
    var adjustTime: Long = 0L

    var voiceUse: Long? = null

    /** sim卡槽中的imsi */
    var imsi: String? = ""

    /** sim卡槽中是否已插入卡 */
    var isInserted: Boolean = false
    /**是否为虚拟sim卡，true则表示为虚拟sim卡 */
    var isVsim: Boolean = false

    /** 虚拟sim卡的ID */
    var vsimId: String? = null
    var hasToastToSet: Boolean = false

    /**
     * A counter that starts at 0 and is carried over by both clone and deepCopy.
     */
    var hasShowToFillCount: Int = 0

    /**
     * 该SIM卡查询套餐的链接
     */
    @Transient
    var detailUrl: String? = null

    /**
     *该SIM卡查询余额的链接
     */
    @Transient
    var balancelUrl: String? = null

    /**
     * 该SIM卡查询语音的链接
     */
    @Transient
    var voiceUrl: String? = null
    /**
     * 该SIM卡查询链接不可用时的处理
     */
    @Transient
    var actionWhenUrlDisable: String? = null
    /**
     * 该SIM卡查询链接不可用时的提示
     */
    @Transient
    var noticeWhenUrlDisable: String? = null

    /** 号码和imsi只输出末尾部分 */
    override fun toString(): String {
        // A number of 11 or more characters prints from index 7, so 12345678901 shows as 8901, and
        // shorter numbers print whole. An IMSI of 11 or more characters prints from index 11, so a
        // 15-digit value shows its last four; shorter or null values print as they are.
        return "[phoneNumber=${if (phoneNumber.length >= 11) phoneNumber.substring(7) else phoneNumber}" +
                ", operation=${operation}" +
                ", packageType=${packageType}" +
                ", totalLimit=${totalLimit}" +
                ", monthUsed=${monthUsed}" +
                ", todayUsed=${todayUsed}" +
                ", remaining=${remaining}" +
                ", dailyPkg=${dailyPackage}" +
                ", timeRemaining=${timeRemaining}" +
                ", billValue=${billValue}" +
                ", adjustTime=${adjustTime}" +
                ", imsi=${if (imsi?.length ?: 0 >= 11) imsi?.substring(11) else imsi}" +
                ", isInserted=${isInserted}" +
                ", isVsim=${isVsim}"
    }

    /**
     * 获取运营商名称
     */
    fun getOperationName(): String {
        // Depends on ModuleApplication.getApplicationContext() returning a context at the moment
        // of the call.
        val resources = ModuleApplication.getApplicationContext().resources
        // Known carrier codes map to localized strings; any other code, including an empty one, is
        // returned unchanged.
        return when (operation) {
            "VS" -> resources.getString(R.string.bh_vs)
            "MS" -> resources.getString(R.string.bh_ms)
            "MIMOBILE" -> resources.getString(R.string.bh_mm)
            "CMCC" -> resources.getString(R.string.bh_cmcc)
            "CT" -> resources.getString(R.string.bh_ct)
            "CU" -> resources.getString(R.string.bh_cu)
            else -> operation

        }
    }

    /**
     * Copies every field except the five transient link fields into a fresh SimInfo, so those
     * links are null in the copy. Strings and boxed numbers are shared as references, and both are
     * immutable.
     */
    public override fun clone(): Any {
        val simInfo = SimInfo()

        simInfo.slotId = slotId
        simInfo.phoneNumber = phoneNumber
        simInfo.isManual = isManual

        simInfo.operation = operation
        simInfo.packageType = packageType

        simInfo.packageName = packageName
        simInfo.totalLimit = totalLimit
        simInfo.monthUsed = monthUsed
        simInfo.todayUsed = todayUsed
        simInfo.remaining = remaining

        simInfo.dailyPackage = dailyPackage
        simInfo.timeRemaining = timeRemaining

        simInfo.billValue = billValue
        simInfo.todayBill = todayBill

        simInfo.adjustTime = adjustTime
        simInfo.imsi = imsi

        simInfo.isInserted = isInserted
        simInfo.isVsim = isVsim
        simInfo.vsimId = vsimId
        simInfo.hasToastToSet = hasToastToSet
        simInfo.hasShowToFillCount = hasShowToFillCount
        simInfo.voiceUse = voiceUse

        return simInfo
    }

    /**
     * Overwrites this instance with the argument's values, except slotId, imsi and the transient
     * link fields, which keep their current values.
     */
    fun deepCopy(simInfo: SimInfo) {
        phoneNumber = simInfo. phoneNumber
        isManual = simInfo.isManual

        operation = simInfo.operation
        packageType = simInfo.packageType

        packageName = simInfo.packageName
        totalLimit = simInfo.totalLimit
        monthUsed = simInfo.monthUsed
        todayUsed = simInfo.todayUsed
        remaining = simInfo.remaining

        dailyPackage = simInfo.dailyPackage
        timeRemaining = simInfo.timeRemaining

        billValue = simInfo.billValue
        todayBill = simInfo.todayBill

        adjustTime = simInfo.adjustTime
        isInserted = simInfo.isInserted
        isVsim = simInfo.isVsim
        vsimId = simInfo.vsimId
        hasToastToSet = simInfo.hasToastToSet
        hasShowToFillCount = simInfo.hasShowToFillCount
        voiceUse = simInfo.voiceUse
    }
}
