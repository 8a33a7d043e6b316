/*
 * Runs the business hall home screen. The flow starts with a privacy gate, then preloads banner
 * GIFs and hands off to refreshHomeData. On one branch refreshHomeData builds the presenter,
 * ContainerAdapter, pull-to-refresh trigger and SIM tab listener; on the other it only reapplies
 * the launch slot. Results come back through the HomeCallback show methods and
 * onSimViewShouldChange, which feed the adapter and the SimContainerView. simInfoList and
 * BusinessSimInfoMgr.curSlotId are shared state that pick the selected SIM. Card clicks start
 * payments or redirects; their outcomes return through onActivityResult and the PayResultObserver
 * callbacks, which close the loading popup.
 */
package com.mobile.businesshall.ui.main.home

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.mobile.businesshall.R
import com.mobile.businesshall.account.LoginHelper
import com.mobile.businesshall.account.SystemAccountManager
import com.mobile.businesshall.base.BaseActivity
import com.mobile.businesshall.base.LazyFragment
import com.mobile.businesshall.bean.Card
import com.mobile.businesshall.bean.CommonProduct
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.bean.TransSimBean
import com.mobile.businesshall.bean.UpdatePrivacyBean
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.common.interfaces.IPrivacyAction
import com.mobile.businesshall.common.interfaces.IFinishListener
import com.mobile.businesshall.common.thread.ThreadHelper
import com.mobile.businesshall.constants.AccountConstants
import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.control.BusinessSimInfoMgr
import com.mobile.businesshall.control.BusinessStyleConfig
import com.mobile.businesshall.control.ControlConfig
import com.mobile.businesshall.control.EventTracker
import com.mobile.businesshall.ui.common.RecommendPopupActivity
import com.mobile.businesshall.ui.main.HomeModelImpl
import com.mobile.businesshall.ui.main.home.homeDecompose.ContainerAdapter
import com.mobile.businesshall.ui.main.viewholder.CardClickListener
import com.mobile.businesshall.ui.privacy.PrivacyHelper
import com.mobile.businesshall.utils.BusinessCommonUtils
import com.mobile.businesshall.utils.ContextReleaseHelper
import com.mobile.businesshall.utils.GuideHelper
import com.mobile.businesshall.utils.LogUtils
import com.mobile.businesshall.utils.MultisimPromoteHelper
import com.mobile.businesshall.utils.NetworkConfig
import com.mobile.businesshall.utils.PayResultInfo
import com.mobile.businesshall.utils.PayUtil
import com.mobile.businesshall.utils.PermissionUtil
import com.mobile.businesshall.utils.RedirectHelper
import com.mobile.businesshall.utils.StringUtils
import com.miui.common.utils.ToastUtils
import com.mobile.businesshall.widget.CommonErrorView
import com.mobile.businesshall.widget.PackageDataView
import com.mobile.businesshall.widget.SimContainerView
import com.mobile.businesshall.widget.dialog.InputNumberDialogFragment
import com.mobile.businesshall.widget.dialog.JumpOperationDialog
import com.mobile.businesshall.widget.expose.ExposeAction
import com.mobile.businesshall.widget.expose.ExposeNodeInterface
import com.mobile.businesshall.widget.expose.ExposeTarget
import miuix.appcompat.app.AlertDialog
import miuix.springback.trigger.BaseTrigger
import miuix.springback.trigger.DefaultTrigger
import miuix.springback.view.SpringBackLayout
import java.lang.ref.WeakReference
import java.util.Locale

