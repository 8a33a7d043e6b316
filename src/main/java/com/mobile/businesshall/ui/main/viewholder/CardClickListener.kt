package com.mobile.businesshall.ui.main.viewholder

import com.mobile.businesshall.bean.Card
import com.mobile.businesshall.widget.expose.ExposeTarget

/**
 * Clicks on the product cards of the hall's card grids.
 */
interface CardClickListener {
    /**
     * A product card was chosen for purchase: pay for productId of productType on phoneNumber, and
     * deliver the payment result under requestCode.
     */
    fun onCardClick(position: Int, phoneNumber: String?, productType: String?, productId: String?, requestCode: Int)

    /**
     * An activity card was tapped: open what the card redirects to.
     */
    fun onCardClick(phoneNumber: String?, card: Card, productType: String?)

    /**
     * An activity card was bound into exposeTarget; the listener decides what to log once it is
     * seen.
     */
    fun onActivityExpose(exposeTarget: ExposeTarget, phoneNumber: String?, card: Card, productType: String?)
}
