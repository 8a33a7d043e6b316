/*
 * Runs the business-hall home screen: it keeps a CacheData snapshot restored from and saved to
 * HintPrefs, and pushes SIM package data, products, banners and orders into an IHomeView.
 * initSimCache restores the snapshot, merges it with SimInfoRepository's SIM list, picks a slot
 * and calls adjustSimPkgData. That method saves the SIMs on a worker thread, then on the main
 * thread refreshes each SIM and chooses the number to show through prepareShowPhoneNum.
 * scheduleFetchDataBySim then takes either the no-SIM banner path or the product-plus-banner path,
 * both keyed by the shared phoneNumber field. Network results come back through IHomeModel
 * callbacks, and onDestroy marks cached data stale, persists it, unregisters the observers and
 * drops the view.
 */
package com.miui.businesshall.ui.home

import android.content.IntentFilter
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.miui.businesshall.base.Constant
import com.miui.businesshall.util.WhiteListManager
import com.mobile.businesshall.bean.CacheData
import com.mobile.businesshall.bean.CommonProductsEntry as CommonProductList
import com.mobile.businesshall.bean.CommonProductResponse
import com.mobile.businesshall.bean.MMPkgDataResponse
import com.mobile.businesshall.bean.RecommendResponse.Data.ContactNoCard.NoCardItem as NoSimRecProduct
import com.mobile.businesshall.bean.RecommendProductResponse
import com.mobile.businesshall.bean.RecommendResponse.Data.ContactRec.RecommendGoodThing as SimExistRecProduct
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.bean.SimNumber
import com.mobile.businesshall.bean.SimpleBean
import com.mobile.businesshall.bean.UpdatePrivacyBean
import com.miui.businesshall.data.bean.order.FlowOrderInfo
import com.miui.businesshall.data.bean.order.FlowOrderResp
import com.miui.businesshall.data.bean.order.MiSimInfo
import com.mobile.businesshall.bean.RecordBean.OrderBean as MiroamingInfo
import com.miui.businesshall.data.bean.order.NewMisimInfo
import com.mobile.businesshall.bean.SimilarPhoneNumberEntry
import com.mobile.businesshall.widget.PackageDataView
import com.miui.businesshall.util.DataFormatUtil
import com.miui.businesshall.util.PhoneNumberMatcher
import com.miui.businesshall.util.PhoneNumberNormalizer
import com.miui.businesshall.util.SimInfoRepository
import com.miui.businesshall.util.CollectionUtils
import com.miui.common.network.BaseNetRequest
import com.miui.common.thread.ThreadUtils
import com.miui.common.utils.HintPrefs
import com.miui.common.utils.ToastUtils
import com.miui.virtualsim.ExtraSimManager.SimManager
import com.miui.virtualsim.R
import com.miui.virtualsim.account.VirtualSimAccountManager
import com.miui.virtualsim.base.VirtualSimApp
import miui.provider.ExtraNetwork
import org.json.JSONException
import org.json.JSONObject

/**
 * The view is nullable and set to null in onDestroy, so every view call goes through ?. and
 * callbacks that arrive after destruction leave the screen alone.
 */
class HomePresenter(private var view: IHomeView?, private val model: IHomeModel): IHomePresenter {

    companion object {
        const val TAG = "BH-HomePresenter"

        const val mobileSecretKey = "YOUR_MOBILE_SECRET"

        /**
         * Request types for fetchBannerData; each one selects which field of the recommend
         * response is read and where it is cached.
         */
        const val card2RecType = "card2Rec"
        const val indexButtonRecType = "indexButtonRec"

        const val trafficCorrectionFailedAction =
            "com.miui.securitycenter.networkassistant.TRAFFIC_CORRECTION_FAILED"
    }

    /**
     * Whole screen state. It is null before initSimCache and after onDestroy, so nearly every
     * method reads it through ?. or returns early.
     */
    private var cacheData: CacheData? = null
    fun setCacheData(data: CacheData?) { cacheData = data }
    fun getCacheData() = cacheData

    /**
     * Set to true once processNoSimBannerData has run; refreshNoCardBanner checks it to skip a
     * refetch when cached banners exist.
     */
    private var noSimBannerInited = false
    /**
     * Number currently shown. Null means no-SIM mode, because processNoSimBannerData only shows
     * its banners while this is null. It is also the key for productDataMap and simExistBannerMap.
     */
    private var phoneNumber: String? = null

    /**
     * Counted only in initSimCache; scheduleFetchDataBySim uses it to tell "no SIM inserted" apart
     * from "current slot empty".
     */
    private var simCardInsertCount = 0

    /**
     * Gates unregistration in onDestroy, so the observers are only unregistered after onCreate has
     * registered them.
     */
    private var processOnCreate = false

