/*
 * Builds per-slot SIM descriptions and fills them in from telephony, account activation data,
 * secure settings and a content provider. initSimInfos creates one SimInfo per phone slot with its
 * IMSI, and getSimInfo then marks the virtual SIM, sets the carrier tag in operation, resolves
 * phone numbers and merges package usage rows into the same list. The carrier tag decides later
 * steps: "MS", "VS" and "MIMOBILE" entries skip number lookup and get only partial usage data.
 * getSimInfo can also ask the provider to run a data correction for the slot that
 * BusinessSimInfoMgr reports as current.
 */
package com.mobile.businesshall.utils

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.control.BusinessSimInfoMgr
import com.mobile.businesshall.control.SimPkgStateMgr
import com.mobile.businesshall.widget.PackageDataView
import com.xiaomi.accountsdk.activate.ActivateManager
import miui.telephony.PhoneNumberUtils
import miui.telephony.TelephonyManager
import miuix.provider.ExtraSettings

object SimUtils {
    private const val TAG: String = "BH-SimUtils"

    private const val URI_SIM_INVOKE_ADJUST_DATA = "content://com.miui.networkassistant.provider/sms_correction"

    const val URI_SIM_PKG_DATA: String = "content://com.miui.networkassistant.provider/datausage_status_detailed"
    const val URI_SIM_PKG_DATA_VSIM: String = "content://com.miui.networkassistant.provider/bill_traffic_inquire"

    /**
     * Indexes run from 0 to phoneCount-1, so list position equals slot id, which getSimInfo and
     * getSimPkgData rely on. A failing IMSI lookup is swallowed and leaves that slot not inserted;
     * for example, a two-slot phone with a card only in slot 1 yields two entries, the first with
     * isInserted false.
     */
    fun initSimInfos(): java.util.ArrayList<SimInfo?> {
        val count = TelephonyManager.getDefault().getPhoneCount()
        val simInfos = ArrayList<SimInfo?>()
        for (i in 0..<count) {
            val simInfo = SimInfo()
            simInfo.slotId = i
            try {
                simInfo.imsi = TelephonyManager.getDefault().getSubscriberIdForSlot(i)
            } catch (e: Throwable) {
            }
            simInfo.isInserted = !TextUtils.isEmpty(simInfo.imsi)
            simInfos.add(simInfo)
        }
        return simInfos
    }

    /**
     * Expects every entry to be non-null and its position to be its slot id. Entries with an empty
     * IMSI are not classified but still receive package data below.
     */
    fun getSimInfo(infoList: java.util.ArrayList<SimInfo?>, executeAdjustData: Boolean = false) {
        val vsimEnabled = isVirtualSimEnabled(ModuleApplication.getApplicationContext())
        var vsimSlotId = -1
        if (vsimEnabled) {
            // When no virtual SIM is enabled, -1 matches no index, so no entry is marked isVsim;
            // the settings read falls back to 0 when the key is absent.
            vsimSlotId = getVirtualSimSlotId(ModuleApplication.getApplicationContext())
        }
        val simCount = infoList.size
        for (i in 0..<simCount) {
            if (!TextUtils.isEmpty(infoList.get(i)!!.imsi)) {
                infoList.get(i)!!.isVsim = vsimSlotId == i
                if (infoList.get(i)!!.isVsim) {
                    val simInfo: SimInfo = infoList.get(i)!!
                    // "MS" only when the misim IMSI setting equals the virtual SIM IMSI, otherwise
                    // "VS".
                    simInfo.operation = if (isMiSimEnabled(ModuleApplication.getApplicationContext())) "MS" else "VS"
                } else {
                    fillOperation(infoList.get(i)!!)
                }

                // The activation API is tried first and isManual becomes true only when it yields
                // no number; the Android line number is then used only if phoneNumber is still
                // empty.
                if (!arrayOf<String?>("MIMOBILE", "MS", "VS").contains(infoList.get(i)!!.operation)) {
                    val simInfo: SimInfo = infoList.get(i)!!
                    simInfo.isManual = !getPhoneNumByMIUIApi(infoList.get(i)!!)
                    getPhoneNumByAndroidApi(infoList.get(i)!!)
                } else {
                    infoList.get(i)!!.isManual = false
                }
            }
        }

        // Runs for every slot, after operation is set, because getSimPkgData picks which columns
        // to copy by that tag.
        getSimPkgData(infoList)

        if (executeAdjustData) {
            try {
                val curSimInfo = BusinessSimInfoMgr.getCurSimInfo()
                val curSlotId = BusinessSimInfoMgr.curSlotId
                // Correction is requested only for an inserted physical SIM that is not tagged
                // "MIMOBILE"; any provider failure is only logged.
                if (curSimInfo != null && curSimInfo.isInserted
                    && !curSimInfo.isVsim && curSimInfo.operation != "MIMOBILE"
                ) {
                    LogUtils.d(TAG, "调用了网络助手发送短信")
                    val resolver: ContentResolver = ModuleApplication.getApplicationContext().getContentResolver()
                    val uri = Uri.parse(SimUtils.URI_SIM_INVOKE_ADJUST_DATA)
                    val values = ContentValues()
                    values.put("sim_slot_num_tag", curSlotId)
                    values.put("correction_type", 7)
                    values.put("from", BusinessConstant.Channel.getDefaultChannelType())
                    resolver.update(uri, values, null, null)
                    LogUtils.d("miui_business", "getNetWorkAssistantSuccess")
                }
            } catch (e: Exception) {
                LogUtils.d("miui_business", "getNetWorkAssistantFail")
            }
        }
    }

