package com.mobile.businesshall.ui.more.traffic4More.view

import com.mobile.businesshall.bean.CommonProduct
import com.mobile.businesshall.bean.CommonProductsEntry
import com.mobile.businesshall.bean.RecommendResponse

/**
 * The "traffic for any number" page as Traffic4MorePresenter drives it.
 */
interface TrafficView {
    /**
     * false when there is no network: the page shows its offline state instead of the products.
     */
    fun setNetworkAvailable(networkAvailable: Boolean)

    fun showTrafficNotice(notice: String?)

    /**
     * The traffic packages, one grid per category, for phoneNumber.
     */
    fun showTrafficProducts(products: List<CommonProduct>?, notice: String?, phoneNumber: String?)

    fun showTrafficConfig(trafficConfig: CommonProductsEntry.TrafficConfig?)

    fun showContactMisimRec(misimRecommend: RecommendResponse.Data.ContactMisimRec?)

    fun showPopUpWindow(popUpWindowRec: RecommendResponse.Data.PopUpWindowRec?)

    /**
     * Writes text into the input box; onceDisableTextObserver writes it without re-formatting it.
     */
    fun setPhoneText(text: String?, onceDisableTextObserver: Boolean)

    fun getSelectedTags(): ArrayList<String>?

    fun enableCards()

    fun disableCards()
}
