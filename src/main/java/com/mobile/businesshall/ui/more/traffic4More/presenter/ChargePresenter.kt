/*
 * Declares the presenter contract for the traffic-and-charge screen, which sets the channel and
 * source tag and loads product data for one SIM.
 */
package com.mobile.businesshall.ui.more.traffic4More.presenter

import com.mobile.businesshall.common.interfaces.SimObservableAbsPresenter

interface ChargePresenter : SimObservableAbsPresenter {
    //设置渠道号
    var channel: String
    //设置sourceTag值
    fun updateSourceTag(sourceTag: String?)

    //流量和话费获取SIM卡信息，用于界面展示使用
    fun scheduleFetchDataBySim(slotId: Int, phoneNumber: String?)

    fun onResume()

    fun onPause()

    fun removeProductData(phoneNumber: String?)
}
