package com.miui.businesshall.util

import android.app.Activity
import android.content.Intent
import com.miui.virtualsim.pay.PayResultObserver
import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.utils.PayResultInfo
import com.mobile.businesshall.utils.PayUtil

/**
 * Payments started from the older hall's pages, made through the current hall's pay flow
 * (PayUtil): order creation, the pay page and the order check afterwards.
 */
class PayManager private constructor() {
    companion object {
        const val REQUEST_CODE_CHARGE = 21
        const val REQUEST_CODE_TRAFFIC = 22

        @JvmStatic
        val instance: PayManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PayManager() }
    }

    private var chargePayInfo: PayResultInfo? = null
    private var trafficPayInfo: PayResultInfo? = null

    /**
     * The last charge (request code 21) started, for reporting its failure.
     */
    fun getChargePayInfo(): PayResultInfo? = chargePayInfo

    /**
     * The last traffic package purchase (request code 22) started.
     */
    fun getTrafficPayInfo(): PayResultInfo? = trafficPayInfo

    /**
     * Creates the order for the product and opens its pay page; callback gets the code and message
     * of an order that could not be created (code 2: the products changed and must be reloaded).
     * extras is not used by this flow.
     */
    fun directPay(observer: PayResultObserver, extras: Map<String, String>?, phoneNumber: String?, productType: String?,
                  productId: String?, requestCode: Int, channel: String, callback: ((Int, String) -> Unit)?) {
        val info = PayResultInfo(phoneNumber, productType, null, channel)
        when (requestCode) {
            REQUEST_CODE_CHARGE -> chargePayInfo = info
            REQUEST_CODE_TRAFFIC -> trafficPayInfo = info
        }
        PayUtil.startPayment(ObserverAdapter(observer), phoneNumber, productType, productId, requestCode,
            channel, BusinessConstant.Channel.getDefaultChannelType(), callback)
    }

    /**
     * The pay page came back with success: asks the server how the order ended (retryNum is the
     * number of checks made before) and shows the result page.
     */
    fun notifyPayResult(retryNum: Int, observer: PayResultObserver?, info: PayResultInfo?) {
        PayUtil.queryOrderAck(retryNum, observer?.let { ObserverAdapter(it) }, info)
    }

    /**
     * The pay page came back with a failure: shows the failed result page.
     */
    fun payFailed(info: PayResultInfo?) {
        PayUtil.showFailResult(info?.productType, info?.channel)
    }

    /**
     * The older pages' observer seen as the pay flow's.
     */
    private class ObserverAdapter(private val observer: PayResultObserver) : PayUtil.PayResultObserver {
        override val observerActivity: Activity?
            get() = observer.getObserverActivity()

        override fun launchActivity(intent: Intent?) {
            intent?.let { observer._startActivity(it) }
        }

        override fun launchActivityForResult(intent: Intent?, requestCode: Int) {
            intent?.let { observer._startActivityForResult(it, requestCode) }
        }

        override fun showLoading() {}

        override fun hideLoading() {}

        override fun showPaymentPending() {}

        override fun onPayFailed() {
            observer.onCreateOrderFailure()
        }

        override fun onPaySucceeded() {
            observer.onPaySuccess()
        }
    }
}
