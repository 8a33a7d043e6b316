/*
 * Runs a product payment from login check to result screen. startPayment checks login and account
 * authorisation, then launchPayment sets the singleton-wide paying guard and createOrder posts the
 * order to ssoPayInfoPath. The response opens either the native wallet launcher or a web checkout
 * page, which is always the case in practice because isForceH5 is true. Afterwards queryOrderAck
 * polls orderDetailPath on mainHandler every two seconds while the order stays "payInit", then
 * opens PayResultActivity with a success or fail result. paying and retryCount are shared by every
 * caller of this object.
 */
package com.mobile.businesshall.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.miui.common.utils.ToastUtils
import com.mobile.businesshall.R
import com.mobile.businesshall.account.LoginHelper
import com.mobile.businesshall.bean.OrderDetail
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.control.ControlConfig
import com.mobile.businesshall.control.device.DeviceIdProvider
import com.mobile.businesshall.mipay.MiPayLauncher
import com.mobile.businesshall.network.BaseNetRequest
import com.mobile.businesshall.ui.main.PhoneNumberInfoCache
import com.mobile.businesshall.ui.pay.PayResultActivity
import com.mobile.businesshall.ui.webview.BusinessWebViewActivity
import org.json.JSONObject
import java.lang.ref.WeakReference

object PayUtil {
    private const val logTag = "BH-PayUtil"

    const val ssoPayInfoPath = "/product/sso_product_pay_info"
    const val orderDetailPath = "/product/product_order_detail"

    private const val payModeNative = "native"
    private const val payModeH5 = "h5"


    /**
     * Number of "payInit" retries already scheduled for the current poll. queryOrderAck sets it
     * from retryNum, handleOrderDetail increments it before each delayed retry, and every final
     * outcome resets it to 0.
     */
    private var retryCount = 0
    private const val maxRetries = 8
    private const val retryDelayMs = 2000

    /**
     * Blocks overlapping order creation. launchPayment sets it, and it is cleared in both network
     * callbacks, or right away when the user is no longer logged in at post time.
     */
    private var paying = false
    /**
     * Compared against a result's productType to pick the result screen title; any other value
     * gets an empty title.
     */
    var rechargeProductType = "rechargeProduct"
    var trafficProductType = "trafficProduct"

    /**
     * Because this is true, the payMode test in launchPayment never reaches the installed-wallet
     * check and always yields payModeH5.
     */
    val isForceH5: Boolean = true

    /**
     * Runs the delayed order-status retries on the main thread.
     */
    var mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * If the user is logged in, the payment runs only after PermissionUtil grants account auth,
     * and a denial reports onPayFailed. If not logged in and an activity exists, it only shows
     * loading and pending states and asks for login. This branch never calls launchPayment, and
     * the lambda it passes only hides loading. With no login and no activity it does nothing.
     */
    fun startPayment(
        payObserver: PayResultObserver,
        phoneNumber: String?,
        productType: String?,
        productId: String?,
        requestCode: Int,
        channel: String,
        channelType: String,
        callback: ((errCode: Int, errMsg: String) -> Unit)?
    ) {
        // Wrapped in a Runnable so it can be deferred until the auth check passes. Note that
        // launchPayment takes callback before channel and channelType, unlike this method.
        val runnable = Runnable {
            launchPayment(payObserver, phoneNumber, productType, productId, requestCode, callback, channel, channelType)
        }
        if (LoginHelper.isLoggedIn()) {
            PermissionUtil.checkAccountAuth(payObserver.observerActivity, runnable, Runnable {
                onPermissionDenied(payObserver)
            })
        } else if (payObserver.observerActivity != null) {
            payObserver.showLoading()
            payObserver.showPaymentPending()
            LoginHelper.requestLogin {
                onLoginFailed(payObserver)
            }
        }
    }

    private fun launchPayment(
        payObserver: PayResultObserver,
        phoneNumber: String?,
        productType: String?,
        productId: String?,
        requestCode: Int,
        callback: ((errCode: Int, errMsg: String) -> Unit)? = null,
        channel: String,
        channelType: String
    ) {
        // A second request while an order request is in flight returns silently, and neither the
        // callback nor the observer is notified.
        if (paying) {
            return
        }
        paying = true

        val payMode =
            if (!isForceH5 && CommonUtil.isInstalled(ModuleApplication.getApplicationContext(), "com.mipay.wallet")) {
                payModeNative
            } else {
                payModeH5
            }

        createOrder(payObserver, phoneNumber, productType, productId, payMode, requestCode, callback, channel, channelType)
    }

    /**
     * Authorisation refusal is reported to the observer as a failed payment.
     */
    private fun onPermissionDenied(payObserver: PayResultObserver) {
        payObserver.onPayFailed()
    }

