/*
 * Declares what a home page presenter must offer: lifecycle hooks, channel and SIM slot state,
 * product, order and privacy requests, and lookups of numbers. Because it extends IPresenter,
 * implementations also take onDestroy.
 */
package com.miui.businesshall.ui.home

import com.miui.businesshall.base.IPresenter
import com.mobile.businesshall.bean.CacheData
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.bean.SimilarPhoneNumberEntry

/**
 * What the older hall's home page asks of its presenter.
 */
interface IHomePresenter : IPresenter {
    fun onCreate()

    fun onResume()

    /**
     * The result is nullable, so callers must handle the case where no cache data is held.
     */
    fun getCurrentCacheData(): CacheData?

    fun setChannel(channel: String)

    fun getChannel(): String

    fun initSimCache(slotId: Int, phone: String?)

    fun adjustSimPkgData(slotId: Int, phone: String?, onlyUpdateSim: Boolean)

    fun scheduleFetchDataBySim(slotId: Int, phone: String?)

    fun refreshProductData(phone: String?)

    fun fetchTrafficOrderData()

    fun prepareShowPhoneNum(number: String?, slotId: Int)

    fun resetSimInfoList()

    fun getSimCardCount(): Int

    fun getCurSlotId(): Int

    fun judgeBindSim(number: String?): Boolean

    fun getCurSimInfo(): SimInfo?

    fun checkWhiteList()

    /**
     * The result is nullable, so callers must handle a number that has no entry.
     */
    fun findSimilarNumber(number: String?): SimilarPhoneNumberEntry?

    fun putChargedCache(number: String?)

    fun agreePrivacy()

    fun checkUpdatePrivacy()
}
