/*
 * Gives presenters default methods to register and unregister three kinds of listeners kept by the
 * shared BusinessSimInfoMgr: SIM view changes, adjust-finish events and phone-number view changes.
 * Registrations live in the manager until the matching remove is called.
 */
package com.mobile.businesshall.common.interfaces

import com.mobile.businesshall.base.BasePresenter
import com.mobile.businesshall.control.BusinessSimInfoMgr
import com.mobile.businesshall.control.BusinessSimInfoMgr.AdjustFinishChangeListener
import com.mobile.businesshall.control.BusinessSimInfoMgr.PhoneNumberViewShouldChangeListener
import com.mobile.businesshall.control.BusinessSimInfoMgr.SimViewShouldChangeListener

interface SimObservableAbsPresenter : BasePresenter {
    fun addSimViewListener(observer: SimViewShouldChangeListener) {
        BusinessSimInfoMgr.addSimViewListener(observer)
    }


    fun removeSimViewListener(observer: SimViewShouldChangeListener) {
        BusinessSimInfoMgr.removeSimViewListener(observer)
    }

    /**
     * Adjust-finish and phone-number listeners are added to and removed from the collections
     * returned by the manager's getters, rather than through dedicated add/remove methods.
     */
    fun addAdjustFinishChangeListener(observer: AdjustFinishChangeListener) {
        BusinessSimInfoMgr.getAdjustFinishListeners().add(observer)
    }

    fun removeAdjustFinishChangeListener(observer: AdjustFinishChangeListener) {
        BusinessSimInfoMgr.getAdjustFinishListeners().remove(observer)
    }

    fun addPhoneNumberViewListener(observer: PhoneNumberViewShouldChangeListener) {
        BusinessSimInfoMgr.getPhoneNumberListeners().add(observer)
    }

    fun removePhoneNumberViewListener(observer: PhoneNumberViewShouldChangeListener) {
        BusinessSimInfoMgr.getPhoneNumberListeners().remove(observer)
    }

}