    /**
     * Both observers route to observerGetData. With the main-looper Handler, onChange is posted to
     * the main thread.
     */
    private val trafficObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            observerGetData()
        }
    }
    private val billObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            observerGetData()
        }
    }

    /**
     * Product lists per phone number, filled only by successful fetchProductByNumber responses. It
     * stays null until the first success, and refreshProductData removes one entry to force a
     * refetch.
     */
    private var productDataMap : HashMap<String?, CommonProductList>? = null
    /**
     * Time of the last successful cloud adjust, set in processMiMobileData. adjustSimPkgData
     * compares a SIM's adjustTime against it to report a local adjust as success or failure.
     */
    private var lastAdjustTime:Long?=null
    /**
     * Slot that was current when the latest adjustSimPkgData reached the main thread.
     * processMiMobileData ignores onlyUpdateSim responses once the current slot differs from it.
     */
    private var adjustingSlotId:Int=-1

    /**
     * Passed with every product, banner and order request.
     */
    private var channel = "mi-hall"

    /**
     * Registers the two observers with the ExtraNetwork provider under different type arguments.
     * Their changes then reach observerGetData.
     */
    override fun onCreate() {
        ExtraNetwork.registerPackageContentObserver(VirtualSimApp.getInstance(),
            trafficObserver, 1)
        ExtraNetwork.registerPackageContentObserver(VirtualSimApp.getInstance(),
            billObserver, 2)

        val intentFilter = IntentFilter()
        intentFilter.addAction(trafficCorrectionFailedAction)

        processOnCreate = true
    }

    override fun getCurrentCacheData() = cacheData

    override fun setChannel(channel: String) {
        this.channel = channel
    }

    override fun getChannel(): String {
        return this.channel
    }

    /**
     * Restores the "cache_data" JSON from HintPrefs. An empty pref or a null parse result gives an
     * empty CacheData, so cacheData is non-null from here on.
     */
    override fun initSimCache(slotId: Int, phone: String?) {
        val home_data = HintPrefs.getString("cache_data","")
        if(!TextUtils.isEmpty(home_data))
            cacheData = Gson().fromJson(home_data, CacheData::class.java)

        if(null == cacheData) {
            cacheData = CacheData(0, null, null, null, null, null, null, null)
        }
        val simInfoList = SimInfoRepository.loadSimInfoList()
        // For each cached SIM with an imsi, any fresh entry with the same imsi is replaced by the
        // cached object, so cached figures survive while SIMs no longer reported are dropped.
        // Example: cache [A(imsi1), B(imsi2)] and fresh [x(imsi2), y(imsi3)] gives [B, y].
        if(cacheData?.simInfoList != null && cacheData?.simInfoList!!.isNotEmpty()) {
            cacheData?.simInfoList?.forEachIndexed { index, simInfo ->
                if(!TextUtils.isEmpty(simInfo.imsi) && simInfoList.isNotEmpty()) {
                    simInfoList.forEachIndexed { index, info ->
                        if(!TextUtils.isEmpty(info.imsi)
                            && info.imsi == simInfo.imsi) {
                            simInfoList[index] = simInfo
                        }
                    }
                }
            }
        }
        // The merged list always replaces the cached one, so slot indexes follow the repository's
        // order.
        if(cacheData != null)
            cacheData!!.simInfoList = simInfoList

        var simNum = 0
        cacheData?.simInfoList?.let{
            simNum = it.size
        }
        // A slotId outside the list keeps the restored curSlotId; for example, -1 with two SIMs
        // changes nothing.
        if(slotId in 0 until simNum)
            cacheData?.curSlotId = slotId

        var insertCount = 0
        cacheData?.simInfoList?.forEach {
            if(it.isInserted) {
                insertCount++
            }
        }
        simCardInsertCount = insertCount

        // Moves the selection off an empty or invalid slot before the view and the refresh read
        // getCurSlotId.
        trimToFirstValidSim(cacheData?.curSlotId ?: -1)

        // Shows the cached figures at once; adjustSimPkgData then refreshes them and picks the
        // number, preferring phone when it is non-empty.
        view?.setSimDataView(cacheData?.simInfoList, getCurSlotId())
        adjustSimPkgData(getCurSlotId(), phone, false)
    }

    /**
     * Keeps curSlotId if it points to an inserted SIM; otherwise moves it to the first inserted
     * SIM. Example: [not inserted, inserted] with curSlotId 0 or 5 becomes 1. With no inserted
     * SIM, curSlotId stays as it was.
     */
    private fun trimToFirstValidSim(curSlotId:Int) {
        var needTrim = false

        var simNum = 0
        cacheData?.simInfoList?.let{
            simNum = it.size
        }
        if(curSlotId in 0 until simNum) {

            cacheData?.simInfoList?.get(curSlotId)?.let {
                if(!it.isInserted){
                    needTrim = true
                }
            }
        } else
            needTrim = true

        if(needTrim) {
            val firstIndex = cacheData?.simInfoList?.indexOfFirst { it.isInserted }?: -1
            if(firstIndex != -1)
                cacheData?.curSlotId = firstIndex
        }
        Log.i("icvvvv", "初始化设置移动")
    }

    /**
     * Needs simInfoList to be a non-null ArrayList, or the cast throws. clone copies the list but
     * not the SimInfo objects. The worker thread saves that copy, and the same list then becomes
     * cacheData.simInfoList on the main thread.
     */
    override fun adjustSimPkgData(slotId: Int, phone: String?, onlyUpdateSim: Boolean) {
        val simInfo = (cacheData?.simInfoList as ArrayList).clone() as ArrayList<SimInfo>

        // Saving runs off the main thread, and all cacheData and view changes wait for
        // runOnMainThread, so those fields are only touched on the main thread here.
        ThreadUtils.execute(Runnable{
            //将调好的卡写入本地
            SimInfoRepository.saveSimInfoList(simInfo)
            ThreadUtils.runOnMainThread(Runnable{
                // Recorded before any network fetch starts, so processMiMobileData can tell
                // whether the user switched slots while its request was in flight.
                adjustingSlotId=getCurSlotId()
                cacheData?.simInfoList = simInfo
                run stop@{
                    // SIMs whose operation is "MIMOBILE" refresh asynchronously through the
                    // network. Virtual SIMs refresh synchronously through SimManager, and "VS"
                    // ones also read today's usage from the repository. Other SIMs keep their
                    // current figures.
                    cacheData?.simInfoList?.forEachIndexed { index, sim ->
                        if ("MIMOBILE" == sim.operation) {
                            fetchMiPhoneSimData(index, onlyUpdateSim)
                        } else if (sim.isVsim) {
                            SimManager.getInstance().refreshSimInfo(sim)
                            if ("VS" == sim.operation)
                                sim.todayUsed = SimInfoRepository.getTodayUsed(index)
                        }
                    }
                }

                // Pushes the list before any network result arrives; processMiMobileData pushes it
                // again when its response lands.
                view?.setSimDataView(cacheData?.simInfoList, getCurSlotId())
                // Full refresh: an explicit phone wins. Otherwise slotId is passed on, and
                // prepareShowPhoneNum falls back to the current slot when slotId is invalid, such
                // as -1.
                if (!onlyUpdateSim) {
                    if (!TextUtils.isEmpty(phone))
                        prepareShowPhoneNum(phone, -1)
                    else
                        prepareShowPhoneNum(null, slotId)
                } else if(adjustingSlotId==getCurSlotId()){
                    var simNum= cacheData?.simInfoList?.size?:0
                    getCurSlotId().let {
                        if(it in 0 until simNum) {
                            val curSimInfo= cacheData?.simInfoList?.get(it)
                            //处理云端调卡
                            if ("MIMOBILE" == curSimInfo?.operation) {
                                // Cloud SIMs report success or failure from the
                                // fetchMiPhoneSimData callbacks instead.
                                return@Runnable
                            }
                            //处理本地调卡
                            val adjustSimInfo= cacheData?.simInfoList?.get(adjustingSlotId)
                            val adjustTime = adjustSimInfo?.adjustTime
                            // A local adjust counts as success only if the SIM's adjustTime moved
                            // since lastAdjustTime; null or unchanged means failure.
                            if(adjustTime==null || adjustTime==lastAdjustTime)
                                view?.adjustFailure()
                            else
                                view?.adjustSuccess()
                        }
                    }
                }
            })
        })
    }

    /**
     * Silently ignores a slot outside the SIM list. Every failure path (null body, unsuccessful
     * response, network failure) shows a toast and calls adjustFailure; the server's errMsg is
     * preferred over the generic error string.
     */
    private fun fetchMiPhoneSimData(slotId: Int, onlyUpdateSim: Boolean) {
        var simNum = 0
        cacheData?.simInfoList?.let{
            simNum = it.size
        }
        if(slotId < 0 || simNum <= slotId) {
            return
        }
        val requestCall = object : BaseNetRequest.Callback<MMPkgDataResponse> {
            override fun onResponse(data: MMPkgDataResponse?) {
                if (data == null) {
                    ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
                    view?.adjustFailure()
                    return
                }

                if (data.isSucceed()) {
                    processMiMobileData(slotId, data, onlyUpdateSim)
                } else {
                    view?.adjustFailure()
                    if (!TextUtils.isEmpty(data.errMsg)) {
                        ToastUtils.show(data.errMsg, Toast.LENGTH_SHORT)
                    } else {
                        ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
                    }
                }
            }

            // Only the parsed overload is acted on here.
            override fun onResponse(response: String?) {}

            override fun onFailure() {
                Log.e(TAG, "fetchMiMobilePkgData: onFailure")
                ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
                view?.adjustFailure()
            }
        }

        // Sends the slot's phoneNumber and imsi, using empty strings when either is absent.
        val num: String = cacheData?.simInfoList?.get(slotId)?.phoneNumber ?: ""
        val imei: String = cacheData?.simInfoList?.get(slotId)?.imsi ?: ""
        model.fetchMiMobilePkgData(num, imei, requestCall)
    }

    /**
     * Writes the response into the slot's SimInfo object in place. traffic_package_type 2 takes
     * the daily branch, 1 only updates monthUsed and keeps the unlimited type, and anything else,
     * including null, takes the monthly branch.
     */
    private fun processMiMobileData (slotId: Int, data: MMPkgDataResponse,
                                     onlyUpdateSim: Boolean) {
        val item = cacheData?.simInfoList?.get(slotId) ?: return
        var type = PackageDataView.SIM_PKG_TYPE_UNLIMITED
        if (data.traffic_package_type != null
            && data.traffic_package_type == 2) {
            if (data.data?.data != null) {
                var total = 0L
                var today = 0L
                var surplus = 0L
                // Rows are read by position. The loop stops at the first row shorter than 8,
                // skipping all later rows. Rows with [6]==3 and [4]==2 add [1] to total, [2] to
                // today and [3] to surplus. Example: rows with ([1],[2],[3]) = (1024,200,824) and
                // (512,0,512) give total 1536, today 200, surplus 1336.
                for (pkg_info in data.data?.data!!) {
                    if (pkg_info.size < 8) {
                        break
                    } else {
                        if (pkg_info[6].toInt() == 3 && pkg_info[4].toInt() == 2) {
                            // dailyPackage ends up holding the last matched row's [1].
                            item.dailyPackage = pkg_info[1].toLong()
                            total += item.dailyPackage!!
                            today += pkg_info[2].toLong()
                            surplus += pkg_info[3].toLong()
                        }
                    }
                }
                item.todayUsed = today
                item.monthUsed = data.traffic_consumption ?: 0L
                // With no matched row, total stays 0, and limit and remaining both fall back to
                // dailyPackage, which may be an older stored value or null.
                if (total == 0L) {
                    item.totalLimit = item.dailyPackage
                    item.remaining = item.dailyPackage
                } else {
                    item.totalLimit = total
                    item.remaining = surplus
                }
            }
            type = PackageDataView.SIM_PKG_TYPE_DAILY
        } else if (data.traffic_package_type != null
            && data.traffic_package_type == 1) {
            if (data.data != null) {
                item.monthUsed = data.traffic_consumption
            }
        } else {
            if (data.data?.data != null) {
                var total = 0L
                var surplus = 0L
                // Monthly rows count when [6]==3 and either [7]==1 or [4] is 1 or 0. The same
                // short-row stop applies.
                for (pkg_info in data.data?.data!!) {
                    if (pkg_info.size < 8) {
                        break
                    } else {
                        if (pkg_info[6].toInt() == 3 && (pkg_info[7].toInt() == 1
                                    || pkg_info[4].toInt() == 1 || pkg_info[4].toInt() == 0)) {
                            total += pkg_info[1].toLong()
                            surplus += pkg_info[3].toLong()
                        }
                    }
                }
                item.totalLimit = total
                item.monthUsed = data.traffic_consumption
                // Remaining uses the summed surplus when it is positive or usage is unknown;
                // otherwise it is limit minus used. Example: total 10240, surplus 0, monthUsed
                // 4096 gives 6144.
                if (surplus > 0 || item.monthUsed == null)
                    item.remaining = surplus
                else
                    item.remaining = item.totalLimit!! - item.monthUsed!!
            }
            type = PackageDataView.SIM_PKG_TYPE_MONTHLY
        }
        item.packageType = type

        if(data.balance != null) {
            item.billValue = DataFormatUtil.BillFormatter.formatBill(data.balance!!)
        }
        // Stamped on every successful response; adjustSimPkgData compares it with lastAdjustTime.
        item.adjustTime=System.currentTimeMillis()

        // The response's mobile fills the number, and the detail URL built from it, only when the
        // SIM had no number of its own.
        if (TextUtils.isEmpty(item.phoneNumber)) {
            item.phoneNumber = data.mobile ?: ""
            item.detailUrl = String.format(Constant.URL.MI_MOBILE_DETAIL.getUrl(), item.phoneNumber)
        }

        view?.setSimDataView(cacheData?.simInfoList, getCurSlotId())

        // If the user moved to another slot while the request was in flight, that slot's number is
        // shown. Otherwise this SIM's number is shown, or its slot is passed on when the number is
        // still empty and the SIM is inserted.
        if (!onlyUpdateSim) {
            val nowCurSlotId = getCurSlotId()
            //当前卡槽有调整
            if(nowCurSlotId != slotId) {
                prepareShowPhoneNum(null, cacheData?.curSlotId ?: -1)
            } else if(!TextUtils.isEmpty(item.phoneNumber)) {
                prepareShowPhoneNum(item.phoneNumber, -1)
            } else if(slotId < (cacheData?.simInfoList?.size ?: 0)) {
                if(cacheData?.simInfoList?.get(slotId)?.isInserted == true) {
                    prepareShowPhoneNum(null, slotId)
                }
            }
        } else if(adjustingSlotId!=getCurSlotId()){
            //本地已经再调卡，之前的数据不管
            return
        }else{
            cacheData?.simInfoList?.let{
                val size=it.size
                getCurSlotId().let{id->
                    //切卡之后只有最新一张卡才会执行
                    if(id in 0 until size && slotId==adjustingSlotId) {
                        lastAdjustTime=System.currentTimeMillis()
                        view?.adjustSuccess()
                    }
                }
            }
        }
    }

    /**
     * Chooses the no-SIM banner only when at least one SIM is inserted but the current slot's SIM
     * is not; with no inserted SIM at all the product path runs. Example: two slots, one inserted,
     * and the current slot points at the empty one, which gives the banner.
     */
    override fun scheduleFetchDataBySim(slotId: Int, phone: String?) {
        var needRefreshNoCardBanner = true
        if (simCardInsertCount <= 0) {
            needRefreshNoCardBanner = false
        } else {
            cacheData?.simInfoList?.get(getCurSlotId())?.let {
                if (!it.isInserted)
                    needRefreshNoCardBanner = true
                else
                    needRefreshNoCardBanner = false
            }
        }

        if(needRefreshNoCardBanner) {
            // Clearing phoneNumber is what lets processNoSimBannerData display its banners.
            phoneNumber = null
            refreshNoCardBanner()
        } else {
            // An empty phone keeps the previous phoneNumber, so products and banners stay keyed to
            // it.
            if(!TextUtils.isEmpty(phone))
                phoneNumber = phone
            fetchProductData()
            refreshExistBanner()
        }
    }

    /**
     * Removing the entry forces a network fetch. If the map becomes empty, fetchProductData first
     * shows the persisted commonProductList as a placeholder.
     */
    override fun refreshProductData(phone: String?) {
        productDataMap?.remove(phone)

        fetchProductData()
    }

    /**
     * A map hit renders without any request. On a miss, a null or empty map shows the persisted
     * list from onDestroy while other misses clear the view, then the fetch starts; a null
     * phoneNumber is fetched as "".
     */
    private fun fetchProductData() {
        val product:CommonProductList?=productDataMap?.get(phoneNumber) ?: run{
            if(CollectionUtils.isEmptyMap(productDataMap)) {
                processProductData(cacheData?.commonProductList)
            } else {
                view?.clearProductData()
            }

            fetchProductByNumber(phoneNumber ?: "")
            return
        }

        processProductData(product)
    }

    /**
     * The slot index sent is the position of the first SIM whose phoneNumber equals phone, or -1
     * when the number is not on a SIM, and exactly one request goes out. Example: phone matching
     * the second SIM sends index 1.
     */
    private fun fetchProductByNumber(phone: String) {
        val requestCall = object : BaseNetRequest.Callback<CommonProductResponse> {
            override fun onResponse(data: CommonProductResponse?) {
                if(data == null) {
                    ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
                    return
                }

                //有可用资费
                if (data.isSucceed && data.data != null) {
                    // Tagging the list with its number lets processProductData pass it to the view
                    // and keeps it correct when restored from the cache.
                    data.data!!.phoneNumber = phone
                    processProductData(data.data!!)
                    if (productDataMap == null)
                        productDataMap = HashMap()
                    productDataMap?.put(phone, data.data!!)
                } else {
                    if (!TextUtils.isEmpty(data.errMsg)) {
                        ToastUtils.show(data.errMsg, Toast.LENGTH_SHORT)
                    } else {
                        ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
                    }
                }
            }

            override fun onResponse(response: String?) {}

            override fun onFailure() {
                ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
            }
        }

        var index = 0
        cacheData?.simInfoList?.forEach {
            if (TextUtils.equals(it.phoneNumber, phone)) {
                model.fetchCommonProduct(phone, index, channel, requestCall)
                return
            }
            index++
        }
        model.fetchCommonProduct(phone, -1, channel, requestCall)
    }

    /**
     * Only the first recharge and traffic-server products are shown. A null list clears the charge
     * view, a null trafficServerProduct leaves that view untouched, and an empty one clears it.
     */
    private fun processProductData(productList: CommonProductList?) {
        view?.setNoticeView(productList?.notice)

        if(productList?.rechargeProduct != null && productList.rechargeProduct?.isNotEmpty() == true) {
            view?.setChargeView(productList.rechargeProduct?.get(0), productList.phoneNumber)
        } else {
            view?.setChargeView(null, null)
        }

        view?.setTrafficView(productList?.trafficProduct, productList?.phoneNumber ?: "")

        if (productList?.trafficServerProduct!= null) {
            if(productList.trafficServerProduct!!.size > 0) {
                view?.setTrafficServerView(productList.trafficServerProduct!![0], productList.phoneNumber)
            } else {
                view?.setTrafficServerView(null, null)
            }
        }
    }

    /**
     * A card2Rec result is shown and stored as noSimBanner. indexButtonRec results go into a
     * LinkedHashMap per number, capped at 3: removing the number first makes it newest, then the
     * oldest entry goes if 3 remain. Example: {a,b,c} plus d becomes {b,c,d}, while a response for
     * b gives {a,c,b}.
     */
    private fun fetchBannerData(phone: String?, type: String) {
        val requestCall = object : BaseNetRequest.Callback<RecommendProductResponse> {
            override fun onResponse(data: RecommendProductResponse?) {
                if (data == null) {
                    ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
                    return
                }

                if (data.isSucceed && data.data != null) {
                    if (type == card2RecType) {
                        if (data.data!!.card2Rec != null) {
                            processNoSimBannerData(data.data!!.card2Rec!!)
                            getCacheData()?.noSimBanner =
                                data.data!!.card2Rec as ArrayList<NoSimRecProduct>
                        }
                    } else if (type == indexButtonRecType){
                        if(data.data!!.indexButtonRec != null) {
                            // Rendering happens before storing, but processSimExistBannerData only
                            // displays it if phone is still the current number.
                            processSimExistBannerData(data.data!!.indexButtonRec!!, phone)

                            if(getCacheData()?.simExistBannerMap == null)
                                getCacheData()?.simExistBannerMap =
                                    LinkedHashMap<String, SimExistRecProduct>()
                            getCacheData()?.simExistBannerMap?.remove(phone ?: "")
                            if((getCacheData()?.simExistBannerMap?.size ?: 0)
                                >= 3) {
                                getCacheData()?.simExistBannerMap?.remove(getCacheData()
                                    ?.simExistBannerMap?.entries?.first()?.key)
                            }
                            // A null phone is stored under "", which matches the key
                            // refreshExistBanner reads when phoneNumber is null.
                            getCacheData()?.simExistBannerMap?.put(phone ?: "",
                                data.data!!.indexButtonRec!!)
                        }
                    } else {
                        Log.i(TAG, "fetchBannerData: wrong type")
                    }

                } else {
                    if (!TextUtils.isEmpty(data.errMsg)) {
                        ToastUtils.show(data.errMsg, Toast.LENGTH_SHORT)
                    } else {
                        ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
                    }
                }
            }

            override fun onResponse(response: String?) {}

            override fun onFailure() {
                ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
            }
        }
        model.fetchRecommendProduct(phone, type, channel, requestCall)
    }

    /**
     * Only the raw-string overload is used; processTrafficOrderData parses that JSON itself.
     */
    override fun fetchTrafficOrderData() {
        val requestCall = object : BaseNetRequest.Callback<FlowOrderResp> {
            override fun onResponse(data: FlowOrderResp?) {}

            override fun onResponse(response: String?) {
                if(response != null)
                    processTrafficOrderData(response)
            }

            override fun onFailure() {
                ToastUtils.show(R.string.bh_net_error, Toast.LENGTH_SHORT)
            }
        }

        model.fetchTrafficOrder(channel, requestCall)
    }

    /**
     * Resolves the number in this order: an explicit number, then the inserted SIM at slotId, then
     * the SIM at the current slot (inserted or not), then the first recent number. The result is
     * normalized and stored as phoneNumber. The tag and recent lists are created here so the view
     * never gets null for them.
     */
    override fun prepareShowPhoneNum(number: String?, slotId: Int) {
        if(cacheData == null)
            return

        if(cacheData!!.phoneNumberTags == null)
            cacheData!!.phoneNumberTags = ArrayList()

        if(cacheData!!.recentNumbers == null)
            cacheData!!.recentNumbers = ArrayList()

        var tempNumber = number
        if(TextUtils.isEmpty(number)) {
            val count = cacheData?.simInfoList?.size ?: 0
            if(slotId in 0 until count && cacheData?.simInfoList?.get(slotId)?.isInserted == true) {
                tempNumber = cacheData?.simInfoList?.get(slotId)?.phoneNumber
            } else {
                tempNumber = cacheData?.simInfoList?.takeIf {
                    // getCurSlotId returns curSlotId, so this range check guards the get on the
                    // next line.
                    getCurSlotId() in it.indices
                }?.let {
                    cacheData?.simInfoList?.get(cacheData!!.curSlotId)?.phoneNumber
                }
            }
        }

        if(TextUtils.isEmpty(tempNumber)) {
            if(!CollectionUtils.isEmptyCollection(cacheData!!.recentNumbers))
                tempNumber = cacheData?.recentNumbers?.get(0)
        }

        tempNumber = PhoneNumberNormalizer.normalize(tempNumber)
        phoneNumber = tempNumber

        // Offers only inserted SIMs that have a number, each paired with its slot index.
        val availableSimList: ArrayList<SimNumber> = arrayListOf()
        cacheData?.simInfoList?.forEachIndexed { index, simInfo ->
            run {
                if(!simInfo.isInserted || TextUtils.isEmpty(simInfo.phoneNumber))
                    return@run
                val simNumber = SimNumber(index, simInfo.phoneNumber)
                availableSimList.add(simNumber)
            }
        }

        view?.setPhoneNumberView(phoneNumber, availableSimList, cacheData?.phoneNumberTags,
            cacheData?.recentNumbers)
    }

    /**
     * A late response for a number that is no longer current is skipped here, and showing the SIM
     * banner also hides the no-SIM banner.
     */
    private fun processSimExistBannerData(bannerInfo: SimExistRecProduct, phone: String?) {
        if(TextUtils.equals(phoneNumber, phone)) {
            view?.setSimExistBannerView(bannerInfo)
            view?.setNoSimBannerView(null)
        }
    }

    private fun processNoSimBannerData(banners: List<NoSimRecProduct>) {
        // Marked as initialized even when the banners are not shown because a number is current.
        noSimBannerInited = true
        if(phoneNumber == null) {
            view?.setNoSimBannerView(banners)
            view?.setSimExistBannerView(null)
        }
    }

    /**
     * An errCode other than 0 with a message shows a toast and returns without touching the view;
     * with an empty message it still parses data. Missing keys throw and are caught, so the view
     * gets null if parsing failed before the list was created, or a partial list.
     */
    fun processTrafficOrderData(data: String) {
        var processingOrder: ArrayList<FlowOrderInfo>? = null
        try {
            val orderData = JSONObject(data)
            val errCode = orderData.getInt("errCode")
            val errMsg = orderData.optString("errMsg")
            if (errCode != 0 && errMsg.isNotEmpty()) {
                ToastUtils.show(errMsg, Toast.LENGTH_SHORT)
                return
            }
            val order = orderData.getJSONObject("data")
            val orders = order.getJSONArray("processingOrder")

            processingOrder = ArrayList<FlowOrderInfo>()
            val len = orders.length()
            for (i in 0 until len) {
                orders.getJSONObject(i)?.let { order ->
                    val orderInfo = FlowOrderInfo()
                    orderInfo.operatorCategory = order.getString("operatorCategory")
                    // Each order is deserialized whole by Gson into its category's type.
                    // Virtualsim orders are kept only when thisModel is true, and other categories
                    // are dropped.
                    when (orderInfo.operatorCategory) {
                        "misim" -> {
                            orderInfo.misimInfo = Gson().fromJson(
                                order.toString(),
                                MiSimInfo::class.java
                            )
                            processingOrder.add(orderInfo)
                        }
                        "newMisim" -> {
                            orderInfo.newMisimInfo = Gson().fromJson(
                                order.toString(),
                                NewMisimInfo::class.java
                            )
                            processingOrder.add(orderInfo)
                        }
                        "virtualsim" -> {
                            orderInfo.miroamingInfo = Gson().fromJson(
                                order.toString(),
                                MiroamingInfo::class.java
                            )
                            if (null != orderInfo.miroamingInfo) {
                                if (orderInfo.miroamingInfo!!.thisModel) {
                                    processingOrder.add(orderInfo)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {}

        view?.setTrafficOrderView(processingOrder)
    }

    /**
     * Cached banners are shown at once, and because processNoSimBannerData sets noSimBannerInited,
     * a cached list skips the fetch. The request only goes out when no banners are cached.
     */
    private fun refreshNoCardBanner() {
        if(null != cacheData?.noSimBanner) {
            processNoSimBannerData(cacheData!!.noSimBanner!!)
            if(noSimBannerInited && null != cacheData?.noSimBanner) {
                return
            }
        }

        fetchBannerData(null, card2RecType)
    }

    /**
     * A cached banner for the current number is shown immediately and refetched if it is marked
     * dirty. onDestroy marks every stored banner dirty, so restored banners show first and are
     * then replaced.
     */
    private fun refreshExistBanner() {
        var bannerInfo: SimExistRecProduct? = null
        bannerInfo = if(getCacheData()?.simExistBannerMap == null) {
            null
        } else {
            getCacheData()?.simExistBannerMap?.get(phoneNumber ?: "")
        }

        if(bannerInfo == null || bannerInfo.isDirty){
            fetchBannerData(phoneNumber, indexButtonRecType)
        }

        if(bannerInfo != null) {
            processSimExistBannerData(bannerInfo, phoneNumber)
        }
    }

    /**
     * Clears the SIM list and the selected slot, so observerGetData takes its
     * scheduleFetchDataBySim branch until the list is set again.
     */
    override fun resetSimInfoList() {
        cacheData?.simInfoList = null
        cacheData?.curSlotId = -1
    }

    override fun getSimCardCount(): Int {
        return simCardInsertCount
    }

    /**
     * Returns -1 when there is no cache.
     */
    override fun getCurSlotId(): Int {
        return cacheData?.let {
            it.curSlotId
        } ?: -1
    }

    /**
     * True only when the normalized number equals the phoneNumber of a SIM in the cache; a null
     * list or an empty number gives false.
     */
    override fun judgeBindSim(number: String?): Boolean {
        return if(cacheData?.simInfoList != null && !TextUtils.isEmpty(number)) {
            number?.let{PhoneNumberNormalizer.normalize(it)}?.let { normalized ->
                cacheData!!.simInfoList!!.find {
                    TextUtils.equals(normalized, it.phoneNumber)
                }?.let {
                    true
                }
            }?: false
        } else {
            false
        }
    }

    override fun getCurSimInfo(): SimInfo? {
        return cacheData?.simInfoList?.get(getCurSlotId())
    }

    /**
     * let is used without ?., so the block also runs when the list is null. No list means the
     * product and banner scheduling runs; otherwise every SIM is refreshed in onlyUpdateSim mode.
     */
    private fun observerGetData() {
        cacheData?.simInfoList.let {
            if(null == it) {
                scheduleFetchDataBySim(cacheData?.curSlotId ?: -1, phoneNumber)
                return
            } else {
                adjustSimPkgData(-1, null, true)
            }
        }
    }

    /**
     * Without an account no request is made and the flag is set to false. optInt yields 0 for a
     * missing key, so any JSON body whose errCode is 0 or absent sets true. A null body,
     * unparsable JSON, another errCode or a network failure sets false.
     */
    override fun checkWhiteList() {
        val accountManager = VirtualSimAccountManager.getInstance()
        if (accountManager.hasXiaomiAccount()) {
            val requestCall = object : BaseNetRequest.Callback<Any> {
                override fun onResponse(response: String?) {
                    if (response == null) {
                        setInWhiteList(false)
                    } else {
                        try {
                            val result = JSONObject(response)
                            val errCode = result.optInt("errCode")
                            if (errCode == 0) {
                                setInWhiteList(true)
                                Log.d(TAG, "check whitelist ok!")
                            } else {
                                setInWhiteList(false)
                                val msg = result.optString("errMsg")
                                Log.d(TAG, "not in  whitelist $msg")
                            }
                        } catch (e: JSONException) {
                            setInWhiteList(false)
                            Log.d(TAG, e.message.toString())
                        }
                    }
                }

                override fun onResponse(data: Any?) {}

                override fun onFailure() {
                    setInWhiteList(false)
                }
            }

            model.checkWhiteList(requestCall)
        } else {
            setInWhiteList(false)
        }
    }

    private fun setInWhiteList(inWhiteList: Boolean) {
        WhiteListManager.setInWhiteList(inWhiteList)
    }

    /**
     * Tries the info cache, charged numbers, contacts and SIM numbers in that order; the first
     * non-null match wins. Each matcher tags its entry with its own fixed integer.
     */
    override fun findSimilarNumber(number: String?):
            SimilarPhoneNumberEntry? {
        if (number == null)
            return null

        val fixNumber = PhoneNumberNormalizer.normalize(number)

        return matchPhoneNumberCache(fixNumber)
            ?: matchChargedNumber(fixNumber)
            ?: matchContact(fixNumber)
            ?: matchSimNumber(fixNumber)
    }

    /**
     * A normalized key that equals the number and has a name wins first, using the entry's
     * locationAndOperation. Otherwise the first key that isSimilar reports (with argument 2) and
     * that has a name is used, with info from getName.
     */
    private fun matchPhoneNumberCache(number: String): SimilarPhoneNumberEntry? {
        val phoneNumberInfo = PhoneNumberInfoCache.mCache.takeIf {
            it.isNotEmpty()
        } ?: return null

        phoneNumberInfo.forEach {
            val cacheNumber = PhoneNumberNormalizer.normalize(it.key)
            if (cacheNumber == number && it.value.name.isNullOrEmpty().not()) {
                return SimilarPhoneNumberEntry(cacheNumber, number, 2, it.value.locationAndOperation)
            }
        }

        val matchedPhoneNumber = phoneNumberInfo.entries.firstOrNull() {
            PhoneNumberMatcher.isSimilar(
                PhoneNumberNormalizer.normalize(it.key), number, 2)
                && it.value.name.isNullOrEmpty().not()
        }?.let { PhoneNumberNormalizer.normalize(it.key) }

        if (!matchedPhoneNumber.isNullOrEmpty()) {
            val infoString = PhoneNumberInfoCache.getName(matchedPhoneNumber)
            return SimilarPhoneNumberEntry(matchedPhoneNumber, number, 2, infoString)
        }

        return null
    }

    /**
     * Charged numbers are compared as stored. An exact hit takes its info from getInfoString, and
     * a similar one from getName.
     */
    private fun matchChargedNumber(number: String): SimilarPhoneNumberEntry? {
        val chargedList = cacheData?.chargedNumbers?.takeIf {
            it.isNotEmpty()
        } ?: return null

        if (chargedList.contains(number)) {
            val infoString = PhoneNumberInfoCache.getInfoString(number)
            return SimilarPhoneNumberEntry(number, number, 3, infoString)
        }

        val matchedCharged = chargedList.firstOrNull() {
            it != null && PhoneNumberMatcher.isSimilar(it, number, 2)
        }

        return if (matchedCharged != null) {
            val infoString = PhoneNumberInfoCache.getName(matchedCharged)
            return SimilarPhoneNumberEntry(matchedCharged, number, 3, infoString)
        } else {
            null
        }
    }

    /**
     * Contact numbers come from the view and are normalized before comparing. An exact match
     * carries an empty info string, while a similar one takes getName's result.
     */
    private fun matchContact(number: String): SimilarPhoneNumberEntry?{
        val contactList = view?.getContactNumbers()?.takeIf {
            it.isNotEmpty()
        } ?: return null

        val contactMatch = contactList.firstOrNull {
            PhoneNumberNormalizer.normalize(it) == number
        }?.run {
            PhoneNumberNormalizer.normalize(this)
        }

        if (contactMatch != null) {
            return SimilarPhoneNumberEntry(contactMatch, number, 4, "")
        }

        val matchResult = contactList.firstOrNull {
            PhoneNumberMatcher.isSimilar(PhoneNumberNormalizer.normalize(it), number)
        } ?: return null

        val matchedNumber = PhoneNumberNormalizer.normalize(matchResult)
        val infoString = PhoneNumberInfoCache.getName(matchedNumber)

        return SimilarPhoneNumberEntry(
            matchedNumber, number, 4, infoString
        )
    }

    /**
     * An exact match carries the SIM's raw operation value, and a similar match carries
     * getOperationName() instead.
     */
    private fun matchSimNumber(number: String): SimilarPhoneNumberEntry? {
        val simNumberList = cacheData?.simInfoList?.takeIf {
            it.isNotEmpty()
        } ?: return null

        val numberMatch = simNumberList.firstOrNull {
            it.phoneNumber == number
        } ?.let {
            return SimilarPhoneNumberEntry(it.phoneNumber, number, 5, it.operation)
        }

        val matchedSim = simNumberList.firstOrNull {
            PhoneNumberMatcher.isSimilar(number, it.phoneNumber)
        } ?: return null

        return SimilarPhoneNumberEntry(
            matchedSim.phoneNumber, number, 5, matchedSim.getOperationName()
        )
    }

    private fun matchTagNumber(number: String): SimilarPhoneNumberEntry? {
        return null
    }

    /**
     * A null number returns before anything is added. The set is created on first use, and HashSet
     * ignores duplicates.
     */
    override fun putChargedCache(number: String?) {
        cacheData?.let {
            if(it.chargedNumbers == null)
                it.chargedNumbers = HashSet()

            it.chargedNumbers?.add(number ?: return)
        }
    }

    override fun agreePrivacy() {
        model.agreePrivacy(object : BaseNetRequest.Callback<SimpleBean> {
            override fun onFailure() {
            }

            override fun onResponse(data: SimpleBean?) {
                data?.run {
                    if (errCode == 0) {
                    } else {

                    }
                }
            }

            override fun onResponse(response: String?) {
            }
        })
    }

    /**
     * The update dialog appears only when errCode is 0 and data reports isUpdate; every other
     * outcome is only logged.
     */
    override fun checkUpdatePrivacy() {
        model.checkUpdatePrivacy(object : BaseNetRequest.Callback<UpdatePrivacyBean> {
            override fun onFailure() {
                Log.i(TAG,"隐私更新获取失败")
            }

            override fun onResponse(data: UpdatePrivacyBean?) {
                data?.run {
                    if (errCode == 0) {
                        if(this.data!=null && this.data!!.isUpdate){
                            view?.showUpdatePrivacy(this.data!!)
                        }
                    } else {
                        Log.i(TAG,"隐私更新获取失败: ${errMsg}")
                    }
                }
            }

            override fun onResponse(response: String?) {
                Log.i(TAG,"隐私更新获取失败:${response}")
            }
        })
    }

    /**
     * Marks every stored banner dirty so refreshExistBanner refetches it. It also saves the
     * current number's product list, with each product's dataFlag set to "disable", as the
     * placeholder that fetchProductData shows next time. A number without fetched products saves
     * null.
     */
    override fun onDestroy() {
        cacheData?.let {
            it.simExistBannerMap?.forEach { (s, simExistRecProduct) ->
                simExistRecProduct.isDirty = true
            }
            it.commonProductList = productDataMap?.get(phoneNumber)
            it.commonProductList?.rechargeProduct?.forEach {
                it.dataFlag = "disable"
            }
            it.commonProductList?.trafficServerProduct?.forEach {
                it.dataFlag = "disable"
            }
            it.commonProductList?.trafficProduct?.forEach {
                it.dataFlag = "disable"
            }
        }
        // Must serialize before clear and nulling, or the snapshot would be empty; any later
        // callback then finds no cacheData.
        HintPrefs.putString("cache_data", Gson().toJson(cacheData))
        cacheData?.clear()
        cacheData = null

        if(processOnCreate) {
            ExtraNetwork.unRegisterPackageContentObserver(VirtualSimApp.getInstance(),
                trafficObserver)
            ExtraNetwork.unRegisterPackageContentObserver(VirtualSimApp.getInstance(),
                billObserver)
        }

        // Dropping the view makes pending network callbacks skip all screen updates.
        view = null
    }

    override fun onResume() {}
}
