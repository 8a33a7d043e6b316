/*
 * Drives the main screen: it turns activity lifecycle calls into refreshes, fetches banners, the
 * privacy notice and account info over the network, and pushes the results to XFMainActivity.
 * Account info arrives later through EventBus in onEventMainThread, then dealAccountInfo splits it
 * into shown cards and unopened products and renders them. refreshTime controls when data is
 * fetched again: 0 means never loaded, -1 means show loading and skip cached data, and any other
 * value is the time of the last successful load. Cards waiting for a profile download are polled
 * by activatingTask until onStop or clearActivating. onCreate registers with EventBus and
 * onDestory undoes it and the broadcast receiver.
 */
package com.miui.flow.main

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.MessageQueue
import android.provider.MiuiSettings
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.android.volley.Request.Method
import com.miui.common.request.Request
import com.miui.common.service.PrivacyService
import com.miui.common.thread.ThreadUtils
import com.miui.flow.XFConstant
import com.miui.flow.account.XFAccountInfo
import com.miui.flow.account.XFAccountMgr
import com.miui.flow.account.XFAccountSubInfo
import com.miui.flow.account.XFLoginHelper
import com.miui.flow.net.XFRequestEventInfo
import com.miui.flow.net.XFRequestHelper
import com.miui.flow.pay.XFChargeActivity
import com.miui.flow.product.XFProductInfo
import com.miui.flow.product.XFProductMgr
import com.miui.flow.sim.XFEnableMgr
import com.miui.flow.sim.XFSimMgr
import com.miui.flow.util.ActionLauncher
import com.miui.flow.util.FlowUtils
import com.miui.flow.util.XFDiversionHelper
import com.miui.flow.util.XFMiStatHelper
import com.miui.flow.util.XFPrefUtils
import com.miui.flow.util.XFTrackMgr
import com.miui.flow.verify.XFVerifyHelper
import com.miui.mimobile.control.MmCalculateUtils
import com.miui.mimobile.control.MmSimManager
import com.miui.virtualsim.R
import com.miui.virtualsim.account.VirtualSimAccountManager
import com.miui.virtualsim.base.VirtualSimApp
import com.miui.virtualsim.control.SecCenterFlowInfoMgr
import com.miui.virtualsim.service.VirtualSimNetworkHelper
import com.miui.virtualsim.utils.CommonUtil
import com.miui.virtualsim.utils.PermissionUtils
import com.miui.virtualsim.utils.VersionUpdateMgr
import com.miui.virtualsim.utils.reflection.TelephonyManagerCompat
import com.mobile.businesshall.utils.ReceiverUtils
import de.greenrobot.event.EventBus
import java.util.ArrayList
import java.util.HashMap
import miui.telephony.SubscriptionManager
import miuix.appcompat.app.AlertDialog

/**
 * 主界面表现层Prensenter
 */
class XFMainPresenter(private val mainActivity: XFMainActivity) {

    // 刷新时间
    private var refreshTime = 0L
    // 正在操作的卡片
    private var operatingSubInfo: XFAccountSubInfo? = null
    // 正在激活中的卡片
    private var activatingSubInfoMap: MutableMap<String, XFAccountSubInfo>? = null
    // 登录标志
    private var logining = false
    // 是否是显示缓存的
    private var isShowCaching = false
    // 运营位广告框
    private var bannerList: List<XFDiversionHelper.Diversion>? = null
    // 弹窗
    private var popDiversion: XFDiversionHelper.Diversion? = null
    // 广播
    private var receiver: InternalReceiver? = null
    // 隐私政策请求标志
    private var hasRequestPrivacy = false