class BusinessHomeFragment : LazyFragment<IHomePresenter>(), IPrivacyAction,
    BusinessSimInfoMgr.AdjustFinishChangeListener, BusinessSimInfoMgr.PopWindowListener,
    BusinessSimInfoMgr.SimViewShouldChangeListener, HomeCallback, CardClickListener,
    PayUtil.PayResultObserver, PackageDataView.OnPackageWidgetClickListener {
    /**
     * Bound to the main looper. It runs the delayed popup dismissal and refresh completion, and
     * its looper's queue hosts the idle handlers that scroll the list after layout.
     */
    var uiHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Local copy of the SIM list, refilled by onSimViewShouldChange. Tab clicks, launch extras and
     * curSlotId index into it by slot number, so the indices used must stay within its size.
     */
    var simInfoList: ArrayList<SimInfo> = ArrayList()
    /**
     * Stays false until MyRefreshAction.notifyLoadComplete first runs. While false, a pull gesture
     * only shows the spinner, and refreshHomeData may start the initial spinner. Once true, each
     * pull also reloads the SIM cache with the force flag set.
     */
    var needRefresh: Boolean = false
    var refreshAction: MyRefreshAction?= null
    var refreshTrigger: DefaultTrigger?= null
    var privacyHelper: PrivacyHelper ?= null
    /**
     * Set when the system privacy request is in flight; lazyLoad does nothing until the
     * REQUEST_PRIVACY result clears it, so the request is not started twice.
     */
    var privacyPending: Boolean = false
    /**
     * Holds the correction-failure dialog. Any previous instance is dismissed before a new one is
     * built, and onStop dismisses it under the new style.
     */
    var numberDialog: AlertDialog ?= null
    var privacyDialog: AlertDialog ?= null
    /**
     * Kept so a repeated tip or edit click dismisses the old dialog before showing a new one.
     */
    var inputNumberDialog: InputNumberDialogFragment?= null
    /**
     * launchBundle and pendingUri are read once by refreshHomeData and then nulled, so later
     * refreshes do not reapply stale launch arguments.
     */
    var launchBundle: Bundle ?= null
    var pendingUri: Uri ?= null
    /**
     * Built lazily on the first showLoading call and reused for every later payment.
     */
    var loadingPopup: PopupWindow ?= null
    var containerAdapter: ContainerAdapter ?= null
    /**
     * Section to scroll to once product data arrives; show methods compare it with "recharge",
     * "traffic" or "more_service", and an empty or null value means no scrolling.
     */
    var jumpTarget: String? = ""
    /**
     * Ensures the guide overlay is requested at most once per fragment instance, however often the
     * popup-ready callback fires.
     */
    var dataLoaded: Boolean = false
    /**
     * Backing store for findCachedView; entries point at views of the current view hierarchy and
     * are cleared in onDestroyView.
     */
    override val viewCache: MutableMap<Int, View> = mutableMapOf()

    companion object {
        const val LOG_TAG: String = "BH-BusinessHomeActivity"
        // Request codes pick the branch in onActivityResult; REQUEST_SIM_SETTING is also used by
        // the settings launches and the correction-failure dialog.
        const val REQUEST_PRIVACY = 20
        const val REQUEST_CHARGE_PAY = 21
        const val REQUEST_TRAFFIC_PAY = 22
        const val REQUEST_SIM_SETTING = 23
        const val FRAGMENT_TAG = "TAG_BUSINESS_HALL"
    }

    /**
     * The view returned by super is discarded; the inflated home layout becomes the fragment view
     * that findCachedView searches.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.bh_fragment_home, container, false)
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Fragment state is intentionally not saved
    }

    /**
     * Returns early while a system privacy request is still pending, because its answer will
     * arrive through onActivityResult and continue from there.
     */
    override fun lazyLoad(isFirstVisible: Boolean) {
        if (privacyPending) return
        checkPrivacyAndInit(isFirstVisible)
    }

    /**
     * Creates PrivacyHelper once and reuses it. If privacy is already accepted, it loads content
     * and asks the presenter whether the terms changed. Otherwise it hides the home root and lets
     * the helper ask for consent; the answer comes back through onPrivacy.
     */
    fun checkPrivacyAndInit(isFirstVisible: Boolean) {
        val privacyAgreed = NetworkConfig.isPrivacyAccepted
        if (privacyHelper == null) {
            privacyHelper = PrivacyHelper(this)
        }
        if (privacyAgreed) {
            loadBannerImages(isFirstVisible)
            getPresenter()?.queryPrivacyUpdate()
        } else {
            (findCachedView(R.id.layout_home_root) as RelativeLayout).visibility = View.GONE
            // A true result marks the request as pending, so lazyLoad stays blocked until
            // REQUEST_PRIVACY clears the flag; otherwise the helper's own alert dialog is shown.
            if (privacyHelper?.requestSystemPermission(this, activity) == true) {
                privacyPending = true
            } else {
                privacyHelper?.showAlertDialog(activity)
            }
        }
    }

    /**
     * Passing isFirstVisible = false sends refreshHomeData down its full setup branch after
     * consent. A refusal finishes the page only when the host activity implements IFinishListener.
     */
    override fun onPrivacy(agreed: Boolean) {
        if (agreed) {
            loadBannerImages(isFirstVisible = false)
            getPresenter()?.agreePrivacy()
        } else if (activity is IFinishListener) {
            (activity as IFinishListener).finishPage()
        }
    }

    // home loading banner image
    private fun loadBannerImages(isFirstVisible: Boolean) {
        (findCachedView(R.id.layout_home_root) as RelativeLayout).visibility = View.VISIBLE
        // Makes the root visible again, since the privacy path may have hidden it. It then
        // preloads two GIFs into Glide's cache and calls refreshHomeData. Country "CN" with
        // language "zh" gets its own pair of URLs; any other country or language gets the second
        // pair.
        val country = BusinessCommonUtils.getSystemCountry()

        // Both values are lowercased before comparison, so "CN" matches; a null country fails the
        // match and falls to the non-cn branch, for example country "CN" with language "en" loads
        // the same pair as country "US".
        if (country?.lowercase(Locale.getDefault()) == "cn") {
            val systemLan = BusinessCommonUtils.getSystemLanguage()
            if (systemLan?.lowercase(Locale.getDefault()) == "zh") {
                // preload() fetches the resource into Glide's cache without a target view, so
                // later displays of the same URL can be served from the cache.
                Glide.with(this)
                    .asGif()
                    .load("https://cdn.poster.example/card-url-poster/%E8%90%A5%E4%B8%9A%E5%8E%85%E6%96%B0%E6%A0%B7%E5%BC%8F%E5%8A%A8%E5%9B%BE-zh.gif?GalaxyAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=9223372036854775807&Signature=YOUR_SIGNATURE_1")
                    .preload()
                Glide.with(this)
                    .asGif()
                    .load("https://cdn.poster.example/card-url-poster/%E8%90%A5%E4%B8%9A%E5%8E%85%E8%80%81%E6%A0%B7%E5%BC%8F%E5%8A%A8%E5%9B%BE-zh.gif?GalaxyAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=9223372036854775807&Signature=YOUR_SIGNATURE_2")
                    .preload()

            } else {
                Glide.with(this)
                    .asGif()
                    .load("https://fds.poster.example/card-url-poster/%E8%90%A5%E4%B8%9A%E5%8E%85%E6%96%B0%E6%A0%B7%E5%BC%8F%E5%8A%A8%E5%9B%BE.gif?GalaxyAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=9223372036854775807&Signature=YOUR_SIGNATURE_3")
                    .preload()
                Glide.with(this)
                    .asGif()
                    .load("https://cdn.poster.example/card-url-poster/%E8%90%A5%E4%B8%9A%E5%8E%85%E8%80%81%E6%A0%B7%E5%BC%8F%E5%8A%A8%E5%9B%BE0107.gif?GalaxyAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=9223372036854775807&Signature=YOUR_SIGNATURE_4")
                    .preload()
            }
        } else {
            Glide.with(this)
                .asGif()
                .load("https://fds.poster.example/card-url-poster/%E8%90%A5%E4%B8%9A%E5%8E%85%E6%96%B0%E6%A0%B7%E5%BC%8F%E5%8A%A8%E5%9B%BE.gif?GalaxyAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=9223372036854775807&Signature=YOUR_SIGNATURE_3")
                .preload()
            Glide.with(this)
                .asGif()
                .load("https://cdn.poster.example/card-url-poster/%E8%90%A5%E4%B8%9A%E5%8E%85%E8%80%81%E6%A0%B7%E5%BC%8F%E5%8A%A8%E5%9B%BE0107.gif?GalaxyAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=9223372036854775807&Signature=YOUR_SIGNATURE_4")
                .preload()
        }

        refreshHomeData(isFirstVisible)
    }

    fun refreshHomeData(isFirstVisible: Boolean) {
        var launchFrom = "miui_mihall"
        var phoneNum = ""
        var slotId = BusinessSimInfoMgr.curSlotId
        var reminderStatus = ""
        // Bundle values replace the defaults; keys missing from the bundle keep the default given
        // to each getter, such as curSlotId for "slotId".
        launchBundle?.let { bundle ->
            launchFrom = bundle.getString("launchfrom", "miui_mihall")
            slotId = bundle.getInt("slotId", BusinessSimInfoMgr.curSlotId)
            jumpTarget = bundle.getString("goto", "")
            phoneNum = bundle.getString("phoneNumber", "")
        }
        pendingUri?.let { uri ->
            if ("businesshall" == uri.scheme && arrayOf("actionview").contains(uri.host)) {
                launchFrom = uri.getQueryParameter("launchfrom") ?: launchFrom
                launchFrom = uri.getQueryParameter("channel") ?: launchFrom
                // A non-numeric slotId parameter gives null from toIntOrNull, so the earlier slot
                // value is kept.
                slotId = uri.getQueryParameter("slotId")?.toIntOrNull() ?: slotId
                jumpTarget = uri.getQueryParameter("goto") ?: jumpTarget
                phoneNum = uri.getQueryParameter("phoneNumber") ?: phoneNum
                reminderStatus = uri.getQueryParameter("reminder_status") ?: reminderStatus
            }
        }
        // Any launch source containing "widget" as a substring is treated as a widget click and
        // tracked with the reminder status, slot and channel.
        if (launchFrom.contains("widget")) {
            val channel = getPresenter()?.getChannel()
            EventTracker.track(
                "click", mapOf(
                    "tip" to "222.8.2.1.29907",
                    "reminder_status" to reminderStatus,
                    "slot_num" to slotId,
                    "channelType" to (channel ?: BusinessConstant.Channel.getDefaultChannelType())
                )
            )
        }
        // This branch only re-selects a slot from launch extras on the existing views and adapter.
        // The else branch performs the full wiring.
        if (isFirstVisible) {
            getPresenter()?.setLaunchFrom(launchFrom)
            if (launchBundle != null) {
                // The slot must lie in [0, size) of the cached SIM list, or it is skipped. With
                // two cached SIMs, slot 1 passes and slot 2 does not. runCatching swallows any
                // exception in the block, and the remaining steps of the block are skipped.
                val needUpdate = slotId >= 0 && slotId < (BusinessSimInfoMgr.cacheData?.simInfoList?.size ?: 0)
                if (needUpdate) runCatching {
                    BusinessSimInfoMgr.curSlotId = slotId
                    val simInfo = simInfoList[slotId]
                    // Same test as the tab click and onSimViewShouldChange: an inserted physical
                    // SIM that is manually configured with no phone number shows the
                    // complete-number tip. Keep the three copies in step.
                    if (simInfo.isInserted && !simInfo.isVsim && simInfo.isManual && TextUtils.isEmpty(simInfo.phoneNumber)) {
                        updateCompleteNumberTip(true, simInfo)
                    } else {
                        updateCompleteNumberTip(false, null)
                    }
                    (findCachedView(R.id.view_number_tab) as SimContainerView).apply {
                        // The selected index is set before translateIndicator and refreshView, so
                        // both draw the new selection.
                        mSelectItem = slotId
                        translateIndicator()
                        refreshView()
                    }
                    // Tells the presenter about the newly selected SIM before the adapter switches
                    // sections to it.
                    getPresenter()?.updateSimInfo(simInfoList[slotId])

                    containerAdapter?.setCardPresent(simInfo.isInserted)
                    containerAdapter?.setRecommendShown(simInfoList[slotId].isVsim)
                    containerAdapter?.selectSim(slotId)
                }
            }
        } else {
            // Fetches the account service token in the background. This happens only when the user
            // is logged in and either accepted the account terms or has no account app installed.
            // The token is not used here, and runCatching discards any failure.
            ThreadHelper.runInBackground {
                runCatching {
                    if (!LoginHelper.isLoggedIn()) return@runInBackground
                    val hasAgreedAccount = PermissionUtil.hasAgreedAccount() || !PermissionUtil.isAccountAppInstalled()
                    if (!hasAgreedAccount) return@runInBackground
                    SystemAccountManager.instance.getServiceToken(AccountConstants.MI_BUSINESS_HALL_ACCOUNT_TOKEN_TYPE)
                }
            }
            // Every pass through this branch creates a fresh presenter and adapter and registers
            // listeners again.
            setPresenter(BusinessHomePresenter(this, HomeModelImpl()))
            getPresenter()?.addPopWindowListener(this)
            // The adapter stays null when the fragment has no context, and every later
            // containerAdapter?. call then does nothing.
            containerAdapter = context?.let { ContainerAdapter(it, this, this) }
            containerAdapter?.editNumberListener = object : ContainerAdapter.BottomEditNumberListener {
                override fun onEditNumber() {
                    // Edits the number of the adapter's current SIM. If the list or position is
                    // missing, the non-null assertions throw inside runCatching and the click does
                    // nothing.
                    runCatching {
                        showInputDialog(containerAdapter?.simInfoList?.get(containerAdapter?.currentSimPosition!!)!!)
                    }
                }
            }

            (findCachedView(R.id.rv_container) as RecyclerView).apply {
                // Each scroll change re-runs exposeChildren over the list, so newly visible items
                // get their exposure events.
                layoutManager = LinearLayoutManager(ModuleApplication.getApplicationContext())
                adapter = containerAdapter
                setOnScrollChangeListener { _, _, _, _, _ ->
                    exposeChildren(findCachedView(R.id.rv_container) as RecyclerView)
                }
            }

            // Attaches a pull-to-refresh trigger, driven by MyRefreshAction, to the spring-back
            // layout.
            refreshTrigger = DefaultTrigger(ModuleApplication.getApplicationContext())
            refreshAction = MyRefreshAction()
            refreshTrigger?.addAction(refreshAction)
            refreshTrigger?.attach(findCachedView(R.id.layout_spring) as SpringBackLayout)

            (findCachedView(R.id.view_number_tab) as SimContainerView).actionListerer = (object : SimContainerView.ActionListerer {
                // A tab click makes the tapped slot current, updates the number tip, tracks the
                // click and then pushes that SIM to the presenter and adapter, the same order used
                // for launch slots.
                override fun onTitleClick(select: Int) {
                    BusinessSimInfoMgr.curSlotId = select
                    val simInfo = simInfoList[select]
                    if (simInfo.isInserted && !simInfo.isVsim && simInfo.isManual && TextUtils.isEmpty(simInfo.phoneNumber)) {
                        updateCompleteNumberTip(true, simInfo)
                    } else {
                        updateCompleteNumberTip(false, null)
                    }
                    // Only slots 0 and 1 send tab-click events; any other index is still selected
                    // but not tracked here.
                    when (select) {
                        0 -> {
                            EventTracker.track(
                                "click",
                                mapOf("data" to Gson().toJson(simInfo), "tip" to "222.5.2.1.4454")
                            )
                            EventTracker.track(
                                "bh_event_sim_tab_click",
                                mutableMapOf("slotId" to 0)
                            )
                        }
                        1 -> {
                            EventTracker.track(
                                "click",
                                mapOf("data" to Gson().toJson(simInfo), "tip" to "222.5.2.1.4455")
                            )
                            EventTracker.track(
                                "bh_event_sim_tab_click",
                                mutableMapOf("slotId" to 1)
                            )
                        }
                    }
                    // Selecting a slot with no card inserted also logs an empty-page view with the
                    // current inserted count.
                    if (!simInfo.isInserted) {
                        EventTracker.track(
                            "bh_event_view_page_empty",
                            mutableMapOf("simCardInsertCount" to BusinessSimInfoMgr.insertedSimCount)
                        )
                    }
                    (findCachedView(R.id.view_number_tab) as SimContainerView).refreshView()
                    getPresenter()?.updateSimInfo(simInfoList[select])

                    containerAdapter?.setCardPresent(simInfo.isInserted)
                    containerAdapter?.setRecommendShown(simInfoList[select].isVsim)
                    containerAdapter?.selectSim(select)
                }
                override fun onLongPress(select: Int) {
                }
            })

            // These listeners are registered here and removed in onDestroyView, so every view
            // lifetime must pass through this branch before being destroyed.
            getPresenter()?.setLaunchFrom(launchFrom)
            getPresenter()?.addSimViewListener(this)
            getPresenter()?.addAdjustFinishChangeListener(this)

            // Starts the spinner once the main queue goes idle, but only while the fragment is
            // visible and no refresh has completed yet. Returning false removes the idle handler
            // after one run.
            if (isVisible && !needRefresh) {
                Looper.getMainLooper().queue.addIdleHandler {
                    refreshAction?.startIndeterminateAction()
                    false
                }
            }

            // Reloads the SIM cache for the chosen slot, passing the launch phone number, which is
            // empty when none was supplied, and the force flag false.
            BusinessSimInfoMgr.initSimCache(slotId, phoneNum, false)
            MultisimPromoteHelper.checkUpdate(context)
            getPresenter()?.migrateOrders()
            getPresenter()?.checkWhitelist()
        }
        // Launch arguments are consumed here, so a later call on either branch works from
        // defaults.
        launchBundle = null
        pendingUri = null
        // Page-view events are sent on every call, on both branches.
        EventTracker.track(
            "view", mapOf(
                "tip" to "222.1.3.1.4496",
                "channelType" to (getPresenter()?.getChannel() ?: BusinessConstant.Channel.getDefaultChannelType()),
                "businessStyleNew" to BusinessStyleConfig.isNewStyle()
            )
        )
        EventTracker.track("bh_event_view_total", mutableMapOf("businessStyleNew" to BusinessStyleConfig.isNewStyle()))
    }

    /**
     * Walks the view tree depth first. A ViewGroup marked ExposeNodeInterface is descended into
     * rather than exposed itself, and any other ExposeTarget child has expose() called. A view
     * that is both a marked group and a target is only recursed into.
     */
    private fun exposeChildren(parent: ViewGroup) {
        val count = parent.childCount
        for (i in 0 until count) {
            val child = parent.getChildAt(i)
            if (child is ExposeNodeInterface && child is ViewGroup) {
                exposeChildren(child)
            } else if (child is ExposeTarget) {
                child.expose()
            }
        }
    }

    /**
     * Replaces the local SIM list, then updates tab visibility and the adapter's valid and
     * card-present flags. If curSlotId is out of range it returns. Otherwise it binds the SIMs,
     * and when upload is true it pushes the current SIM to the presenter, updates the tip and
     * sends traffic events.
     */
    override fun onSimViewShouldChange(newSimInfoList: ArrayList<SimInfo>?, curSlotId: Int, upload: Boolean, fromAdjustmentFragment: Boolean) {
        if (ControlConfig.isDebug()) LogUtils.d(LOG_TAG, "onSimViewShouldChange: ${newSimInfoList?.size ?: 0} curSlotId=$curSlotId ")
        // Cleared first, so a null or empty incoming list leaves simInfoList empty rather than
        // holding the previous SIMs.
        this.simInfoList.clear()
        if (!StringUtils.isEmpty(newSimInfoList)) {
            this.simInfoList.addAll(newSimInfoList!!)
        }
        (findCachedView(R.id.view_number_tab) as SimContainerView).setItems(simInfoList)
        // With no inserted SIM the tab row is hidden, the adapter is marked invalid and the number
        // tip is removed. Otherwise the tab is shown and, for an in-range slot, selected.
        if (BusinessSimInfoMgr.insertedSimCount == 0) {
            (findCachedView(R.id.view_number_tab) as SimContainerView).visibility = View.GONE

            containerAdapter?.simValid = false
            containerAdapter?.setCardPresent(false)

            updateCompleteNumberTip(false, null)
        } else {
            (findCachedView(R.id.view_number_tab) as SimContainerView).visibility = View.VISIBLE
            containerAdapter?.simValid = true
            if (curSlotId >= 0 && curSlotId < simInfoList.size) {
                containerAdapter?.setCardPresent(simInfoList[curSlotId].isInserted)

                (findCachedView(R.id.view_number_tab) as SimContainerView).mSelectItem = curSlotId
                (findCachedView(R.id.view_number_tab) as SimContainerView).refreshView()
            }
        }
        // Runs after the visibility updates, so the tab row is right even for a bad slot. For
        // example, with two SIMs and curSlotId 2 it returns before binding.
        if (curSlotId < 0 || simInfoList.size <= curSlotId) {
            return
        }
        val curSimInfo = simInfoList[curSlotId]
        containerAdapter?.setRecommendShown(curSimInfo.isVsim)
        containerAdapter?.bindSims(simInfoList, curSlotId)
        if (upload) {
            getPresenter()?.updateSimInfo(curSimInfo)
            if (curSimInfo.isInserted && !curSimInfo.isVsim && curSimInfo.isManual && TextUtils.isEmpty(curSimInfo.phoneNumber)) {
                updateCompleteNumberTip(true, curSimInfo)
            } else {
                updateCompleteNumberTip(false, null)
            }
            // Only inserted counts 0 and 1 send a view event; two or more send nothing here.
            when (BusinessSimInfoMgr.insertedSimCount) {
                0 -> EventTracker.track("view", mapOf("tip" to "222.1.3.1.4330"))
                1 -> EventTracker.track("view", mapOf("tip" to "222.1.3.1.4331"))
                else -> {}
            }
            if (!curSimInfo.isInserted) {
                EventTracker.track("bh_event_view_page_empty", mutableMapOf("simCardInsertCount" to BusinessSimInfoMgr.insertedSimCount))
            }
            // orDefault and toText turn nullable SIM fields into values for the event, so null
            // fields do not reach the tracker as nulls.
            val map = hashMapOf<String, Any?>(
                "phoneNumber" to StringUtils.orDefault(curSimInfo.phoneNumber),
                "isManual" to curSimInfo.isManual,
                "operation" to StringUtils.orDefault(curSimInfo.operation),
                "packageType" to curSimInfo.packageType,
                "packageName" to StringUtils.orDefault(curSimInfo.packageName),
                "totalLimit" to StringUtils.toText(curSimInfo.totalLimit),
                "monthUsed" to StringUtils.toText(curSimInfo.monthUsed),
                "todayUsed" to StringUtils.toText(curSimInfo.todayUsed),
                "remaining" to StringUtils.toText(curSimInfo.remaining),
                "dailyPackage" to StringUtils.toText(curSimInfo.dailyPackage),
                "timeRemaining" to StringUtils.toText(curSimInfo.timeRemaining),
                "billValue" to StringUtils.orDefault(curSimInfo.billValue),
                "todayBill" to StringUtils.orDefault(curSimInfo.todayBill),
                "imsi" to StringUtils.orDefault(curSimInfo.imsi),
                "isInserted" to curSimInfo.isInserted,
                "isVsim" to curSimInfo.isVsim,
                "vsimId" to StringUtils.orDefault(curSimInfo.vsimId),
                "voiceUse" to StringUtils.toText(curSimInfo.voiceUse),
            )
            EventTracker.track("bh_event_upload_traffic_info", map)

            // "tip" is put into the shared map only after the "bh_event_upload_traffic_info" call,
            // and is meant for the "upload_traffic_info" event.
            map["tip"] = "222.2.1.1.4462"
            EventTracker.track("upload_traffic_info", map)
        }
    }

    /**
     * The final argument is null when there is no jump target, and otherwise tells whether the
     * target is this section. "recharge" passes true, "traffic" passes false, and empty passes
     * null.
     */
    override fun showRechargeProduct(product: CommonProduct?, notice: String?, phoneNumber: String?, real: Boolean) {
        containerAdapter?.updateProduct(product, notice, phoneNumber,
            if (TextUtils.isEmpty(jumpTarget)) null else ("recharge" == jumpTarget))
        // takeIf { it > 0 } skips scrolling both when the section is not found (a negative index)
        // and when it is already the first item at position 0.
        if (jumpTarget == "recharge") {
            containerAdapter?.let { adapter ->
                val mPosition = adapter.indexOfType(ContainerAdapter.keyTypeMap["recharge"]).takeIf { it > 0 }
                if (mPosition != null) {
                    val layoutManager = (findCachedView(R.id.rv_container) as RecyclerView).layoutManager
                    if (layoutManager is LinearLayoutManager) {
                        (activity as? BusinessHomeActivity)?.collapseActionBar()
                        // The scroll waits for the main queue to go idle so the adapter change has
                        // been laid out. runCatching ignores a failed scroll, and returning false
                        // runs the handler once.
                        uiHandler.looper.queue.addIdleHandler {
                            runCatching { layoutManager.scrollToPositionWithOffset(mPosition, 0) }
                            false
                        }
                    }
                }
            }
            // The jump target survives a placeholder delivery, so the real one can still scroll.
            // It is cleared only after a real one.
            if (real) jumpTarget = null
        }
    }

    /**
     * Same scheme as showRechargeProduct, keyed on "traffic": the adapter gets a tri-state jump
     * flag, and the list scrolls to the traffic section when it is found below the top.
     */
    override fun showTrafficProduct(data: List<CommonProduct>?, notice: String?, phoneNumber: String?, real: Boolean) {
        containerAdapter?.updateTrafficProducts(data, notice, phoneNumber,
            if (TextUtils.isEmpty(jumpTarget)) null else ("traffic" == jumpTarget))
        if (jumpTarget == "traffic") {
            containerAdapter?.let { adapter ->
                val mPosition = adapter.indexOfType(ContainerAdapter.keyTypeMap["traffic"]).takeIf { it > 0 }
                if (mPosition != null) {
                    val layoutManager = (findCachedView(R.id.rv_container) as RecyclerView).layoutManager
                    if (layoutManager is LinearLayoutManager) {
                        (activity as? BusinessHomeActivity)?.collapseActionBar()
                        uiHandler.looper.queue.addIdleHandler {
                            runCatching { layoutManager.scrollToPositionWithOffset(mPosition, 0) }
                            false
                        }
                    }
                }
            }
            // A placeholder delivery keeps the target so the later real delivery can still scroll
            // there.
            if (real) jumpTarget = null
        }
    }

    /**
     * The service product update carries no jump flag. Scrolling to the "more_service" section is
     * handled here only, with the same idle-time scroll and the same clearing on real data.
     */
    override fun showTrafficServerProduct(product: CommonProduct?, phoneNumber: String?, real: Boolean) {
        containerAdapter?.updateServiceProduct(product, phoneNumber)
        if (jumpTarget == "more_service") {
            containerAdapter?.let { adapter ->
                val mPosition = adapter.indexOfType(ContainerAdapter.keyTypeMap["more_service"]).takeIf { it > 0 }
                if (mPosition != null) {
                    val layoutManager = (findCachedView(R.id.rv_container) as RecyclerView).layoutManager
                    if (layoutManager is LinearLayoutManager) {
                        (activity as? BusinessHomeActivity)?.collapseActionBar()
                        uiHandler.looper.queue.addIdleHandler {
                            runCatching { layoutManager.scrollToPositionWithOffset(mPosition, 0) }
                            false
                        }
                    }
                }
            }
            if (real) jumpTarget = null
        }
    }

    override fun showContactNoCard(contactNoCard: RecommendResponse.Data.ContactNoCard?) {
        (findCachedView(R.id.view_number_tab) as SimContainerView).refreshView()

        // The tab row is redrawn before the adapter takes the contact-no-card data.
        containerAdapter?.updateContactNoCard(contactNoCard)
    }

    override fun showActivityData(filtered: MutableList<RecommendResponse.Data.ActivityData>?) {
        containerAdapter?.updateActivityData(filtered)
    }

    override fun showTrafficQuery(queryData: MutableList<RecommendResponse.Data.ContactIndexTrafficQuery>?, simInfo: SimInfo) {
        containerAdapter?.updateTrafficQuery(queryData, simInfo)
    }

    override fun showVirtualCard(data: List<RecommendResponse.Data.ContactIndexVirtualCard>?) {
        containerAdapter?.updateVirtualCards(data)
    }

    override fun showPopUpWindow(popUpWindowRec: RecommendResponse.Data.PopUpWindowRec?) {
        // Shows the recommendation popup at most once per product id, recorded in the cached
        // popRecommends set and saved. A missing productId is stored as "-1", so all popups
        // without an id share one entry.
        val activityData = popUpWindowRec?.activityData ?: return

        // When cacheData itself is null the check is false and nothing can be recorded, so the
        // popup is launched on every call.
        val isShow = BusinessSimInfoMgr.cacheData?.popRecommends?.contains(activityData.productId ?: "-1") == true
        if (!isShow) {
            val intent = Intent(ModuleApplication.getApplicationContext(), RecommendPopupActivity::class.java)
            intent.putExtra(
                "pictureURL",
                StringUtils.orDefault(activityData.pictureURL)
            )
            intent.putExtra(
                "redirectURL",
                StringUtils.orDefault(activityData.redirectURL)
            )
            intent.putExtra(
                "redirectTitle",
                StringUtils.orDefault(activityData.redirectTitle)
            )
            intent.putExtra(
                "redirectType",
                StringUtils.orDefault(activityData.redirectType)
            )
            intent.putExtra("id", activityData.productId)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            // With no context nothing is launched, but the product is still recorded as shown
            // below.
            context?.startActivity(intent)

            if (BusinessSimInfoMgr.cacheData?.popRecommends == null) {
                BusinessSimInfoMgr.cacheData?.popRecommends = HashSet()
            }
            BusinessSimInfoMgr.cacheData?.popRecommends?.add(activityData.productId ?: "-1")
            BusinessSimInfoMgr.saveCacheData()
        }
    }

    override fun setNetworkState(dataReady: Boolean) {
        // The adapter gets the data-ready flag first and is refreshed afterwards, so the redraw
        // uses the new flag.
        containerAdapter?.setDataReady(dataReady)
        containerAdapter?.refresh()
    }

    override fun showPrivacyUpdate(data: UpdatePrivacyBean.Data) {
        // Needs a context and a title, plus at least one of the two messages; otherwise no dialog
        // is built.
        if (context == null || data.title == null) return
        if (TextUtils.isEmpty(data.updateMsg) && TextUtils.isEmpty(data.agreeMsg)) return

        // Dismisses any earlier update dialog so only one is on screen.
        privacyDialog?.dismiss()
        // The builder calls are chained with ?. because they may return null; if any step does,
        // privacyDialog ends up null and show() does nothing.
        privacyDialog = context?.let {
            AlertDialog.Builder(it)
                .setTitle(data.title)
                ?.let { builder ->
                    val dialogView = LayoutInflater.from(builder.getContext())
                        .inflate(R.layout.bh_update_privacy, null, false)
                    dialogView.findViewById<TextView>(R.id.tv_message).apply {
                        if (!TextUtils.isEmpty(data.updateMsg)) {
                            text = Html.fromHtml(data.updateMsg)
                        }
                    }
                    dialogView.findViewById<TextView>(R.id.tv_agree).apply {
                        if (!TextUtils.isEmpty(data.agreeMsg)) {
                            text = Html.fromHtml(data.agreeMsg)
                            // agreeMsg is rendered as HTML with LinkMovementMethod so its links
                            // respond to taps; updateMsg is shown as HTML text without link
                            // handling.
                            movementMethod = LinkMovementMethod.getInstance()
                        }
                    }
                    builder.setView(dialogView)
            }
            ?.setPositiveButton(R.string.cta_dialog_ok) { dialog, _ ->
                getPresenter()?.agreePrivacy()
                dialog.dismiss()
            }
            ?.setNegativeButton(R.string.cta_dialog_cancel) { dialog, _ ->
                privacyHelper?.privacy(false)
                dialog.dismiss()
            }
            ?.setCancelable(false)
            ?.create()
        }
        privacyDialog?.show()
    }

    /**
     * Showing needs a non-null SIM; the text shows slotId + 1, so slot 0 reads as card 1. A tap
     * opens the number dialog for that SIM. Any call with show false hides the tip.
     */
    fun updateCompleteNumberTip(show: Boolean, simInfo: SimInfo?) {
        if (show) {
            if (simInfo == null) return
            (findCachedView(R.id.layout_complete_number) as LinearLayout).visibility = View.VISIBLE
            (findCachedView(R.id.tv_complete_tip) as TextView).text = String.format(
                ModuleApplication.getApplicationContext().getString(R.string.bh_insert_card_number),
                simInfo.slotId + 1
            )
            (findCachedView(R.id.layout_complete_number) as LinearLayout).setOnClickListener { showInputDialog(simInfo) }
        } else {
            (findCachedView(R.id.layout_complete_number) as LinearLayout).visibility = View.GONE
        }
    }

    private fun showInputDialog(simInfo: SimInfo) {
        // Does nothing unless the fragment is visible and attached to a context and an activity.
        if (!isVisible || context == null || activity == null) return

        inputNumberDialog?.dismissAllowingStateLoss()
        // On confirm, the tip is hidden and the SIM cache is reloaded for that slot with the
        // entered number.
        inputNumberDialog = InputNumberDialogFragment().apply {
            mSimInfo = simInfo
            confirm = { phoneNumber ->
                this@BusinessHomeFragment.updateCompleteNumberTip(false, null)
                BusinessSimInfoMgr.initSimCache(simInfo.slotId, phoneNumber, false)
            }
        }
        // Shown through the activity's fragment manager; the click event is tracked even when no
        // activity is available.
        activity?.let { inputNumberDialog?.show(it.supportFragmentManager, "fragment_input_dialog") }
        EventTracker.track("click", mapOf("tip" to "222.1.2.1.4431"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_PRIVACY -> {
                // Clears the pending flag and reports consent, treating resultCode 1 as agreed and
                // any other code as declined.
                privacyPending = false
                privacyHelper?.privacy(resultCode == 1)
            }

            REQUEST_CHARGE_PAY -> {
                // A cancelled payment returns silently. OK acknowledges the order and refreshes
                // the current SIM, while any other code shows the failure result.
                if (resultCode == Activity.RESULT_CANCELED) return
                if (resultCode == Activity.RESULT_OK) {
                    val payResultInfo: Parcelable? = data?.getParcelableExtra("payResultInfo")
                    if (payResultInfo is PayResultInfo) PayUtil.queryOrderAck(0, this, payResultInfo)

                    // Indexes simInfoList by curSlotId, so the list must contain that slot when
                    // the payment result arrives.
                    getPresenter()?.updateSimInfo(simInfoList[BusinessSimInfoMgr.curSlotId])

                    LogUtils.i(LOG_TAG, "onActivityResult: charge pay success!")
                } else {
                    PayUtil.showFailResult(PayUtil.rechargeProductType, getPresenter()?.getChannel())

                    LogUtils.i(LOG_TAG, "onActivityResult: charge pay failed!")
                }
            }

            REQUEST_TRAFFIC_PAY -> {
                // Same as the charge branch, but a successful traffic payment does not refresh the
                // SIM data.
                if (resultCode == Activity.RESULT_CANCELED) return
                if (resultCode == Activity.RESULT_OK) {
                    val payResultInfo: Parcelable? = data?.getParcelableExtra("payResultInfo")
                    if (payResultInfo is PayResultInfo) PayUtil.queryOrderAck(0, this, payResultInfo)

                    LogUtils.i(LOG_TAG, "onActivityResult: traffic pay success!")
                } else {
                    PayUtil.showFailResult(PayUtil.trafficProductType, getPresenter()?.getChannel())

                    LogUtils.i(LOG_TAG, "onActivityResult: traffic pay failed!")
                }
            }

            REQUEST_SIM_SETTING -> {
                // Reloads the SIM cache after any return from settings, whatever the result code,
                // passing no phone number.
                BusinessSimInfoMgr.initSimCache(BusinessSimInfoMgr.curSlotId, null, false)
            }
        }
    }

    override fun onCardClick(position: Int, phoneNumber: String?, productType: String?, productId: String?, requestCode: Int) {
        // The loading popup shown here is dismissed through onPaySucceeded, onPayFailed,
        // hideLoading or showPaymentPending.
        showLoading()
        PayUtil.startPayment(this, phoneNumber, productType, productId, requestCode, StringUtils.orDefault(getPresenter()?.getChannel()), BusinessConstant.Channel.getDefaultChannelType()) { code, msg ->
            ToastUtils.show(msg, Toast.LENGTH_LONG)

            // The callback always shows msg as a toast; only code 2 also refreshes the current SIM
            // from BusinessSimInfoMgr.
            if (code == 2) {
                BusinessSimInfoMgr.getCurSimInfo()?.let { getPresenter()?.updateSimInfo(it) }
            }
        }
        EventTracker.track(
            "bh_event_click_product", mutableMapOf(
                "productType" to StringUtils.orDefault(productType),
                "pageChannel" to "newHome",
                "position" to position,
                "productId" to StringUtils.orDefault(productId)
            )
        )
    }

    override fun onCardClick(phoneNumber: String?, card: Card, productType: String?) {
        // Redirects with REQUEST_CHARGE_PAY, so a payment started from an activity card returns
        // through the charge branch of onActivityResult.
        RedirectHelper.redirect(requireContext(), card, phoneNumber, PayUtil.rechargeProductType, REQUEST_CHARGE_PAY)
        RedirectHelper.trackClick(card.productTitle1, "mc_key_activity_card")
        EventTracker.track("click", mapOf("tip" to "222.1.2.1.10590", "title" to StringUtils.orDefault(card.productTitle1)))
        EventTracker.track("bh_event_click_product_activity", mutableMapOf(
            "title" to StringUtils.orDefault(card.productTitle1),
            "title2" to StringUtils.orDefault(card.productTitle2),
            "redirectTitle" to StringUtils.orDefault(card.redirectTitle),
            "productType" to StringUtils.orDefault(productType),
            "pageChannel" to "newHome",
            "productId" to StringUtils.orDefault(card.productId)
        ))
    }

    override fun onActivityExpose(
        target: ExposeTarget,
        phoneNumber: String?,
        card: Card,
        productType: String?
    ) {
        // Cancels any pending exposure, installs a new action and exposes again. A recycled target
        // therefore reports the card it now shows, not the one it showed before.
        target.run {
            cancelExpose()
            setExposeActual(object : ExposeAction {
                override fun exposeActual() {
                    EventTracker.track("view", mapOf(
                        "title" to StringUtils.orDefault(card.productTitle1),
                        "productType" to StringUtils.orDefault(productType),
                        "productId" to StringUtils.orDefault(card.productId)
                    ))
                }
            })
            expose()
        }
    }

    override fun launchActivity(intent: Intent?) {
        // Both launchers start from the fragment, so results for launchActivityForResult arrive in
        // this fragment's onActivityResult.
        startActivity(intent)
    }

    override fun launchActivityForResult(intent: Intent?, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    fun onHomeHidden() {
    }

    fun onHomeShown() {
    }

    /**
     * Gives PayUtil the host activity, which is null while the fragment is detached.
     */
    override val observerActivity: Activity?
        get() = activity

    /**
     * Every payment outcome only closes the loading popup after the same short delay.
     */
    override fun onPaySucceeded() {
        dismissLoadingPopupDelayed()
    }

    override fun onPayFailed() {
        dismissLoadingPopupDelayed()
    }

    override fun hideLoading() {
        dismissLoadingPopupDelayed()
    }

    override fun showPaymentPending() {
        dismissLoadingPopupDelayed()
        // Payment is pending sign-in: the popup is closed and a login-required toast is shown when
        // an activity is present.
        activity?.let { ToastUtils.show(it.getString(R.string.bh_should_login_to_buy), Toast.LENGTH_LONG) }
    }

    override fun showLoading() {
        // Needs a context. The popup and its progress view are created once; every call then shows
        // it full screen from the top-start corner of the home root.
        if (context == null) return
        if (loadingPopup == null) {
            val loadingView: View = LayoutInflater.from(context).inflate(
                R.layout.bh_pay_loading, null, false
            )
            loadingPopup = PopupWindow(loadingView)
            loadingView.findViewById<CommonErrorView>(R.id.layout_loading).startProgress()
            loadingPopup?.contentView = loadingView
            loadingPopup?.width = ViewGroup.LayoutParams.MATCH_PARENT
            loadingPopup?.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        loadingPopup?.showAtLocation(findCachedView(R.id.layout_home_root) as RelativeLayout, Gravity.TOP or Gravity.START, 0, 0)
    }

    fun dismissLoadingPopupDelayed() {
        // The popup stays 400 ms before dismissal. A showLoading call within that window does not
        // cancel the dismissal that is already posted.
        uiHandler.postDelayed({ loadingPopup?.dismiss() }, 400L)
    }

    override fun onClickFlowStatistic(simInfo: SimInfo) {
        val intent = Intent("com.miui.businesshall.ui.TRAFFIC_ANALYSIS")
        // A SIM that is not inserted only gets a no-SIM toast.
        if (simInfo != null && !simInfo.isInserted) { // no sim
            context?.run {
                ToastUtils.show(getString(R.string.bh_no_sim_inserted), Toast.LENGTH_SHORT)
            }
            return
        }
        // The package list covers every inserted SIM in the cache, not just the selected one. If
        // no SIM is inserted, the method returns before launching anything or tracking.
        val insertedSimList = BusinessSimInfoMgr.cacheData?.simInfoList?.filter { it.isInserted }
        val packages: ArrayList<TransSimBean.PkgInfo> = ArrayList()
        if (insertedSimList != null) {
            for (si in insertedSimList) {
                packages.add(TransSimBean.PkgInfo(si.operation, si.packageType, si.totalLimit, si.monthUsed))
            }
        }
        val transSimInfo = TransSimBean(packages)
        if (StringUtils.isEmpty(insertedSimList)) return

        intent.putExtra("simTrafficInfo", Gson().toJson(transSimInfo))
        intent.putExtra("slotNum", simInfo?.slotId)
        // Opens the traffic analysis screen when an activity resolves it; otherwise it falls back
        // to the operator page through onClickOperation. The click is tracked on both paths.
        if (!StringUtils.isEmpty(context?.packageManager?.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY))) {
            context?.startActivity(intent)
        } else {
            onClickOperation(simInfo)
        }
        EventTracker.track("click", mapOf("tip" to "222.1.2.1.4429"))
        EventTracker.track("bh_event_click_traffic_model", mutableMapOf())
    }

    override fun onClickOperation(simInfo: SimInfo) {
        // Operation "MS" and "VS" open their own deep links even when the SIM is not inserted.
        // Every other operation needs an inserted SIM.
        val operation = simInfo?.operation
        if (operation == "MS") {
            BusinessCommonUtils.startActivity(context, "misim://router?launchfrom=contact_mihall")
        } else if (operation == "VS") {
            BusinessCommonUtils.startActivity(context, "com.miui.virtualsim://main?launchfrom=contact_mihall")
        } else {
            if (simInfo == null || !simInfo.isInserted) return
            // An empty detail URL shows the SIM's notice only when its disabled action is "toast"
            // and the notice is not empty; otherwise the tap does nothing.
            if (TextUtils.isEmpty(simInfo.detailUrl)) {
                if ("toast" == simInfo.actionWhenUrlDisable && !TextUtils.isEmpty(simInfo.noticeWhenUrlDisable)) {
                    ToastUtils.show(simInfo.noticeWhenUrlDisable, Toast.LENGTH_SHORT)
                }
            } else if ("MIMOBILE" == simInfo.operation) {
                // Operation "MIMOBILE" opens the detail URL directly in a transparent web view;
                // every other operation goes through the jump confirmation dialog.
                context?.let { BusinessCommonUtils.startWebViewWithTransparent(it, simInfo.getOperationName(), simInfo.detailUrl) }
            } else {
                showJumpDialog(context, simInfo, simInfo.detailUrl)
            }
        }
    }

    override fun onClickSetting(simInfo: SimInfo) {
        if (simInfo == null) return
        EventTracker.track("click", mapOf("tip" to "222.1.2.1.4430"))
        EventTracker.track("bh_event_click_set_package", mutableMapOf())

        // Only inserted physical SIMs open settings. A negative packageType means no package has
        // been set, so the setup guide intents are tried; otherwise the regular settings intents
        // are. For example, packageType -1 tries the package guide first.
        if (simInfo.isInserted && !simInfo.isVsim) {
            val intents: Array<Intent> = if (simInfo.packageType < 0) {
                arrayOf(Intent("miui.intent.action.NETWORKASSISTANT_SET_PACKAGE_GUIDE"), Intent("miui.intent.action.NETWORKASSISTANT_AUTO_TRAFFIC_CORRECTION_SETTING"))
            } else {
                arrayOf(Intent("miui.intent.action.NETWORKASSISTANT_STATUS_BAR_SETTING"), Intent("miui.intent.action.NETWORKASSISTANT_SETTINGS"))
            }
            // Each intent gets the slot and guide extras. The first one that resolves to an
            // activity is started and the loop ends; if none resolves, nothing opens.
            for (it in intents) {
                it.putExtra("sim_slot_num_tag", simInfo.slotId)
                it.putExtra("traffic_guide", true)
                it.putExtra("key_back", true)
                val resolves = context?.packageManager?.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY)
                if (!resolves.isNullOrEmpty()) {
                    runCatching { startActivityForResult(it, REQUEST_SIM_SETTING) }
                    return
                }
            }
        }
    }

    override fun onClickTwo(simInfo: SimInfo) {
        // Both events are sent before the checks, so they are tracked even for an empty slot.
        EventTracker.track("click", mapOf("tip" to "222.1.2.1.4431"))
        EventTracker.track("bh_event_click_fee_model", mutableMapOf())
        if (simInfo == null || !simInfo.isInserted) return
        // A virtual SIM, or one with a known bill value, opens billing. Operation "CMCC" uses the
        // balance URL through the jump dialog, and other operations use onClickOperation. A
        // physical SIM with no bill value goes to package settings instead.
        if (simInfo.isVsim || !TextUtils.isEmpty(simInfo.billValue)) {
            if ("CU" == simInfo.operation) {
                onClickOperation(simInfo)
            } else if ("CMCC" == simInfo.operation) {
                showJumpDialog(context, simInfo, simInfo.balancelUrl)
            } else onClickOperation(simInfo)
        } else {
            onClickSetting(simInfo)
        }
    }

    override fun onClickThree(simInfo: SimInfo) {
        EventTracker.track("click", mapOf("tip" to "222.1.2.1.4432"))
        EventTracker.track("bh_event_click_voice_model", mutableMapOf())
        if (context == null) return
        if (simInfo == null || !simInfo.isInserted) return
        // A physical SIM without READ_CALL_LOG shows an explanation dialog whose button starts the
        // permission request. The click then ends here, and the result is handled in
        // onRequestPermissionsResult.
        if (!simInfo.isVsim) {
            if (!PermissionUtil.hasPermission(requireContext(), Manifest.permission.READ_CALL_LOG)) {
                val tipDialog = PermissionUtil.PermissionTipDialog.createCallPermissionDialog(
                    requireContext()
                ) { dialog, _ ->
                    dialog.dismiss()
                    PermissionUtil.requestPermission(
                        this@BusinessHomeFragment,
                        Manifest.permission.READ_CALL_LOG,
                        getString(R.string.bh_permission_read_call_log_desc),
                        R.string.bh_permission_read_call_log_desc_and_reason
                    )

                }
                tipDialog.show()
                return
            }
        }
        // Same routing as billing, but operation "CMCC" opens the voice URL.
        if ("CU" == simInfo.operation) {
            onClickOperation(simInfo)
        } else if ("CMCC" == simInfo.operation) {
            showJumpDialog(context, simInfo, simInfo.voiceUrl)
        } else onClickOperation(simInfo)
    }

    private fun showJumpDialog(context: Context?, simInfo: SimInfo, url: String?) {
        if (context == null) return
        // An empty URL shows the SIM's notice only when its disabled action is "toast" and a
        // notice is set; in every case no dialog opens.
        if (TextUtils.isEmpty(url)) {
            if ("toast" == simInfo.actionWhenUrlDisable && !TextUtils.isEmpty(simInfo.noticeWhenUrlDisable)) {
                ToastUtils.show(simInfo.noticeWhenUrlDisable, Toast.LENGTH_SHORT)
            }
            return
        }
        val jumpDialog = JumpOperationDialog(context)
        // create() is called before the SIM and runnable are set, and show() is called last.
        jumpDialog.create()
        jumpDialog.setSimInfo(simInfo)
        // Confirming tracks the operator and picks its icon for "CU" or "CMCC". Any other
        // operation opens the web view with a null icon.
        jumpDialog.setJumpRunnable {
            val operationName = simInfo.getOperationName()
            val operation = simInfo.operation
            var iconRes: Int? = null
            when (operation) {
                "CU" -> {
                    EventTracker.track("view", mapOf("tip" to "222.1.2.1.7810"))
                    iconRes = R.drawable.bh_ic_cu
                }

                "CMCC" -> {
                    EventTracker.track("view", mapOf("tip" to "222.1.2.1.7842"))
                    iconRes = R.drawable.bh_ic_cmcc
                }
            }
            BusinessCommonUtils.startWebView(context, operationName, url, iconRes)
        }
        jumpDialog.show()
    }

    override fun onPause() {
        // The SIM cache is saved before the fragment pauses, so it is written each time the screen
        // leaves the foreground.
        BusinessSimInfoMgr.saveCacheData()
        super.onPause()
    }

    override fun onStop() {
        // Open number dialogs are closed only under the new style. Each dismissal is wrapped on
        // its own, so a failure in one does not skip the other.
        if (BusinessStyleConfig.isNewStyle()) {
            runCatching {
                numberDialog?.dismiss()
            }
            runCatching {
                inputNumberDialog?.dismissAllowingStateLoss()
            }
        }
        super.onStop()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtils.d("icv", "width = " + resources.displayMetrics.widthPixels)
        // Waits until the main queue is idle so the new layout is in place. Then it reapplies the
        // tab margins and list padding from resources, which can differ per configuration, moves
        // the indicator and redraws all adapter items. Returning false runs it once.
        Looper.getMainLooper().queue.addIdleHandler() {
            val layoutParams = (findCachedView(R.id.view_number_tab) as SimContainerView).layoutParams
            if (layoutParams is LinearLayout.LayoutParams) {
                layoutParams.apply {
                    marginStart = resources.getDimension(R.dimen.bh_sim_tab_margin).toInt()
                    marginEnd = resources.getDimension(R.dimen.bh_sim_tab_margin).toInt()
                }
                (findCachedView(R.id.view_number_tab) as SimContainerView).layoutParams = layoutParams
            }
            with(findCachedView(R.id.view_number_tab) as SimContainerView) {
                translateIndicator()
                refreshView()
            }

            val horizontalPadding = resources.getDimension(R.dimen.bh_recyclerview_padding).toInt()
            (findCachedView(R.id.rv_container) as RecyclerView).run {
                setPadding(
                        horizontalPadding,
                        paddingTop,
                        horizontalPadding,
                        paddingBottom
                )
            }

            containerAdapter?.notifyDataSetChanged()

            false
        }
    }

    override fun onDestroyView() {
        // Listeners are removed before the view goes away, and the cache is cleared after super so
        // that the next view hierarchy never gets views from this one.
        BusinessSimInfoMgr.removeSimViewListener(this)
        getPresenter()?.removeAdjustFinishChangeListener(this)
        ContextReleaseHelper.release(context)
        super.onDestroyView()
        clearViewCache()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first permission and its result are checked, and empty arrays are ignored.
        if (context == null) return
        if (permissions.isEmpty()) return
        if (grantResults.isEmpty()) return

        if (Manifest.permission.READ_CALL_LOG == permissions[0]) {
            when (grantResults[0]) {
                PackageManager.PERMISSION_GRANTED -> {
                    // Once call-log access is granted, the SIM cache is reloaded for the current
                    // slot and number so voice data can be filled in.
                    BusinessSimInfoMgr.initSimCache(BusinessSimInfoMgr.curSlotId, BusinessSimInfoMgr.getPhoneNumber(), false)
                }

                PackageManager.PERMISSION_DENIED -> {
                    // When denial no longer shows a rationale and the permission state check is
                    // not supported, the user is pointed to the permission dialog, because the
                    // system will not ask again.
                    val shouldShowRequestPermissionRationale =
                        shouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG)
                    if (!shouldShowRequestPermissionRationale && !PermissionUtil.PermissionStatus.isPermissionStateSupported(context)) {
                        PermissionUtil.showPermissionDialog(requireContext(), R.string.bh_permission_read_call_log_desc_and_reason)
                    }
                }
            }
        }
    }

    override fun onUserInvisible() {
        // Clears the keep-alive flag, and sends queued events only when no started activity
        // remains.
        BaseActivity.isKeepAlive = false
        if (BaseActivity.startedActivities.isEmpty()) {
            EventTracker.flush()
        }
    }

    override fun onCorrectionSucceed() {
        // The success toast appears only while the fragment is visible.
        if (isVisible) ToastUtils.show(ModuleApplication.getApplicationContext().getString(R.string.bh_get_balance_success), Toast.LENGTH_SHORT)
    }

    override fun onCorrectionFailed() {
        // Only for a visible, attached fragment whose current SIM is an inserted physical card
        // with an operation other than "MIMOBILE" and a package type that is set: a toast plus a
        // dialog pointing to operator settings.
        if (!isVisible || context == null) return
        val simInfo = BusinessSimInfoMgr.getCurSimInfo()
        if (simInfo != null && simInfo.isInserted && !simInfo.isVsim) {
            if ("MIMOBILE" != simInfo.operation) {
                if (simInfo.packageType != PackageDataView.SIM_PKG_TYPE_UNSET) {
                    ToastUtils.show(ModuleApplication.getApplicationContext().getString(R.string.bh_adjust_failed), Toast.LENGTH_SHORT)

                    numberDialog?.dismiss()
                    numberDialog = context?.let {
                        AlertDialog.Builder(it)
                            .setTitle(R.string.bh_adjust_failed)
                            ?.setMessage(getString(R.string.bh_please_check_operation))
                            ?.setPositiveButton(R.string.bh_confirm) { _, _ ->
                                val intent = Intent("miui.intent.action.NETWORKASSISTANT_OPERATOR_SETTING")
                                // The positive button opens operator settings for the slot when an
                                // activity resolves the intent, and falls back to onClickSetting
                                // when none does.
                                intent.putExtra("sim_slot_num_tag", simInfo.slotId)
                                intent.putExtra("traffic_guide", true)
                                intent.putExtra("key_back", true)
                                if (!StringUtils.isEmpty(context?.packageManager?.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY))) {
                                    startActivityForResult(intent, REQUEST_SIM_SETTING)
                                } else {
                                    onClickSetting(simInfo)
                                }
                            }
                            ?.setNegativeButton(R.string.bh_cancel) { dialog, _ -> dialog.dismiss() }
                            ?.create()
                    }
                    numberDialog?.show()
                }
            }
        }
    }

    override fun onCorrectionAccepted() {
    }

    override fun onCorrectionRejected() {
        // A rejected correction shows the same success toast as onCorrectionSucceed, and only
        // while the fragment is visible.
        if (isVisible) {
            ToastUtils.show(ModuleApplication.getApplicationContext().getString(R.string.bh_get_balance_success), Toast.LENGTH_SHORT)
        }
    }

    override fun onPopWindowReady() {
        // The flag is set before posting, so repeated callbacks cannot queue a second guide.
        // Posting to the root runs the guide after the current layout pass.
        if (!dataLoaded) {
            dataLoaded = true
            (findCachedView(R.id.layout_home_root) as RelativeLayout?)?.post {
                // The guide gets weak references to the context and the root view, so it does not
                // keep the fragment's views alive.
                context?.let {
                    GuideHelper.showGuide(WeakReference(it), WeakReference(findCachedView(R.id.layout_home_root) as RelativeLayout?))
                }
            }
        }
    }

    override fun onDataLoadedFlag() {
    }

    /**
     * Looks up views by id and caches each hit. If there is no fragment view or the id is not
     * found, the non-local return leaves the function with null before getOrPut can store it, so a
     * later call searches again.
     */
    override fun findCachedView(id: Int): View? =
        viewCache.getOrPut(id) {
            view?.findViewById<View>(id)?: return@findCachedView null
        }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Pull-to-refresh action. A pull marks it refreshing and reloads the SIM cache only once
     * needRefresh is set. Completion is posted 628 ms later, whether or not the reload has
     * finished.
     */
    inner class MyRefreshAction : BaseTrigger.IndeterminateAction(80) {
        private var isRefreshing = false

        override fun onEntered() {
            // Noop
        }

        override fun onTriggered() {
            isRefreshing = true
            // Before the first completion has set needRefresh, a pull only spins; afterwards every
            // pull reloads the current slot with the force flag true.
            if (needRefresh) {
                BusinessSimInfoMgr.initSimCache(BusinessSimInfoMgr.curSlotId, null, true)
            }
            // Goes through the refreshAction field rather than this, so the completion reaches
            // whatever action the fragment holds when the delay expires.
            uiHandler.postDelayed({ refreshAction?.notifyLoadComplete() }, 628)

            EventTracker.track("bh_event_view_pull_refresh", mutableMapOf(
                "simCardInsertCount" to BusinessSimInfoMgr.insertedSimCount,
                "isInsert" to (BusinessSimInfoMgr.getCurSimInfo()?.isInserted == true)))
        }

        override fun onExit() {
            // Noop
        }

        override fun onFinished() {
            // Noop
        }

        override fun onActivated() {
            // Noop
        }

        /**
         * Hands the completion to the base class only while a refresh is active, so a stray call
         * does not end an animation. It always marks needRefresh and clears the refreshing state.
         */
        override fun notifyLoadComplete() {
            if (isRefreshing) {
                super.notifyLoadComplete()
            }
            needRefresh = true
            isRefreshing = false
        }

        /**
         * The accessor pair lets callers read or force the refreshing state that
         * notifyLoadComplete checks.
         */
        fun isRefreshing(): Boolean {
            return isRefreshing
        }

        fun setRefreshing(refreshing: Boolean) {
            isRefreshing = refreshing
        }
    }
}
