/*
 * Loads traffic products, a contact recommendation and a pop-up recommendation for one phone
 * number, and pushes them to a TrafficView. scheduleFetchDataBySim is the entry point: it checks
 * the network, stores the number, then starts all three loads. Product and recommendation loads
 * first show any entry cached in BusinessSimInfoMgr under that number, then request fresh data and
 * overwrite the cache, so the view can be updated twice. The channel and sourceTag set beforehand
 * are passed with every request, and after detachView the callbacks still update caches and show
 * toasts but no longer reach the view.
 */
package com.mobile.businesshall.ui.more.traffic4More.presenter

import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.mobile.businesshall.R
import com.mobile.businesshall.bean.CommonProductResponse
import com.mobile.businesshall.bean.CommonProductsEntry
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.control.BusinessSimInfoMgr
import com.mobile.businesshall.control.BusinessStyleConfig
import com.mobile.businesshall.control.ControlConfig
import com.mobile.businesshall.network.BaseNetRequest
import com.mobile.businesshall.ui.more.Charge4MoreModel
import com.mobile.businesshall.ui.more.traffic4More.view.TrafficView
import com.mobile.businesshall.utils.NetworkUtil
import com.miui.common.utils.ToastUtils
import java.util.LinkedHashMap

class Traffic4MorePresenter(private var view: TrafficView?, private val mModel: Charge4MoreModel) : ChargePresenter {

    companion object {
        const val TAG = "BH-Traffic4MorePre"
    }

    /**
     * Each assignment is also forwarded to BusinessStyleConfig, so style settings follow the
     * current channel.
     */
    override var channel: String = BusinessConstant.Channel.getDefaultChannel()
        set(value) {
            field = value
            BusinessStyleConfig.setChannel(channel)
        }
    /**
     * Only "contact_mihall" has a tag here; for any other channel the requests send the default
     * channel as the tag.
     */
    val channelTagMap = mapOf("contact_mihall" to "contact_mihall")
    private var phoneNumber: String? = null
    var sourceTag: String? = ""

    override fun updateSourceTag(sourceTag: String?) {
        this.sourceTag = sourceTag
    }

    override fun scheduleFetchDataBySim(slotId: Int, phoneNumber: String?) {
        if (ControlConfig.isDebug()) {
            Log.i(TAG, "call scheduleFetchDataBySim slotId :$slotId phoneNumber : $phoneNumber")
        }

        val isNetworkAvailable = NetworkUtil.isNetworkAvailable(ModuleApplication.getApplicationContext())
        view?.setNetworkAvailable(isNetworkAvailable)
        // Without a network the method returns before the phone number is stored, so a later call
        // must pass the number again.
        if (!isNetworkAvailable) {
            return
        }

        // A null or empty number keeps the previously stored one, so a refresh without a number
        // reuses the last SIM.
        if (!TextUtils.isEmpty(phoneNumber)) {
            this.phoneNumber = phoneNumber
        }

        refreshProductData()

        fetchContactMisimRec()

        fetchPopUpWindowData()
    }

    /**
     * The given number may differ from the current one; the refresh afterwards always reloads the
     * current number, which is served from the network again if it was the entry just removed.
     */
    override fun removeProductData(phoneNumber: String?) {
        BusinessSimInfoMgr.commonProductsMap.remove(phoneNumber)
        refreshProductData()
    }

    private fun refreshProductData(){
        if (ControlConfig.isDebug()) {
            Log.i(TAG, "Traffic4MorePresenter call refreshProductData")
        }

        // A null current number is looked up and fetched under the empty-string key.
        val commonProductsEntry = BusinessSimInfoMgr.commonProductsMap[phoneNumber ?: ""]
        commonProductsEntry?.let {
            dispatchProductData(it)
        }

        fetchProductData(phoneNumber?:"")
    }

