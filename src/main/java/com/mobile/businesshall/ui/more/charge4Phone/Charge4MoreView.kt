package com.mobile.businesshall.ui.more.charge4Phone

import com.mobile.businesshall.bean.CommonProduct
import com.mobile.businesshall.bean.RecommendResponse

/**
 * The "recharge any number" page as Charge4MorePresenter drives it.
 */
interface Charge4MoreView {
    /**
     * false when there is no network: the page shows its offline state instead of the products.
     */
    fun setLoading(networkAvailable: Boolean)

    fun showRechargeNotice(notice: String?)

    /**
     * The recharge amounts of product for phoneNumber; all null clears them.
     */
    fun showRechargeProduct(product: CommonProduct?, notice: String?, phoneNumber: String?)

    fun showPopUpWindow(popUpWindowRec: RecommendResponse.Data.PopUpWindowRec?)

    fun showRecommendGoodThing(recommendGoodThing: RecommendResponse.Data.ContactRec.RecommendGoodThing?)

    fun showRecommendList(recommendList: MutableList<RecommendResponse>?)

    /**
     * Writes phoneNumber into the input box; fromUser writes it without re-formatting it.
     */
    fun setPhoneNumber(phoneNumber: String?, fromUser: Boolean)

    fun getSelectedTags(): ArrayList<String>?

    fun enableChargeCards()

    fun disableChargeCards()

    fun showSimLayout(showEditTagLayout: Boolean)
}
