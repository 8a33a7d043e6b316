package com.miui.businesshall.util

import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.utils.SimUtils

/**
 * The SIM cards of the phone as the home page shows them, read from the telephony service and the
 * network assistant.
 */
object SimInfoRepository {

    /**
     * One entry per slot, with operator, number and the network assistant's usage filled in.
     */
    @JvmStatic
    fun loadSimInfoList(): ArrayList<SimInfo> {
        val infos = SimUtils.initSimInfos()
        SimUtils.getSimInfo(infos)
        return ArrayList(infos.filterNotNull())
    }

    /**
     * Writes the network assistant's latest (corrected) usage and bill into the given cards, in
     * place. It reads a content provider, so it runs off the main thread.
     */
    @JvmStatic
    fun saveSimInfoList(list: ArrayList<SimInfo>) {
        SimUtils.getSimInfo(ArrayList<SimInfo?>(list))
    }

    /**
     * Today's usage of the slot as the network assistant counts it, or null when it has none.
     */
    @JvmStatic
    fun getTodayUsed(slotId: Int): Long? = SimUtils.getTodayUsedData(slotId)
}