    /**
     * Checks run in order: display name match, then MCC/MNC groups, and otherwise the raw display
     * name (possibly null) becomes the tag.
     */
    fun fillOperation(mSimInfo: SimInfo) {
        val operatorName = TelephonyManager.getDefault().getSimOperatorNameForSlot(mSimInfo.slotId)
        if (TextUtils.equals(operatorName, "小米移动") || TextUtils.equals(operatorName, "小米移動") || TextUtils.equals(operatorName, "Mi Mobile")) {
            mSimInfo.operation = "MIMOBILE"
            return
        }
        val operator = TelephonyManager.getDefault().getSimOperatorForSlot(mSimInfo.slotId)
        if (operator != null) {
            when (operator) {
                "46000", "46002", "46004", "46007", "46008" -> {
                    mSimInfo.operation = "CMCC"
                    if (mSimInfo.phoneNumber.length == 0) {
                    }
                    return
                }

                "46001", "46006", "46009", "46010" -> {
                    // The length check keeps substring(9, 12) in range; an ICCID whose characters
                    // at indexes 9 to 11 equal the tested code is tagged "MIMOBILE" instead of
                    // "CU".
                    val iccid = TelephonyManager.getDefault().getSimSerialNumberForSlot(mSimInfo.slotId)
                    if (iccid != null && iccid.length > 11) {
                        val try_mimobile = iccid.substring(9, 12)
                        if (TextUtils.equals(try_mimobile, "423")) {
                            mSimInfo.operation = "MIMOBILE"
                            return
                        }
                    }
                    mSimInfo.operation = "CU"
                    return
                }

                "46003", "46011", "46012" -> {
                    mSimInfo.operation = "CT"
                    //对于电信卡需要进一步进行判断是否是小米电话卡
                    if (mSimInfo.phoneNumber != "") {
                        val miOperatorName =
                            PhoneNumberUtils.PhoneNumber.parse(mSimInfo.phoneNumber)
                                .getOperator(ModuleApplication.getApplicationContext())
                        if (TextUtils.equals(miOperatorName, "小米移动") || TextUtils.equals(miOperatorName, "小米移動") || TextUtils.equals(
                                miOperatorName,
                                "Mi Mobile"
                            )
                        ) {
                            mSimInfo.operation = "MIMOBILE"
                            return
                        }
                    }
                    // Without a matching number lookup the tag stays "CT".
                    return
                }

                else -> {}
            }
        }
        // Reached when the operator code is null or in none of the groups above.
        mSimInfo.operation = operatorName
    }

    /**
     * Returns true only for a non-empty cleaned activation number; any exception, such as missing
     * activation data, gives false and leaves the entry unchanged.
     */
    private fun getPhoneNumByMIUIApi(info: SimInfo): Boolean {
        try {
            val cleaned = StringUtils.cleanPhone(
                ActivateManager.get(ModuleApplication.getApplicationContext())
                    .getActivateInfo(info.slotId).getResult().getString("activate_phone")
            )
            if (!TextUtils.isEmpty(cleaned)) {
                info.phoneNumber = StringUtils.cleanPhone(cleaned)
                info.isManual = false
                return true
            }
        } catch (ignored: Throwable) {
        }
        return false
    }

    /**
     * Never overwrites an existing number, returning false in that case. Otherwise it stores the
     * cleaned line number and returns true even when that number is empty.
     */
    private fun getPhoneNumByAndroidApi(info: SimInfo): Boolean {
        try {
            if (!TextUtils.isEmpty(info.phoneNumber)) {
                return false
            }
            info.phoneNumber = (
                StringUtils.cleanPhone(
                    StringUtils.cleanPhone(TelephonyManager.getDefault().getLine1NumberForSlot(info.slotId))
                )
            )
            return true
        } catch (ignored: Throwable) {
        }
        return false
    }

