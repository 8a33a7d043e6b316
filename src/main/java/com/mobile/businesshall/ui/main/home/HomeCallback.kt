/*
 * Declares the view side of the home page: each method receives one section's data, and the
 * presenter decides when to call it. The product methods also take the phone number the products
 * belong to and the real flag, so the view can tell placeholders from server data. The
 * recommendation methods take parsed parts of RecommendResponse, each of them nullable.
 */
package com.mobile.businesshall.ui.main.home

import com.mobile.businesshall.bean.CommonProduct
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.bean.UpdatePrivacyBean

/**
 * What BusinessHomePresenter shows on the home page. real is false while placeholder products are
 * shown before the server answers.
 */
interface HomeCallback {
    fun setNetworkState(isOnline: Boolean)

    fun showRechargeProduct(product: CommonProduct?, notice: String?, phoneNumber: String?, real: Boolean)

    fun showTrafficProduct(products: List<CommonProduct>?, notice: String?, phoneNumber: String?, real: Boolean)

    fun showTrafficServerProduct(product: CommonProduct?, phoneNumber: String?, real: Boolean)

    fun showContactNoCard(contactNoCard: RecommendResponse.Data.ContactNoCard?)

    fun showActivityData(activityData: MutableList<RecommendResponse.Data.ActivityData>?)

    fun showTrafficQuery(queries: MutableList<RecommendResponse.Data.ContactIndexTrafficQuery>?, simInfo: SimInfo)

    fun showVirtualCard(virtualCards: List<RecommendResponse.Data.ContactIndexVirtualCard>?)

    fun showPopUpWindow(popUpWindowRec: RecommendResponse.Data.PopUpWindowRec?)

    /**
     * Unlike the recommendation sections, the privacy update data is non-null here, so a caller
     * must drop a missing payload before calling.
     */
    fun showPrivacyUpdate(data: UpdatePrivacyBean.Data)
}
