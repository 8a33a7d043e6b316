package com.mobile.businesshall.mipay

import android.content.ActivityNotFoundException
import android.util.Log
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.utils.CommonUtil
import com.mobile.businesshall.utils.PayUtil

/**
 * Stand-in for the hand-off of an order to the Mi Pay wallet for native payment. The wallet's
 * payment SDK is not part of this build, so a launched order always ends unpaid: the observer is
 * told the payment failed.
 */
class MiPayLauncher private constructor() {

    /**
     * Throws ActivityNotFoundException when the wallet app is not installed, which PayUtil turns
     * into its "install Mi Pay" message.
     */
    fun launch(observer: PayUtil.PayResultObserver?, payInfo: String, requestCode: Int) {
        if (!CommonUtil.isInstalled(ModuleApplication.getApplicationContext(), MIPAY_PACKAGE)) {
            throw ActivityNotFoundException("$MIPAY_PACKAGE is not installed")
        }
        Log.i(TAG, "launch: order not paid, request $requestCode")
        observer?.onPayFailed()
    }

    companion object {
        private const val TAG = "BH-MiPayLauncher"
        private const val MIPAY_PACKAGE = "com.mipay.wallet"
        private val instance = MiPayLauncher()

        @JvmStatic
        fun getInstance(): MiPayLauncher = instance
    }
}
