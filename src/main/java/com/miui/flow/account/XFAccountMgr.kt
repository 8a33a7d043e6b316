/*
 * Singleton that holds the signed-in flow account and its per-product sub infos, rebuilt from
 * cached JSON in preferences when it is created and refreshed from the server on demand. A refresh
 * makes sure the product list is synchronized, posts the account status request, then starts one
 * order request for each returned sub info and a separate Mi Mobile account query. The refresh
 * finishes only when every pending sub info and the Mi Mobile query have reported, with shared
 * state in refreshing, loadingSubInfoMap and hasLoadedMiSimSubInfo. The first error ends it
 * instead. Listeners are queued weakly and flushed once, and an EventBus event reports the
 * outcome; a broadcast receiver registered at creation triggers a listener-less refresh.
 */
package com.miui.flow.account

import android.accounts.AccountManagerCallback
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import com.android.volley.Request.Method
import com.miui.common.request.Request.ErrorListener
import com.miui.common.request.Request.ParamsListener
import com.miui.common.request.Request.SuccessListener
import com.miui.common.thread.ThreadUtils
import com.miui.flow.XFConstant
import com.miui.flow.net.XFRequestEventInfo
import com.miui.flow.net.XFRequestHelper
import com.miui.flow.product.XFProductInfo
import com.miui.flow.product.XFProductMgr
import com.miui.flow.sim.XFDisableMgr
import com.miui.flow.sim.XFSimMgr
import com.miui.flow.util.XFPrefUtils
import com.miui.mimobile.control.MmAccountMgr
import com.miui.mimobile.control.MmSimManager
import com.miui.virtualsim.account.VirtualSimAccountManager
import com.miui.virtualsim.base.VirtualSimApp
import com.miui.virtualsim.control.SecCenterFlowInfoMgr
import com.miui.virtualsim.utils.AESKeyUtil
import com.miui.virtualsim.utils.CommonUtil
import com.xiaomi.mipush.sdk.MiPushClient
import de.greenrobot.event.EventBus
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap

/**
 * The private constructor means the only instance is the lazily built one in the companion.
 */
