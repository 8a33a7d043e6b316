/*
 * Lists what the presenter may set on the home page: SIM pages, the number field and its tags, the
 * charge and traffic products, orders, banners and privacy. It extends CardOnClickListener, so the
 * page also answers card clicks. Two members have default bodies: clearProductData resets the
 * three product views through the page's own setters, and getContactNumbers reads the shared
 * PhoneNumberInfoCache.
 */
package com.miui.businesshall.ui.home

import com.miui.businesshall.data.bean.order.FlowOrderInfo
import com.miui.businesshall.ui.home.viewholder.CardOnClickListener
import com.mobile.businesshall.bean.CommonProduct
import com.mobile.businesshall.bean.MnoProductList
import com.mobile.businesshall.bean.RecommendResponse.Data.ContactNoCard.NoCardItem as NoSimRecProduct
import com.mobile.businesshall.bean.RecommendResponse.Data.ContactRec.RecommendGoodThing as SimExistRecProduct
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.bean.SimNumber
import com.mobile.businesshall.bean.UpdatePrivacyBean

/**
 * The older hall's home page as its presenter drives it.
 */
interface IHomeView : CardOnClickListener {
    /**
     * The list is nullable, so the page must handle having no SIM data.
     */
    fun setSimDataView(simInfoList: ArrayList<SimInfo>?, curSlot: Int)

    fun setPhoneNumberView(curPhoneNumber: String?, simNumberList: List<SimNumber>?,
                           tagsNumberList: ArrayList<String>?, recentNumberList: ArrayList<String>?)

    fun updateSimNumberTags(simNumbers: List<SimNumber>?)

    fun getTagsNumber(): ArrayList<String>?

    fun setPhoneText(newPhoneNumber: String?, removeWatcher: Boolean)

    fun sameOrNullPhoneNumberToScroll(phoneNumber: String?)

    fun adjustFailure()

    fun adjustSuccess()

    fun setNoticeView(errorTip: String?)

    fun setChargeView(commonProduct: CommonProduct?, phoneNumber: String?)

    fun setTrafficView(productList: List<CommonProduct>?, phoneNumber: String?)

    fun setTrafficServerView(commonProduct: CommonProduct?, phoneNumber: String?)

    /**
     * Hides the products of the number shown before, while the new number's are fetched.
     */
    fun clearProductData() {
        // Passes null for both the product and the number. The three setters must therefore accept
        // nulls, and overriding any of them also changes this reset.
        setChargeView(null, null)
        setTrafficView(null, null)
        setTrafficServerView(null, null)
    }

    fun enableViews()

    fun disableViews()

    /**
     * The list may be null, so the page must handle having no orders.
     */
    fun setTrafficOrderView(orderList: ArrayList<FlowOrderInfo>?)

    fun setSimExistBannerView(simExistRecProduct: SimExistRecProduct?)

    fun setNoSimBannerView(noSimRecProductList: List<NoSimRecProduct>?)

    fun setProductViewVisibility(isVisible: Boolean)

    fun setDiscoveryView(products: MnoProductList?)

    /**
     * Unlike most setters here, this one takes a non-null argument, so callers must have the data
     * before calling it.
     */
    fun showUpdatePrivacy(data: UpdatePrivacyBean.Data)

    /**
     * The numbers of the contacts read so far, for matching a mistyped number.
     */
    fun getContactNumbers(): List<String>? =
        PhoneNumberInfoCache.mCache.filterValues { !it.name.isNullOrEmpty() }.keys.toList()
}
