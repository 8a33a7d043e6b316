/*
 * Holds the detail state of one sub account: its id, its product, status and SIM codes, traffic
 * and fee counters, verification data and tool entries. Instances come only from the companion:
 * parse builds a shell from JSON after finding the product through XFProductMgr, and combine fills
 * one from status and balance models. The lateinit strings and lists are set only by
 * appendOrderInfo or combine, so reading avlMsg, noticeList, chargeId, chargeDesc, imsi or tools
 * on a bare parse result throws. Derived getters such as isMiMobile, showCard and toolsShow
 * combine the status code, the verify switch, the verify info and the synchronized flag.
 */
package com.miui.flow.account

import android.text.TextUtils
import com.miui.flow.product.XFProductInfo
import com.miui.flow.product.XFProductMgr
import com.miui.flow.util.XFDiversionHelper
import com.miui.flow.verify.XFVerifyInfo
import com.miui.mimobile.model.MmAccountBalanceInfo
import com.miui.mimobile.model.MmAccountStatusInfo
import org.json.JSONObject

/**
 * 副账户详情信息
 */
class XFAccountSubInfo private constructor(
    val subMmId: String,
    val productInfo: XFProductInfo,
) {
    /**
     * Stays 0 until appendOrderInfo sets it; combine never does, so a combined instance reports 0.
     */
    private var mSimInfoId: Long = 0L

    private lateinit var mNoticeList: List<String>
    private lateinit var mAvlMsg: String
    private lateinit var mChargeId: String
    private var mShowChargeRedDot = false
    private lateinit var mChargeDesc: String

    /**
     * Compared against the STATUS_* codes by isAvailable, isHalted, isInited and isMiMobile;
     * appendOrderInfo(json) stores any int from "status" unchecked.
     */
    private var mStatus = STATUS_INIT
    private lateinit var mImsi: String
    private var mImsiIsError: Boolean = false
    private var mSimStatus = SIM_STATUS_INIT

    private var mTodayFlow: Long = 0L
    /**
     * Neither appendOrderInfo overload nor combine writes this, so only the clientFlow setter
     * changes it and it survives merges.
     */
    private var mClientFlow: Long = 0L
    private var mTodayFee: Long = 0L
    private var mMonthFlow: Long = 0L
    private var mBalance: Long = 0L
    private var mGiftMoney: Long = 0L

    private var mVerifySwitch: Boolean = false
    private var mVerifyInfo: XFVerifyInfo? = null

    /**
     * Only a fallback for showCard when mVerifyInfo is null; parse sets it from "isShowCard" == 1
     * and combine forces true.
     */
    private var mShowCard = false
    /**
     * Chooses between the full and the filtered tool list in getSafeTools; no merge copies it.
     */
    private var mSynchronized: Boolean = false

    private lateinit var mTools: List<XFDiversionHelper.Diversion>

    val simInfoId get() = mSimInfoId
    var status: Int
        get() = mStatus
        set(value) {
            mStatus = value
        }

    var imsi: String
        get() = mImsi
        set(value) {
            mImsi = value
        }
    var imsiIsError: Boolean
        get() = mImsiIsError
        set(value) {
            mImsiIsError = value
        }
    var simStatus: Int
        get() = mSimStatus
        set(value) {
            mSimStatus = value
        }

    val giftMoney get() = mGiftMoney
    val todayFlow get() = mTodayFlow

    var clientFlow: Long
        get() = mClientFlow
        set(value) {
            mClientFlow = value
        }

    val todayFee get() = mTodayFee
    val monthFlow get() = mMonthFlow
    val balance get() = mBalance

    val verifySwitch get() = mVerifySwitch

    val verifyInfo get() = mVerifyInfo

    val showCard get() = mVerifyInfo?.isShowCard ?: mShowCard

    val avlMsg get() = mAvlMsg

    val noticeList get() = mNoticeList

    val chargeId get() = mChargeId

    val showChargeRedDot get() = mShowChargeRedDot

    val chargeDesc get() = mChargeDesc

    var synchronized: Boolean
        get() = mSynchronized
        set(value) {
            mSynchronized = value
        }

    val tools get() = mTools

    // Read by the home screen and the verify screens; appendOrderInfo reads them from the sub account's JSON.
    var buttonDescList: XFButtonDescList? = null
    val toolsShow get() = getSafeTools()
    var riskUser: Int = 0
    var trafficDelayMsg: String? = null
    var brokenNetwork: Int = 0
    var localAESKey: Boolean = false
    fun useLocalAESKey(): Boolean = localAESKey
    var needUpdate: Boolean = false
    fun needsUpdate(): Boolean = needUpdate

    /**
     * Copies every order field from another instance except mImsiIsError, mClientFlow, mShowCard
     * and mSynchronized, which keep this instance's values. Lists and verify info are shared by
     * reference, and the source's lateinit fields must already be set or reading them here throws.
     */
    fun appendOrderInfo(subInfo: XFAccountSubInfo) {
        mSimInfoId = subInfo.mSimInfoId

        mNoticeList = subInfo.mNoticeList
        mAvlMsg = subInfo.mAvlMsg

        mChargeId = subInfo.mChargeId
        mShowChargeRedDot = subInfo.mShowChargeRedDot
        mChargeDesc = subInfo.mChargeDesc

        mStatus = subInfo.mStatus
        mImsi = subInfo.mImsi
        mSimStatus = subInfo.mSimStatus
        mTodayFlow = subInfo.mTodayFlow
        mTodayFee = subInfo.mTodayFee
        mMonthFlow = subInfo.mMonthFlow
        mBalance = subInfo.mBalance
        mGiftMoney = subInfo.mGiftMoney

        mVerifySwitch = subInfo.mVerifySwitch
        mVerifyInfo = subInfo.mVerifyInfo

        mTools = subInfo.mTools
        buttonDescList = subInfo.buttonDescList
        riskUser = subInfo.riskUser
        trafficDelayMsg = subInfo.trafficDelayMsg
        brokenNetwork = subInfo.brokenNetwork
        localAESKey = subInfo.localAESKey
        needUpdate = subInfo.needUpdate
    }

    /**
     * Missing keys fall back to the opt defaults: 0, empty string, or false. Flags are true only
     * when the int equals exactly 1, so 2 yields false. mVerifyInfo is replaced only when
     * "verifyInfo" is an object, so an earlier value survives a response without it.
     */
    fun appendOrderInfo(json: JSONObject) {
        mSimInfoId = json.optLong("simInfoId")

        val noticeList = json.optJSONArray("noticeList")
        // An absent "noticeList" gives a length of 0, so the loop is skipped and the list ends up
        // empty rather than unset.
        val list = ArrayList<String>(noticeList?.length() ?: 0)
        for (i in 0 until (noticeList?.length() ?: 0)) {
            list.add(noticeList.optString(i))
        }
        mNoticeList = list.toList()

        mAvlMsg = json.optString("avlMsg")
        mChargeId = json.optString("chargeId")
        mShowChargeRedDot = json.optInt("showChargeRedDot") == 1
        mChargeDesc = json.optString("chargeDesc")
        mStatus = json.optInt("status")
        mImsi = json.optString("imsi")
        mImsiIsError = json.optInt("imsiIsError") == 1
        mSimStatus = json.optInt("simStatus")
        mTodayFlow = json.optLong("todayFlow")
        mTodayFee = json.optLong("todayFee")
        mMonthFlow = json.optLong("monthFlow")
        mBalance = json.optLong("balance")
        mGiftMoney = json.optLong("giftMoney")
        mVerifySwitch = json.optInt("forceVerifyEnableSwitch") == 1
        json.optJSONObject("verifyInfo")?.let {
            mVerifyInfo = XFVerifyInfo.parse(it, subMmId)
        }

        // As with notices, an absent "tools" array yields an empty list; each entry becomes a
        // Diversion built from its title, action and type.
        val tools = json.optJSONArray("tools")
        val toolList = ArrayList<XFDiversionHelper.Diversion>(tools?.length() ?: 0)
        val diversionHelper = XFDiversionHelper()
        for (idx in 0 until (tools?.length() ?: 0)) {
            val tool = tools.optJSONObject(idx)
            toolList.add(
                diversionHelper.createDiversion(
                    tool.optString("title"),
                    tool.optString("action"),
                    tool.optInt("type")
                )
            )
        }
        mTools = toolList.toList()
        buttonDescList = XFButtonDescList.parse(json.optJSONObject("buttonDescList"))
        riskUser = json.optInt("riskUser")
        // Unlike the other strings, this one gets null instead of an empty string when the key is
        // absent.
        trafficDelayMsg = json.optString("trafficDelayMsg", null)
        brokenNetwork = json.optInt("brokenNetwork")
        localAESKey = json.optInt("localAESKey") == 1
        needUpdate = json.optInt("needUpdate") == 1
    }

    /**
     * Once synchronized, the full list is returned. Otherwise a copy drops only the first tool
     * titled "实名信息", so duplicates stay and mTools is untouched. Example: [A, 实名信息, B]
     * unsynchronized gives [A, B].
     */
    fun getSafeTools(): List<XFDiversionHelper.Diversion> {
        return if (mSynchronized) {
            mTools
        } else {
            val tools = mTools.toMutableList()
            val idx = tools.indexOfFirst { it.title == "实名信息" }
            if (idx != -1) {
                tools.removeAt(idx)
            }
            tools.toList()
        }
    }

    /**
     * Depends only on the product, not on status or verification.
     */
    fun canEnable(): Boolean {
        return productInfo.isMiMobile
    }

    val verifyMsg get() = mVerifyInfo?.verifyMsg ?: ""

    /**
     * A null verify info or status counts as 0, so this is true only from 7 up: 6 gives false, 7
     * gives true.
     */
    val isOCRCheked get() = mVerifyInfo?.verifyStatus.let { (it ?: 0) >= 7 }
    val isShowVerifyEntry get() = mVerifyInfo?.isShow ?: false
    val isVerifySwitch get() = mVerifySwitch
    fun hasVerified() = mVerifyInfo?.hasVerified() ?: false

    val isVerified get() = mVerifyInfo?.isVerified ?: false
    /**
     * The fallback showCard checks mVerifyInfo again and ends at mShowCard, so this always equals
     * showCard.
     */
    val isShowCard get() = mVerifyInfo?.isShowCard ?: showCard
    /**
     * Status must be STATUS_VALID. With the verify switch on, verify info must report hasVerified,
     * but missing verify info counts as verified. Example: switch on, info null, status 10 gives
     * true; switch on, hasVerified false gives false; status 20 gives false.
     */
    val isMiMobile get() = (
        if (mVerifySwitch) {
            mVerifyInfo?.hasVerified() ?: true
        } else {
            true
        }
        ) && mStatus == STATUS_VALID

    /**
     * Covers both halt codes, 20 and 21.
     */
    val isHalted get() = mStatus == STATUS_HALT || mStatus == STATUS_HALT_UNAUTH
    val isInited get() = mStatus == STATUS_INIT
    val isAvailable get() = mStatus == STATUS_VALID

    companion object {
        const val STATUS_INIT = 0
        const val STATUS_VALID = 10
        const val STATUS_HALT = 20
        const val STATUS_HALT_UNAUTH = 21

        const val SIM_STATUS_INIT = 0
        const val SIM_STATUS_APPLIED = 1
        const val SIM_STATUS_ACTIVATING = 3
        const val SIM_STATUS_ENABLED = 10000

        @JvmStatic
        fun parse(json: JSONObject): XFAccountSubInfo? {
            val productInfo = XFProductMgr.getInstance().findProductInfoById(json.optString("productId"))

            if (productInfo != null) {
                val subInfo = XFAccountSubInfo(json.optString("subMmId"), productInfo)
                subInfo.mShowCard = json.optInt("isShowCard") == 1
                return subInfo
            }

            return null
        }

        @JvmStatic
        fun parseSubMmId(json: JSONObject): String {
            return json.optString("subMmId")
        }

        @JvmStatic
        fun combine(statusInfo: MmAccountStatusInfo, balanceInfo: MmAccountBalanceInfo): XFAccountSubInfo? {
            if (TextUtils.isEmpty(statusInfo.productId)) {
                return null
            }

            val productInfo = XFProductMgr.getInstance().findProductInfoById(statusInfo.productId)
            if (productInfo == null) {
                return null
            }

            val subInfo = XFAccountSubInfo(statusInfo.mmId.toString(), productInfo)

            subInfo.mShowCard = true

            // Unlike parse, this fills every lateinit field, so a combined instance can be read at
            // once.
            subInfo.mNoticeList = listOf()
            subInfo.mAvlMsg = statusInfo.avlMsg
            subInfo.mChargeId = statusInfo.chargeId
            subInfo.mShowChargeRedDot = statusInfo.showChargeRedDot == 1
            subInfo.mChargeDesc = statusInfo.chargeDesc

            subInfo.status = statusInfo.status
            subInfo.imsi = statusInfo.lastImsi
            subInfo.simStatus = statusInfo.simStatus
            // Long division truncates: 2500 becomes 2.
            subInfo.mTodayFlow = balanceInfo.useFlowForDay / 1024
            // Month flow reads -1 here; mImsiIsError, mClientFlow and the fields after tools, such
            // as buttonDescList and riskUser, keep their defaults.
            subInfo.mMonthFlow = -1
            subInfo.mTodayFee = balanceInfo.useAmountForDay
            subInfo.mBalance = balanceInfo.balance
            subInfo.mGiftMoney = 0

            subInfo.mVerifySwitch = statusInfo.forceVerifyEnableSwitch == 1
            subInfo.mVerifyInfo = statusInfo.verifyInfo

            subInfo.mTools = statusInfo.tools

            return subInfo
        }
    }
}