    /**
     * Only undoes the loading state that was shown before requesting login.
     */
    private fun onLoginFailed(payObserver: PayResultObserver){
        payObserver.hideLoading()
    }

    private fun createOrder(
        observer: PayResultObserver,
        phoneNumber: String?,
        productType: String?,
        productId: String?,
        payMode: String,
        requestCode: Int,
        callback: ((errCode: Int, errMsg: String) -> Unit)?,
        channel: String,
        channelType: String
    ) {
        // Builds the order request parameters. A missing mnoCode in the cache is sent as an empty
        // string.
        Log.d(logTag, "createOrder:payMode $payMode")

        val params = HashMap<String, String>()
        params["phoneNumber"] = StringUtils.orDefault(phoneNumber)
        params["mnoCode"] = PhoneNumberInfoCache.getMnoCode(phoneNumber) ?: ""
        params["productType"] = StringUtils.orDefault(productType)
        params["productId"] = StringUtils.orDefault(productId)
        params["oaid"] = DeviceIdProvider.getOaid()
        params["payMode"] = payMode
        params["channel"] = channel
        params["curAppVersionCode"] = CommonUtil.getVersionCode(ModuleApplication.getApplicationContext()).toString()
        params["channelType"] = channelType

        // Held weakly so the pending request does not keep the observer alive. Every later use
        // goes through get() and does nothing if it has been collected.
        val reference = WeakReference(observer)
        val cb = object : BaseNetRequest.Callback<Any> {
            // errCode starts at -1, so a null body or a body that JSONObject cannot parse ends in
            // the failure branch with the generic network-error text. Because optInt returns 0 for
            // a missing key, a body without errCode is treated as success.
            override fun onResponse(response: String?) {
                if (ControlConfig.isDebug()) {
                    Log.d(logTag, "onResponse: $response")
                }

                var errCode = -1
                var errMsg = ModuleApplication.getApplicationContext().getString(R.string.bh_net_error)
                if (response != null) {
                    try {
                        val rootJson = JSONObject(response)
                        errCode = rootJson.optInt("errCode")
                        errMsg = rootJson.optString("errMsg")
                        if (errMsg.isEmpty()) {
                            errMsg = ModuleApplication.getApplicationContext().getString(R.string.bh_net_error)
                        }
                        val dataJson = rootJson.optJSONObject("data")
                        // On success with a null data object, loading is hidden but no pay screen
                        // opens and no failure is reported.
                        if (errCode == 0) {
                            reference.get()?.hideLoading()
                            if (dataJson != null) {
                                if (payMode == payModeNative) {
                                    openNativePay(reference, dataJson, requestCode)
                                } else if (payMode == payModeH5) {
                                    openH5Pay(reference, dataJson, requestCode, PayResultInfo(phoneNumber, productType, dataJson.optString("productOrderId"), channel))
                                }
                            }
                        }
                    } catch (e: Exception) {
                        errMsg = ModuleApplication.getApplicationContext().getString(R.string.bh_net_error)
                    }
                }
                // A non-zero code notifies the observer, invokes the caller's callback and toasts
                // the message. This is the only place the callback runs. For example,
                // {"errCode":5} toasts bh_net_error because its errMsg is empty.
                if (errCode != 0) {
                    reference.get()?.onPayFailed()
                    callback?.invoke(errCode, errMsg)
                    ToastUtils.show(errMsg, Toast.LENGTH_SHORT)
                }
                // Cleared once the response is handled. The pay screen itself is launched
                // asynchronously, so the guard does not cover the time spent paying.
                paying = false
            }

            override fun onResponse(response: Any?) {}

            // On a transport failure, errMsg is not available and the caller's callback is not
            // invoked; only the observer and a toast are told.
            override fun onFailure() {
                paying = false
                ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
                reference.get()?.onPayFailed()
            }
        }

        // Login is checked again because it may have changed since startPayment. If logged out,
        // the guard is released with no user feedback.
        if (LoginHelper.isLoggedIn()) {
            BaseNetRequest.post(ssoPayInfoPath, params, logTag, null, cb)
        } else {
            paying = false
        }
    }

    /**
     * Hands the payInfo object to MiPayLauncher as a JSON string. A missing wallet activity shows
     * a long toast, and the observer is not told.
     */
    private fun openNativePay(reference: WeakReference<PayResultObserver>, dataJson: JSONObject, requestCode: Int) {
        try {
            MiPayLauncher.getInstance().launch(reference.get(), dataJson.optJSONObject("payInfo").toString(), requestCode)
        } catch (e: ActivityNotFoundException) {
            Log.w(logTag, "Don't found com.mipay.wallet", e)
            ToastUtils.show(R.string.err_dont_install_mipay, Toast.LENGTH_LONG)
        }
    }

