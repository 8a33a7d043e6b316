/*
 * Presenter contract for the home screen that adds privacy, order migration, SIM and whitelist
 * operations on top of SIM observation. Only addPopWindowListener has a body, and it registers the
 * listener on the shared BusinessSimInfoMgr rather than on the presenter.
 */
package com.mobile.businesshall.ui.main.home

import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.common.interfaces.SimObservableAbsPresenter
import com.mobile.businesshall.control.BusinessSimInfoMgr

interface IHomePresenter : SimObservableAbsPresenter {

    fun addPopWindowListener(listener: BusinessSimInfoMgr.PopWindowListener) {
        BusinessSimInfoMgr.setPopWindowListener(listener)
    }

    fun agreePrivacy()

    fun queryPrivacyUpdate()

    fun migrateOrders()

    fun updateSimInfo(info: SimInfo)

    fun deleteSavedNumber(phoneNumber: String?)

    fun initSim(slotId: Int, phoneNumber: String?, force: Boolean = false)

    fun setLaunchFrom(launchFrom: String)

    fun getChannel(): String

    fun checkWhitelist()
}
