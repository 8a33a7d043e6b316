/*
 * Drives the main screen of a virtual SIM flow: it refreshes the account, shows either the user's
 * cards or the products still on offer, and loads banner, task and popup data per card with a
 * cache keyed by subMmId. Account results arrive asynchronously as EventBus events through
 * onEventMainThread and dealAccountInfo. Broadcasts reach InternalReceiver, which updates cards,
 * flow usage and enable or close outcomes. actionEnable records the card being switched in
 * operatingSubInfo, and the STATUS_CHANGE broadcast later reads it to finish the flow. onCreate
 * must run before any event or broadcast can arrive, and onDestory undoes it and stops the
 * activation polling loop.
 */
package com.miui.flow.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import com.android.volley.Request.Method
import com.miui.common.request.Request
import com.miui.common.service.PrivacyService
import com.miui.common.thread.ThreadPool
import android.provider.MiuiSettings
import com.miui.flow.XFConstant
import com.miui.flow.account.XFAccountInfo
import com.miui.flow.account.XFAccountMgr
import com.miui.flow.account.XFAccountSubInfo
import com.miui.flow.account.XFDataSwitchMgr
import com.miui.flow.account.XFFeedbackMgr
import com.miui.flow.account.XFLoginHelper
import com.miui.flow.net.XFRequestEventInfo
import com.miui.flow.net.XFRequestMgr
import com.miui.flow.pay.XFChargeActivity
import com.miui.flow.product.XFProductInfo
import com.miui.flow.product.XFProductMgr
import com.miui.flow.sim.XFEnableMgr
import com.miui.flow.sim.XFSimMgr
import com.miui.flow.util.XFDiversionHelper
import com.miui.flow.util.XFMiSimUtils
import com.miui.flow.util.XFMiStatHelper
import com.miui.flow.util.XFPreferenceUtil
import com.miui.flow.util.XFTrackMgr
import com.miui.flow.verify.XFVerifyHelper
import com.miui.mimobile.control.MmCalculateUtils
import com.miui.mimobile.control.MmSimManager
import com.miui.mimobile.utils.MiMobileUtil
import com.miui.virtualsim.R
import com.miui.virtualsim.base.VirtualSimApp
import com.miui.virtualsim.control.SecCenterFlowInfoMgr
import com.miui.virtualsim.service.VirtualSimNetworkHelper
import com.miui.virtualsim.utils.CommonUtil
import com.miui.virtualsim.utils.reflection.TelephonyManagerCompat
import com.mobile.businesshall.utils.ReceiverUtils
import de.greenrobot.event.EventBus
import miui.telephony.SubscriptionManager
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds per-screen state shared by the view callbacks, the EventBus handler and the inner
 * receiver. All of it is touched from the main thread, through EventBus main-thread delivery, UI
 * posts and broadcast callbacks.
 */
class XFMainPresenterNew(private val viewManager: XFMainViewManager) {
    /**
     * Cards still waiting for their profile, keyed by subMmId. showDataSubInfo replaces it,
     * runActivitingTask reads a copy of it, and clearActivating empties it.
     */
    private var activatingSubInfoMap: MutableMap<String, XFAccountSubInfo>? = null
    /**
     * Ad rows for the card whose banners were loaded last. Each actionGetBannerList call
     * overwrites it, and showAdData reads it.
     */
    private var adDataList: List<Any>? = null
    /**
     * Becomes true only inside the success callback. A failed privacy request can therefore be
     * retried, while a successful one makes later calls return at once.
     */
    private var hasRequestPrivacy = false

    /**
     * Card whose enable or disable is in progress. actionEnable and the disable event set it, the
     * STATUS_CHANGE broadcast consumes it, and only the close-completed path resets it to null.
     */
    private var operatingSubInfo: XFAccountSubInfo? = null
    /**
     * Popup for the card loaded last. The network path assigns it only when the response carries a
     * dialog with a picture, so otherwise it keeps the earlier value.
     */
    private var popDiversion: XFDiversionHelper.PopDiversion? = null
    private var receiver: InternalReceiver? = null
    /**
     * Task entry passed to the view together with the ad rows. Like popDiversion, the network path
     * only assigns it when the response contains taskInfo.
     */
    private var taskInfo: ADData? = null

    private val activity = viewManager.activity
    /**
     * Per-card caches filled from banner responses. Nothing in this class removes entries, so they
     * live as long as the presenter.
     */
    private val adDataListMap: MutableMap<String, List<Any>> = HashMap()
    private val taskInfoMap: MutableMap<String, ADData> = HashMap()
    private val popInfoMap: MutableMap<String, XFDiversionHelper.PopDiversion> = HashMap()

    /**
     * A single Runnable instance, so the same reference can be posted again by runActivitingTask
     * and removed by clearActivating.
     */
    private val activatingTask = Runnable { runActivitingTask() }

    fun onCreate() {
        // Registration has to happen first so that the account result of the first refresh reaches
        // onEventMainThread.
        EventBus.getDefault().register(this)
        register()
    }

    fun actionRefresh() {
        actionRefresh(true)
    }

