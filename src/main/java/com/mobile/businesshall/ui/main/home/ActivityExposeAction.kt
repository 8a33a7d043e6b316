/*
 * Reports one exposure event for a product activity card. It sends the card's titles, redirect
 * title and product id together with the given product type, each passed through orDefault so
 * nullable fields still give a value, and fixes the page channel to "newHome".
 */
package com.mobile.businesshall.ui.main.home

import com.mobile.businesshall.bean.Card
import com.mobile.businesshall.control.EventTracker
import com.mobile.businesshall.utils.orDefault
import com.mobile.businesshall.widget.expose.ExposeAction

/**
 * 产品活动 -> 曝光
 *
 */
internal class ActivityExposeAction(
    private val card: Card,
    private val productType: String?
) : ExposeAction {

    override fun exposeActual() {
        EventTracker.track(
            "bh_event_expose_product_activity",
            mapOf(
                "title" to card.productTitle1.orDefault(),
                "title2" to card.productTitle2.orDefault(),
                "redirectTitle" to card.redirectTitle.orDefault(),
                "productType" to productType.orDefault(),
                "pageChannel" to "newHome",
                "productId" to card.productId.orDefault()
            )
        )
    }
}
