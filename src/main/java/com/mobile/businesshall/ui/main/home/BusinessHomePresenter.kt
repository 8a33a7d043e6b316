/*
 * Acts as the presenter between a home-screen view callback and HomeModel, using
 * BusinessSimInfoMgr as a cache shared across SIM switches. Most data paths show whatever is
 * cached for the SIM first, then request fresh data, and the callback both rewrites the cache and
 * redraws the view. updateSimInfo is the main entry point: it checks the network, picks a banner
 * variant from the inserted-SIM count, fetches the popup, then loads either virtual-card banners
 * or product and traffic-query data. Separate entry points handle privacy consent and updates, a
 * one-time order migration on a background thread, and a whitelist check that toggles preview
 * mode. After detachView, late callbacks still update the caches, but every view call becomes a
 * no-op through the null-safe calls.
 */
package com.mobile.businesshall.ui.main.home

import android.text.TextUtils
import android.util.Log
import com.mobile.businesshall.R
import com.mobile.businesshall.account.LoginHelper
import com.mobile.businesshall.bean.CommonProductResponse
import com.mobile.businesshall.bean.CommonProductsEntry
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.bean.SimpleBean
import com.mobile.businesshall.bean.UpdatePrivacyBean
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.common.thread.ThreadHelper
import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.control.BusinessSimInfoMgr
import com.mobile.businesshall.control.ControlConfig
import com.mobile.businesshall.control.BusinessStyleConfig
import com.mobile.businesshall.network.BaseNetRequest.Callback
import com.mobile.businesshall.ui.main.HomeModel
import com.mobile.businesshall.utils.BHSettings
import com.mobile.businesshall.utils.NetworkUtil
import com.mobile.businesshall.utils.PermissionUtil
import com.mobile.businesshall.utils.PreferenceUtils
import com.mobile.businesshall.utils.ListUtils
import com.miui.common.utils.ToastUtils
import com.mobile.businesshall.widget.PackageDataView
import org.json.JSONException
import org.json.JSONObject

/**
 * view is nullable so detachView can drop it while requests are still in flight, and every use
 * goes through a safe call.
 */
