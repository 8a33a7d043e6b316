/*
 * Declares the operations a charge screen presenter offers on top of SimObservableAbsPresenter.
 * These cover reading and changing the selected phone number and SIM slot, checking and matching
 * phone numbers, and controlling the lifecycle through loadData, refreshSimInfo and release.
 */
package com.mobile.businesshall.ui.main

import com.mobile.businesshall.bean.CacheData
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.bean.SimilarPhoneNumberEntry
import com.mobile.businesshall.common.interfaces.SimObservableAbsPresenter

interface ChargePresenter : SimObservableAbsPresenter {
    fun cacheData(): CacheData

    fun clearSimSelection()

    fun findSimilarPhoneNumber(phoneNumber: String): SimilarPhoneNumberEntry

    fun getSimInfo(): SimInfo

    fun getPhoneNumber(): String

    fun getSimCount(): Int

    fun getSimSlot(): Int

    fun isValidPhoneNumber(phoneNumber: String): Boolean

    fun loadData()

    fun refreshSimInfo()

    fun release()

    fun selectPhoneNumber(phoneNumber: String)

    fun setDisplayName(name: String)

    fun setPhoneNumber(phoneNumber: String)

    fun setSimSlot(phoneNumber: String, simSlot: Int)

    fun updateSimPhoneNumber(simSlot: Int, phoneNumber: String)
}