    /**
     * Each provider row is matched to a list entry by its sim_slot column, so a slot outside the
     * list raises an exception that the generic catch logs.
     */
    private fun getSimPkgData(list: ArrayList<SimInfo?>?) {
        LogUtils.d(TAG, "call getSimPkgData")
        if (list == null) {
            return
        }
        try {
            val cursor = ModuleApplication.getApplicationContext().getContentResolver()
                .query(Uri.parse(SimUtils.URI_SIM_PKG_DATA), null, null, null, null)
            if (cursor != null) {
                cursor.use { cursor ->
                    if (cursor.moveToFirst()) {
                        do {
                            val simInfo = list.get(cursor.getInt(cursor.getColumnIndex("sim_slot")))
                            // "MS" rows are ignored entirely, and "MIMOBILE" rows are ignored once
                            // packageType is 1; this method never writes packageType for those
                            // tags, so that value comes from elsewhere.
                            if (TextUtils.equals(simInfo!!.operation, "MS")
                                || (TextUtils.equals(simInfo.operation, "MIMOBILE") && simInfo.packageType == 1)
                            ) {
                                continue
                            }
                            // "VS" and the remaining "MIMOBILE" entries keep only today's usage;
                            // their limits and package type are left as they were.
                            if (TextUtils.equals(simInfo.operation, "VS")
                                || TextUtils.equals(simInfo.operation, "MIMOBILE")
                            ) {
                                // VSIM 查询
                                simInfo.todayUsed = cursor.getLong(cursor.getColumnIndex("today_used"))
                                continue
                            }
                            simInfo.packageType = cursor.getInt(cursor.getColumnIndex("package_type"))
                            simInfo.totalLimit = cursor.getLong(cursor.getColumnIndex("total_limit"))
                            simInfo.monthUsed = cursor.getLong(cursor.getColumnIndex("month_used"))
                            simInfo.todayUsed = cursor.getLong(cursor.getColumnIndex("today_used"))
                            simInfo.billValue = cursor.getString(cursor.getColumnIndex("bill_value"))
                            simInfo.adjustTime = cursor.getLong(cursor.getColumnIndex("traffic_time"))
                            // Monthly packages subtract the month's usage and others subtract
                            // today's, for example totalLimit 10000 minus monthUsed 3000 leaves
                            // 7000, or totalLimit 500 minus todayUsed 200 leaves 300.
                            simInfo.remaining = (
                                if (simInfo.packageType == PackageDataView.SIM_PKG_TYPE_MONTHLY) (simInfo.totalLimit!! - simInfo.monthUsed!!) else (simInfo.totalLimit!! - simInfo.todayUsed!!)
                            )
                        } while (cursor.moveToNext())
                    }
                }
            }
            // Also marks data as loaded when the provider returns no cursor or no rows.
            SimPkgStateMgr.setSimPkgDataLoaded(true)
        } catch (e: IllegalArgumentException) {
            LogUtils.e(TAG, "getSimPkgData : ", e)
            // Only IllegalArgumentException clears the loaded flag; other exceptions leave it as
            // it was.
            SimPkgStateMgr.setSimPkgDataLoaded(false)
        } catch (e: Exception) {
            LogUtils.e(TAG, "getSimPkgData : ", e)
        }
        LogUtils.d(TAG, "getSimPkgData: " + list)
    }

    /**
     * Returns the first row whose sim_slot equals slotId; the return inside use still closes the
     * cursor. Null means no matching row, no cursor, or a failed query.
     */
    fun getTodayUsedData(slotId: Int): Long? {
        LogUtils.d(TAG, "call getTodayUsedData")
        try {
            val cursor = ModuleApplication.getApplicationContext().getContentResolver()
                .query(Uri.parse(SimUtils.URI_SIM_PKG_DATA), null, null, null, null)
            if (cursor != null) {
                cursor.use { cursor ->
                    if (cursor.moveToFirst()) {
                        do {
                            if (cursor.getInt(cursor.getColumnIndex("sim_slot")) == slotId) {
                                return cursor.getLong(cursor.getColumnIndex("today_used"))
                            }
                        } while (cursor.moveToNext())
                    }
                }
            }
        } catch (e: IllegalArgumentException) {
            LogUtils.e(TAG, "getTodayUsedData : ", e)
        } catch (e: Exception) {
            LogUtils.e(TAG, "getTodayUsedData : ", e)
        }
        return null
    }

    fun isVirtualSimEnabled(context: Context): Boolean {
        val vsimImsi =
            ExtraSettings.Secure.getString(context.getContentResolver(), "virtual_sim_imsi", "")
        // An absent key reads as the default empty string, so the virtual SIM counts as disabled.
        return !TextUtils.isEmpty(vsimImsi)
    }

    fun getVirtualSimSlotId(context: Context): Int {
        // Defaults to slot 0 when unset, so callers check isVirtualSimEnabled first, as getSimInfo
        // does.
        return ExtraSettings.Secure.getInt(context.getContentResolver(), "virtual_sim_slot_id", 0)
    }

    fun isMiSimEnabled(context: Context): Boolean {
        val imsi =
            ExtraSettings.Secure.getString(context.getContentResolver(), "misim_imsi", null)
        // Requires a non-empty misim IMSI, an enabled virtual SIM and equal IMSIs, so a stale
        // misim entry alone gives false.
        return !TextUtils.isEmpty(imsi) && isVirtualSimEnabled(context) && (imsi == getVirtualSimImsi(
            context
        ))
    }

    fun getVirtualSimImsi(context: Context): String {
        return ExtraSettings.Secure.getString(context.getContentResolver(), "virtual_sim_imsi", "")
    }
}