class BusinessHomePresenter(
    private var view: HomeCallback?,
    mModel: HomeModel
) : IHomePresenter {
    private val model: HomeModel = mModel

    /**
     * Sent with every product and banner request. It stays the default until setLaunchFrom
     * replaces it.
     */
    private var channel = BusinessConstant.Channel.getDefaultChannelType()
    /**
     * Only updateSimInfo sets this, and only when online. It is the default SIM for
     * showActivityData and the fallback key in showTrafficQuery.
     */
    var currentSimInfo: SimInfo? = null


    override fun detachView() {
        view = null
    }


    override fun initSim(slotId: Int, phoneNumber: String?, force: Boolean) {
        BusinessSimInfoMgr.initSimCache(slotId, phoneNumber, force)
    }

    override fun getChannel(): String {
        return channel
    }

    /**
     * Later product and banner requests send this channel, and getChannel returns it.
     */
    override fun setLaunchFrom(channel: String) {
        this.channel = channel
        BusinessStyleConfig.setChannel(channel)
    }

    /**
     * The network state reaches the view before anything else, even when offline. Going offline
     * returns before currentSimInfo changes, so it keeps pointing at the previous SIM.
     */
    override fun updateSimInfo(mSimInfo: SimInfo) {
        val isOnline = NetworkUtil.isNetworkAvailable(ModuleApplication.getApplicationContext())
        view?.setNetworkState(isOnline)
        if (!isOnline) {
            return
        }
        currentSimInfo = mSimInfo
        if (ControlConfig.isDebug()) {
            Log.i(
                TAG,
                "call scheduleFetchDataByNumber : " + mSimInfo.phoneNumber
            )
        }
        // With no SIM inserted, only the no-card banner is requested. The popup, products and
        // traffic query are all skipped.
        if (BusinessSimInfoMgr.insertedSimCount == 0) {
            fetchContactNoCard();
            return
        }
        val insertedSimCount = BusinessSimInfoMgr.insertedSimCount
        // A null cacheData or simInfoList makes the right side null, which never equals the Int
        // count, so the one-card banner is chosen. For example, 1 inserted against a cached list
        // of 2 also gives one-card, while 2 against 2 gives dual-card for this SIM.
        if (insertedSimCount != BusinessSimInfoMgr.cacheData?.simInfoList?.size) {
            showContactOneCardFor();
        }else{
            fetchDualCardBanner(mSimInfo);
        }
        // Runs whenever at least one SIM is inserted, even if mSimInfo itself is not inserted.
        fetchPopUpWindowRec();
        if (!mSimInfo.isInserted) {
            return
        }
        // For a virtual SIM, products and the traffic query are never loaded. The virtual-card
        // list is fetched only when operation is "VS" and the package is unlimited.
        if (mSimInfo.isVsim) {
            if (mSimInfo.operation != "VS" ||
                mSimInfo.packageType != PackageDataView.SIM_PKG_TYPE_UNLIMITED) {
                return
            }
            fetchVirtualCard()
            return
        }
        refreshProductData(mSimInfo.phoneNumber)
        // A negative packageType skips only the traffic query, because product data has already
        // been refreshed above.
        if (mSimInfo.packageType < 0) {
            return
        }
        fetchTrafficQuery(mSimInfo)
    }

    /**
     * Removing the cached entry makes refreshProductData show a mock entry at once, with isMock
     * true, before the refetch.
     */
    override fun deleteSavedNumber(phoneNumber: String?) {
        this.apply {
            BusinessSimInfoMgr.commonProductsMap.remove(phoneNumber)
            refreshProductData(phoneNumber)
        }
    }

    /**
     * Shows the cached entry for the number, or a mock built from it, and then always refetches.
     */
    private fun refreshProductData(simNumber: String?) {
        if(ControlConfig.isDebug()){
            Log.i(TAG, "call refreshProductData")
        }
        if (BusinessSimInfoMgr.commonProductsMap[simNumber] != null) {
            processProductData(BusinessSimInfoMgr.commonProductsMap[simNumber], false)
        } else {
            processProductData(CommonProductsEntry.mock(simNumber), true)
        }
        // A null number is sent, and its response cached, under the empty string, while the lookup
        // and the mock above used null.
        fetchProductData(simNumber ?: "")
    }

    private fun fetchProductData(simNumber: String) {
        if(ControlConfig.isDebug()){
            Log.i(TAG, "call_fetchProductData $simNumber")
        }
        // The raw-string overload only logs. The parsed overload drives caching and display, and
        // shows a toast on a null body, a failed body or a request failure.
        val callback = object : Callback<CommonProductResponse?> {
            override fun onResponse(response: String?) {
                if (ControlConfig.isDebug()) {
                    Log.d(TAG, "fetchProductData_response: $response");
                }

            }

            override fun onResponse(commonProductResponse: CommonProductResponse?) {
                if (commonProductResponse == null) {
                    ToastUtils.show(R.string.bh_net_error, android.widget.Toast.LENGTH_SHORT)
                    return
                }

                if (!commonProductResponse.isSucceed || commonProductResponse.data == null) {
                    if (!TextUtils.isEmpty(commonProductResponse.errMsg)) {
                        ToastUtils.show(
                            commonProductResponse.errMsg,
                            android.widget.Toast.LENGTH_SHORT
                        )
                    } else {
                        ToastUtils.show(R.string.bh_net_error, android.widget.Toast.LENGTH_SHORT)
                    }
                } else {


                    // The number is stamped onto the entry before caching because
                    // processProductData hands entry.phoneNumber to the view.
                    commonProductResponse.data.phoneNumber = simNumber
                    BusinessSimInfoMgr.commonProductsMap.put(simNumber, commonProductResponse.data)
                    processProductData(commonProductResponse.data, false)
                }
            }

            override fun onFailure() {
                if(ControlConfig.isDebug()){
                    Log.e(TAG, "fetchProductData: onFailure")
                }
                ToastUtils.show(R.string.bh_net_error, android.widget.Toast.LENGTH_SHORT)
            }
        }
        // Position of this number in the cached SIM list, or -1 when it is absent or the list is
        // missing. For example, a number matching the second SIM gives index 1.
        var index = -1
        if (BusinessSimInfoMgr.cacheData?.simInfoList != null) {
            for (i in BusinessSimInfoMgr.cacheData?.simInfoList!!.indices) {
                if (BusinessSimInfoMgr.cacheData!!.simInfoList!![i].phoneNumber.equals(simNumber)) {
                    index = i;
                    break;
                }
            }

        }
        model.fetchProducts(simNumber, "all", index, channel, "newHome", callback)
    }

    /**
     * The last argument to each view call is !isMock, so it is true only for server or cached
     * data. A null or empty recharge list sends three nulls, and otherwise only the first recharge
     * product is shown.
     */
    private fun processProductData(commonProductsEntry: CommonProductsEntry?, isMock: Boolean) {
        if(ControlConfig.isDebug()){
            Log.i(TAG, "call processProductData")
        }
        if (commonProductsEntry?.rechargeProduct == null || commonProductsEntry.rechargeProduct.isEmpty()) {
            view?.showRechargeProduct(null, null, null, !isMock)
        } else {
            view?.showRechargeProduct(
                commonProductsEntry.rechargeProduct[0],
                commonProductsEntry.rechargeNotice,
                commonProductsEntry.phoneNumber,
                !isMock
            )
        }
        // Always called, even for a null entry, with an empty phone number in that case.
        view?.showTrafficProduct(
            commonProductsEntry?.trafficProduct, commonProductsEntry?.trafficNotice,
            commonProductsEntry?.phoneNumber ?: "", !isMock
        )
        // A null trafficServerProduct list leaves that part of the view untouched, while an empty
        // list clears it with nulls.
        commonProductsEntry?.trafficServerProduct?.let {
            if (it.isNullOrEmpty() || it.size<=0) {
                view?.showTrafficServerProduct(null, null, !isMock)
            } else {
                view?.showTrafficServerProduct( it[0],
                    commonProductsEntry.phoneNumber, !isMock)
            }
        }
    }

    /**
     * type chooses both which field of the response is read and which show method receives it, so
     * each type string here must match a branch below. Unknown types are only logged.
     */
    private fun fetchBannerData(simInfo: SimInfo? = null, type: String) {
        val callback = object : Callback<RecommendResponse?> {
            override fun onResponse(response: String?) {
                if (ControlConfig.isDebug()) {
                    Log.d(TAG, "fetchBannerData response: $response");
                }
            }

            override fun onResponse(recommendResponse: RecommendResponse?) {
                if (recommendResponse == null) {
                    ToastUtils.show(R.string.bh_net_error, android.widget.Toast.LENGTH_SHORT)
                    return
                }
                if (recommendResponse.isSucceed && recommendResponse.data != null) {
                    when (type) {
                        "contactNoCard" -> {
                            showContactNoCard(recommendResponse.data.contactNoCard)
                        }
                        "contactOneCard" -> {
                            showContactOneCard(recommendResponse.data.contactOneCard)
                        }
                        "popUpWindowRec" -> {
                            showPopUpWindow(recommendResponse.data.popUpWindowRec)
                        }
                        "contactDualCard" -> {
                            showActivityData(recommendResponse.data.contactDualCard?.activityData, simInfo)
                        }
                        "contactIndexTrafficQuery" -> {
                            showTrafficQuery(
                                recommendResponse.data.contactIndexTrafficQuery,
                                simInfo
                            )
                        }
                        "contactIndexVirtualCard" -> {
                            showVirtualCard(recommendResponse.data.contactIndexVirtualCard?.toMutableList())
                        }
                        else -> {
                            Log.i(TAG, "fetchBannerData: wrong type")
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(recommendResponse.errMsg)) {
                        ToastUtils.show(
                            recommendResponse.errMsg,
                            android.widget.Toast.LENGTH_SHORT
                        )
                    } else {
                        ToastUtils.show(R.string.bh_net_error, android.widget.Toast.LENGTH_SHORT)
                    }

                }
            }

            override fun onFailure() {
                ToastUtils.show(R.string.bh_net_error, android.widget.Toast.LENGTH_SHORT)
            }
        }
        // The traffic query is sent with the whole SimInfo. Other types send only the number and
        // slotId, with slotId -1 when simInfo is null, as for the popup and no-card banners.
        if (type == "contactIndexTrafficQuery") {
            model.fetchBannerForSim(simInfo, type, channel, callback)
        } else {
            model.fetchBanner(simInfo?.phoneNumber, simInfo?.slotId ?: -1, type, channel, callback)
        }
    }

    private fun fetchPopUpWindowRec() {
        fetchBannerData(type = "popUpWindowRec");
    }

    /**
     * The pending banner cached from an earlier response is shown immediately. The fresh response
     * then passes through showContactNoCard, which replaces that cache.
     */
    private fun fetchContactNoCard() {
        if (BusinessSimInfoMgr.pendingContactNoCard != null) {
            showContactNoCard(BusinessSimInfoMgr.pendingContactNoCard)
        }
        fetchBannerData(type = "contactNoCard");
    }

    /**
     * Caches the banner, including a null, before showing it, so the next fetchContactNoCard can
     * show it without waiting.
     */
    private fun showContactNoCard(contactNoCard: RecommendResponse.Data.ContactNoCard?) {
        if (BusinessSimInfoMgr.pendingContactNoCard != contactNoCard) {
            BusinessSimInfoMgr.pendingContactNoCard = contactNoCard
        }
        view?.showContactNoCard(contactNoCard)
    }


    /**
     * Uses BusinessSimInfoMgr.contactNoCard, a separate cache from pendingContactNoCard. The
     * request is made for the first inserted SIM, not necessarily mSimInfo.
     */
    private fun showContactOneCardFor() {
        if (BusinessSimInfoMgr.contactNoCard != null) {
            showContactOneCard(BusinessSimInfoMgr.contactNoCard)
        }
        fetchBannerData(BusinessSimInfoMgr.firstInsertedSim, "contactOneCard")
    }

    /**
     * The one-card banner reuses the view's no-card display. Its activityData also goes to
     * showActivityData without a SIM, so it is cached under currentSimInfo's IMSI.
     */
    private fun showContactOneCard(contactNoCard: RecommendResponse.Data.ContactNoCard?) {
        if (BusinessSimInfoMgr.contactNoCard != contactNoCard) {
            BusinessSimInfoMgr.contactNoCard = contactNoCard
        }
        view?.showContactNoCard(contactNoCard)
        showActivityData(contactNoCard?.activityData)
    }

    private fun fetchDualCardBanner(simInfo: SimInfo) {
        // The cache is read here, and written by showActivityData, under simInfo.imsi.
        if (BusinessSimInfoMgr.hasSimPageBannerMap[simInfo.imsi] != null) {
            showActivityData(BusinessSimInfoMgr.hasSimPageBannerMap[simInfo.imsi], simInfo)
        }
        fetchBannerData(type = "contactDualCard", simInfo = simInfo)
    }

    /**
     * Entries are keyed by IMSI, or by the empty string when there is no SIM. For example, with
     * keys A, B and C stored, D evicts whichever key the map yields first, while updating B evicts
     * nothing.
     */
    private fun showActivityData(activityData: MutableList<RecommendResponse.Data.ActivityData>?, simInfo: SimInfo? = currentSimInfo) {
        // 最多保留三项，超出时移除最早加入的
        if (BusinessSimInfoMgr.hasSimPageBannerMap.size >= 3 &&
            !BusinessSimInfoMgr.hasSimPageBannerMap.containsKey(simInfo?.imsi ?: "")) {
            BusinessSimInfoMgr.hasSimPageBannerMap.remove(BusinessSimInfoMgr.hasSimPageBannerMap.keys.first())
        }

        BusinessSimInfoMgr.hasSimPageBannerMap[simInfo?.imsi ?: ""] = activityData
        view?.showActivityData(activityData)
    }


    /**
     * Cache-then-fetch per IMSI, the same pattern as the dual-card banner.
     */
    private fun fetchTrafficQuery(simInfo: SimInfo) {
        if (BusinessSimInfoMgr.trafficQueryMap[simInfo.imsi] != null) {
            showTrafficQuery(BusinessSimInfoMgr.trafficQueryMap[simInfo.imsi], simInfo)
        }
        fetchBannerData(type = "contactIndexTrafficQuery", simInfo = simInfo)
    }

    /**
     * The store is skipped when ListUtils reports the lists as equal. The key falls back to
     * currentSimInfo when simInfo is null.
     */
    private fun showTrafficQuery(
        trafficQuery: MutableList<RecommendResponse.Data.ContactIndexTrafficQuery>?,
        simInfo: SimInfo?
    ) {
        if (!ListUtils.isEqualList(
                BusinessSimInfoMgr.trafficQueryMap[(simInfo ?: currentSimInfo)?.imsi ?: ""], trafficQuery
            )
        ) {
            BusinessSimInfoMgr.trafficQueryMap[(simInfo ?: currentSimInfo)?.imsi ?: ""] = trafficQuery;
        }
        // The view reads the list back from the map, so the traffic query is shown only when a SIM
        // was given.
        if(simInfo != null) {
            view?.showTrafficQuery(
                BusinessSimInfoMgr.trafficQueryMap[simInfo.imsi ?: ""],
                simInfo
            )
        }
    }

    /**
     * One shared list that is not keyed by SIM. The request goes out with a null number and slot
     * -1.
     */
    fun fetchVirtualCard(){
        if (BusinessSimInfoMgr.virtualCardList != null) {
            showVirtualCard(BusinessSimInfoMgr.virtualCardList)
        }
        fetchBannerData(simInfo = null, type = "contactIndexVirtualCard")
    }

    /**
     * Overwrites the cache unconditionally, so a null response clears it.
     */
    fun showVirtualCard(contactIndexVirtualCard: MutableList<RecommendResponse.Data.ContactIndexVirtualCard>?){
        BusinessSimInfoMgr.virtualCardList = contactIndexVirtualCard
        view?.showVirtualCard(contactIndexVirtualCard)
    }

    /**
     * Popup data is passed straight to the view and never cached.
     */
    fun showPopUpWindow(popUpWindowRec: RecommendResponse.Data.PopUpWindowRec?){
        view?.showPopUpWindow(popUpWindowRec)
    }

    /**
     * The result is only logged: errCode 0 counts as success, and request failures and the raw
     * string are ignored.
     */
    override fun agreePrivacy() {
        model.agreePrivacy(object : Callback<SimpleBean?> {
            override fun onResponse(response: SimpleBean?) {
                if (response != null && response.errCode == 0) {
                    Log.i(TAG, "隐私同意成功")
                } else {
                    Log.i(TAG, "隐私同意失败: ${response?.errMsg}")
                }
            }

            override fun onResponse(response: String?) {

            }

            override fun onFailure() {
            }
        })
    }

    /**
     * The view is prompted only when errCode is 0, data is present and isUpdate is true. A null
     * response is silently ignored.
     */
    override fun queryPrivacyUpdate() {
        model.queryPrivacyUpdate(object : Callback<UpdatePrivacyBean?> {
            override fun onFailure() {
                Log.i(TAG, "隐私更新获取失败")
            }

            override fun onResponse(response: String?) {
                Log.i(TAG, "隐私更新接口返回:$response");
            }

            override fun onResponse(response: UpdatePrivacyBean?) {
                if (response != null) {
                    if (response.errCode == 0) {
                        if (response.data != null && response.data.isUpdate) {
                            view?.showPrivacyUpdate(response.data)
                        }
                    } else {
                        Log.i(TAG, "隐私更新获取失败: ${response.errMsg}");
                    }
                }
            }
        })
    }

    /**
     * The flag is checked on the calling thread but written only after a successful response, so
     * failed migrations are attempted again on later calls.
     */
    override fun migrateOrders() {
        // 账单迁移（仅执行一次）
        if (!PreferenceUtils.get("bh_order_is_migrated", false)) {
            ThreadHelper.runInBackground {
                migrateOrdersInBackground()
            }
        }
    }

    /**
     * Any Throwable raised while issuing the request is swallowed. The flag then stays unset.
     */
    private fun migrateOrdersInBackground() {
        try {
            model.migrateOrders(object : Callback<SimpleBean?> {
                override fun onFailure() {
                    Log.i(TAG, "营业厅账单迁移失败")
                }

                override fun onResponse(response: String?) {
                    if (ControlConfig.isDebug()) {
                        Log.i(TAG, "营业厅账单迁移接口返回:$response");
                    }
                }

                override fun onResponse(response: SimpleBean?) {
                    if (response != null) {
                        if (response.errCode == 0) {
                            // Only errCode 0 marks the migration as done. Error responses and null
                            // bodies leave it pending.
                            PreferenceUtils.put("bh_order_is_migrated", true)
                        } else {
                            Log.i(TAG, "营业厅账单迁移后台报错: ${response.errMsg}");
                        }
                    }
                }
            })
        } catch (e: Throwable) {
        }
    }

    /**
     * Without a logged-in account, permission to switch preview versions, and either account
     * agreement or no account app installed, preview is disabled without any request being made.
     */
    override fun checkWhitelist() {
        if (!(LoginHelper.isLoggedIn() && BHSettings.canSwitchPreviewVersion() && (PermissionUtil.hasAgreedAccount() || !PermissionUtil.isAccountAppInstalled()))
        ) {
            setPreviewEnabled(false)
            return
        }
        model.checkWhitelist(object : Callback<Any?> {
            override fun onFailure() {
                setPreviewEnabled(false)
            }

            override fun onResponse(response: String?) {
                if(response == null){
                    setPreviewEnabled(false)
                    return;
                }
                // org.json's optInt yields 0 for a missing key, so a JSON body without errCode
                // enables preview. A non-zero code or malformed JSON disables it.
                try {
                    val js = JSONObject(response)
                    var errCode = js.optInt("errCode")
                    if (errCode == 0) {
                        setPreviewEnabled(true)
                        Log.d(TAG, "check whitelist ok!")
                    } else {
                        setPreviewEnabled(false)
                        Log.d(TAG, "not in  whitelist " + js.optString("errMsg"))
                    }
                } catch (e: JSONException) {
                    setPreviewEnabled(false)
                    Log.d(TAG, e.message.toString())
                }
            }

            // The decision is made only from the raw string above, so the parsed body is ignored.
            override fun onResponse(response: Any?) {}
        })
    }

    /**
     * The only place this presenter writes the preview flag, which is shared through
     * ControlConfig.
     */
    private fun setPreviewEnabled(enabled: Boolean) {
        ControlConfig.SwitchControl.setPreviewVersionEnabled(enabled)
    }

    companion object {
        const val TAG = "BH-HomePresenter"
    }
}
