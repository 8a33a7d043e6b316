package com.mobile.businesshall.ui.main

import com.mobile.businesshall.bean.CommonProductResponse
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.bean.SimpleBean
import com.mobile.businesshall.bean.UpdatePrivacyBean
import com.mobile.businesshall.network.BaseNetRequest.Callback

/**
 * The home page's requests to the hall server. Every answer arrives through its callback.
 */
interface HomeModel {
    /**
     * Products of productType ("all", "rechargeProduct", "trafficProduct") for phoneNumber, which
     * is the index-th SIM of the cached list (-1 when it is none of them).
     */
    fun fetchProducts(
        phoneNumber: String,
        productType: String,
        index: Int,
        channel: String,
        pageChannel: String,
        callback: Callback<CommonProductResponse?>
    )

    /**
     * The recommendation of one location (contactNoCard, popUpWindowRec, ...) for a number and slot.
     */
    fun fetchBanner(phoneNumber: String?, slotId: Int, location: String, channel: String, callback: Callback<RecommendResponse?>)

    /**
     * The recommendation of one location that needs the whole SIM (its package and usage).
     */
    fun fetchBannerForSim(simInfo: SimInfo?, location: String, channel: String, callback: Callback<RecommendResponse?>)

    fun agreePrivacy(callback: Callback<SimpleBean?>)

    fun queryPrivacyUpdate(callback: Callback<UpdatePrivacyBean?>)

    /**
     * Moves the orders of the older hall to this one.
     */
    fun migrateOrders(callback: Callback<SimpleBean?>)

    /**
     * Asks whether the signed-in user is on the preview white list; the raw answer is delivered.
     */
    fun checkWhitelist(callback: Callback<Any?>)
}
