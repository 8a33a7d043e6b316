package com.miui.businesshall.ui.home.viewholder

import android.app.Activity
import com.mobile.businesshall.bean.Card
import com.mobile.businesshall.ui.main.viewholder.CardClickListener
import com.mobile.businesshall.utils.PayUtil
import com.mobile.businesshall.utils.RedirectHelper
import com.mobile.businesshall.widget.expose.ExposeTarget

/**
 * The older hall's page behind the product cards (the current hall's CardsView): a product card
 * pays for its product directly, an activity card opens its page.
 */
interface CardOnClickListener : CardClickListener {
    fun directPay(phoneNumber: String?, productType: String?, productId: String?, requestCode: Int)

    /**
     * The activity the cards are shown in, or null once it is gone.
     */
    fun getObserverActivity(): Activity?

    override fun onCardClick(position: Int, phoneNumber: String?, productType: String?, productId: String?, requestCode: Int) {
        directPay(phoneNumber, productType, productId, requestCode)
    }

    override fun onCardClick(phoneNumber: String?, card: Card, productType: String?) {
        val activity = getObserverActivity() ?: return
        RedirectHelper.redirect(activity, card, phoneNumber, productType ?: PayUtil.rechargeProductType, 21)
    }

    override fun onActivityExpose(exposeTarget: ExposeTarget, phoneNumber: String?, card: Card, productType: String?) {
    }
}