    /**
     * Copies every field of payInfoNew, or of payInfo if that is absent, onto actionUrl as query
     * parameters. For example, actionUrl p with payInfoNew {"a":"1","returnUrl":"r"} gives
     * p?a=1&returnUrl=r and a returnUrlPath of "r".
     */
    private fun openH5Pay(reference: WeakReference<PayResultObserver>, dataJson: JSONObject, requestCode: Int, payResultInfo: PayResultInfo?) {
        // An empty actionUrl leaves url null, and the web view is still launched with a null url
        // extra.
        val actionUrl = dataJson.optString("actionUrl").takeIf { !TextUtils.isEmpty(it) }
        var url: String? = null
        var returnUrlPath: String? = null
        if (actionUrl != null) {
            val builder = Uri.parse(actionUrl).buildUpon()
            var payDataForUrl = dataJson.optJSONObject("payInfoNew")
            if (payDataForUrl == null) {
                payDataForUrl = dataJson.optJSONObject("payInfo")
            }
            if (payDataForUrl != null) {
                // optString gives an empty string when returnUrl is absent. The value is also sent
                // on its own as the returnUrlPath extra.
                returnUrlPath = payDataForUrl.optString("returnUrl")
                val keys = payDataForUrl.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    if (key != null) {
                        builder.appendQueryParameter(key, payDataForUrl.optString(key))
                    }
                }
            }
            url = builder.toString()
        }
        val intent = Intent(ModuleApplication.getApplicationContext(), BusinessWebViewActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("orderId", dataJson.optString("productOrderId"))
        intent.putExtra("returnUrlPath", returnUrlPath)
        intent.putExtra("payResultInfo", payResultInfo)
        intent.putExtra("title", ModuleApplication.getApplicationContext().getString(R.string.bh_order_pay))
        // With a live observer, the page opens for a result under requestCode. Otherwise it is
        // started from the application context, which Android only allows with
        // FLAG_ACTIVITY_NEW_TASK, and no result comes back.
        if (reference.get() != null) {
            reference.get()?.launchActivityForResult(intent, requestCode)
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ModuleApplication.getApplicationContext().startActivity(intent)
        }
    }

    /**
     * Polls the order status once. retryNum 0 marks the first call, so the "confirming" toast
     * appears only once per poll. Null fields of payResultInfo are sent as empty strings.
     */
    fun queryOrderAck(retryNum: Int, observer: PayResultObserver?, payResultInfo: PayResultInfo?) {
        if (ControlConfig.isDebug()) {
            Log.d(logTag, "orderAck: outOrderId$payResultInfo")
        }
        if (retryNum == 0) {
            ToastUtils.show(R.string.confirming_pay_result, Toast.LENGTH_SHORT)
        }
        retryCount = retryNum

        val params = HashMap<String, String>()
        params["phoneNumber"] = payResultInfo?.getPhoneNumber() ?: ""
        params["productType"] = payResultInfo?.getProductType() ?: ""
        params["productOrderId"] = payResultInfo?.getProductOrderId() ?: ""

        // A null observer gives a null reference, which handleOrderDetail and showSuccessResult
        // both accept.
        val reference = if (observer == null) null else WeakReference(observer)
        BaseNetRequest.get(orderDetailPath, params, logTag, OrderDetail::class.java, object : BaseNetRequest.Callback<OrderDetail> {
            override fun onResponse(o: OrderDetail?) {
                handleDetail(o)
            }

            // A null detail or a non-success detail toasts the server errMsg, or the generic error
            // when it is empty, and shows the fail screen. None of these paths calls the
            // observer's onPayFailed.
            fun handleDetail(detail: OrderDetail?) {
                if (detail == null) {
                    ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
                    showFailResult(payResultInfo?.getProductType() ?: "", payResultInfo?.getChannel())
                } else if (detail.isSucceed()) {
                    handleOrderDetail(detail.data, payResultInfo, reference)
                } else {
                    if (!TextUtils.isEmpty(detail.errMsg)) {
                        ToastUtils.show(detail.errMsg, Toast.LENGTH_SHORT)
                        showFailResult(payResultInfo?.getProductType(), payResultInfo?.getChannel())
                    } else {
                        ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
                        showFailResult(payResultInfo?.getProductType(), payResultInfo?.getChannel())
                    }
                }
            }

            // The raw-string overload only logs in debug builds; the parsed OrderDetail overload
            // drives the result.
            override fun onResponse(response: String?) {
                if (ControlConfig.isDebug()) {
                    Log.d(logTag, "onResponse: $response")
                }
            }

            // A transport failure goes straight to the fail screen, with no retry.
            override fun onFailure() {
                ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
                showFailResult(payResultInfo?.getProductType(), payResultInfo?.getChannel())
            }
        })
    }