    /**
     * Stale activation polling is stopped first. The method then picks one branch: outside
     * mainland China it shows the roam view, without login it starts the login flow, and otherwise
     * it requests account info. That result comes back later as an
     * XFAccountMgr.eventCodeAccountInfo event handled by dealAccountInfo. isShowProgress only
     * controls whether the loading view shows progress.
     */
    fun actionRefresh(isShowProgress: Boolean) {
        clearActivating()
        if (VirtualSimNetworkHelper.getInstance().isNotInChinaMainland) {
            viewManager.showDataRoam()
        } else if (!XFAccountMgr.getInstance().isLogin()) {
            XFLoginHelper().actionLogin(viewManager.activity)
        } else {
            viewManager.showLoading(isShowProgress)
            // When the network is unavailable, the error view is shown and the server is never
            // called, so no account event follows.
            if (!CommonUtil.isNetworkAvailable(activity)) {
                viewManager.showError(VirtualSimApp.getInstance().getString(R.string.xf_net_unavailable))
            } else if (isShowProgress) {
                XFAccountMgr.getInstance().refreshAccountInfo()
            } else {
                XFAccountMgr.getInstance().refreshAccountInfo()
            }
        }
    }

    /**
     * Fetches the privacy policy and shows it in a dialog that the user must answer. Confirming
     * schedules PrivacyService for the current account, and cancelling finishes the activity.
     */
    private fun actionPrivacyRequest() {
        if (hasRequestPrivacy) {
            return
        }
        XFRequestMgr.request(
            Method.POST,
            XFConstant.URL.privacyPolicyUrl,
            true,
            { response: JSONObject ->
                hasRequestPrivacy = true
                val result = response.optJSONObject("result")
                if (result != null) {
                    val title = result.optString("title")
                    val content = result.optString("content")
                    // The dialog is shown only when both the title and the content are non-empty.
                    // Otherwise the response is ignored silently.
                    if (!title.isNullOrEmpty() && !content.isNullOrEmpty()) {
                        val dialog = activity.showDialog(title, Html.fromHtml(content),
                            activity.getString(R.string.common_action_ok),
                            DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                                val accountId = XFAccountMgr.getInstance().getAccountId()
                                // Scheduling is skipped when there is no account id, but the
                                // dialog still closes as usual.
                                if (!accountId.isNullOrEmpty()) {
                                    PrivacyService.schedule(
                                        activity,
                                        accountId,
                                        PrivacyService.TYPE_MIROAM
                                    )
                                }
                            },
                            activity.getString(R.string.common_action_cancel),
                            DialogInterface.OnClickListener { _: DialogInterface?, _: Int -> activity.finish() }
                        )
                        // Not cancelable, so the back key cannot dismiss it, and the only ways out
                        // are the two buttons.
                        dialog.setCancelable(false)
                        // Lets links in the HTML content respond to taps inside the message view.
                        dialog.messageView.movementMethod =
                            LinkMovementMethod.getInstance()
                        dialog.messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                        dialog.messageView.maxLines = 10
                    }
                }
            }, null, null
        )
    }

    /**
     * Uses the cache when a non-empty list exists for this subMmId. An empty cached list counts as
     * a miss and is fetched again. A fetch posts productId and subMmId as parameters, rebuilds
     * ads, task and popup, and then renders them.
     */
    fun actionGetBannerList(subInfo: XFAccountSubInfo) {
        val result = adDataListMap[subInfo.subMmId]
        if (result == null || result.isEmpty()) {
            XFRequestMgr.request(
                Method.POST, XFConstant.URL.GET_BANNER_LIST,
                true, { response: JSONObject ->
                    val dataObj = response.optJSONObject("result").optJSONObject("banner")
                    // The "data" field is an array of rows, each row an array of ad objects.
                    // adCount is the number of rows, or 0 when the field is missing.
                    val adCount = dataObj.optJSONArray("data")?.length() ?: 0
                    // alignIndex is the slot in adDataList holding the grouped banner entry. align
                    // is a scratch list used to rebuild that entry.
                    var alignIndex = 0
                    val adDataList: MutableList<Any> = ArrayList()
                    val align: MutableList<Any> =
                        ArrayList()
                    val diversionHelper = XFDiversionHelper()
                    for (i in 0 until adCount) {
                        val adRow = dataObj.optJSONArray("data").optJSONArray(i)
                        val rowSize = adRow?.length() ?: 0
                        for (j in 0 until rowSize) {
                            val adJson = adRow.optJSONObject(j)
                            val type = adJson.optInt("type")
                            // A diversion is built for every item, but items whose type matches
                            // none of the branches below are dropped because the when has no else.
                            val adItem = diversionHelper.createDiversion(
                                adJson.optString("title"), adJson.optString(
                                    "picUrl"
                                ), adJson.optString("action"), adJson.optInt("actionType")
                            )
                            when (type) {
                                ADData.TYPE_AD1 -> {
                                    val smallIcon = adJson.optString("smallIcon")
                                    val message = adJson.optString("message")
                                    val buttonMsg = adJson.optString("buttonMsg")
                                    adDataList.add(ADData(type, smallIcon, adItem, message, buttonMsg))
                                }
                                ADData.TYPE_AD2 -> {
                                    val smallIcon = adJson.optString("smallIcon")
                                    adDataList.add(ADData(type, smallIcon, adItem))
                                }
                                // type 2 items are kept together as one list entry
                                ADData.TYPE_BANNER -> if (align.size == 0) {
                                    alignIndex = adDataList.size
                                    align.add(adItem)
                                    // A copy is stored so that later clearing of align cannot
                                    // change the stored entry.
                                    adDataList.add(alignIndex, align.toList())
                                } else {
                                    val tempList: List<Any> =
                                        adDataList.get(alignIndex) as List<Any>

                                    align.clear()
                                    align.addAll(tempList)
                                    align.add(adItem)

                                    adDataList[alignIndex] = align.toList()
                                }
                            }
                        }
                    }

                    // Only the ad rows go into this map. Task and popup data are cached separately
                    // below, and each only when present.
                    adDataListMap[subInfo.subMmId] = adDataList

                    val taskJson = dataObj.optJSONObject("taskInfo")
                    if (taskJson != null) {
                        // The task diversion is built with an empty picture URL, since only its
                        // icon, message and button text are shown.
                        val taskAdItem = diversionHelper.createDiversion(
                            taskJson.optString("title"),
                            "",
                            taskJson.optString("action"),
                            taskJson.optInt("actionType")
                        )
                        val smallIcon = taskJson.optString("smallIcon")
                        val message = taskJson.optString("message")
                        val buttonMsg = taskJson.optString("buttonMsg")
                        taskInfo = ADData(ADData.TYPE_TASK, smallIcon, taskAdItem, message, buttonMsg)
                        taskInfoMap[subInfo.subMmId] = taskInfo!!
                    }

                    // The field gets a read-only copy for showAdData, while the map keeps the list
                    // built here.
                    this@XFMainPresenterNew.adDataList = adDataList.toList()

                    val dialogJson = dataObj.optJSONObject("dialogInfo")
                    if (dialogJson != null) {
                        val dialogTitle = dialogJson.optString("title")
                        val dialogPicUrl = dialogJson.optString("picUrl")
                        val dialogAction = dialogJson.optString("action")
                        val dialogActionType = dialogJson.optInt("actionType", 0)
                        val delay = dialogJson.optLong("delayTime")
                        val rule = dialogJson.optInt("rule")
                        // A popup is created only when a picture URL is present. A dialog without
                        // a picture leaves popDiversion unchanged.
                        if (!dialogPicUrl.isNullOrEmpty()) {
                            val dialogDiversionData = diversionHelper.createDiversion(
                                dialogTitle,
                                dialogPicUrl,
                                dialogAction,
                                dialogActionType
                            )
                            popDiversion = diversionHelper.newPopDiversion(dialogDiversionData, delay, rule)
                            popInfoMap[subInfo.subMmId] = popDiversion!!
                        }
                    }

                    // Rendering happens after all fields are assigned, because showAdData and
                    // showPopWindow read the fields, not locals.
                    showAdData()
                    showPopWindow()
                }, null, {
                    mapOf(
                        "productId" to subInfo.productInfo.productId,
                        "subMmId" to subInfo.subMmId
                    )
                })
        } else {
            // On a cache hit all three values are restored from the maps. Task and popup become
            // null when the original response had none.
            adDataList = result.toList()
            taskInfo = taskInfoMap[subInfo.subMmId]
            popDiversion = popInfoMap[subInfo.subMmId]
            showAdData()
            showPopWindow()
        }
    }

    fun showPopWindow() {
        // The field is copied to a local so the null check also covers the call. When there is no
        // popup, nothing is shown.
        val popDiversion = this.popDiversion
        if (popDiversion != null) {
            viewManager.showPopWindow(popDiversion)
        }
    }

    /**
     * Handles the result of an account refresh. A non-zero errCode shows errMsg and stops.
     * Otherwise the loading view is hidden, and the screen shows the product list when no card is
     * shown, or the card list together with the remaining products.
     */
    private fun dealAccountInfo(errCode: Int, errMsg: String?) {
        if (errCode != 0) {
            viewManager.showError(errMsg)
            return
        }

        viewManager.showLoading(false)

        val accountInfo = XFAccountMgr.getInstance().accountInfo
        // With a null accountInfo, the loading view is already hidden and nothing further is
        // shown.
        if (accountInfo != null) {
            val infoListPair: Pair<List<XFAccountSubInfo>, List<XFProductInfo>> = checkAccountInfo(
                accountInfo
            )
            val subInfoList: List<XFAccountSubInfo> = infoListPair.first
            val productInfoList: List<XFProductInfo> = infoListPair.second
            if (subInfoList.isEmpty()) {
                showDataProductList(accountInfo, productInfoList)
            } else {
                showDataSubInfo(accountInfo, subInfoList, productInfoList)
            }
        }
    }

    /**
     * Splits the account into the cards to show and the offered products not already held.
     * Example: offered [A, A, B] with one shown card of product A gives cards [card] and products
     * [A, B]. Cards whose isShowCard is false are neither listed nor used to remove products.
     */
    private fun checkAccountInfo(accountInfo: XFAccountInfo): Pair<List<XFAccountSubInfo>, List<XFProductInfo>> {
        val subInfoList: MutableList<XFAccountSubInfo> = ArrayList()
        val productInfoList: MutableList<XFProductInfo> = ArrayList()
        productInfoList.addAll(XFAccountMgr.getInstance().getShowProdutInfoList())
        for (subInfo in accountInfo.subInfoList) {
            if (subInfo.isShowCard) {
                subInfoList.add(subInfo)
                // drop only the first offered product that matches the shown card
                val index = productInfoList.indexOfFirst { it.productId == subInfo.productInfo.productId }
                if (index != -1) {
                    productInfoList.removeAt(index)
                }
            }
        }
        return Pair(subInfoList.toList(), productInfoList.toList())
    }

    /**
     * With no product left, the offline title and message from XFProductMgr are shown instead of
     * an empty list.
     */
    private fun showDataProductList(
        accountInfo: XFAccountInfo, productInfoList: List<XFProductInfo>
    ) {
        if (productInfoList.isEmpty()) {
            val title = XFProductMgr.getInstance().serviceOfflineTitle
            val msg = XFProductMgr.getInstance().serviceOfflineMsg
            viewManager.showDataEmpty(title, msg)
        } else {
            viewManager.showDataProductList(accountInfo, productInfoList)
        }
    }

    /**
     * Parses the sensitive-area orders as a JSON object and returns the integer value under the
     * last key iterated. Example: {"a":3} gives 3. It returns 0 for a null, empty or malformed
     * string, or a non-integer value. The close-completed broadcast uses any non-zero result to
     * take its restricted path.
     */
    fun getOrderClosedTypeInSensitiveArea(): Int {
        var orderClosedType = 0
        val mimOrderID: String? = CommonUtil.getSensitiveAreaOrders()
        if (mimOrderID != null && !mimOrderID.isEmpty()) {
            try {
                val jsonObject = JSONObject(mimOrderID)
                for (key in jsonObject.keys()) {
                    orderClosedType = jsonObject.optInt(key)
                }
            } catch (e: JSONException) {
                //ignore it
            }
        }
        return orderClosedType
    }

    /**
     * Starts activation polling for cards that still need a profile, then always shows the card
     * list. The polling map is replaced only when at least one card qualifies, so an earlier map
     * survives otherwise.
     */
    private fun showDataSubInfo(
        accountInfo: XFAccountInfo,
        subInfoList: List<XFAccountSubInfo>,
        productInfoList: List<XFProductInfo>
    ) {
        val activitingMap: MutableMap<String, XFAccountSubInfo> =
            HashMap()
        for (subInfo in subInfoList) {
            if (needActiviting(subInfo)) {
                activitingMap[subInfo.subMmId] = subInfo
            }
        }

        if (activitingMap.isNotEmpty()) {
            activatingSubInfoMap = activitingMap
            activity.postIdle {
                activatingTask.run()
                false
            }
        }

        viewManager.showDataSubInfoList(accountInfo, subInfoList, productInfoList)
    }

    /**
     * The view is updated only for a non-empty list, and taskInfo may be null when passed along.
     */
    private fun showAdData() {
        val adDataList = this.adDataList
        if (adDataList != null && !adDataList.isEmpty()) {
            viewManager.showAdData(adDataList, taskInfo)
        }
    }

    /**
     * Polls the cards waiting for activation. For each card that still needs it, it requests the
     * profile and, on success, refreshes the card and redraws it. If any request was sent it runs
     * again after 60000 ms, so it stops once every card has its profile or the map is cleared.
     * Example: with two cards, one already downloaded, one request goes out and another poll is
     * scheduled.
     */
    private fun runActivitingTask() {
        // Iterating a snapshot keeps the loop unaffected when clearActivating empties the map
        // during a refresh.
        val activitingMap = if (activatingSubInfoMap != null) activatingSubInfoMap!!.toMap() else null
        if (activitingMap == null || activitingMap.isEmpty()) {
            return
        }

        var hasChanged = false
        for (subInfo in activitingMap.values) {
            if (!needActiviting(subInfo)) {
                continue
            }
            // No error listener is given, so a failed profile request just waits for the next
            // 60-second poll.
            XFSimMgr.getInstance().requestProfile(subInfo,
                { value ->
                    actionRefreshSubInfo(subInfo.subMmId, subInfo.productInfo,
                        Request.SuccessListener { response -> viewManager.updateSubInfo(subInfo) })
                }, null)
            hasChanged = true
        }

        if (hasChanged) {
            ThreadPool.postOnUiDelayed(activatingTask, 60000)
        }
    }

    /**
     * Empties the map in place and removes any pending post of activatingTask. A run already
     * handed to postIdle then finds an empty map and returns.
     */
    private fun clearActivating() {
        if (activatingSubInfoMap != null) {
            activatingSubInfoMap!!.clear()
        }
        ThreadPool.removeOnUiCallBack(activatingTask)
    }

    /**
     * True only when four conditions hold: verification is off or done, the status is APPLIED or
     * ACTIVATING, the product allows applying a card before enabling, and no profile is downloaded
     * yet for the card's imsi.
     */
    private fun needActiviting(subInfo: XFAccountSubInfo): Boolean {
        if (subInfo.isVerifySwitch) {
            if (!subInfo.hasVerified()) return false
        }
        if (subInfo.simStatus != XFAccountSubInfo.SIM_STATUS_APPLIED
            && subInfo.simStatus != XFAccountSubInfo.SIM_STATUS_ACTIVATING
        ) {
            return false
        }
        if (!subInfo.productInfo.canApplyCardBeforeEnable) {
            return false
        }
        return !XFSimMgr.getInstance().isProfileDownloaded(subInfo.imsi)
    }

    /**
     * A null subMmId is passed to XFAccountMgr as an empty string. Any result goes only to the
     * listeners given here.
     */
    fun actionRefreshSubInfo(
        subMmId: String?,
        productInfo: XFProductInfo,
        successListener: Request.SuccessListener,
        errorListener: Request.ErrorListener? = null
    ) {
        XFAccountMgr.getInstance().refreshSubInfo(subMmId ?: "", productInfo.productId,
            successListener, errorListener)
    }

    /**
     * Opens the charge screen for a card. Cards that are not isMiMobile must be APPLIED or
     * ENABLED, and any card with the verify switch on must be verified. A blocked card shows the
     * first message found among verifyMsg, avlMsg and verifyInfo.verifyMessage, and shows nothing
     * when all are absent.
     */
    fun actionCharge(subInfo: XFAccountSubInfo, view: XFActionView? = null) {
        // check card and verify status
        if ((!subInfo.isMiMobile && subInfo.simStatus != XFAccountSubInfo.SIM_STATUS_APPLIED && subInfo.simStatus != XFAccountSubInfo.SIM_STATUS_ENABLED)
            || (subInfo.isVerifySwitch && !subInfo.hasVerified())
        ) {
            if (!TextUtils.isEmpty(subInfo.verifyMsg)) viewManager.toast(subInfo.verifyMsg) else if (!TextUtils.isEmpty(
                    subInfo.avlMsg
                )
            ) viewManager.toast(subInfo.avlMsg) else if (subInfo.verifyInfo != null) viewManager.toast(
                subInfo.verifyInfo?.verifyMessage
            )
            return
        }

        XFMiStatHelper.recordCountEvent("xf_subinfo_operator", "xf_charge")
        XFTrackMgr.getInstance(activity).trace(
            "click",
            "464.2.3.1.9788",
            mapOf("productId" to subInfo.productInfo.productId)
        )

        // startActivity
        val intent = Intent(activity, XFChargeActivity::class.java)
        // This is the same extra key that InternalReceiver reads from the enable and refresh
        // broadcasts.
        intent.putExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID", subInfo.subMmId)
        activity.startActivity(intent)
    }

    /**
     * Tries to fix the data state reported by mobileState. SWITCH_OFF only warns in airplane mode
     * and otherwise turns mobile data on. PHYSICAL moves the default data slot to the virtual SIM
     * slot. Both paths end with a success toast even when nothing needed to change.
     */
    private fun actionMobileState(state: Int) {
        when (state) {
            MOBILE_STATE_SWITCH_OFF -> if (CommonUtil.isAirplaneModeOn(activity)) {
                viewManager.toast(R.string.mm_airplane_model_toast)
            } else {
                if (!TelephonyManagerCompat.getDataEnabled()) {
                    TelephonyManagerCompat.setDataEnabled(true)
                }
                viewManager.toast(R.string.mm_mobile_data_allowed)
            }

            MOBILE_STATE_PHYSICAL -> {
                val slotId =
                    MiuiSettings.VirtualSim.getVirtualSimSlotId(activity)
                if (slotId !=
                    SubscriptionManager.getDefault().defaultDataSlotId
                ) {
                    SubscriptionManager.getDefault().setDefaultDataSlotId(slotId)
                }
                viewManager.toast(R.string.mm_toast_change_slot_id_success)
            }

            else -> {}
        }
    }

    /**
     * Toggles a card between enabled and disabled. Cards that are isMiMobile use MmSimManager and
     * others use XFEnableMgr, but both branches follow the same order. An already active card gets
     * a confirmation dialog that disables it. A halted or unpaid card goes to actionCharge. Any
     * other card is enabled, and the outcome later arrives as a STATUS_CHANGE broadcast.
     */
    fun actionEnable(subInfo: XFAccountSubInfo) {
        val state = mobileState
        // A card is not switched while the mobile state is abnormal and the virtual SIM is in use.
        // The state is corrected instead, and the user has to tap again.
        if (state != MOBILE_STATE_NORMAL && XFMiSimUtils.isUsing()) {
            actionMobileState(state)
            return
        }

        // The imsi is read before the dialog opens, so the confirm callback can tell whether this
        // card is the one currently in the virtual slot.
        val virtualImsi = MiuiSettings.VirtualSim.getVirtualSimImsi(activity)

        // This is set before any branch, including the dialog and charge paths, so the
        // STATUS_CHANGE broadcast finds the card.
        operatingSubInfo = subInfo
        if (subInfo.isMiMobile) {
            if (MmSimManager.getInstance().isMiSimActive) {
                val title = ""
                val res = activity.resources
                val msg = res.getString(R.string.xf_sim_disable_dialog_message)
                val options = res.getString(R.string.xf_action_confirm)

                // Cancel has no listener and only closes the dialog. Confirm records stats and,
                // after ensureFeedbackMsg calls back, disables the card.
                activity.showDialog(title, msg, res.getString(R.string.xf_action_cancel), null, options,
                    { dialog, which ->
                        XFMiStatHelper.recordCountEvent("xf_sim_operator", "xf_diable")
                        XFTrackMgr.getInstance(VirtualSimApp.getInstance()).trace(
                            "click",
                            "464.2.4.1.9804",
                            mapOf("productId" to subInfo.productInfo.productId)
                        )
                        XFFeedbackMgr.getInstance().ensureFeedbackMsg({
                            // When this card is in the virtual slot, its status is updated on
                            // screen right away and the manager's animation dialog is turned off.
                            // Otherwise the manager shows the animation.
                            if (subInfo.imsi == virtualImsi) {
                                subInfo.simStatus = 10002
                                viewManager.updateSimStatus(subInfo)
                                MmSimManager.getInstance().setShowAnimDialog(false)
                            } else {
                                MmSimManager.getInstance().setShowAnimDialog(true)
                            }

                            XFMiSimUtils.disable(activity, subInfo.subMmId)
                        })
                    })
                return
            }

            // usedOff need trigger charge
            if (subInfo.status == XFAccountSubInfo.STATUS_HALT || MmCalculateUtils.calculateUsedOff() || subInfo.isInited && subInfo.balance <= 0 || subInfo.balance < 0) {
                actionCharge(subInfo)
                return
            }

            XFMiStatHelper.recordCountEvent("xf_sim_operator", "xf_enable")

            XFTrackMgr.getInstance(VirtualSimApp.getInstance()).trace(
                "click",
                "464.2.4.1.9801",
                mapOf("productId" to subInfo.productInfo.productId)
            )

            // When the virtual SIM is not yet enabled, the new status is shown locally and the
            // animation dialog is turned off. Otherwise the manager shows the animation.
            if (!MmSimManager.getInstance().isVirtualSimEnabled) {
                subInfo.simStatus = 10001
                viewManager.updateSimStatus(subInfo)
                MmSimManager.getInstance().setShowAnimDialog(false)
            } else {
                MmSimManager.getInstance().setShowAnimDialog(true)
            }
            // The listener is set before enabling starts so that any failure resets the card to
            // APPLIED. Codes 5 and 6 are passed to updateTypeDenyGps, and all other codes redraw
            // the card status.
            MmSimManager.getInstance()
                .setErrorListener(object : Request.ErrorListener {
                    override fun onError(errCode: Int, errMsg: String?) {
                        subInfo.simStatus = XFAccountSubInfo.SIM_STATUS_APPLIED

                        if (6 == errCode || 5 == errCode) {
                            viewManager.updateTypeDenyGps(errCode)
                        } else {
                            viewManager.updateSimStatus(subInfo)
                        }
                    }
                })
            // isSimApplied decides whether enabling resumes with startEnableChecked or starts from
            // the beginning with enableSimChecked.
            if (MmSimManager.getInstance().isSimApplied) {
                MmSimManager.getInstance().startEnableChecked(activity, true)
            } else {
                MmSimManager.getInstance().enableSimChecked(activity, true)
            }
        } else {
            // The same flow for other cards, keyed by imsi through XFSimMgr, with XFEnableMgr in
            // place of MmSimManager.
            if (XFSimMgr.getInstance().isSimEnabled(subInfo.imsi)) {
                val title: String? = null
                val res = activity.resources
                val msg = res.getString(R.string.xf_sim_disable_dialog_message)
                val options = res.getString(R.string.xf_action_confirm)

                activity.showDialog(title, msg, res.getString(R.string.xf_action_cancel), null, options,
                    { dialog, which ->
                        XFMiStatHelper.recordCountEvent(
                            "xf_sim_operator",
                            "xf_diable"
                        )
                        XFTrackMgr.getInstance(VirtualSimApp.getInstance()).trace(
                            "click",
                            "464.2.4.1.9804",
                            mapOf("productId" to subInfo.productInfo.productId)
                        )
                        XFFeedbackMgr.getInstance().ensureFeedbackMsg({
                            if (subInfo.imsi == virtualImsi) {
                                subInfo.simStatus = 10002
                                viewManager.updateSimStatus(subInfo)
                                XFEnableMgr.getInstance().setShowAnimDialog(false)
                            } else {
                                XFEnableMgr.getInstance().setShowAnimDialog(true)
                            }

                            XFMiSimUtils.disable(activity, subInfo.subMmId)
                        })
                    })
                return
            }

            // usedOff need trigger charge
            if (subInfo.status == XFAccountSubInfo.STATUS_HALT || subInfo.isInited && subInfo.balance <= 0 || subInfo.balance < 0) {
                actionCharge(subInfo)
                return
            }

            XFMiStatHelper.recordCountEvent("xf_sim_operator", "xf_enable")

            XFTrackMgr.getInstance(VirtualSimApp.getInstance()).trace(
                "click",
                "464.2.4.1.9801",
                mapOf("productId" to subInfo.productInfo.productId)
            )

            if (!MmSimManager.getInstance().isVirtualSimEnabled) {
                subInfo.simStatus = 10001
                viewManager.updateSimStatus(subInfo)
                XFEnableMgr.getInstance().setShowAnimDialog(false)
            } else {
                XFEnableMgr.getInstance().setShowAnimDialog(true)
            }
            XFEnableMgr.getInstance().enable(activity, subInfo, object : Request.ErrorListener {
                override fun onError(errCode: Int, errMsg: String?) {
                    subInfo.simStatus = XFAccountSubInfo.SIM_STATUS_APPLIED
                    if (6 == errCode || 5 == errCode) {
                        viewManager.updateTypeDenyGps(errCode)
                    } else {
                        viewManager.updateSimStatus(subInfo)
                    }
                }
            })
        }
    }

    /**
     * greenrobot EventBus delivers methods named onEventMainThread on the main thread. The method
     * dispatches on eventCode: account info goes to dealAccountInfo, account status triggers a
     * full refresh, and a disable event marks the named card.
     */
    @Throws(JSONException::class)
    fun onEventMainThread(eventInfo: XFRequestEventInfo) {
        if (eventInfo.eventCode == XFAccountMgr.eventCodeAccountInfo) {
            dealAccountInfo(eventInfo.errCode, eventInfo.errMsg)
        } else if (eventInfo.eventCode == XFAccountMgr.eventCodeAccountStatus) {
            actionRefresh()
        } else if (eventInfo.eventCode == XFEnableMgr.EVENT_CODE_DISABLE) {
            // getString throws JSONException when "submmid" is missing, hence the @Throws. A null
            // responce leaves subMmId null, and nothing happens.
            val subMmId: String? = eventInfo.responce?.getString("submmid")
            if (subMmId != null) {
                val subInfo = XFAccountMgr.getInstance().findSubInfo(subMmId)
                // The field is assigned even when the lookup fails, which clears any earlier
                // operating card.
                operatingSubInfo = subInfo
                if (subInfo != null) {
                    subInfo.simStatus = 10002
                    viewManager.updateSimStatus(subInfo)
                }
            }
        }
    }

    /**
     * Does nothing once a receiver exists, so repeated onCreate calls do not register twice. The
     * receiver is registered against the application instance, and unregister removes it from the
     * same instance.
     */
    private fun register() {
        if (receiver == null) {
            receiver = InternalReceiver()
            val filter = IntentFilter()
            filter.addAction("com.miui.virtualsim.flow.intent.action.VERIFY_STATUS_CHANGED")
            filter.addAction("com.miui.virtualsim.action.STATUS_CHANGE")
            filter.addAction("com.miui.mimobile.action.ACTION_FLOW_CHANGED")
            filter.addAction("com.miui.mimobile.action.CHARGE_SUCCESS")
            filter.addAction("com.miui.virtualsim.flow.intent.action.REFRESH_SUBINFO")
            filter.addAction("com.miui.mimobile.action.ACTION_REFUND")
            filter.addAction("com.miui.mimobile.action.ACTION_ENABLE")
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            filter.addAction("android.intent.action.AIRPLANE_MODE")
            filter.addAction("android.intent.action.SIM_STATE_CHANGED")
            filter.addAction("com.miui.mimobile.action.VIRTUALSIM_AUTH_RESULT_CHANGED")
            ReceiverUtils.Companion.registerReceiver(VirtualSimApp.getInstance(), receiver!!, filter)
        }
    }

    /**
     * Resetting the field to null lets a later register call create and register a new receiver.
     */
    private fun unregister() {
        if (receiver != null) {
            VirtualSimApp.getInstance().unregisterReceiver(receiver)
            receiver = null
        }
    }

    fun actionVerity(subInfo: XFAccountSubInfo) {
        val intent = XFVerifyHelper(subInfo.subMmId).getTargetIntent(subInfo, true)
        activity?.startActivity(intent)
    }

    /**
     * Reverses onCreate and stops activation polling, so no delayed task runs after the screen is
     * gone.
     */
    fun onDestory() {
        EventBus.getDefault().unregister(this)
        unregister()
        clearActivating()
    }

    /**
     * An inner class so it can read operatingSubInfo and call the presenter's actions directly.
     */
    private inner class InternalReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (("android.intent.action.SIM_STATE_CHANGED" == intent.action
                        || "android.net.conn.CONNECTIVITY_CHANGE" == intent.action
                        || "android.intent.action.AIRPLANE_MODE" == intent.action
                        || "com.miui.mimobile.action.VIRTUALSIM_AUTH_RESULT_CHANGED" == intent.action)
            ) {
                // SIM, connectivity, airplane and auth changes only refresh the type indicator and
                // leave card data alone.
                viewManager.updateType()
            } else if ("com.miui.mimobile.action.ACTION_ENABLE" == intent.action) {
                val subMmId = intent.getStringExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID")
                val subInfo = XFAccountMgr.getInstance().findSubInfo(subMmId)
                if (subInfo != null) {
                    // actionEnable runs after the delay given in the extra, in milliseconds as
                    // ThreadPool uses them. The delay is 0 when the extra is absent.
                    val delay = intent.getIntExtra("com.miui.mimobile.extra.TIME", 0)
                    ThreadPool.postOnUiDelayed({ actionEnable(subInfo) }, delay)
                }
            } else if ("com.miui.mimobile.action.CHARGE_SUCCESS" == intent.action
                || "com.miui.mimobile.action.ACTION_REFUND" == intent.action
                || "com.miui.virtualsim.flow.intent.action.REFRESH_SUBINFO" == intent.action
            ) {
                val subMmId = intent.getStringExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID")
                val subInfo = XFAccountMgr.getInstance().findSubInfo(subMmId)
                if (subInfo != null) {
                    val product = subInfo.productInfo
                    // After the refresh succeeds, the card is looked up again, so the view shows
                    // the object the manager holds at that point.
                    actionRefreshSubInfo(subMmId, product, { response ->
                        val refreshedSubInfo = XFAccountMgr.getInstance().findSubInfo(subMmId)
                        if (refreshedSubInfo != null) {
                            viewManager.updateSubInfo(refreshedSubInfo)
                        }
                    })
                }
            } else if ("com.miui.mimobile.action.ACTION_FLOW_CHANGED" == intent.action) {
                // Updates usage for the card matching the current SIM imsi. Usage is divided by
                // 1024 with integer division, and the larger of that and todayFlow is multiplied
                // back by 1024. Example: usage 5,000,000 gives clientFlow 4882, and with todayFlow
                // 5000 the value 5,120,000 is passed on.
                val imsi: String? = CommonUtil.getMiMobileImsi()
                val subInfo = XFAccountMgr.getInstance()
                    .findSubInfo(XFAccountMgr.typeImsi, imsi)
                if (subInfo != null) {
                    val flow = XFSimMgr.getInstance().getDataUsage(imsi)
                    subInfo.clientFlow = flow / 1024
                    val data: Long = Math.max(subInfo.clientFlow, subInfo.todayFlow)
                    viewManager.updateSubInfo(subInfo)
                    SecCenterFlowInfoMgr.getInstance()
                        .updateMiSimServerFlow(data * 1024, subInfo.balance)
                }
            } else if ("com.miui.virtualsim.action.STATUS_CHANGE" == intent.action) {
                intent.getStringExtra("status_change_type")
                // Only a switch started from this screen is handled. Without an operating card the
                // broadcast is ignored.
                val subInfo = operatingSubInfo ?: return
                val statusChangeType =
                    intent.getStringExtra("status_change_type")
                // Enable finished: the card is marked ENABLED, its imsi is filled in when empty,
                // and flow is pushed as in the flow-changed branch. operatingSubInfo stays set on
                // this path.
                if ("status_enable_completed" == statusChangeType) {
                    XFMiStatHelper.recordCountEvent(
                        "xf_sim_operator",
                        "xf_enable_success"
                    )
                    XFTrackMgr.getInstance(VirtualSimApp.getInstance()).trace(
                        "click",
                        "464.2.4.1.9806",
                        mapOf("productId" to subInfo.productInfo.productId)
                    )
                    subInfo.simStatus = XFAccountSubInfo.SIM_STATUS_ENABLED
                    viewManager.updateSimStatus(subInfo)
                    if (TextUtils.isEmpty(subInfo.imsi)) {
                        subInfo.imsi = CommonUtil.getMiMobileImsi()
                    }
                    val dataUsage = XFSimMgr.getInstance().getDataUsage(subInfo.imsi)
                    subInfo.clientFlow = dataUsage / 1024
                    val data: Long = Math.max(subInfo.clientFlow, subInfo.todayFlow)
                    SecCenterFlowInfoMgr.getInstance().updateMiSimServerFlow(data * 1024, subInfo.balance)
                } else if ("status_close_completed" == statusChangeType) {
                    // Close finished: the card returns to APPLIED. A non-zero closed type shows
                    // restriction code 7 and skips the status redraw. Otherwise the data switch,
                    // feedback and stats paths run before the redraw. Both paths then clear server
                    // flow and operatingSubInfo.
                    val closedType = getOrderClosedTypeInSensitiveArea()
                    subInfo.simStatus = XFAccountSubInfo.SIM_STATUS_APPLIED
                    if (0 != closedType) {
                        viewManager.updateTypeDenyGps(7)
                    } else {
                        // With the data switch preference on, mobile data is turned back on and
                        // the feedback dialog is shown if the network is up.
                        if (XFPreferenceUtil.getDataSwitch()) {
                            if (!TelephonyManagerCompat.getDataEnabled()) {
                                TelephonyManagerCompat.setDataEnabled(true)
                            }
                            if (CommonUtil.isNetworkAvailable(activity)) {
                                XFFeedbackMgr.getInstance().showFeedDialog(subInfo, activity)
                            }
                        } else {
                            // The open-data dialog is offered only when that preference allows it
                            // and the card is not empty. Its open callback does nothing here, and
                            // close shows feedback when the network is up.
                            if (XFPreferenceUtil.getShowDataSwitchDialog() && !MiMobileUtil.isEmptyCard()) {
                                XFDataSwitchMgr.getInstance().showOpenDataDialog(
                                    activity, object : XFDataSwitchMgr.DialogOperaterListener {
                                        override fun open() {
                                        }

                                        override fun close() {
                                            if (CommonUtil.isNetworkAvailable(activity)) {
                                                XFFeedbackMgr.getInstance()
                                                    .showFeedDialog(subInfo, activity)
                                            }
                                        }
                                    })
                            } else {
                                if (CommonUtil.isNetworkAvailable(activity)) {
                                    XFFeedbackMgr.getInstance()
                                        .showFeedDialog(subInfo, activity)
                                }
                            }
                        }
                        XFMiStatHelper.recordCountEvent(
                            "xf_sim_operator",
                            "xf_disable"
                        )
                        XFTrackMgr.getInstance(VirtualSimApp.getInstance()).trace(
                            "click",
                            "464.2.4.1.9805",
                            mapOf("productId" to subInfo.productInfo.productId)
                        )
                        viewManager.updateSimStatus(subInfo)
                    }
                    SecCenterFlowInfoMgr.getInstance().clearServerFlow()
                    operatingSubInfo = null
                }
            } else if ("com.miui.virtualsim.flow.intent.action.VERIFY_STATUS_CHANGED" == intent.action) {
                actionRefresh()
            }
        }
    }

    /**
     * mobileState is computed on every read from the current system state, and actionEnable reads
     * it once per tap.
     */
    companion object {
        const val MOBILE_STATE_NORMAL = 0
        const val MOBILE_STATE_SWITCH_OFF = 1
        const val MOBILE_STATE_PHYSICAL = 2

        /**
         * The checks run in priority order: data that should be enabled, or airplane mode, gives
         * SWITCH_OFF even when a slot switch is also needed. PHYSICAL is checked next, and NORMAL
         * applies when neither holds.
         */
        val mobileState: Int
            get() = if (MiMobileUtil.shouldEnableMiSimData() || CommonUtil.isAirplaneModeOn(
                    VirtualSimApp.getInstance()
                )
            ) {
                MOBILE_STATE_SWITCH_OFF
            } else if (MiMobileUtil.shouldWitchMiSimData()) {
                MOBILE_STATE_PHYSICAL
            } else {
                MOBILE_STATE_NORMAL
            }
    }
}
