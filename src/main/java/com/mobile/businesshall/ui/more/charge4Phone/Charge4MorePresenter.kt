/*
 * Drives a recharge screen for one phone number. scheduleFetchDataBySim is the entry point: it
 * checks the network, remembers a non-empty number, shows cached products at once and always
 * requests fresh ones, and loads the recommendation banner and a popup banner. Products and
 * banners are cached in BusinessSimInfoMgr maps keyed by phone number, with "" used for a null
 * number. Results reach the view only while it is attached, because detachView nulls it and later
 * callbacks then skip the view calls, though error toasts still appear. Setting channel also
 * updates BusinessStyleConfig, so requests and styling use the same channel.
 */
package com.mobile.businesshall.ui.more.charge4Phone

import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.CommonProductResponse
import com.mobile.businesshall.bean.CommonProductsEntry
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.control.BusinessSimInfoMgr
import com.mobile.businesshall.control.BusinessStyleConfig
import com.mobile.businesshall.control.ControlConfig
import com.mobile.businesshall.network.BaseNetRequest
import com.mobile.businesshall.ui.more.Charge4MoreModel
import com.mobile.businesshall.ui.more.traffic4More.presenter.ChargePresenter
import com.mobile.businesshall.utils.NetworkUtil
import com.miui.common.utils.ToastUtils

