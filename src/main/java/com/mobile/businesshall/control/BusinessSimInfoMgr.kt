package com.mobile.businesshall.control

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.mobile.businesshall.bean.CacheData
import com.mobile.businesshall.bean.CommonProductsEntry
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.bean.SimNumber
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.common.thread.ThreadHelper
import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.utils.PreferenceUtils
import com.mobile.businesshall.utils.SimUtils
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SIM cards the hall shows and what the hall keeps about them across pages: the persisted
 * CacheData (SIM list, selected slot, numbers used), and in-memory caches of the server's banners
 * and products per number. SIMs are read again with initSimCache; pages listen for the result.
 * Listeners are called on the main thread.
 */
object BusinessSimInfoMgr {
    private const val TAG = "BH-SimInfoMgr"

    /**
     * A correction the network assistant has not answered within this time counts as failed.
     */
    private const val CORRECTION_TIMEOUT_MS = 60_000L

    interface SimViewShouldChangeListener {
        fun onSimViewShouldChange(
            newSimInfoList: ArrayList<SimInfo>?,
            curSlotId: Int,
            upload: Boolean,
            fromAdjustmentFragment: Boolean
        )
    }

    interface PhoneNumberViewShouldChangeListener {
        fun onPhoneNumberViewChanged(
            curNumber: String?,
            simInfoList: ArrayList<SimNumber>?,
            collectNumberList: ArrayList<String>?,
            recentNumbers: ArrayList<String>?
        )
    }

    /**
     * The traffic correction (the network assistant re-reads the plan by SMS) that initSimCache
     * with force starts: accepted or rejected when asked, then succeeded or failed.
     */
    interface AdjustFinishChangeListener {
        fun onCorrectionAccepted()
        fun onCorrectionRejected()
        fun onCorrectionSucceed()
        fun onCorrectionFailed()
    }

    interface PopWindowListener {
        /**
         * The SIM data is on screen, so pop-ups and guides may be shown now.
         */
        fun onPopWindowReady()

        /**
         * A read of the SIM data has finished.
         */
        fun onDataLoadedFlag()
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val simViewListeners = CopyOnWriteArrayList<SimViewShouldChangeListener>()
    private val adjustFinishListeners = CopyOnWriteArrayList<AdjustFinishChangeListener>()
    private val phoneNumberListeners = CopyOnWriteArrayList<PhoneNumberViewShouldChangeListener>()
    private var popWindowListener: WeakReference<PopWindowListener>? = null

    @Volatile
    private var simCacheInitialized = false
    private var curPhoneNumber: String? = null
    private var correctionObserver: ContentObserver? = null
    private var correctionTimeout: Runnable? = null

    /**
     * Read from the hall's preferences on first use; an empty CacheData when nothing was saved or
     * the saved text cannot be read.
     */
    var cacheData: CacheData? = null
        get() {
            if (field == null) {
                field = readCacheData()
            }
            return field
        }

    /**
     * The selected SIM slot, kept in CacheData so it is the same after a restart; -1 when none.
     */
    var curSlotId: Int
        get() = cacheData?.curSlotId ?: -1
        set(value) {
            cacheData?.curSlotId = value
        }

    var insertedSimCount: Int = 0
        private set
    var firstInsertedSim: SimInfo? = null
        private set

    var contactNoCard: RecommendResponse.Data.ContactNoCard? = null
    var pendingContactNoCard: RecommendResponse.Data.ContactNoCard? = null
    var virtualCardList: MutableList<RecommendResponse.Data.ContactIndexVirtualCard>? = null
    var misimRecMap: LinkedHashMap<String, RecommendResponse.Data.ContactMisimRec>? = null
    val commonProductsMap = HashMap<String?, CommonProductsEntry?>()
    val hasSimPageBannerMap = LinkedHashMap<String, MutableList<RecommendResponse.Data.ActivityData>?>()
    val trafficQueryMap = HashMap<String, MutableList<RecommendResponse.Data.ContactIndexTrafficQuery>?>()
    val secondPageBannerMap = LinkedHashMap<String, RecommendResponse.Data.ContactRec.RecommendGoodThing>()

