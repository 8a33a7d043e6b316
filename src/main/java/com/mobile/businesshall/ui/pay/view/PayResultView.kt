package com.mobile.businesshall.ui.pay.view

import com.mobile.businesshall.bean.RecommendResponse

/**
 * The payment result page as PayResultPresenter drives it.
 */
interface PayResultView {
    /**
     * The recommendation banner for the paid number; null when there is none.
     */
    fun showPayResultRec(recommendRsp: RecommendResponse?)
}