    /**
     * Maps orderStatus to an outcome. Null data or "payFailed" means failure, "payInit" means
     * pending, and any other status, including an unknown one, is treated as success.
     */
    private fun handleOrderDetail(data: OrderDetail.OrderDetailData?, payResultInfo: PayResultInfo?, reference: WeakReference<PayResultObserver>?) {
        if (data == null || data.orderStatus == "payFailed") {
            retryCount = 0
            Log.d(logTag, "orderAckResponse: payFailed")
            showFailResult(payResultInfo?.getProductType(), payResultInfo?.getChannel())
        } else if (data.orderStatus == "payInit") {
            // Payment still pending: poll the order status again after a delay
            if (retryCount < maxRetries) {
                // Trace with maxRetries 8: the calls with retryNum 0 through 7 each schedule one
                // more query, and the call with retryNum 8 fails. That is at most 9 queries and 8
                // waits of 2000 ms, about 16 s.
                retryCount++
                Log.d(logTag, "orderAckResponse: wait 2s")
                // Runs on the main looper after retryDelayMs. The weak reference is passed
                // through, so the observer may be gone by then.
                mainHandler.postDelayed({
                    retryOrderAck(reference, payResultInfo)
                }, retryDelayMs.toLong())
            } else {
                retryCount = 0
                Log.d(logTag, "orderAckResponse: payFailed")
                showFailResult(payResultInfo?.getProductType(), payResultInfo?.getChannel())
            }
        } else {
            retryCount = 0
            showSuccessResult(payResultInfo?.getProductType(), data.salePrice, data.productOrderId, payResultInfo?.getPhoneNumber(), data.createTime, reference)
            Log.d(logTag, "orderAckResponse: pay success")
        }
    }

    /**
     * Resolves the observer only when the retry fires and passes the already-incremented
     * retryCount as the next retryNum.
     */
    private fun retryOrderAck(reference: WeakReference<PayResultObserver>?, payResultInfo: PayResultInfo?) {
        val observer = reference?.get()
        queryOrderAck(retryCount, observer, payResultInfo)
    }

    /**
     * Notifies the observer, which is the only call to onPaySucceeded, then opens the success
     * screen from the application context with FLAG_ACTIVITY_NEW_TASK. The title comes from
     * productType as in showFailResult.
     */
    private fun showSuccessResult(
        productType: String?,
        salePrice: Long,
        productOrderId: String?,
        phoneNumber: String?,
        createTime: Long,
        reference: WeakReference<PayResultObserver>?
    ) {
        reference?.get()?.onPaySucceeded()

        val title = when (productType) {
            trafficProductType -> ModuleApplication.getApplicationContext().getString(R.string.bh_traffic_title)
            rechargeProductType -> ModuleApplication.getApplicationContext().getString(R.string.bh_recharge_title)
            else -> ""
        }

        val intent = Intent(ModuleApplication.getApplicationContext(), PayResultActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("result", "success")
        intent.putExtra("salePrice", salePrice)
        intent.putExtra("productOrderId", productOrderId)
        intent.putExtra("createTime", createTime)
        intent.putExtra("mPhoneNumber", phoneNumber)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ModuleApplication.getApplicationContext().startActivity(intent)
    }

    /**
     * Public, so callers outside the polling can show the fail screen. It does not notify any
     * observer, and a productType matching neither constant gets an empty title.
     */
    fun showFailResult(productType: String?, channel: String?) {
        val title = when (productType) {
            trafficProductType -> ModuleApplication.getApplicationContext().getString(R.string.bh_traffic_title)
            rechargeProductType -> ModuleApplication.getApplicationContext().getString(R.string.bh_recharge_title)
            else -> ""
        }
        val intent = Intent(ModuleApplication.getApplicationContext(), PayResultActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("result", "fail")
        intent.putExtra("channel", channel)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ModuleApplication.getApplicationContext().startActivity(intent)
    }

    /**
     * Implemented by the screen that starts a payment. showLoading and showPaymentPending are used
     * only while waiting for login, hideLoading on a successful order response or login failure,
     * and onPayFailed on auth denial or order failure. Polling failures never reach it.
     */
    interface PayResultObserver {
        val observerActivity: Activity?
        fun launchActivity(intent: Intent?)
        fun launchActivityForResult(intent: Intent?, requestCode: Int)
        fun showLoading()
        fun hideLoading()
        fun showPaymentPending()
        fun onPayFailed()
        fun onPaySucceeded()
    }
}
