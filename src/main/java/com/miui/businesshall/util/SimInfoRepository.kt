package com.miui.businesshall.util

import com.google.gson.Gson
import com.miui.common.utils.HintPrefs
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.utils.SimUtils

/**
 * The SIM cards of the phone as the home page shows them: read from the telephony service and the
 * network assistant, and the last adjusted list kept on the device.
 */
object SimInfoRepository {

    private const val KEY_SIM_INFO_LIST = "sim_info_list"

    /**
     * One entry per slot, with operator, number and the network assistant's usage filled in.
     */
    @JvmStatic
    fun loadSimInfoList(): ArrayList<SimInfo> {
        val infos = SimUtils.initSimInfos()
        SimUtils.getSimInfo(infos)
        return ArrayList(infos.filterNotNull())
    }

    @JvmStatic
    fun saveSimInfoList(list: ArrayList<SimInfo>) {
        HintPrefs.putString(KEY_SIM_INFO_LIST, Gson().toJson(list))
    }

    /**
     * Today's usage of the slot as the network assistant counts it, or null when it has none.
     */
    @JvmStatic
    fun getTodayUsed(slotId: Int): Long? = SimUtils.getTodayUsedData(slotId)
}