class XFAccountMgr private constructor() {
    companion object {
        // Kotlin callers spell it as Java does; Java reaches the property getter of the same name.
        @JvmName("getInstanceKt")
        fun getInstance(): XFAccountMgr = instance

        /**
         * Event codes are String.hashCode values, which the language specifies, so they stay the
         * same across runs and tag the XFRequestEventInfo posts.
         */
        @JvmField
        val eventCodeAccountStatus = "com.miui.virtualsim.flow.ACCOUNT_STATUS".hashCode()
        @JvmField
        val eventCodeAccountLogin = "com.miui.virtualsim.flow.ACCOUNT_LOGIN".hashCode()
        @JvmField
        val eventCodeAccountInfo = "com.miui.virtualsim.flow.ACCOUNT_INFO".hashCode()
        /**
         * Selectors for findSubInfo's type argument: compare the value against subMmId,
         * productInfo.productId or imsi respectively.
         */
        const val typeMmid = 0
        const val typeProduct = 1
        const val typeImsi = 2
        /**
         * prefAccountInfo holds the whole raw status response; prefAccountSubInfo is a prefix, and
         * each sub info's raw response is stored under the prefix plus its subMmId.
         */
        private const val prefAccountInfo = "com.miui.flow.pref.account.accountInfoV1"
        private const val prefAccountSubInfo = "com.miui.flow.pref.account.accountSubInfoV1_"

        /**
         * SYNCHRONIZED lazy builds one instance even under concurrent first access, and the
         * receiver is registered only after the cached state has been loaded.
         */
        @JvmStatic
        val instance: XFAccountMgr by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XFAccountMgr().also { mgr ->
                mgr.loadPref()
                mgr.register()
            }
        }
    }

    /**
     * Published only when a refresh completes or the cache is fully rebuilt; null after reset or
     * account removal, and getMmId then returns -1.
     */
    var accountInfo: XFAccountInfo? = null
        private set

    /**
     * While true, further refreshAccountInfo calls only queue their listeners and join the running
     * refresh.
     */
    private var refreshing = false
    private val productList = mutableListOf<XFProductInfo>()
    /**
     * subMmIds whose order request has not yet succeeded; the refresh can complete only once this
     * is empty.
     */
    private val loadingSubInfoMap = mutableMapOf<String, XFAccountSubInfo>()

    /**
     * Cleared at the start of each refresh and set once the Mi Mobile query has finished, either
     * way.
     */
    private var hasLoadedMiSimSubInfo = false
    /**
     * The latest status response, which is what success listeners receive, not the parsed account.
     */
    private var statusResponse = JSONObject()

    /**
     * Weak references keep the manager from retaining listener owners; a collected listener is
     * skipped without notice.
     */
    private val successListenerReferenceList = ArrayList<WeakReference<SuccessListener>>()
    private val errorListenerReferenceList = ArrayList<WeakReference<ErrorListener>>()

    /**
     * Does nothing while the product manager has no products. The cache is used only if every
     * listed sub info has its own cached JSON; one missing entry leaves accountInfo null, though
     * productList has already been refilled by dealAccountInfo.
     */
    private fun loadPref(): Unit {
        if (XFProductMgr.instance.productInfoList.isEmpty()) {
            return
        }
        val info = XFPrefUtils.getString(prefAccountInfo, null)
        if (!TextUtils.isEmpty(info)) {
            var subInfoNeedLoad = false
            // fromPref true keeps the cached response from being written back.
            val cachedInfo = dealAccountInfo(JSONObject(info), true)
            for (subInfo in cachedInfo.subInfos) {
                val subInfoJson = XFPrefUtils.getString("$prefAccountSubInfo${subInfo.subMmId}", null)
                if (TextUtils.isEmpty(subInfoJson)) {
                    subInfoNeedLoad = true
                    break
                }
                // From the cache the sub info stays unsynchronized and no data usage or flow
                // figures are pushed.
                dealSubInfo(JSONObject(subInfoJson), cachedInfo, true)
            }
            if (!subInfoNeedLoad) {
                dealMiSimSubInfo(cachedInfo, true)
                accountInfo = cachedInfo
            }
        }
    }

    /**
     * Sub infos that canEnable keep their cached JSON; only the others and the account entry are
     * removed. It reads accountInfo, so callers must run it before nulling that field.
     */
    private fun clearPref(): Unit {
        accountInfo?.let { info ->
            if (info.subInfos.isNotEmpty()) {
                for (subInfo in info.subInfos) {
                    if (!subInfo.canEnable()) {
                        XFPrefUtils.remove("$prefAccountSubInfo${subInfo.subMmId}")
                    }
                }
            }
        }
        XFPrefUtils.remove(prefAccountInfo)
        XFPrefUtils.commit()
    }

    fun getAccountId(): String? = VirtualSimAccountManager.getInstance().getAccountNameFor("miflow")

    fun getMiId(): String? = CommonUtil.getAlias(VirtualSimApp.getInstance(), getAccountId())

    fun isLogin() = VirtualSimAccountManager.getInstance().hasXiaomiAccount()

    fun login(callback: AccountManagerCallback<Bundle>?): Unit {
        VirtualSimAccountManager.getInstance().getOrCreateAccount("miflow").addAccountWithCallback(null, callback)
    }

    fun getMmId(): Long = accountInfo?.let { it.mmId } ?: -1L

    fun findSubInfo(subMmId: String?) = findSubInfo(typeMmid, subMmId)
    /**
     * Returns the first sub info matching the chosen field; a null or empty value, or no loaded
     * account, gives null.
     */
    fun findSubInfo(type: Int, value: String?): XFAccountSubInfo? {
        accountInfo?.let { info ->
            if (!TextUtils.isEmpty(value)) {
                for (subInfo in info.subInfos) {
                    if ((type == typeMmid && value == subInfo.subMmId)
                            || (type == typeProduct && value == subInfo.productInfo.productId)
                            || (type == typeImsi && value == subInfo.imsi)) {
                        return subInfo
                    }
                }
            }
        }
        return null
    }

    /**
     * Listeners are queued before the refreshing check, so a call made during a refresh is
     * answered by the refresh already running.
     */
    fun refreshAccountInfo(successListener: SuccessListener? = null, errorListener: ErrorListener? = null): Unit {
        successListener?.let { successListenerReferenceList.add(WeakReference(successListener)) }
        errorListener?.let { errorListenerReferenceList.add(WeakReference(errorListener)) }
        if (refreshing) {
            return
        }
        refreshing = true
        // Continues at once if products are already synchronized, otherwise after the product list
        // refresh succeeds.
        ensureProductInfoList(SuccessListener { jsonObject: JSONObject? ->
                XFRequestHelper.send(Method.POST, XFConstant.URL.accountStatusUrl, true, SuccessListener {
                    // Parsed into a local object; accountInfo is not replaced until
                    // dispatchLoadSuccess sees everything loaded.
                    val loadedInfo = dealAccountInfo(it, false)
                    statusResponse = it
                    // Each subMmId is put in the map before its request starts, and each success
                    // removes it and retries completion. With zero sub infos only the Mi Mobile
                    // query gates completion.
                    loadingSubInfoMap.clear()
                    for (subInfo in loadedInfo.subInfos) {
                        val subMmId = subInfo.subMmId
                        loadingSubInfoMap[subMmId] = subInfo
                        requestOrder(subMmId,
                                subInfo.productInfo.productId,
                                SuccessListener {
                                    loadingSubInfoMap.remove(subMmId)
                                    dispatchLoadSuccess(loadedInfo, null)
                                },
                                ErrorListener { errCode, errMsg ->
                                    dealLoadError(errCode, errMsg)
                                },
                                loadedInfo)
                    }
                    // Reset before the query so a sub info success arriving first cannot finish
                    // the refresh early.
                    hasLoadedMiSimSubInfo = false
                    MmAccountMgr.getInstance().queryAccount(null, SuccessListener {
                            // Parsing runs on a worker thread; the flag and the dispatch go back
                            // to the main thread, where the other callbacks update the shared
                            // state.
                            ThreadUtils.execute(Runnable {
                                dealMiSimSubInfo(loadedInfo, false)
                                ThreadUtils.runOnMainThread(Runnable {
                                    hasLoadedMiSimSubInfo = true
                                    dispatchLoadSuccess(loadedInfo, null)
                                })
                            })
                        },
                        ErrorListener { errCode: Int, errMsg: String? ->
                            hasLoadedMiSimSubInfo = true
                            // Error code 10006 completes the refresh without Mi Mobile data
                            // instead of failing it.
                            if (errCode == 10006) {
                                dispatchLoadSuccess(loadedInfo, null)
                            } else {
                                dealLoadError(errCode, errMsg)
                            }
                        })
                }, ErrorListener { errCode: Int, errMsg: String? ->
                    dealLoadError(errCode, errMsg)
                }, null)
            }, ErrorListener { errCode: Int, errMsg: String? ->
                dealLoadError(errCode, errMsg)
            })
    }

    /**
     * Either way the listener receives a JSONObject, an empty one when no product refresh was
     * needed.
     */
    private fun ensureProductInfoList(listener: SuccessListener, errListener: ErrorListener?): Unit {
        if (XFProductMgr.instance.hasSynchronized()) {
            listener.onSuccess(JSONObject())
        } else {
            XFProductMgr.instance.refreshProductList(listener, errListener)
        }
    }

    /**
     * productList is cleared and refilled from this response, so it tracks the latest parse plus
     * any Mi Mobile product added later. Server responses are cached raw, with the mmId saved
     * separately.
     */
    private fun dealAccountInfo(response: JSONObject, fromPref: Boolean = false): XFAccountInfo {
        productList.clear()
        val result = response.optJSONObject("result")
        val parsedInfo = XFAccountInfo.parse(result)
        productList.addAll(parsedInfo.productInfos)
        if (!fromPref) {
            XFPrefUtils.putString(prefAccountInfo, response.toString())
            XFPrefUtils.putMmId(parsedInfo.mmId)
        }
        return parsedInfo
    }

    /**
     * An empty subMmId makes requestOrder leave the subMmId parameter out, so the server gets only
     * the product.
     */
    fun orderProduct(productId: String, successListener: SuccessListener, errorListener: ErrorListener? = null) {
        refreshSubInfo("", productId, successListener, errorListener)
    }

    fun refreshSubInfo(subMmId: String, productId: String, successListener: SuccessListener, errListener: ErrorListener? = null) {
        requestOrder(subMmId, productId, successListener, errListener, accountInfo)
    }

    /**
     * The accountInfo parameter shadows the property: refreshes pass the not-yet-published
     * loadedInfo, refreshSubInfo the current one. An unknown productId fails at once with code
     * 10000; Mi Mobile products go through MmAccountMgr, others post to the sub mmId status URL.
     */
    private fun requestOrder(subMmId: String, productId: String, successListener: SuccessListener, errorListener: ErrorListener? = null, accountInfo: XFAccountInfo?) {
        val productInfo = XFProductMgr.instance.findProductInfoById(productId)
        if (productInfo != null) {
            if (productInfo.isMiMobile) {
                MmAccountMgr.getInstance().queryAccount(productInfo.productId, SuccessListener { result ->
                                ThreadUtils.execute(Runnable {
                                    dealMiSimSubInfo(accountInfo, false)
                                    ThreadUtils.runOnMainThread(Runnable { successListener.onSuccess(result) })
                                })
                        },
                        errorListener)
            } else {
                XFRequestHelper.send(Method.POST, XFConstant.URL.subMmIdStatusUrl, true, SuccessListener { result ->
                    ThreadUtils.execute(Runnable {
                        dealSubInfo(result, accountInfo, false)
                        ThreadUtils.runOnMainThread(Runnable { successListener.onSuccess(result) })
                    })
                }, errorListener, ParamsListener {
                    // subMmId and publicKey are sent only when present; publicKey is the account's
                    // transferKey encrypted by AESKeyUtil.
                    val map = HashMap<String, String>(3)
                    if (!TextUtils.isEmpty(subMmId)) {
                        map["subMmId"] = subMmId
                    }
                    map["productId"] = productId
                    if (!TextUtils.isEmpty(accountInfo?.transferKey)) {
                        val transKey = AESKeyUtil.getEncryptAESKey(accountInfo?.transferKey)
                        map["publicKey"] = transKey
                    }
                    map["newProductType"] = "${productInfo.showProductType}"
                    map
                })
            }
        } else {
            errorListener?.onError(10000, "无相关套餐信息")
        }
    }

    /**
     * Looks up the sub info by the subMmId parsed from the response; if absent, a parsed one is
     * appended by assigning a new list. A null account or an unparsable result changes nothing.
     */
    private fun dealSubInfo(response: JSONObject, accountInfo: XFAccountInfo?, fromPref: Boolean = false): Unit {
        accountInfo?.let { info ->
            val result = response.optJSONObject("result")
            val loadSubMmId = XFAccountSubInfo.parseSubMmId(result)
            var subInfo: XFAccountSubInfo? = info.subInfos.find { it.subMmId == loadSubMmId }
            if (subInfo == null) {
                subInfo = XFAccountSubInfo.parse(result)?.also {
                    info.subInfos = info.subInfos.plus(it)
                }
            }
            subInfo?.let {
                it.appendOrderInfo(result)
                // Only server data marks a sub info synchronized.
                it.synchronized = !fromPref
                if (!fromPref) {
                    if (!TextUtils.isEmpty(it.imsi)) {
                        // Example: 5,242,880 from getDataUsage gives clientFlow 5120; with
                        // todayFlow 4000 the larger value 5120 is multiplied back to 5,242,880 for
                        // updateMiSimServerFlow.
                        it.clientFlow = XFSimMgr.getInstance().getDataUsage(it.imsi) / 1024
                    }
                    XFPrefUtils.putString("$prefAccountSubInfo$loadSubMmId", response.toString())
                }

                if (XFSimMgr.getInstance().isSimEnabled(it.imsi)) {
                    it.simStatus = XFAccountSubInfo.SIM_STATUS_ENABLED
                    if (!fromPref) {
                        val todayFlow = Math.max(it.todayFlow, it.clientFlow)
                        SecCenterFlowInfoMgr.getInstance().updateMiSimServerFlow(todayFlow * 1024, it.balance)
                    }
                }
                // Registers subMmId as a MiPush alias unless the device already has it.
                val aliases = MiPushClient.getAllAlias(VirtualSimApp.getInstance())
                if (!aliases.contains(it.subMmId)) {
                    MiPushClient.setAlias(VirtualSimApp.getInstance(), it.subMmId, null)
                }
            }
        }
    }

    /**
     * With a Mi Mobile sub info, it refreshes its flow and, if the Mi SIM is active, its imsi and
     * enabled status, then appends it or merges its order info by subMmId. Without one, it still
     * lists the Mi Mobile product once, starts the enable check for an active SIM and deletes
     * stored SIM info.
     */
    private fun dealMiSimSubInfo(accountInfo: XFAccountInfo?, fromPref: Boolean = false) {
        val info = MmAccountMgr.getInstance().subInfo
        if (info != null) {
            if (!fromPref && !TextUtils.isEmpty(info.imsi)) {
                info.clientFlow = XFSimMgr.getInstance().getDataUsage(info.imsi) / 1024
            }
            if (MmSimManager.getInstance().isMiSimActive()) {
                info.imsi = CommonUtil.getMiMobileImsi()
                info.simStatus = XFAccountSubInfo.SIM_STATUS_ENABLED

                if (!fromPref) {
                    val todayFlow = Math.max(info.todayFlow, info.clientFlow)
                    SecCenterFlowInfoMgr.getInstance().updateMiSimServerFlow(todayFlow * 1024, info.balance)
                }
            }
            accountInfo?.let { accountInfo ->
                val index = accountInfo.subInfos.indexOfFirst { info.subMmId == it.subMmId }
                if (index == -1) {
                    productList.add(info.productInfo)
                    accountInfo.subInfos = accountInfo.subInfos.plus(info)
                } else {
                    accountInfo.subInfos[index].appendOrderInfo(info)
                }
            }
        } else {
            val productId = MmAccountMgr.getInstance().productId
            if (!TextUtils.isEmpty(productId)) {
                val productInfo = XFProductMgr.instance.findProductInfoById(productId)
                if (productInfo != null) {
                    val index = productList.indexOfFirst { productId == it.productId }
                    if (index == -1) {
                        productList.add(productInfo)
                    }
                }
            }
            if (MmSimManager.getInstance().isMiSimActive()) {
                MmSimManager.getInstance().startEnableChecked(null, false)
            }
            if (!MmSimManager.getInstance().imsi.isNullOrEmpty()) {
                MmSimManager.getInstance().deleteSimInfo()
            }
        }
    }

    // Finishes the refresh only once every sub info and the Mi SIM info have been loaded
    private fun dispatchLoadSuccess(loadedInfo: XFAccountInfo?, successListener: SuccessListener? = null): Unit {
        // Success listeners get statusResponse, and both lists are cleared so no late error
        // reaches them; the event carries code 0.
        if (refreshing && loadingSubInfoMap.isEmpty() && hasLoadedMiSimSubInfo) {
            refreshing = false
            accountInfo = loadedInfo
            for (reference in successListenerReferenceList) {
                reference.get()?.apply { onSuccess(statusResponse) }
            }
            successListenerReferenceList.clear()
            errorListenerReferenceList.clear()
            EventBus.getDefault().post(
                    XFRequestEventInfo(eventCodeAccountInfo, 0, null, null))
        }
    }

    /**
     * The first error ends the refresh; later errors and pending successes are then ignored
     * because refreshing is false. accountInfo keeps its previous value.
     */
    private fun dealLoadError(errCode: Int, errMsg: String?): Unit {
        if (!refreshing) {
            return
        }
        for (reference in errorListenerReferenceList) {
            reference.get()?.apply { onError(errCode, errMsg) }
        }
        errorListenerReferenceList.clear()
        refreshing = false
        EventBus.getDefault().post(XFRequestEventInfo(eventCodeAccountInfo, errCode, errMsg, null))
    }

    /**
     * Returns the manager's own list, so callers see later changes and their edits affect it.
     */
    fun getShowProdutInfoList(): MutableList<XFProductInfo> {
        return productList
    }

    /**
     * No-op when the flag is unchanged. The cached JSON is patched to "1" or "0" only if its
     * result already has imsiIsError.
     */
    fun storeSubInfo(subInfo: XFAccountSubInfo, newValue: Boolean): Unit {
        if (subInfo.imsiIsError == newValue) return
        subInfo.imsiIsError = newValue
        XFPrefUtils.getString("$prefAccountSubInfo${subInfo.subMmId}", "")?.let {
            if (!it.isNullOrEmpty()) {
                JSONObject(it).also { json ->
                    json.optJSONObject("result")?.also { result ->
                        if (result.has("imsiIsError")) {
                            result.put("imsiIsError", if (newValue) "1" else "0")
                            XFPrefUtils.putString("$prefAccountSubInfo${subInfo.subMmId}", json.toString())
                        }
                    }
                }
            }
        }
    }

    // Clears the stored account state (the settings' environment switch calls it before flipping)
    fun reset() {
        // clearPref reads accountInfo, so it must run before the field is nulled.
        clearPref()
        accountInfo = null
    }

    fun onAccountAdd() {
        EventBus.getDefault().post(XFRequestEventInfo(eventCodeAccountStatus, 0, null, null))
    }

    /**
     * The Mi Mobile logout always happens; local cleanup runs only if no Xiaomi account remains
     * and an account was loaded. Sub infos that canEnable are left alone, the others are disabled
     * if active and removed.
     */
    fun onAccountRemove() {
        MmAccountMgr.getInstance().logout()
        val currentInfo = accountInfo
        if (!isLogin() && currentInfo != null) {
            for (info in currentInfo.subInfos) {
                if (info.canEnable()) {
                    continue
                }
                if (XFSimMgr.getInstance().isSimEnabled(info.imsi)) {
                    XFDisableMgr.getInstance().disableSim(null, info.imsi, null)
                }
                XFSimMgr.getInstance().removeSim(info.imsi)
            }
            clearPref()
            accountInfo = null
            EventBus.getDefault().post(XFRequestEventInfo(eventCodeAccountLogin, 0, null, null))
        }
    }

    private lateinit var receiver: InternalReceiver
    private fun register(): Unit {
        // Unregisters any earlier receiver so the action is never delivered twice.
        unregister()
        receiver = InternalReceiver()
        val filter = IntentFilter()
        filter.addAction("com.miui.virtualsim.flow.intent.action.CANCEL_SUBINFO")
        VirtualSimApp.getInstance().registerReceiver(receiver, filter)
    }

    private fun unregister(): Unit {
        if (this::receiver.isInitialized) {
            VirtualSimApp.getInstance().unregisterReceiver(receiver)
        }
    }

    private inner class InternalReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.miui.virtualsim.flow.intent.action.CANCEL_SUBINFO" == intent.action) {
                // Refreshes with no listeners; the outcome is visible only through the EventBus
                // event.
                refreshAccountInfo(null, null)
            }
        }
    }
}