    private fun fetchProductData(phoneNumber: String) {
        if (ControlConfig.isDebug()) {
            Log.i(TAG, "call_fetchProductData $phoneNumber")
        }
        // The callback captures the number passed in rather than the field, so the result is
        // cached under the number that was requested even if the field changes meanwhile.
        val callback = object : BaseNetRequest.Callback<CommonProductResponse> {
            override fun onResponse(response: CommonProductResponse?) {
                val data = response?.data
                if (response?.isSucceed == true && data != null) {
                    // The number is written into the entry so that the view receives it through
                    // dispatchProductData.
                    data.phoneNumber = phoneNumber
                    dispatchProductData(data)
                    BusinessSimInfoMgr.commonProductsMap[phoneNumber] = data
                } else {
                    // Uses the server message when there is one and falls back to the generic
                    // network-error text otherwise.
                    if(!TextUtils.isEmpty(response?.errMsg)){
                        ToastUtils.show(response?.errMsg, Toast.LENGTH_SHORT)
                    }else {
                        ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
                    }
                }
            }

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

        // Finds the position of the matching SIM in the cached SIM list, or -1 when there is no
        // list or no match, e.g. a list of [A, B] and number B gives 1.
        var phoneNumIndex: Int = -1
        BusinessSimInfoMgr.cacheData?.simInfoList?.let {
            for (index in 0 until it.size) {
                if (TextUtils.equals(it[index].phoneNumber, phoneNumber)) {
                    phoneNumIndex = index
                    break
                }
            }
        }

        mModel.fetchTrafficProduct(phoneNumber, "trafficProduct", phoneNumIndex, channel,
                channelTagMap[channel] ?: BusinessConstant.Channel.getDefaultChannel(), "traffic4More",
                sourceTag, callback)
    }

    private fun dispatchProductData(commonProductsEntry: CommonProductsEntry?) {
        if (ControlConfig.isDebug()) {
            Log.i(TAG, "processProductData \n" + Gson().toJson(commonProductsEntry))
        }
        // Having data, whether cached or fresh, is treated as having a network, which clears any
        // no-network state in the view.
        view?.setNetworkAvailable(true)

        view?.showTrafficNotice(commonProductsEntry?.trafficNotice)
        // A null entry still reaches the view, with every field passed as null and an empty phone
        // number.
        view?.showTrafficProducts(commonProductsEntry?.trafficProduct, commonProductsEntry?.trafficNotice, commonProductsEntry?.phoneNumber
                ?: "")
        view?.showTrafficConfig(commonProductsEntry?.trafficConfig)
    }

    private fun fetchBannerData(phoneNumber: String?, type: String) {
        val callback: BaseNetRequest.Callback<RecommendResponse> = object : BaseNetRequest.Callback<RecommendResponse> {
            override fun onResponse(response: RecommendResponse?) {
                val data = response?.data
                if (response?.isSucceed == true && data != null) {
                    // The type string chooses both the request and the branch taken here, so it
                    // must be one of the two values that callers pass.
                    when (type) {
                        "contactMisimRec" -> {
                            if (BusinessSimInfoMgr.misimRecMap == null) {
                                BusinessSimInfoMgr.misimRecMap = LinkedHashMap()
                            }
                            // The old entry is removed before dispatch and a new one is stored
                            // only when the response carries a recommendation, so a successful
                            // empty response clears the cache while the view gets null.
                            BusinessSimInfoMgr.misimRecMap?.remove(phoneNumber?:"")
                            dispatchContactMisimRec(data.contactMisimRec, phoneNumber)
                            data.contactMisimRec?.let {
                                BusinessSimInfoMgr.misimRecMap?.put(phoneNumber?:"", it)
                            }
                        }
                        "popUpWindowRec" -> {
                            // Pop-up data is shown directly and is never cached.
                            showPopUpWindow(data.popUpWindowRec)
                        }
                        else -> {
                            Log.i(TAG, "fetchBannerData: wrong type")
                        }
                    }
                } else {
                    if(!TextUtils.isEmpty(response?.errMsg)){
                        ToastUtils.show(response?.errMsg, Toast.LENGTH_SHORT)
                    }else {
                        ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
                    }
                }
            }

            override fun onResponse(response: String?) {
                if (ControlConfig.isDebug()) {
                    Log.d(TAG, "fetchBannerData response: $response")
                }
            }

            override fun onFailure() {
                ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
            }
        }

        // Same SIM-index lookup as in fetchProductData; a null number matches only SIM entries
        // whose number is also null.
        var phoneNumIndex: Int = -1
        BusinessSimInfoMgr.cacheData?.simInfoList?.let {
            for (index in 0 until it.size) {
                if (TextUtils.equals(it[index].phoneNumber, phoneNumber)) {
                    phoneNumIndex = index
                    break
                }
            }
        }

        mModel.fetchBanner(phoneNumber, phoneNumIndex, type, channel,
                channelTagMap[channel] ?: BusinessConstant.Channel.getDefaultChannel(),"traffic4More", sourceTag,
                callback)
    }

    private fun fetchPopUpWindowData() {
        // The pop-up request is not tied to a SIM and passes no phone number.
        fetchBannerData(null, "popUpWindowRec")
    }

    private fun dispatchContactMisimRec(rec: RecommendResponse.Data.ContactMisimRec?, phoneNumber:String?) {
        view?.setNetworkAvailable(true)
        view?.showContactMisimRec(rec)
    }


    /**
     * A cached recommendation is shown at once, and the request that follows replaces it when the
     * response arrives.
     */
    private fun fetchContactMisimRec() {
        BusinessSimInfoMgr.misimRecMap?.get(phoneNumber?: "")?.let {
            dispatchContactMisimRec(it, phoneNumber)
        }
        fetchBannerData(phoneNumber, "contactMisimRec")
    }

    fun showPopUpWindow(rec: RecommendResponse.Data.PopUpWindowRec?) {
        view?.showPopUpWindow(rec)
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    /**
     * Clearing the view makes every later view call a no-op, so callbacks that arrive after
     * detaching do not touch the screen.
     */
    override fun detachView() {
        view = null
    }


}