    private fun readCacheData(): CacheData {
        val json = PreferenceUtils.get(BusinessConstant.PreferenceKey.CACHE_DATA, "")
        if (json.isNotEmpty()) {
            try {
                Gson().fromJson(json, CacheData::class.java)?.let { return it }
            } catch (e: Exception) {
                Log.e(TAG, "readCacheData", e)
            }
        }
        return CacheData()
    }

    /**
     * Writes CacheData to the hall's preferences.
     */
    fun saveCacheData() {
        val data = cacheData ?: return
        PreferenceUtils.put(BusinessConstant.PreferenceKey.CACHE_DATA, Gson().toJson(data))
    }

    /**
     * True once the SIM cards have been read in this process.
     */
    fun isSimCacheInitialized(): Boolean = simCacheInitialized

    fun getCurSimInfo(): SimInfo? {
        val list = cacheData?.simInfoList ?: return null
        val slot = curSlotId
        return if (slot >= 0 && slot < list.size) list[slot] else null
    }

    /**
     * The number the number pages work with: the last one chosen, or the selected SIM's.
     */
    fun getPhoneNumber(): String? {
        if (!TextUtils.isEmpty(curPhoneNumber)) {
            return curPhoneNumber
        }
        return getCurSimInfo()?.phoneNumber
    }

    fun addSimViewListener(listener: SimViewShouldChangeListener) {
        simViewListeners.addIfAbsent(listener)
    }

    fun removeSimViewListener(listener: SimViewShouldChangeListener) {
        simViewListeners.remove(listener)
    }

    fun getAdjustFinishListeners(): MutableList<AdjustFinishChangeListener> = adjustFinishListeners

    fun getPhoneNumberListeners(): MutableList<PhoneNumberViewShouldChangeListener> = phoneNumberListeners

    fun setPopWindowListener(listener: PopWindowListener) {
        popWindowListener = WeakReference(listener)
    }

    /**
     * Reads the SIM cards again in the background (SimUtils), keeps numbers the user typed for a
     * SIM whose number cannot be read, selects slotId when it exists, saves the cache and tells
     * the listeners. phoneNumber becomes the current number when given. With force the network
     * assistant is also asked to correct the selected SIM's traffic data.
     */
    fun initSimCache(slotId: Int, phoneNumber: String?, force: Boolean) {
        val correction = force && isCorrectable(getCurSimInfo())
        val adjustTimeBefore = getCurSimInfo()?.adjustTime ?: 0L
        ThreadHelper.runInBackground {
            val infos = SimUtils.initSimInfos()
            SimUtils.getSimInfo(infos, correction)
            val list = ArrayList(infos.filterNotNull())
            ThreadHelper.runOnMainThread {
                applySimInfos(list, slotId, phoneNumber, false)
                if (force) {
                    if (correction) {
                        adjustFinishListeners.forEach { it.onCorrectionAccepted() }
                        watchCorrection(adjustTimeBefore)
                    } else {
                        adjustFinishListeners.forEach { it.onCorrectionRejected() }
                    }
                }
            }
        }
    }

    /**
     * Tells the number pages the current number and the numbers to offer: the inserted SIMs'
     * numbers, the saved tags and the recent numbers. A slotId of a SIM makes that SIM's number
     * the current one; -1 keeps phoneNumber (or, when it is null, the current number).
     */
    fun refreshPhoneNumberViews(phoneNumber: String?, slotId: Int) {
        val list = cacheData?.simInfoList
        if (slotId >= 0 && list != null && slotId < list.size) {
            curPhoneNumber = list[slotId].phoneNumber
        } else if (phoneNumber != null) {
            curPhoneNumber = phoneNumber
        }
        val simNumbers = ArrayList<SimNumber>()
        list?.filter { it.isInserted && it.phoneNumber.isNotEmpty() }?.forEach {
            simNumbers.add(SimNumber(it.slotId, it.phoneNumber))
        }
        val saved = ArrayList(cacheData?.phoneNumberTags ?: ArrayList())
        val recent = ArrayList(cacheData?.recentNumbers ?: ArrayList())
        val current = getPhoneNumber()
        ThreadHelper.runOnMainThread {
            phoneNumberListeners.forEach { it.onPhoneNumberViewChanged(current, simNumbers, saved, recent) }
        }
    }

