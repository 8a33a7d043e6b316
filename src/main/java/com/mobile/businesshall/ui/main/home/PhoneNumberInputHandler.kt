/*
 * Acts as a (String) -> Unit callback that applies a typed phone number to one SimInfo. It stores
 * the number, saves the SIM cache, refreshes the number tab view and clears the complete-number
 * tip. It then runs SimUtils.fillOperation on the info and passes that same info to the presenter.
 */
package com.mobile.businesshall.ui.main.home

import com.mobile.businesshall.R
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.control.BusinessSimInfoMgr
import com.mobile.businesshall.utils.SimUtils
import com.mobile.businesshall.widget.SimContainerView

internal class PhoneNumberInputHandler(
    private val info: SimInfo,
    private val fragment: BusinessHomeFragment
) : Function1<String, Unit> {

    override fun invoke(phoneNumber: String) {
        onPhoneNumberInput(phoneNumber)
    }

    private fun onPhoneNumberInput(phoneNumber: String) {
        info.phoneNumber = phoneNumber
        BusinessSimInfoMgr.saveCacheData()
        // requireView throws if the fragment has no view at the time of the call.
        val simContainerView: SimContainerView = fragment.requireView().findViewById(R.id.view_number_tab)
        simContainerView.refreshView()
        fragment.updateCompleteNumberTip(false, null)
        SimUtils.fillOperation(info)
        (fragment.presenter as IHomePresenter?)?.updateSimInfo(info)
    }
}