    /**
     * One shared Runnable, so the same instance can be posted, re-posted by startActivatingTasks,
     * and removed in onStop and clearActivating.
     */
    private val activatingTask = Runnable { startActivatingTasks() }
    /**
     * Stays -1 until a bigPopWindow entry is parsed, and is passed along with popDiversion to
     * showPopWindow.
     */
    private var popDiversionRule = -1
    /**
     * Matched in onRequestPermissionsResult to tell this request apart from others.
     */
    private val permissionRequestCode = 10
    /**
     * actionRefresh needs both of these before doing anything else, and actionPermission checks
     * the same set.
     */
    private val permissions = arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.GET_ACCOUNTS
    )

    /**
     * Reads the target card id from the launch intent and, when XFAccountMgr knows that card,
     * stores its subMmId under the "subinfo.expanded" preference key. Then it subscribes to
     * EventBus so the account-info result of a later refresh can reach onEventMainThread.
     */
    fun onCreate() {
        val subMmId = mainActivity.intent?.getStringExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID")
        // The ?.apply skips the preference write when no matching sub-info is found, including
        // when the intent has no extra.
        XFAccountMgr.getInstance().findSubInfo(subMmId)?.apply {
            XFPrefUtils.putString("subinfo.expanded", this.subMmId)
        }

        // Must happen before the first actionRefresh, or the account-info event would not be
        // delivered; onDestory unregisters it.
        EventBus.getDefault().register(this)
        VersionUpdateMgr.getInstance().checkUpdateFrom(true, "yyll")
    }

    /**
     * Refreshes when the last load is at least DURATION_INTERNAL old. For example, refreshTime 0
     * on the first start, or a load made six minutes ago, both qualify. Otherwise it only restarts
     * the activating poll that onStop removed.
     */
    fun onStart() {
        if (System.currentTimeMillis() - refreshTime >= DURATION_INTERNAL) {
            // When refreshTime is -1 (set after login or a verification change), short-circuiting
            // skips needActiviting, so no cached data is drawn and actionRefresh(true) shows
            // loading. Otherwise, if needActiviting drew cached cards, the refresh runs quietly
            // without the loading view.
            val force = refreshTime != -1L && needActiviting()
            actionRefresh(!force)
        } else {
            // startActivatingTasks returns at once when no card is waiting, so this is harmless
            // when nothing is pending.
            ThreadUtils.runOnMainThread(activatingTask)
        }
    }

    fun onNewIntent(intent: Intent) {
        // Marks the card named by the new intent as expanded. needActiviting is called only for
        // its side effect of redrawing cached data and setting isShowCaching; its result is
        // ignored.
        XFAccountMgr.getInstance().findSubInfo(intent.getStringExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID"))?.apply {
            XFPrefUtils.putString("subinfo.expanded", subMmId)
            needActiviting()
        }

        // A presenter that has never loaded refreshes with the loading view.
        if (refreshTime == 0L) {
            actionRefresh(true)
        } else if (System.currentTimeMillis() - refreshTime <= DURATION_INTERNAL) {
            actionRefresh(false)
        }
    }

    fun onStop() {
        // Stops the activating poll while the screen is hidden; onStart posts it again.
        ThreadUtils.removeFromUiThread(activatingTask)
    }

    /**
     * Checks in order: permissions, then region, then login, then network. Only a logged-in user
     * in the mainland with a network reaches the banner and account-info requests.
     */
    fun actionRefresh(showLoading: Boolean) {
        // Drops any pending activation poll first, so stale cards are not polled while new data
        // loads; showCachedData rebuilds the map from fresh data.
        clearActivating()

        if (PermissionUtils.hasPhoneStatePermission() && PermissionUtils.hasAccountsPermission()) {
            val sm = VirtualSimNetworkHelper.getInstance()
            // Outside the mainland the roaming view is shown and nothing is fetched.
            if (sm.isNotInChinaMainland()) {
                mainActivity.showLoading(false)
                mainActivity.showDataRoam()
            } else if (!XFAccountMgr.getInstance().isLogin()) {
                // The first pass without login starts the login flow and sets logining. If a later
                // refresh still finds no login while the flag is set, the activity finishes
                // instead of prompting again.
                if (logining) {
                    logining = false
                    mainActivity.finish()
                } else {
                    logining = true
                    val helper = XFLoginHelper()
                    helper.actionLogin(mainActivity)
                }
            } else {
                // Sent before the loading view appears; it only goes out until one request has
                // succeeded.
                actionPrivacyRequest()
                if (showLoading) {
                    mainActivity.showLoading(showLoading)
                }
                // showError picks a full error page or a toast, depending on the loading state and
                // on whether cached data is shown.
                if (!CommonUtil.isNetworkAvailable(mainActivity)) {
                    showError(mainActivity.getString(R.string.xf_net_unavailable))
                    return
                }
                // 运营数据
                if (bannerList == null) {
                    // Only fetched while bannerList is null. The success callback always assigns a
                    // list, even an empty one, so after one successful response the banners are
                    // not requested again.
                    XFRequestHelper.send(Method.POST, XFConstant.URL.diversionConfigUrl, false, Request.SuccessListener { response ->
                        val result = response.optJSONObject("result")
                        val diversionList = result?.optJSONArray("activityPicList")
                        // A missing result or activityPicList gives length 0, so bannerList
                        // becomes an empty list.
                        val length = diversionList?.length() ?: 0
                        val helper = XFDiversionHelper()

                        bannerList = ArrayList<XFDiversionHelper.Diversion>(length)
                            .apply {
                                for (i in 0 until length) {
                                    // The loop runs only when length is above 0, and that requires
                                    // diversionList to be non-null.
                                    diversionList!!.optJSONObject(i).apply {
                                        add(helper.createDiversion(optString("title"),
                                                optString("imageUrl"),
                                                optString("action"),
                                                optInt("type")))
                                    }
                                }
                            }
                            .toList()

                        // The pop window is optional. popDiversion and popDiversionRule change
                        // only when bigPopWindow is present.
                        result?.optJSONObject("bigPopWindow")?.apply {
                            popDiversion = helper.createDiversion(optString("title"),
                                    optString("picUrl"),
                                    optString("jumpUrl"),
                                    optInt("type", 0))

                            popDiversionRule = optInt("rule")
                        }
                    }, null, null)
                }
                // 获取账户信息
                XFAccountMgr.getInstance().refreshAccountInfo()
            }
        } else {
            // Requests both permissions even if only one is missing; the answer comes back through
            // onRequestPermissionsResult, which calls actionRefresh again.
            ActivityCompat.requestPermissions(mainActivity, permissions, permissionRequestCode)
        }
    }

    /**
     * Shows the privacy notice at most once per successful response. hasRequestPrivacy is set only
     * in the success callback, so a failed request is retried on the next refresh. The dialog
     * appears only when both title and content are non-empty.
     */
    private fun actionPrivacyRequest() {
        if (!hasRequestPrivacy) {
            XFRequestHelper.send(Method.POST, XFConstant.URL.privacyPolicyUrl, true, Request.SuccessListener { response ->
                hasRequestPrivacy = true
                response.optJSONObject("result")?.apply {
                    var title = optString("title")
                    var content = optString("content")
                    if (!title.isNullOrEmpty() && !content.isNullOrEmpty()) {
                        // The dialog cannot be dismissed without a choice. Confirm schedules
                        // PrivacyService for the "miflow" account when it has a name, and cancel
                        // closes the activity.
                        val dialog = AlertDialog.Builder(mainActivity, R.style.XF_DayNight_Dialog_ScrollBars)
                        dialog.setTitle(title)
                        dialog.setMessage(Html.fromHtml(content))
                        dialog.setPositiveButton(R.string.xf_action_confirm,
                                { _, _ ->
                                    val userId = VirtualSimAccountManager.getInstance().getAccountNameFor("miflow")
                                    if (!userId.isNullOrEmpty()) {
                                        PrivacyService.schedule(mainActivity, userId, PrivacyService.TYPE_MIROAM)
                                    }
                                })
                        dialog.setNegativeButton(R.string.xf_action_cancel) { _, _ -> mainActivity.finish() }
                        dialog.setCancelable(false)
                        // The message view is set up on the dialog that show() returns.
                        // LinkMovementMethod makes the links from Html.fromHtml clickable, and the
                        // text is capped at 10 lines inside the scroll-bar style.
                        dialog.show().apply {
                            messageView.movementMethod = LinkMovementMethod.getInstance()
                            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F)
                            messageView.maxLines = 10
                        }
                    }
                }
            }, null, null)
        }
    }

    /**
     * 执行认证
     */
    fun actionVerity(subInfo: XFAccountSubInfo) {
        // XFVerifyHelper builds the intent for this card's verification screen.
        val helper = XFVerifyHelper(subInfo.subMmId)
        val intent = helper.getTargetIntent(subInfo, true)
        mainActivity.startActivity(intent)
    }

    /**
     * 执行开卡
     */
    fun actionEnable(subInfo: XFAccountSubInfo) {
        // When the virtual SIM is enabled but mobile data is not in the normal state, the button
        // fixes that state (data slot or data switch) and does not touch the card.
        val mobileState = getMobileState()
        if (mobileState != MOBILE_STATE_NORMAL && FlowUtils.isVirtualSimEnabled()) {
            actionMobileState(mobileState)
            return
        }

        // Remembered so the STATUS_CHANGE broadcast in InternalReceiver can update this card when
        // enabling or closing completes.
        operatingSubInfo = subInfo
        // Cards that report canEnable go through MmSimManager; other cards go through XFSimMgr and
        // XFEnableMgr. Each path checks, in order: disable if already active, charge if not
        // usable, otherwise enable.
        if (subInfo.canEnable()) {
            // If the SIM is already active, the same button asks to disable it, and only the
            // confirm action calls disableVirtualSim.
            if (MmSimManager.getInstance().isMiSimActive) {
                val resources = mainActivity.resources
                mainActivity.showDialog(null,
                        resources.getString(R.string.xf_sim_disable_dialog_message),
                        resources.getString(R.string.xf_action_cancel),
                        null,
                        resources.getString(R.string.xf_action_confirm),
                        DialogInterface.OnClickListener { _, _ ->
                            XFMiStatHelper.recordCountEvent("xf_sim_operator", "xf_diable")
                            XFTrackMgr.getInstance(VirtualSimApp.getInstance()).trace("click", "464.2.4.1.9804", mapOf("productId" to subInfo.productInfo.productId))
                            FlowUtils.disableVirtualSim(mainActivity)
                        })
                return
            }
            // A halted card, the calculateUsedOff case, or an initialized card with balance at or
            // below 0 is sent to charging. For example, isInited true with balance 0 opens
            // actionCharge and does not enable.
            if (subInfo.isHalted ||
                    MmCalculateUtils.calculateUsedOff() ||
                    (subInfo.isInited && subInfo.balance <= 0L)) {
                actionCharge(subInfo)
                return
            }

            XFMiStatHelper.recordCountEvent("xf_sim_operator", "xf_enable")
            XFTrackMgr.getInstance(VirtualSimApp.getInstance()).trace("click", "464.2.4.1.9801", mapOf("productId" to subInfo.productInfo.productId))
            val manager = MmSimManager.getInstance()
            // An already-applied SIM starts enabling; otherwise the SIM is applied for first.
            if (manager.isSimApplied) {
                MmSimManager.getInstance().startEnableChecked(mainActivity, true)
            } else {
                MmSimManager.getInstance().enableSimChecked(mainActivity, true)
            }
        } else {
            // For this path, "active" is decided per card by its imsi.
            if (XFSimMgr.getInstance().isSimEnabled(subInfo.imsi)) {
                val resources = mainActivity.resources
                mainActivity.showDialog(null,
                        resources.getString(R.string.xf_sim_disable_dialog_message),
                        resources.getString(R.string.xf_action_cancel),
                        null,
                        resources.getString(R.string.xf_action_confirm),
                        DialogInterface.OnClickListener { _, _ ->
                            XFMiStatHelper.recordCountEvent("xf_sim_operator", "xf_diable")
                            XFTrackMgr.getInstance(VirtualSimApp.getInstance()).trace("click", "464.2.4.1.9804", mapOf("productId" to subInfo.productInfo.productId))
                            FlowUtils.disableVirtualSim(mainActivity)
                        })
                return
            }
            // Same charge rule as above, but without the calculateUsedOff check.
            if (subInfo.isHalted ||
                    (subInfo.isInited && subInfo.balance <= 0L)) {
                actionCharge(subInfo)
                return
            }

            XFMiStatHelper.recordCountEvent("xf_sim_operator", "xf_enable")
            XFTrackMgr.getInstance(VirtualSimApp.getInstance()).trace("click", "464.2.4.1.9801", mapOf("productId" to subInfo.productInfo.productId))
            XFEnableMgr.getInstance().enable(mainActivity, subInfo, null)
        }
    }

    /**
     * 执行充值
     */
    fun actionCharge(subInfo: XFAccountSubInfo) {
        // Charging opens only for a card that can be enabled or is applied or enabled, and that
        // either needs no verification or has passed it. Otherwise the first non-empty message
        // among verifyMsg, avlMsg and verifyInfo is toasted; if none is present, nothing happens.
        if ((subInfo.canEnable() ||
                        subInfo.simStatus == XFAccountSubInfo.SIM_STATUS_APPLIED ||
                        subInfo.simStatus == XFAccountSubInfo.SIM_STATUS_ENABLED) &&
                ((!subInfo.isVerifySwitch || subInfo.hasVerified()))) {
            XFMiStatHelper.recordCountEvent("xf_subinfo_operator", "xf_charge")
            XFTrackMgr.getInstance(mainActivity).trace("click", "464.2.3.1.9788", mapOf("productId" to subInfo.productInfo.productId))
            // Passes the card id under the same extra key that onCreate and onNewIntent read.
            val intent = Intent(mainActivity, XFChargeActivity::class.java).apply { putExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID", subInfo.subMmId) }
            mainActivity.startActivity(intent)
        } else if (!TextUtils.isEmpty(subInfo.verifyMsg)) {
            Toast.makeText(mainActivity, subInfo.verifyMsg, Toast.LENGTH_LONG).show()
        } else if (!TextUtils.isEmpty(subInfo.avlMsg)) {
            Toast.makeText(mainActivity, subInfo.avlMsg, Toast.LENGTH_LONG).show()
        } else if (subInfo.verifyInfo != null) {
            Toast.makeText(mainActivity, subInfo.verifyInfo?.getVerifyMessage(), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * 执行刷新卡详情
     */
    fun actionRefreshSubInfo(subMmId: String, productInfo: XFProductInfo,
                             successListener: Request.SuccessListener, errorListener: Request.ErrorListener? = null) {
        // Only passes the product id on to XFAccountMgr. With the default null errorListener,
        // failures are not reported here.
        XFAccountMgr.getInstance().refreshSubInfo(subMmId, productInfo.productId, successListener, errorListener)
    }

    fun actionPermission() {
        // Stops at the first permission that is not granted. If a rationale may be shown, it asks
        // again for both; otherwise it opens the app details settings page, where permissions can
        // be changed by hand.
        for (permission in permissions) {
            val selfPermission = ActivityCompat.checkSelfPermission(mainActivity, permission)
            if (selfPermission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, permission)) {
                    ActivityCompat.requestPermissions(mainActivity, permissions, permissionRequestCode)
                } else {
                    // 直接跳转到权限设置页面
                    ActionLauncher.openAppDetails(mainActivity, mainActivity.packageName)
                }
                break
            }
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty permissions array, which Android delivers when a request is interrupted, is
        // ignored.
        if (requestCode == permissionRequestCode && permissions.isNotEmpty()) {
            var showDialog = false
            // Only the first denied permission decides the outcome. Because both requested
            // permissions are in the check, any denial shows the confirm dialog; if every
            // permission is granted, the screen refreshes with loading.
            for (i in 0 until permissions.size) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    continue
                }
                showDialog = permissions[i] == Manifest.permission.READ_PHONE_STATE
                        || permissions[i] == Manifest.permission.GET_ACCOUNTS
                break
            }
            if (showDialog) {
                mainActivity.showConfirmDialog(R.string.xf_permission_read_phone_state)
            } else {
                actionRefresh(true)
            }

        }
    }

    /**
     * greenrobot EventBus calls this on the main thread. The account-info event drives rendering.
     * The login event sets refreshTime to -1, so the next onStart refreshes with loading and skips
     * cached data.
     */
    fun onEventMainThread(eventInfo: XFRequestEventInfo) {
        when {
            eventInfo.getEventCode() == XFAccountMgr.eventCodeAccountInfo -> {
                dealAccountInfo(eventInfo.getErrCode(), eventInfo.getErrMsg())
            }
            eventInfo.getEventCode() == XFAccountMgr.eventCodeAccountLogin -> {
                refreshTime = -1L
            }
        }
    }

    /**
     * Undoes onCreate's EventBus registration and removes the receiver that showCachedData may
     * have registered.
     */
    fun onDestory() {
        EventBus.getDefault().unregister(this)
        unregister()
    }

    /**
     * On error, only an error or toast is shown. On success, refreshTime is updated only when
     * XFAccountMgr actually holds account info, and then cards are shown if any exist; otherwise
     * only the product list is shown.
     */
    private fun dealAccountInfo(errCode: Int, errMsg: String?) {
        if (errCode != 0) {
            showError(errMsg)
            return
        }

        mainActivity.showLoading(false)
        XFAccountMgr.getInstance().accountInfo?.apply {
            refreshTime = System.currentTimeMillis()
            // Cards and the remaining products come from checkAccountInfo; without shown cards,
            // the offline notice may appear instead.
            var (showSubInfoList, showProductInfoList) = checkAccountInfo(this)
            if (showSubInfoList.isNotEmpty()) {
                showCachedData(this, showSubInfoList, showProductInfoList)
            } else {
                showDataProductList(showProductInfoList)
            }
        }
    }

    /**
     * Keeps the cards with isShowCard set and removes each such card's product from the product
     * list. For example, products [A, B, C] and shown cards on A and C give cards [a, c] and
     * products [B]. Hidden cards neither appear nor remove a product, and each shown card removes
     * only the first matching product entry.
     */
    private fun checkAccountInfo(accountInfo: XFAccountInfo): Pair<List<XFAccountSubInfo>, List<XFProductInfo>> {
        val showSubInfoList = mutableListOf<XFAccountSubInfo>()
        // Copied into a new list so the removals below do not change the list held by
        // XFAccountMgr.
        val showProductInfoList = mutableListOf<XFProductInfo>().apply {
            addAll(XFAccountMgr.getInstance().getShowProdutInfoList())
        }

        // 剔除非可显示卡数据，并没有开卡的并剔除产品
        for (subInfo in accountInfo.getSubInfoList()) {
            if (subInfo.isShowCard) {
                showSubInfoList.add(subInfo)
                val index = showProductInfoList.indexOfFirst { it.productId == subInfo.productInfo.productId }
                if (index != -1) {
                    showProductInfoList.removeAt(index)
                }
            }
        }
        // toList returns new lists, so later changes to the local lists do not leak to callers.
        return Pair(showSubInfoList.toList(), showProductInfoList.toList())
    }

    /**
     * Draws cached account data when products and sub-info are already loaded and at least one
     * card is shown. Returns true when it drew the data or scheduled drawing, and false otherwise.
     */
    private fun needActiviting(): Boolean {
        // Reset on each call so showError reflects only the current attempt.
        isShowCaching = false
        XFAccountMgr.getInstance().accountInfo?.apply {

            if (XFProductMgr.getInstance().productInfoList.isNotEmpty() && getSubInfoList().isNotEmpty()) {
                val (showSubInfoList, showProductInfoList) = checkAccountInfo(this)
                if (showSubInfoList.isEmpty()) {
                    return false
                }
                isShowCaching = true
                // 还要处理量
                if (FlowUtils.isVirtualSimEnabled()) {
                    val miMobileImsi = CommonUtil.getMiMobileImsi()
                    //刷新流量、余额后刷新界面
                    XFAccountMgr.getInstance().findSubInfo(XFAccountMgr.typeImsi, miMobileImsi)?.let { subInfo ->
                        ThreadUtils.execute(Runnable {
                            // getDataUsage is divided by 1024, then the larger of todayFlow and
                            // clientFlow is multiplied back. For example, usage 2048000 gives
                            // clientFlow 2000; with todayFlow 1500, updateMiSimServerFlow receives
                            // 2048000.
                            subInfo.clientFlow = XFSimMgr.getInstance().getDataUsage(subInfo.imsi) / 1024
                            ThreadUtils.runOnMainThread(Runnable {

                                val flow = Math.max(subInfo.todayFlow, subInfo.clientFlow)
                                SecCenterFlowInfoMgr.getInstance().updateMiSimServerFlow(flow * 1024, subInfo.balance)
                                showCachedData(this, showSubInfoList, showProductInfoList)
                            })
                        })
                        // Returns from needActiviting itself, because apply is inline, and skips
                        // the synchronous draw below.
                        return true
                    }
                }

                // 显示页面数据
                showCachedData(this, showSubInfoList, showProductInfoList)
                return true
            }
        }
        return false
    }

    /**
     * The full error page appears only while the loading view is up and no cached data is drawn;
     * otherwise a toast leaves the visible content in place.
     */
    private fun showError(msg: String?) {
        if (mainActivity.isLoading() && !isShowCaching) {
            mainActivity.showError(msg)
        } else {
            mainActivity.toast(msg)
        }
    }

    private fun showDataProductList(showProductInfoList: List<XFProductInfo>) {
        // An empty product list shows the service-offline title and message from XFProductMgr.
        if (showProductInfoList.isEmpty()) {
            val title = XFProductMgr.getInstance().serviceOfflineTitle
            val msg = XFProductMgr.getInstance().serviceOfflineMsg
            mainActivity.showDataEmpty(title, msg)
        } else {
            mainActivity.showDataProductList(showProductInfoList)
        }
    }

    /**
     * Registers the receiver (only once), gathers cards that still need activation into a fresh
     * map keyed by subMmId, and schedules the first poll for when the main thread is idle. It then
     * draws cards, products and banners; bannerList may still be null if its request has not
     * returned.
     */
    private fun showCachedData(accountInfo: XFAccountInfo, showSubInfoList: List<XFAccountSubInfo>, showProductInfoList: List<XFProductInfo>) {
        register()
        val map = HashMap<String, XFAccountSubInfo>()
        for (subInfo in showSubInfoList) {
            if (needsActivation(subInfo)) {
                map[subInfo.subMmId] = subInfo
            }
        }
        if (map.isNotEmpty()) {
            activatingSubInfoMap = map
            // Returning false makes the IdleHandler run only once.
            mainActivity.postIdle(MessageQueue.IdleHandler {
                activatingTask.run()
                false
            })
        }

        mainActivity.showDataSubInfoList(accountInfo.getBanner(), showSubInfoList, showProductInfoList, bannerList)
        // The pop window is offered every time this runs while popDiversion is set, with the rule
        // parsed alongside it.
        popDiversion?.apply {
            mainActivity.showPopWindow(this, popDiversionRule)
        }
    }

    private fun startActivatingTasks() {
        // Iterates a copy, so clearing or replacing activatingSubInfoMap does not disturb the
        // loop.
        val map = activatingSubInfoMap?.toMutableMap()
        if (map.isNullOrEmpty()) {
            return
        }

        var hasActivating = false
        // Each card that still needs activation has its profile requested; on success the card is
        // refreshed from the server and redrawn. Cards that no longer qualify are skipped but stay
        // in the map.
        for ((_, subInfo) in map) {
            if (needsActivation(subInfo)) {
                XFSimMgr.getInstance().requestProfile(subInfo, Request.SuccessListener {
                    actionRefreshSubInfo(subInfo.subMmId, subInfo.productInfo, Request.SuccessListener {
                        // 展示页面
                        mainActivity.updateSubInfo(subInfo, REFRESH_TYPE_ENABLE)
                    })
                }, null)
                hasActivating = true
            }
        }

        // Polls again after ACTIVATING_DURATION_INTERNAL while any card was requested. Once every
        // card has its profile downloaded, hasActivating stays false and polling stops.
        if (hasActivating) {
            ThreadUtils.postDelayed(activatingTask, ACTIVATING_DURATION_INTERNAL)
        }
    }

    private fun clearActivating() {
        // Clears the current map in place; showCachedData later assigns a new one.
        activatingSubInfoMap?.clear()
        ThreadUtils.removeFromUiThread(activatingTask)
    }

    private fun needsActivation(subInfo: XFAccountSubInfo): Boolean {
        // All four conditions must hold: no verification is required or it has passed; the status
        // is APPLIED or ACTIVATING; the product allows applying the card before enabling; and no
        // profile is downloaded yet for the IMSI.
        return (!subInfo.isVerifySwitch || subInfo.hasVerified())
                && (subInfo.simStatus == XFAccountSubInfo.SIM_STATUS_APPLIED ||
                subInfo.simStatus == XFAccountSubInfo.SIM_STATUS_ACTIVATING) && subInfo.productInfo.canApplyCardBeforeEnable
                && !XFSimMgr.getInstance().isProfileDownloaded(subInfo.imsi)
    }

    private fun actionMobileState(mobileState: Int) {
        // In the physical state, the default data slot moves to the virtual SIM's slot if it is
        // not already there, and the success toast is shown either way. In the switch-off state,
        // airplane mode gets a toast; otherwise mobile data is turned on. Other states do nothing.
        if (mobileState == MOBILE_STATE_PHYSICAL) {
            val slotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(mainActivity)
            val manager = SubscriptionManager.getDefault()
            if (slotId != manager.getDefaultDataSlotId()) {
                //设置可用设备为辅卡
                SubscriptionManager.getDefault().setDefaultDataSlotId(slotId)
            }
            mainActivity.toastResId(R.string.mm_toast_change_slot_id_success)
        } else if (mobileState == MOBILE_STATE_SWITCH_OFF) {
            if (CommonUtil.isAirplaneModeOn(mainActivity)) {
                mainActivity.toastResId(R.string.mm_airplane_model_toast)
            } else {
                if (!TelephonyManagerCompat.getDataEnabled()) {
                    TelephonyManagerCompat.setDataEnabled(true)
                }
                mainActivity.toastResId(R.string.mm_mobile_data_allowed)
            }
        }
    }

    private fun register() {
        // Registers only once per presenter, using the application context; unregister uses the
        // same context and resets the field so a later call can register again.
        if (receiver == null) {
            receiver = InternalReceiver()

            // The first four actions change card state, the next three ask for card refresh or
            // enabling, and the last four affect connectivity.
            val intentFilter = IntentFilter().apply {
                addAction("com.miui.virtualsim.flow.intent.action.VERIFY_STATUS_CHANGED")
                addAction("com.miui.virtualsim.action.STATUS_CHANGE")
                addAction("com.miui.mimobile.action.ACTION_FLOW_CHANGED")
                addAction("com.miui.mimobile.action.CHARGE_SUCCESS")

                addAction("com.miui.virtualsim.flow.intent.action.REFRESH_SUBINFO")
                addAction("com.miui.mimobile.action.ACTION_REFUND")
                addAction("com.miui.mimobile.action.ACTION_ENABLE")

                addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED)
                addAction("android.intent.action.SIM_STATE_CHANGED")
                addAction("com.miui.mimobile.action.VIRTUALSIM_AUTH_RESULT_CHANGED")
            }

            // receiver was assigned just above, so the !! holds.
            ReceiverUtils.registerReceiver(VirtualSimApp.getInstance(), receiver!!, intentFilter)
        }
    }

    private fun unregister() {
        if (receiver != null) {
            VirtualSimApp.getInstance().unregisterReceiver(receiver)
            // Cleared so the next register call creates and registers a new receiver.
            receiver = null
        }
    }

    /**
     * An inner class, so it reads and writes the presenter's operatingSubInfo and refreshTime
     * directly, and each action is dispatched to one branch.
     */
    private inner class InternalReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Connectivity, SIM and authentication changes only recompute the mobile state and
            // pass it to the activity.
            if (intent.action == "android.intent.action.SIM_STATE_CHANGED" ||
                    intent.action == ConnectivityManager.CONNECTIVITY_ACTION ||
                    intent.action == Intent.ACTION_AIRPLANE_MODE_CHANGED ||
                    intent.action == "com.miui.mimobile.action.VIRTUALSIM_AUTH_RESULT_CHANGED") {
                val mobileState = getMobileState()
                mainActivity.updateData(mobileState)
            } else if (intent.action == "com.miui.mimobile.action.ACTION_ENABLE") {
                XFAccountMgr.getInstance().findSubInfo(intent.getStringExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID"))?.apply {
                    // The delay defaults to 0 when the extra is missing, and actionEnable then
                    // runs for the card named in the broadcast.
                    val delay = intent.getIntExtra("com.miui.mimobile.extra.TIME", 0)
                    ThreadUtils.postDelayed(Runnable { actionEnable(this) }, delay)
                }
            } else if (intent.action == "com.miui.mimobile.action.CHARGE_SUCCESS" ||
                    intent.action == "com.miui.mimobile.action.ACTION_REFUND" ||
                    intent.action == "com.miui.virtualsim.flow.intent.action.REFRESH_SUBINFO") {
                // Charge, refund and explicit refresh requests reload the named card from the
                // server before redrawing it.
                val subMmid = intent.getStringExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID")
                XFAccountMgr.getInstance().findSubInfo(subMmid)?.apply {
                    actionRefreshSubInfo(subMmid, productInfo, Request.SuccessListener {
                        // The card is looked up again inside the callback, so the redraw uses
                        // whatever XFAccountMgr holds after the refresh.
                        XFAccountMgr.getInstance().findSubInfo(subMmid)?.apply {
                            mainActivity.updateSubInfo(this, REFRESH_TYPE_DEFAULT)
                        }
                    })
                }
            } else if (intent.action == "com.miui.mimobile.action.ACTION_FLOW_CHANGED") {
                // 刷新卡片数据
                val miMobileImsi = CommonUtil.getMiMobileImsi()
                // Uses the same flow arithmetic as needActiviting, but reads data usage
                // synchronously on the receiver's thread.
                val subInfo = XFAccountMgr.getInstance().findSubInfo(XFAccountMgr.typeImsi, miMobileImsi)
                if (subInfo != null) {
                    subInfo.clientFlow = XFSimMgr.getInstance().getDataUsage(miMobileImsi) / 1024
                    val flow = Math.max(subInfo.todayFlow, subInfo.clientFlow)
                    //展示页面
                    mainActivity.updateSubInfo(subInfo, REFRESH_TYPE_FLOW)
                    SecCenterFlowInfoMgr.getInstance().updateMiSimServerFlow(flow * 1024, subInfo.balance)
                }
            } else if (intent.action == "com.miui.virtualsim.action.STATUS_CHANGE") {
                // Only the card last passed to actionEnable reacts; with no operating card the
                // broadcast is ignored. Both completion types clear operatingSubInfo, so a
                // repeated broadcast has no effect.
                operatingSubInfo?.apply {
                    when {
                        intent.getStringExtra("status_change_type") == "status_enable_completed" -> {
                            XFMiStatHelper.recordCountEvent("xf_sim_operator", "xf_enable_success")
                            XFTrackMgr.getInstance(VirtualSimApp.getInstance()).trace("click", "464.2.4.1.9806", mapOf("productId" to productInfo.productId))
                            simStatus = XFAccountSubInfo.SIM_STATUS_ENABLED

                            // A card without an IMSI takes the current one before data usage is
                            // read for it.
                            if (TextUtils.isEmpty(imsi)) {
                                val miMobileImsi = CommonUtil.getMiMobileImsi()
                                imsi = miMobileImsi
                            }

                            clientFlow = XFSimMgr.getInstance().getDataUsage(imsi) / 1024
                            val flow = Math.max(todayFlow, clientFlow)
                            //展示页面
                            mainActivity.updateSubInfo(this, REFRESH_TYPE_ENABLE)
                            SecCenterFlowInfoMgr.getInstance().updateMiSimServerFlow(flow * 1024, balance)
                            //清空正在操作的卡片
                            operatingSubInfo = null
                        }

                        intent.getStringExtra("status_change_type") == "status_close_completed" -> {
                            XFMiStatHelper.recordCountEvent("xf_sim_operator", "xf_disable")
                            XFTrackMgr.getInstance(VirtualSimApp.getInstance()).trace("click", "464.2.4.1.9805", mapOf("productId" to productInfo.productId))

                            // After closing, the card returns to APPLIED and the server flow
                            // figures are cleared.
                            simStatus = XFAccountSubInfo.SIM_STATUS_APPLIED
                            //展示页面
                            mainActivity.updateSubInfo(this, REFRESH_TYPE_ENABLE)
                            SecCenterFlowInfoMgr.getInstance().clearServerFlow()
                            //清空正在操作的卡片
                            operatingSubInfo = null
                        }
                    }
                }
            } else if (intent.action == "com.miui.virtualsim.flow.intent.action.VERIFY_STATUS_CHANGED") {
                // Forces the next onStart to refresh with loading so the new verification state is
                // fetched.
                refreshTime = -1L
            }
        }

    }

    companion object {
        /**
         * Delay between activation polls, passed to ThreadUtils.postDelayed.
         */
        private const val ACTIVATING_DURATION_INTERNAL = 60000
        /**
         * 300000 ms, which is five minutes, compared with System.currentTimeMillis() deltas.
         */
        private const val DURATION_INTERNAL = 300000
    }
}