    private fun applySimInfos(list: ArrayList<SimInfo>, slotId: Int, phoneNumber: String?, fromAdjustment: Boolean) {
        val cache = cacheData ?: return
        val old = cache.simInfoList
        for (info in list) {
            if (info.phoneNumber.isNotEmpty() || TextUtils.isEmpty(info.imsi)) {
                continue
            }
            old?.firstOrNull { it.imsi == info.imsi && it.phoneNumber.isNotEmpty() }?.let {
                info.phoneNumber = it.phoneNumber
                info.hasToastToSet = it.hasToastToSet
                info.hasShowToFillCount = it.hasShowToFillCount
            }
        }
        cache.simInfoList = list
        insertedSimCount = list.count { it.isInserted }
        firstInsertedSim = list.firstOrNull { it.isInserted }
        cache.curSlotId = when {
            slotId >= 0 && slotId < list.size -> slotId
            cache.curSlotId >= 0 && cache.curSlotId < list.size -> cache.curSlotId
            else -> firstInsertedSim?.slotId ?: if (list.isEmpty()) -1 else 0
        }
        simCacheInitialized = true
        saveCacheData()
        simViewListeners.forEach {
            it.onSimViewShouldChange(ArrayList(list), cache.curSlotId, true, fromAdjustment)
        }
        refreshPhoneNumberViews(phoneNumber, -1)
        popWindowListener?.get()?.onDataLoadedFlag()
        popWindowListener?.get()?.onPopWindowReady()
    }

    /**
     * Only an inserted physical SIM of a carrier whose traffic the network assistant reads by
     * SMS can be corrected.
     */
    private fun isCorrectable(info: SimInfo?): Boolean {
        return info != null && info.isInserted && !info.isVsim && info.operation != BusinessConstant.Operation.MIMOBILE
    }

    /**
     * Waits for the network assistant to change its package data. A newer correction time of the
     * selected SIM means the correction succeeded; no change, or no answer in time, means it failed.
     */
    private fun watchCorrection(adjustTimeBefore: Long) {
        stopWatchingCorrection()
        val resolver = ModuleApplication.getApplicationContext().contentResolver
        val observer = object : ContentObserver(mainHandler) {
            override fun onChange(selfChange: Boolean) {
                stopWatchingCorrection()
                ThreadHelper.runInBackground {
                    val infos = SimUtils.initSimInfos()
                    SimUtils.getSimInfo(infos, false)
                    val list = ArrayList(infos.filterNotNull())
                    ThreadHelper.runOnMainThread {
                        applySimInfos(list, curSlotId, null, true)
                        val adjustTime = getCurSimInfo()?.adjustTime ?: 0L
                        if (adjustTime > adjustTimeBefore) {
                            adjustFinishListeners.forEach { it.onCorrectionSucceed() }
                        } else {
                            adjustFinishListeners.forEach { it.onCorrectionFailed() }
                        }
                    }
                }
            }
        }
        try {
            resolver.registerContentObserver(Uri.parse(SimUtils.URI_SIM_PKG_DATA), true, observer)
        } catch (e: Exception) {
            Log.e(TAG, "watchCorrection", e)
            adjustFinishListeners.forEach { it.onCorrectionFailed() }
            return
        }
        correctionObserver = observer
        val timeout = Runnable {
            stopWatchingCorrection()
            adjustFinishListeners.forEach { it.onCorrectionFailed() }
        }
        correctionTimeout = timeout
        mainHandler.postDelayed(timeout, CORRECTION_TIMEOUT_MS)
    }

    private fun stopWatchingCorrection() {
        correctionObserver?.let {
            ModuleApplication.getApplicationContext().contentResolver.unregisterContentObserver(it)
        }
        correctionObserver = null
        correctionTimeout?.let { mainHandler.removeCallbacks(it) }
        correctionTimeout = null
    }
}