class Charge4MorePresenter(private var view: Charge4MoreView?, private val mModel: Charge4MoreModel) :
    ChargePresenter {
    /**
     * The last non-empty number given to scheduleFetchDataBySim; processRecommendData compares
     * responses against it to drop results for a number the screen has moved away from.
     */
    private var phoneNumber: String? = null
    /**
     * Has one entry only, so the fetch methods send the default channel type as the name for any
     * other channel.
     */
    val channelNames: Map<String, String> = mapOf(
        "contact_mihall" to "contact_mihall"
    )
    var pageTag: String? = ""
    override var channel: String = BusinessConstant.Channel.getDefaultChannelType()
        set(value) {
            field = value
            BusinessStyleConfig.setChannel(value)
        }

    override fun updateSourceTag(tag: String?) {
        pageTag = tag
    }

    override fun detachView() {
        view = null
    }

    override fun onResume() {
        // nothing todo
    }

    override fun onPause() {
        // nothing todo
    }

    /**
     * The refresh that follows requests data for the stored phoneNumber field, not for this
     * argument.
     */
    override fun removeProductData(phoneNumber: String?) {
        BusinessSimInfoMgr.commonProductsMap.remove(phoneNumber)
        refreshProductData()
    }

    override fun scheduleFetchDataBySim(slotId: Int, phoneNumber: String?) {
        if (ControlConfig.isDebug()) {
            Log.i(TAG,"call scheduleFetchDataBySim"+" slotId :"+slotId+" phoneNumber : "+phoneNumber)
        }
        val networkAvailable = NetworkUtil.isNetworkAvailable(
            ModuleApplication.getApplicationContext()
        )
        // The loading flag is set to the network state, and without a network the method returns
        // before any fetch and keeps the previous number.
        view?.setLoading(networkAvailable)
        if (!networkAvailable) {
            return
        }
        // A null or empty argument keeps the earlier number, so that call fetches again for the
        // last number shown.
        if (!TextUtils.isEmpty(phoneNumber)) {
            this.phoneNumber = phoneNumber
        }
        refreshProductData()
        fetchRecommendData()
        fetchPopUpWindowBanner()
    }

    private fun refreshProductData() {
        if (ControlConfig.isDebug()) {
            Log.i(TAG,"charge4MorePresenter call refreshProductData")
        }
        // If a cached entry exists it is drawn at once, and the request that follows still
        // replaces it with fresh data.
        val cachedProducts = BusinessSimInfoMgr.commonProductsMap[phoneNumber ?: ""]
        if (cachedProducts != null) {
            processProductData(cachedProducts)
        }
        // A null number is sent as "", matching the key used by the cache lookup above.
        fetchProductData(phoneNumber ?: "")
    }

    private fun fetchProductData(phoneNumber: String?) {
        if (ControlConfig.isDebug()) {
            Log.i(TAG,"call_fetchProductData "+phoneNumber)
        }
        val callback = object : BaseNetRequest.Callback<CommonProductResponse> {
            override fun onResponse(response: CommonProductResponse?) {
                val dataEntity: CommonProductResponse? = response
                // A null response and a failed one without errMsg both show the generic network
                // error toast.
                if (dataEntity == null) {
                    ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
                } else if (dataEntity.isSucceed && dataEntity.data != null) {
                    // Setting the number on the entry lets processProductData pass it to the view
                    // from data.phoneNumber.
                    dataEntity.data!!.phoneNumber = phoneNumber
                    processProductData(dataEntity.data)
                    // The entry is cached under the requested number only after it has been drawn.
                    BusinessSimInfoMgr.commonProductsMap[phoneNumber] = dataEntity.data!!
                } else {
                    if (!TextUtils.isEmpty(dataEntity.errMsg)) {
                        ToastUtils.show(dataEntity.errMsg, Toast.LENGTH_SHORT)
                    } else {
                        ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
                    }
                }
            }

            // Overload for the raw response text; it is only logged in debug builds.
            override fun onResponse(response: String?) {
                if (ControlConfig.isDebug()) {
                    Log.d(TAG, "fetchProductData_response: $response")
                }
            }

            override fun onFailure() {
                if (ControlConfig.isDebug()) {
                    Log.e(TAG, "fetchProductData: onFailure")
                }
                ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
            }

        }
        // pos is the index of the SIM whose number matches, for example 1 when the list is [A, B]
        // and the number is B, and it stays -1 with no SIM list or no match.
        var pos = -1
        val simInfoList: List<SimInfo>? =
            BusinessSimInfoMgr.cacheData?.simInfoList
        if (simInfoList != null) {
            for (i in simInfoList.indices) {
                val simInfoBean = simInfoList[i]
                if (TextUtils.equals(simInfoBean.phoneNumber, phoneNumber)) {
                    pos = i
                    break
                }
            }
        }
        val channelName = channelNames[this.channel] ?:BusinessConstant.Channel.getDefaultChannelType()
        mModel.fetchRechargeProduct(
            phoneNumber,
            "rechargeProduct",
            pos,
            this.channel,
            channelName,
            "charge4More",
            pageTag,
            callback
        )
    }

    private fun processProductData(data: CommonProductsEntry?) {
        if (ControlConfig.isDebug()) {
            Log.i(TAG,"processProductData \n"+Gson().toJson(data))
        }
        // The recharge notice is shown even when there are no products to display.
        view?.setLoading(true)
        view?.showRechargeNotice(data?.rechargeNotice)
        val products = data?.rechargeProduct
        // Only the first product is shown, and a null or empty list clears the product area by
        // passing nulls.
        if (data != null && products != null && products.isNotEmpty()) {
            view?.showRechargeProduct(products[0],data.rechargeNotice,data.phoneNumber)
        } else {
            view?.showRechargeProduct(null ,null,null)
        }
    }

    private fun fetchBannerData(phoneNumber: String?, bannerType: String?) {
        val callback = object : BaseNetRequest.Callback<RecommendResponse> {
            override fun onResponse(response: RecommendResponse?) {
                val dataEntity: RecommendResponse? = response
                if (dataEntity == null) {
                    ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
                } else if (dataEntity.isSucceed && dataEntity.data != null) {
                    // Only "contactRec" and "popUpWindowRec" are handled, and any other type is
                    // logged and ignored.
                    if (bannerType == "contactRec") {
                        dataEntity.data!!.contactRec?.let {
                            it.recommendGoodThing?.let {recommendGoodThing->
                                processRecommendData(recommendGoodThing, phoneNumber)
                                // Removing the number first lets a refreshed number move to the
                                // end of the iteration order and keeps it out of the size check.
                                // For example, with A, B and C cached, D removes A to give B, C,
                                // D, while refreshing B gives A, C, B.
                                BusinessSimInfoMgr.secondPageBannerMap.remove(phoneNumber ?: "")
                                // keep at most three cached entries, dropping the oldest one
                                if (BusinessSimInfoMgr.secondPageBannerMap.size >= 3) {
                                    BusinessSimInfoMgr.secondPageBannerMap.remove(
                                        BusinessSimInfoMgr.secondPageBannerMap.keys.first()
                                    )
                                }
                                BusinessSimInfoMgr.secondPageBannerMap.put(
                                    phoneNumber ?: "",
                                    recommendGoodThing
                                )
                            }
                        }

                    } else if (bannerType == "popUpWindowRec") {
                        // The popup part is passed on even when it is null, and the view decides
                        // how to handle that.
                        showPopUpWindow(dataEntity.data?.popUpWindowRec)
                    } else {
                        Log.i(TAG,"fetchBannerData: wrong type")
                    }
                } else {
                    if (!TextUtils.isEmpty(dataEntity.errMsg)) {
                        ToastUtils.show(dataEntity.errMsg, Toast.LENGTH_SHORT)
                    } else {
                        ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
                    }
                }
            }

            override fun onResponse(response: String?) {
                if (ControlConfig.isDebug()) {
                    Log.d(TAG, "fetchBannerData response: $response")
                }
            }

            // Unlike fetchProductData, a failure here shows the toast without a debug log.
            override fun onFailure() {
                ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
            }
        }
        var pos = -1
        val simInfoList: List<SimInfo>? =
            BusinessSimInfoMgr.cacheData?.simInfoList
        if (simInfoList != null) {
            for (i in simInfoList.indices) {
                val simInfoBean = simInfoList[i]
                if (TextUtils.equals(simInfoBean.phoneNumber, phoneNumber)) {
                    pos = i
                    break
                }
            }
        }
        val channelName = channelNames[this.channel] ?:BusinessConstant.Channel.getDefaultChannelType()
        mModel.fetchBanner(
            phoneNumber,
            pos,
            bannerType,
            this.channel,
           channelName,
            "charge4More",
            pageTag,
            callback
        )
    }

    private fun fetchPopUpWindowBanner() {
        // A null number gives pos -1 and is sent as null to the model.
        fetchBannerData(null, "popUpWindowRec")
    }

    /**
     * Forwards the popup data to the view, and does nothing once the view is detached.
     */
    fun showPopUpWindow(popUpWindowRec: RecommendResponse.Data.PopUpWindowRec?) {
        view?.showPopUpWindow(popUpWindowRec)
    }

    private fun processRecommendData(
        recommendGoodThing: RecommendResponse.Data.ContactRec.RecommendGoodThing,
        phoneNumber: String?
    ) {
        view?.setLoading(true)
        // A response for a number other than the current one is dropped, so a late reply after
        // switching SIMs does not replace the banner on screen.
        if (TextUtils.equals(this.phoneNumber, phoneNumber)) {
            view?.showRecommendGoodThing(recommendGoodThing)
            // The recommendation list is cleared whenever a good-thing banner is shown.
            view?.showRecommendList(null)
        }
    }

    private fun fetchRecommendData() {
        val map = BusinessSimInfoMgr.secondPageBannerMap
        var recommendGoodThing: RecommendResponse.Data.ContactRec.RecommendGoodThing? = null
        if (map != null) {
            recommendGoodThing = map[phoneNumber ?: ""]
        }
        // A missing or dirty entry starts a network request, and a dirty one is still shown below
        // until the response replaces it.
        if (recommendGoodThing == null || recommendGoodThing.isDirty) {
            fetchBannerData(phoneNumber, "contactRec")
        }
        if (recommendGoodThing != null) {
            processRecommendData(recommendGoodThing, phoneNumber)
        }
    }

    companion object {
        /**
         * Log tag shared by every debug message in this presenter.
         */
        const val TAG = "BH-Charge4MorePresenter"
    }

}
