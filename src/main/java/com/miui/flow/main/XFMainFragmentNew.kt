/*
 * Renders the main screen for either a selected subscription or a purchasable product, plus an
 * action bar, a shortcut prompt and a grid of advertisement and banner cards. The host activity,
 * or `onActivityCreated` when the data is already cached, passes the presenter, account,
 * subscriptions and products into `updateData`. That call picks the current entry (`type` plus
 * `typeIndex`) and rebuilds the adapter wrapper, whose header is drawn by `HeaderViewHelper`.
 * Later presenter callbacks refresh pieces of that header or the card list through the shared
 * fields. Clicks on the shortcut bar and header controls all go through `onClick`, which
 * dispatches on view id and on the current `type`.
 */
package com.miui.flow.main

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.miui.common.folme.FolmeHelper
import com.miui.common.utils.ShortcutUtils
import com.miui.common.utils.ToastUtils
import com.miui.flow.account.XFAccountInfo
import com.miui.flow.account.XFAccountMgr
import com.miui.flow.account.XFAccountSubInfo
import com.miui.flow.app.XFFragment
import com.miui.flow.entry.XFRouterActivity
import com.miui.flow.product.XFOrderHelper
import com.miui.flow.product.XFProductInfo
import com.miui.flow.product.XFProductMgr
import com.miui.flow.settings.XFSettingActivity
import com.miui.flow.util.XFActivityUtils
import com.miui.flow.util.XFDiversionHelper
import com.miui.flow.util.XFPreferenceUtil
import com.miui.flow.verify.XFVerifyHelper
import com.miui.library.base.widget.BaseAdapter
import com.miui.library.base.widget.BaseAdapterWrapper
import com.miui.mimobile.utils.MiMobileUtil
import com.miui.virtualsim.R
import com.miui.virtualsim.base.VirtualSimApp
import com.miui.virtualsim.utils.CommonUtil
import com.miui.virtualsim.utils.PermssionUtil
import miuix.appcompat.app.AlertDialog

/**
 * Fragment that also serves as the single click listener for the shortcut buttons and for the
 * header's action, balance and business views.
 */
class XFMainFragmentNew : XFFragment(), View.OnClickListener {
    companion object {
        /**
         * Values for `type`. They decide whether `typeIndex` points into `subInfoList` or into
         * `productInfoList`.
         */
        const val TYPE_SUBINFO = 1
        const val TYPE_PRODUCT = 2
        private val TAG = XFMainFragmentNew::class.java.simpleName
    }
    
    /**
     * Rebuilt on every `updateData()` call. Its inner adapter holds the advertisement and banner
     * items, and its header is the subscription or product summary card.
     */
    private var adapterWrapper: BaseAdapterWrapper<Any, RecyclerView.ViewHolder>? = null
    /**
     * Helper for the header view that is on screen now. It is replaced each time the wrapper
     * creates a header, and the notice rotation uses identity with this field to stop runnables
     * that belong to older helpers.
     */
    private var headerViewHelper: HeaderViewHelper? = null
    private var btnShortcut: Button? = null
    private var ivCancel: ImageView? = null
    private var rlShortcut: RelativeLayout? = null
    private var subtitleArrow: ImageView? = null
    private var subtitleView: LinearLayout? = null
    private var subtitle: TextView? = null
    /**
     * Host activity, cast in `onAttach`. Asked to reload data when the fragment has nothing to
     * show yet.
     */
    private var refreshListener: IRefreshListener? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    
    var accountInfo: XFAccountInfo? = null
    var subInfoList: List<XFAccountSubInfo>? = null
    var productInfoList: List<XFProductInfo>? = null
    /**
     * Index of the selected entry in whichever list `type` selects. The code reads it with `get`,
     * so it has to be a valid index into that list.
     */
    var typeIndex = 0
    /**
     * Task card data and advertisement list, cached so a later adapter rebuild can show them
     * again. List items are either `ADData` or lists of diversions, which become banners.
     */
    private var taskInfo: ADData? = null
    private var adDataList: List<Any>? = null
    var mainPresenter: XFMainPresenterNew? = null
    /**
     * Shared handler used to clear the pull-to-refresh spinner after a delay and to drive the
     * notice rotation.
     */
    val handler: Handler = Handler()
    
    /**
     * Starts in subscription mode. `updateData` switches to product mode when there are no
     * subscriptions.
     */
    var type: Int = TYPE_SUBINFO
    
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The host activity must implement `IRefreshListener`. Any other activity makes this cast
        // throw.
        refreshListener = activity as IRefreshListener?
    }

    override fun onInflateView(
        inflater: LayoutInflater?,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val root =
            inflater?.inflate(R.layout.xf_fragment_main_new, container, false) ?: return null
        refreshLayout = root.findViewById(R.id.refreshLayout)
        // The spinner is cleared after a fixed 500 ms, whatever the refresh result.
        // `actionRefresh(false)` then asks the presenter to reload.
        refreshLayout?.setOnRefreshListener {
            handler.postDelayed({
                refreshLayout?.setRefreshing(false)
            }, 500)
            mainPresenter?.actionRefresh(false)
        }
        recyclerView = root.findViewById(R.id.recyclerView)
        // Two-column grid, so a full-width item spans 2 and an AD2 card spans 1.
        val layoutManager = GridLayoutManager(activity, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The lookup goes through the wrapper, so positions and view types are the
                // wrapper's. Only the three ad view types are mapped, and any other type throws.
                val viewType = adapterWrapper?.getItemViewType(position)
                // AD2 items share a row, the other types fill the whole row
                return when (viewType) {
                    ADData.TYPE_AD1 -> layoutManager.spanCount
                    ADData.TYPE_AD2 -> 1
                    ADData.TYPE_BANNER -> layoutManager.spanCount
                    else -> throw IllegalStateException("unsupport viewType: $viewType")
                }
            }

        }
        recyclerView?.layoutManager = layoutManager
        rlShortcut = root.findViewById(R.id.rlShortcut)
        btnShortcut = root.findViewById(R.id.btnShortcut)
        btnShortcut?.setOnClickListener(this)
        ivCancel = root.findViewById(R.id.ivCancel)
        ivCancel?.setOnClickListener(this)

        return root
    }
    
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // In a light theme the window and action bar get a fixed light grey background. In a dark
        // theme the defaults stay.
        if (!CommonUtil.isDarkTheme(activity)) {
            appCompatActivity?.window?.decorView?.setBackgroundColor(Color.parseColor("#F7F7F7"))
            appCompatActivity?.getAppCompatActionBar()
                ?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#F7F7F7")))
        }
        // The action bar is set to a fixed, non-expanding, non-resizable bar with no title or up
        // arrow, and then shows the custom layout inflated below.
        appCompatActivity?.getAppCompatActionBar()?.setExpandState(0)
        appCompatActivity?.getAppCompatActionBar()?.setResizable(false)
        appCompatActivity?.getAppCompatActionBar()?.setDisplayHomeAsUpEnabled(false)
        appCompatActivity?.getAppCompatActionBar()?.setDisplayShowTitleEnabled(false)
        appCompatActivity?.getAppCompatActionBar()?.setDisplayShowCustomEnabled(true)
        val customView: View? = appCompatActivity?.getLayoutInflater()?.inflate(R.layout.xf_main_actionbar, null)
        subtitle = customView?.findViewById(R.id.summary_content)
        subtitleArrow = customView?.findViewById(R.id.summary_arrow)
        subtitleView = customView?.findViewById(R.id.summary)
        // Opens the switcher with every subscription first and every product after it, so indices
        // in the combined list follow that order.
        subtitleView?.setOnClickListener {
            val dataList: MutableList<Any> = java.util.ArrayList()
            subInfoList?.forEach {
                dataList.add(it)
            }
            productInfoList?.let { dataList.addAll(it) }
            // The subtitle is disabled for 500 ms so a quick double tap cannot open two switch
            // dialogs.
            subtitleView!!.setEnabled(false)
            subtitleView!!.postDelayed({
                subtitleView!!.setEnabled(true)
            }, 500)
            SwitchDialogHelper(this).showSwitchDialog(dataList)
        }
        // The icon in the custom action bar opens the settings screen.
        val homeAction: ImageView? = customView?.findViewById(miuix.log.R.id.icon)
        homeAction?.setOnClickListener {
            val intent = Intent(activity, XFSettingActivity::class.java)
            activity?.startActivity(intent)
        }
        appCompatActivity?.getAppCompatActionBar()?.setCustomView(customView)

        var presenter: XFMainPresenterNew? = mainPresenter
        var account: XFAccountInfo? = accountInfo
        val subs: List<XFAccountSubInfo>? = subInfoList
        val products: List<XFProductInfo>? = productInfoList
        // Renders at once only when all four values are already set, for example from an earlier
        // `updateData` call. Otherwise it asks the host to fetch data, which is expected to call
        // `updateData` back.
        if (presenter != null && account != null && subs != null && products != null) {
            updateData(presenter, account, subs, products)
        } else {
            refreshListener?.onRefresh()
        }
    }
    
    /**
     * Stores the data and chooses what to show. When subscriptions exist, it selects the one whose
     * `subMmId` matches the saved preference. Otherwise it switches to product mode on the first
     * product.
     */
    fun updateData(
        mainPresenter: XFMainPresenterNew,
        accountInfo: XFAccountInfo,
        subInfoList: List<XFAccountSubInfo>,
        productInfoList: List<XFProductInfo>
    ) {
        this.mainPresenter = mainPresenter
        this.accountInfo = accountInfo
        this.subInfoList = subInfoList
        this.productInfoList = productInfoList

        if (subInfoList.isNotEmpty()) {
            type = TYPE_SUBINFO
            // 最后一次展开的
            val subMmId =
                XFPreferenceUtil.getString("subinfo.expanded", null)
            // `select` keeps the first index whose `subMmId` matches. For example, with a saved id
            // equal to the second entry's id, `select` becomes 1. A null or stale preference
            // leaves it at -1.
            var select = -1
            subInfoList.forEachIndexed { index, subInfo ->
                if (select == -1 && subMmId == subInfo.subMmId) {
                    select = index
                }
            }
            // No match falls back to the first subscription.
            typeIndex = select
            if (typeIndex == -1) {
                typeIndex = 0
            }
        } else {
            // With no subscriptions the screen shows the first product. `updateData()` then reads
            // `productInfoList[0]`.
            type = TYPE_PRODUCT
            typeIndex = 0
        }
        updateData()
    }

    /**
     * Rebuilds the whole screen for the current `type`/`typeIndex`. It sets the action bar
     * subtitle, may show the new-product popup, creates a fresh adapter wrapper with a header and
     * click routing, requests banners, and reapplies cached ads.
     */
    fun updateData() {
        // Skipped while the fragment is not attached, because the steps below need the activity,
        // context and resources.
        if (!isAdded) {
            return
        }
        val productInfo: XFProductInfo?
        var subInfo: XFAccountSubInfo? = null
        // In subscription mode the product comes from the subscription. In product mode there is
        // no subscription here, and the header looks one up when it is created.
        if (type == TYPE_SUBINFO) {
            val info = subInfoList?.get(typeIndex)
            if (info == null) {
                return
            }
            subInfo = info
            productInfo = info.productInfo
        } else if (type == TYPE_PRODUCT) {
            val product = productInfoList?.get(typeIndex)
            if (product == null) {
                return
            }
            productInfo = product
        } else {
            return
        }

        activity?.actionBar?.show()
        subtitle?.setText(productInfo!!.topSubTitle)

        // The popup is considered only with two or more subscriptions, and only when there are
        // more subscriptions than the count stored from the last popup. For example, a stored 2
        // with 3 subscriptions shows it, while a stored 3 does not.
        if ((subInfoList?.size ?: 0) >= 2) {
            var popProductNum = XFPreferenceUtil.getPopProductNum()
            if ((subInfoList?.size ?: 0) > XFPreferenceUtil.getPopProductNum()) {
                // 有新产品上架
                if (!XFProductMgr.getInstance().newProductNoticeMsg?.msg.isNullOrEmpty()) {
                    var root = LayoutInflater.from(context).inflate(R.layout.xf_arrow_pop_top_window, null, false) as LinearLayout
                    var tvText = root.findViewById<TextView>(miuix.log.R.id.title)
                    var btnClose = root.findViewById<TextView>(R.id.btn_close)
                    val customArrowPopupWindow = CustomArrowPopupWindow(requireContext())
                    customArrowPopupWindow.contentView = root
                    customArrowPopupWindow.setArrowMode(8)
                    customArrowPopupWindow.removeArrowPopupViewMask()
                    // A stored count of -1 selects the other-product message when one exists.
                    // Otherwise the new-product message and button label are used.
                    if (popProductNum.toInt() == -1 && XFProductMgr.getInstance().otherProductNoticeMsg != null) {
                        tvText.text = XFProductMgr.getInstance().otherProductNoticeMsg?.msg
                        btnClose.text = XFProductMgr.getInstance().otherProductNoticeMsg?.button
                    } else if (XFProductMgr.getInstance().newProductNoticeMsg != null) {
                        tvText.text = XFProductMgr.getInstance().newProductNoticeMsg?.msg
                        btnClose.text = XFProductMgr.getInstance().newProductNoticeMsg?.button
                    }
                    customArrowPopupWindow.show(subtitleArrow, 0, 0)
                    btnClose.setOnClickListener {
                        customArrowPopupWindow.dismiss()
                    }
                    // Storing the current count keeps the popup from showing again until the
                    // number of subscriptions grows past it.
                    XFPreferenceUtil.putPopProductNum(subInfoList?.size ?: 0)

                }
            }
        }

        // A fresh adapter and wrapper are made on each call. The header below therefore reflects
        // the entry selected now, and the previous `headerViewHelper` is replaced when the new
        // header is created.
        val adapter = ADAdapter()
        adapterWrapper = BaseAdapterWrapper(adapter)
        adapterWrapper?.headerViewListener = object : BaseAdapterWrapper.HeaderViewListener {
            // Runs when the wrapper creates its header. It builds a new `HeaderViewHelper`, fills
            // it with the selected product and subscription, and applies the cached task card.
            override fun onCreateHeaderView(parent: ViewGroup): View {
                val headerFirst = LayoutInflater.from(parent.context)
                    .inflate(R.layout.xf_fragment_main_header, parent, false)!!

                headerViewHelper = HeaderViewHelper(headerFirst)
                // In product mode it looks for an existing subscription to this product by product
                // id, so the header can show usage for an owned product. The result may still be
                // null.
                if (subInfo == null) {
                    subInfo = XFAccountMgr.getInstance()
                        .findSubInfo(XFAccountMgr.typeProduct, productInfo!!.productId)
                }
                headerViewHelper?.updateData(productInfo!!, subInfo)
                headerViewHelper?.updateTaskInfo(taskInfo)
                return headerFirst
            }
        }
        adapterWrapper?.onItemClickListener = object :
            BaseAdapterWrapper.OnItemClickListener<Any, RecyclerView.ViewHolder> {
            // AD1 and AD2 items open their own action. A banner item is a list of diversions, and
            // only its first entry is opened.
            override fun onItemClick(
                adapter: BaseAdapter<Any, RecyclerView.ViewHolder>,
                holder: RecyclerView.ViewHolder,
                pos: Int
            ) {
                when (adapter.getItemViewType(pos)) {
                    ADData.TYPE_AD1, ADData.TYPE_AD2 -> {
                        val data = adapter.getData(pos) as ADData
                        val action = data.action
                        XFDiversionHelper().startDiversion(activity, action)
                    }
                    ADData.TYPE_BANNER -> {
                        val data = adapter.getData(pos) as List<XFDiversionHelper.Diversion>
                        val diversion = data.first()
                        XFDiversionHelper().startDiversion(activity, diversion)
                    }
                }
            }

        }

        // Banners are requested only for a known subscription. The presenter is expected to answer
        // through `updateAdInfo`.
        if (subInfo != null) {
            mainPresenter?.actionGetBannerList(subInfo!!)
        }
        // Reapplies ads cached from an earlier response, so the rebuilt adapter is not left empty
        // until the next response.
        if (adDataList != null) {
            updateAdInfo(adDataList!!, taskInfo)
        }
        recyclerView?.adapter = adapterWrapper

    }
    
    /**
     * The shortcut prompt is hidden once the home shortcut exists. It is shown only while the user
     * has neither created nor dismissed it, and both of those actions set the same preference in
     * `onClick`.
     */
    override fun onStart() {
        super.onStart()
        if (ShortcutUtils.hasShortcut(
                activity,
                R.drawable.mm_app_icon,
                "com.miui.virtualsim.shortcut.id.SHORTCUT_ID_MIHOME"
            )
        ) {
            rlShortcut?.visibility = View.GONE
        } else if (!XFPreferenceUtil.getBoolean("shortcut.entry.main", false)) {
            rlShortcut?.visibility = View.VISIBLE
        }
    }

    /**
     * The list and task are cached before the attach check, so data that arrives before the
     * adapter exists is applied by the next `updateData()`.
     */
    fun updateAdInfo(adDataList: List<Any>, taskInfo: ADData?) {
        this.adDataList = adDataList
        this.taskInfo = taskInfo
        val myAdapter: BaseAdapter<Any, RecyclerView.ViewHolder>? = adapterWrapper?.adapter
        // Nothing is drawn while detached or before the first adapter exists. The cached values
        // cover that gap.
        if (!isAdded || myAdapter == null) {
            return
        }
        myAdapter.datas = adDataList
        adapterWrapper?.notifyDataSetChanged()
        headerViewHelper?.updateTaskInfo(taskInfo)
    }

    /**
     * Refreshes the subtitle and header only when the updated subscription is the one on screen,
     * matched by `subMmId`. In product mode the call does nothing.
     */
    fun updateSubInfo(subInfo: XFAccountSubInfo) {
        if (type == TYPE_SUBINFO) {
            if (subInfo.subMmId == subInfoList?.get(typeIndex)?.subMmId) {
                activity?.actionBar?.show()
                subtitle?.setText(subInfo.productInfo?.topSubTitle)
                headerViewHelper?.updateData(subInfo.productInfo!!, subInfo)
            }
            return
        }
    }

    /**
     * These entry points only forward to the current header helper and do nothing before a header
     * exists.
     */
    fun updateType() {
        headerViewHelper?.updateType()
    }

    fun updateSimStatus(subInfo: XFAccountSubInfo) {
        headerViewHelper?.updateSimStatus(subInfo)
    }

    fun updateTypeDenyGps(subResultCode: Int) {
        headerViewHelper?.updateTypeDenyGps(subResultCode)
    }

    fun updateTypeAgreeGps() {
        headerViewHelper?.updateTypeAgreeGps()
    }

    /**
     * Formats a flow value with GB allowed.
     */
    private fun formatFlow(flow: Float): Pair<String, String> {
        return formatFlow(flow, true)
    }

    /**
     * Turns a value counted in KB into a display number and unit. For example, 1572864 gives
     * "1.50", which is trimmed to ("1.5", "GB"). 1536 is below the GB threshold, so it rounds to
     * ("2", "MB"). 800 gives ("800", "KB"). With `formatUnitG` false, values of 1024 or more
     * always use MB.
     */
    private fun formatFlow(flow: Float, formatUnitG: Boolean): Pair<String, String> {
        val unitG: Long
        val formatFlow: String
        val unitName: String

        // GB keeps two decimals before trimming. MB and KB are rounded to whole numbers, so only
        // the GB branch can reach the trimming below.
        if (formatUnitG && flow >= (1024 * 1024).toFloat()) {
            unitG = (1024 * 1024).toLong()
            unitName = "GB"
            formatFlow = String.format("%.2f", flow / unitG)
        } else if (flow >= 1024) {
            unitG = 1024
            unitName = "MB"
            formatFlow = String.format("%d", Math.round(flow / unitG))
        } else {
            unitG = 1
            unitName = "KB"
            formatFlow = Math.round(flow).toString()
        }

        var pair: Pair<String, String>
        // Trailing zeros are removed by re-formatting the value itself. For example, 2097152 KB
        // first reads "2.00" and becomes "2", while "1.50" becomes "1.5".
        if (formatFlow.endsWith(".00")) {
            pair = Pair(String.format("%.0f", flow / unitG), unitName)
        } else if (formatFlow.contains(".") && formatFlow.endsWith("0")) {
            pair = Pair(String.format("%.1f", flow / unitG), unitName)
        } else {
            pair = Pair(formatFlow, unitName)
        }
        return pair
    }

    /**
     * Formats with two decimals, then drops trailing zeros. For example, 3.0 gives "3", 12.5 gives
     * "12.5", and 0.05 stays "0.05".
     */
    fun formatFloat(value: Float): String {
        var formatValue: String = String.format("%.2f", value)
        if (formatValue.endsWith(".00")) {
            return String.format("%.0f", value)
        } else if (formatValue.contains(".") && formatValue.endsWith("0")) {
            return String.format("%.1f", value)
        } else {
            return formatValue
        }
    }

    /**
     * Dispatches on the clicked view. The shortcut and cancel buttons are handled first. Any other
     * view then acts on the selected product or subscription according to `type`.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.btnShortcut) {
            // With the shortcut permission, the shortcut is created and the prompt is hidden for
            // good. Without it, a dialog offers the app details screen so the user can grant the
            // permission.
            if (PermssionUtil.canIntallShortcut(activity)) {
                XFPreferenceUtil.putBoolean("shortcut.entry.main", true)
                ShortcutUtils.createShortcut(
                    activity,
                    R.string.mm_app_name,
                    R.drawable.mm_app_icon,
                    XFRouterActivity::class.java.getName(),
                    "com.miui.virtualsim.shortcut.id.SHORTCUT_ID_MIHOME"
                )
                ToastUtils.show(R.string.xf_verify_shortcut, Toast.LENGTH_SHORT)
                rlShortcut?.visibility = View.GONE
            } else {
                // The dialog needs a live activity, so a click after detachment shows nothing.
                if (activity != null) {
                    AlertDialog.Builder(activity)
                        .setTitle(R.string.xf_shortcut_permission_title)
                        .setMessage(R.string.xf_shortcut_permission)
                        .setPositiveButton(R.string.mm_confirm) { dialog, which ->
                            XFActivityUtils.startApplicationDetailActivity(
                                activity,
                                requireActivity().packageName
                            )
                        }.create()
                        .show()
                }
            }
        } else if (view.id == R.id.ivCancel) {
            // Dismissing sets the same preference as creating the shortcut, so `onStart` will not
            // show the prompt again.
            XFPreferenceUtil.putBoolean("shortcut.entry.main", true)
            rlShortcut?.visibility = View.GONE
        } else if (type == TYPE_PRODUCT) {
            // In product mode any other registered view starts the order flow for the selected
            // product, with an empty completion callback.
            val product = productInfoList?.get(typeIndex)
            if (product == null) {
                return
            }
            activity?.let {
                XFOrderHelper().actionOrderClick(it, product) { }
            }
        } else if (type == TYPE_SUBINFO) {
            // In subscription mode the clicked view id selects the action for the selected
            // subscription.
            val info = subInfoList?.get(typeIndex)
            if (info == null) {
                return
            }
            if (view.id == R.id.tvCharge) {
                mainPresenter?.actionCharge(info)
            } else if (view.id == R.id.btnAction || view.id == R.id.tvAction) {
                if (headerViewHelper != null) {
                    // This condition matches the one `updateStatus` uses to show the verify label,
                    // so the button text and the action taken stay in step. A subscription that is
                    // not enabled goes to verification when it is halted as unauthenticated and
                    // not a risk user, or when either verify helper says verification is needed.
                    if (info.simStatus != XFAccountSubInfo.SIM_STATUS_ENABLED && ((info.status == XFAccountSubInfo.STATUS_HALT_UNAUTH && info.riskUser != 1) || XFVerifyHelper(
                            info.subMmId
                        ).needVerify(info))
                    ) {
                        mainPresenter?.actionVerity(info)
                    } else if (info.simStatus != XFAccountSubInfo.SIM_STATUS_ENABLED && XFVerifyHelper(
                            info.subMmId
                        ).needVerifyInCopyOcr(info)
                    ) {
                        mainPresenter?.actionVerity(info)
                    } else {
                        // Every other case, including an already enabled subscription, goes to
                        // `actionEnable`, which decides what to do.
                        mainPresenter?.actionEnable(info)
                    }
                }
            } else if (view.id == R.id.flBusinessDetail) {
                // The two business tiles show `toolsShow[0]` and `toolsShow[1]`. The header shows
                // them only when the list has at least two entries.
                val diversion = info.toolsShow!![0]
                XFDiversionHelper().startDiversion(activity, diversion)
            } else if (view.id == R.id.flBusinessAll) {
                val diversion = info.toolsShow!![1]
                XFDiversionHelper().startDiversion(activity, diversion)
            } else if (view.id == R.id.llBalance) {
                mainPresenter?.actionCharge(info)
            } else if (view.id == R.id.llTodayBalance) {
                // Opens the tool whose title equals this fixed label. If no tool has that title,
                // nothing happens.
                var findResult = info.tools.find { it.title == "消费记录" }
                if (findResult != null) {
                    val diversion = findResult
                    XFDiversionHelper().startDiversion(activity, diversion)
                }
            }
        }
    }
    
    /**
     * Drops the activity reference taken in `onAttach`.
     */
    override fun onDetach() {
        super.onDetach()
        refreshListener = null
    }

    /**
     * Maps a closed-type value from the presenter to a notice string resource. `updateTypeDenyGps`
     * skips value 0, so the first entry is never looked up there.
     */
    val NOTIFY_MSG_INDEX = intArrayOf(0, R.string.public_no_location_permission_notification, R.string.public_not_open_gps_location_notification, R.string.public_in_sensitive_area_notification, R.string.public_open_mock_location_notification)

    /**
     * Finds and holds the header's views and draws the selected subscription's usage, balances,
     * notices, SIM status and task card. Most methods return unless the fragment is in
     * subscription mode and the subscription given is the selected one.
     */
    inner class HeaderViewHelper(val view: View) {
        var vfNotice: ViewFlipper = view.findViewById(R.id.vfNotice)
        var tvNotice: TextView = view.findViewById(R.id.tvNotice)
        var tvNoticePrepare: TextView = view.findViewById(R.id.tvNoticePrepare)
        var actionView: XFActionView = view.findViewById(R.id.actionView)
        var rlTask: RelativeLayout = view.findViewById(R.id.rlTask)
        var ivIcon: ImageView = view.findViewById(R.id.ivIcon)
        var tvMessage: TextView = view.findViewById(R.id.tvMessage)
        val ivArrow: ImageView = view.findViewById(R.id.ivArrow)
        val btnDetail: Button = view.findViewById(R.id.btnDetail)
        var llTodayBalance: LinearLayout = view.findViewById(R.id.llTodayBalance)
        var tvUsedTodayLabel: TextView = view.findViewById(R.id.tvUsedTodayLabel)
        var llBalance: LinearLayout = view.findViewById(R.id.llBalance)
        var tvUsedToday: TextView = view.findViewById(R.id.tvUsedToday)
        var tvPrice: TextView = view.findViewById(R.id.tvPrice)
        var tvHint: TextView = view.findViewById(R.id.tvHint)
        var tvAction: TextView = view.findViewById(R.id.tvAction)
        var btnAction: Button = view.findViewById(R.id.btnAction)
        var tvCharge: TextView = view.findViewById(R.id.tvCharge)
        var ivReddot: ImageView = view.findViewById(R.id.ivReddot)
        var tvTodayBalance: TextView = view.findViewById(R.id.tvTodayBalance)
        var tvBalance: TextView = view.findViewById(R.id.tvBalance)
        val llBusiness = view.findViewById<LinearLayout>(R.id.llBusiness)
        val flBusinessDetail = view.findViewById<FrameLayout>(R.id.flBusinessDetail)
        val tvBusinessDetail = view.findViewById<TextView>(R.id.tvBusinessDetail)
        val flBusinessAll = view.findViewById<FrameLayout>(R.id.flBusinessAll)
        val tvBusinessAll = view.findViewById<TextView>(R.id.tvBusinessAll)

        // Routes header clicks to the fragment's `onClick`, which resolves them against the
        // selected subscription.
        init {
            tvAction.setOnClickListener(this@XFMainFragmentNew)
            btnAction.setOnClickListener(this@XFMainFragmentNew)
            tvCharge.setOnClickListener(this@XFMainFragmentNew)
            llTodayBalance.setOnClickListener(this@XFMainFragmentNew)
            llBalance.setOnClickListener(this@XFMainFragmentNew)
            flBusinessDetail.setOnClickListener(this@XFMainFragmentNew)
            flBusinessAll.setOnClickListener(this@XFMainFragmentNew)
        }

        // Position in the notice rotation. Shown items are picked by `noticeIndex %
        // noticeList.size`, so the counter can keep growing without going out of range.
        var noticeIndex = 0
        val noticeList: MutableList<XFDiversionHelper.Diversion> = mutableListOf()
        // Shows one notice per run. For example, with 3 notices and `noticeIndex` 4, item 1 is
        // shown.
        private val flipRunnable = object : Runnable {
            override fun run() {
                if (noticeList.isEmpty()) {
                    return
                }
                // show the current notice and move on to the next one
                tvNotice.text = noticeList[noticeIndex % noticeList.size].title
                noticeIndex++
                if (noticeList.size > 1 && isAdded && headerViewHelper === this@HeaderViewHelper) {
                    // It reschedules only while there is more than one notice, the fragment is
                    // attached and this helper is still the current header. A replaced header's
                    // loop therefore ends on its next run.
                    handler.postDelayed(this, vfNotice.flipInterval.toLong())
                }
            }
        }

        // Fills the header from a subscription. With a null subscription it only stops the
        // rotation and returns, leaving every other view as laid out.
        fun updateData(productInfo: XFProductInfo, info: XFAccountSubInfo?) {
            // A pending rotation from the previous data is cancelled before the notice list is
            // rebuilt.
            handler.removeCallbacks(flipRunnable)
            val subInfo = info ?: return
            updateNoticeInfo(subInfo)
            // The larger of the two usage figures is shown. For example, client 3000 and today
            // 2048 display as "3" with "MB" in the label.
            val value = Math.max(subInfo.clientFlow, subInfo.todayFlow).toFloat()
            val format = formatFlow(value)
            // The label is the title string followed by the unit in the parentheses format string.
            tvUsedTodayLabel.setText(
                "${getString(R.string.mm_assist_key1_title)}${
                    getString(
                        R.string.common_symbol_parentheses, format.second
                    )
                }"
            )

            tvUsedToday.text = format.first
            tvPrice.text = productInfo.productPrice
            // When the SIM is enabled, the hint shows the traffic delay message, or the default
            // today-flow text when that message is null. Otherwise the product description is
            // shown.
            if (subInfo.simStatus == XFAccountSubInfo.SIM_STATUS_ENABLED) {
                var msg = subInfo.trafficDelayMsg
                if (msg == null) {
                    msg = getString(R.string.xf_subinfo_todayFlow)
                }
                tvHint.text = msg
            } else {
                tvHint.text = productInfo.productDesc
            }

            // The red dot marks a balance below 500 in the raw unit. Shown values divide by 100,
            // so 499 is displayed as "4.99".
            if (subInfo.balance < 500) {
                ivReddot.visibility = View.VISIBLE
            } else {
                ivReddot.visibility = View.GONE
            }

            updateSimStatus(subInfo)
            val mMoneyUnit = resources.getString(R.string.xf_money_unit)

            // `units` is the length of the currency suffix. The spans below colour the number part
            // and set the suffix to 14 dp. For example, `todayFee` 1250 gives "12.5" plus the
            // suffix.
            val units = mMoneyUnit.length
            val todayFee = SpannableString(formatFloat(subInfo.todayFee / 100.0f) + mMoneyUnit)

            todayFee.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.common_txt)), 0,
                todayFee.length - units, Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            todayFee.setSpan(
                AbsoluteSizeSpan(14, true),
                todayFee.length - units,
                todayFee.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            tvTodayBalance.text = todayFee

            val todayBalance = SpannableString(formatFloat(subInfo.balance / 100.0f) + mMoneyUnit)
            todayBalance.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.common_txt)), 0,
                todayBalance.length - units, Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            todayBalance.setSpan(
                AbsoluteSizeSpan(14, true), todayBalance.length - units, todayBalance.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )

            tvBalance.setText(todayBalance)

            // The business row needs at least two tools, because its two tiles read indices 0 and
            // 1.
            val toolsShow = subInfo.toolsShow
            if (toolsShow == null || toolsShow.size < 2) {
                llBusiness.visibility = View.GONE
            } else {
                llBusiness.visibility = View.VISIBLE
                tvBusinessDetail.setText(toolsShow[0].title)
                tvBusinessAll.setText(toolsShow[1].title)
            }
        }

        // Picks one notice by priority: verification message, then availability message, then
        // broken-network delay message, then a rotating list. Only the last branch changes
        // `vfNotice` visibility.
        fun updateNoticeInfo(subInfo: XFAccountSubInfo) {
            noticeIndex = 0;
            noticeList.clear()
            if (!subInfo.verifyMsg.isNullOrEmpty()) {
                vfNotice.setBackgroundResource(R.drawable.xf_subinfo_bg_warn)
                tvNotice.setTextColor(resources.getColor(R.color.xf_subinfo_txt_warn))
                tvNotice.setText(subInfo.verifyMsg)
            } else if (!subInfo.avlMsg.isNullOrEmpty()) {
                // An availability message uses the warning style when the line is halted or the
                // user is flagged as risky. Otherwise it uses the plain notice style.
                if (subInfo.status == XFAccountSubInfo.STATUS_HALT || subInfo.riskUser == 1) {
                    vfNotice.setBackgroundResource(R.drawable.xf_subinfo_bg_warn)
                    tvNotice.setTextColor(resources.getColor(R.color.xf_subinfo_txt_warn))
                } else {
                    vfNotice.setBackgroundResource(R.drawable.xf_subinfo_bg_notice)
                    tvNotice.setTextColor(resources.getColor(R.color.xf_subinfo_txt_notice))
                }

                tvNotice.setText(subInfo.avlMsg)
            } else if (subInfo.brokenNetwork == 1 && !subInfo.trafficDelayMsg.isNullOrEmpty()) {
                // Broken network takes effect only when a delay message exists to show.
                vfNotice.setBackgroundResource(R.drawable.xf_subinfo_bg_warn)
                tvNotice.setTextColor(resources.getColor(R.color.xf_subinfo_txt_warn))
                tvNotice.setText(subInfo.trafficDelayMsg)
            } else {
                // The rotation list holds the account-level notice, when it has a title, followed
                // by each subscription notice converted to a diversion.
                vfNotice.setBackgroundResource(R.drawable.xf_subinfo_bg_notice)
                tvNotice.setTextColor(resources.getColor(R.color.xf_subinfo_txt_notice))
                val noticeInfo = accountInfo?.noticeInfo
                if (noticeInfo != null && noticeInfo.title.isNotEmpty()) {
                    noticeList.add(noticeInfo)
                }

                val helper = XFDiversionHelper()
                subInfo.noticeList?.forEach {
                    val diversion =
                        helper.createDiversion(it, "", -1)
                    noticeList.add(diversion)
                }
                // Any pending run is removed before posting, so only one rotation loop runs for
                // this helper.
                if (noticeList.isNotEmpty()) {
                    vfNotice.visibility = View.VISIBLE
                    handler.removeCallbacks(flipRunnable)
                    handler.post(flipRunnable)
                } else {
                    vfNotice.visibility = View.GONE
                }
            }
        }

        // Redraws the action area for a SIM status change of the selected subscription. Status
        // 10001 gives the enabling state with refresh disabled. Enabled shows success and then the
        // enabled layout. Status 10002 gives the disabling state. Applied shows the enable button,
        // and the remaining statuses handle activating and OCR verification.
        fun updateSimStatus(subInfo: XFAccountSubInfo) {
            if (type != TYPE_SUBINFO) {
                return
            }
            // Updates for a subscription that is not on screen are ignored.
            if (subInfoList?.get(typeIndex)?.subMmId != subInfo.subMmId) {
                return
            }
            tvAction.visibility = View.GONE
            // For status 10001 both action controls and pull-to-refresh are disabled until another
            // status arrives. Enabled re-enables refresh.
            if (subInfo.simStatus == 10001) {
                updateNoticeInfo(subInfo)
                refreshLayout?.setEnabled(false)
                actionView.setState(XFActionView.STATE_ENABLING)
                tvPrice.setText(R.string.xf_subinfo_enabling)
                tvPrice.visibility = View.VISIBLE
                tvHint.visibility = View.GONE

                btnAction.setEnabled(false)
                tvAction.setEnabled(false)
            } else if (subInfo.simStatus == XFAccountSubInfo.SIM_STATUS_ENABLED) {
                // Success text is shown first. The branches below either show a mobile-data switch
                // prompt or replace the text after a delay.
                refreshLayout?.setEnabled(true)
                tvPrice.setText(R.string.xf_subinfo_enable_success)
                tvPrice.visibility = View.VISIBLE
                tvHint.visibility = View.GONE
                // When `MiMobileUtil` reports that mobile data should move to or from this SIM,
                // the button and text prompt for that switch instead of the usual disable action.
                if (MiMobileUtil.shouldEnableMiSimData()) {
                    actionView.setState(XFActionView.STATE_DISABLED)
                    tvHint.visibility = View.GONE
                    btnAction.text = getString(R.string.xf_subinfo_siwtch_mobile)
                    tvPrice.text = resources.getString(R.string.xf_subinfo_siwtch_mobile_hint)
                    tvHint.text = resources.getString(R.string.xf_subinfo_siwtch_mobile_hint)
                } else if (MiMobileUtil.shouldWitchMiSimData()) {
                    tvHint.visibility = View.GONE
                    actionView.setState(XFActionView.STATE_DISABLED)
                    btnAction.text = getString(R.string.xf_subinfo_switch_misim)
                    tvPrice.text = resources.getString(R.string.xf_subinfo_switch_misim_hint)
                    tvPrice.visibility = View.VISIBLE
                } else {
                    actionView.setState(XFActionView.STATE_ENABLED)

                    // The button stays disabled for 2000 ms while the success text is visible.
                    // After that it becomes the disable action and `updateStatus` may override it
                    // for verification or arrears.
                    btnAction.setEnabled(false)
                    btnAction.postDelayed({
                        tvPrice.text = subInfo.productInfo!!.productPrice
                        tvPrice.visibility = View.GONE
                        tvHint.setText(R.string.xf_subinfo_todayFlow)
                        tvHint.visibility = View.VISIBLE

                        btnAction.setTextColor(
                            VirtualSimApp.getInstance().getColor(R.color.xf_action_accent_alpha10_txt_selector)
                        )
                        btnAction.setBackgroundResource(R.drawable.xf_action_accent_stroke_alpha10_selector)
                        btnAction.setEnabled(true)
                        btnAction.setText(R.string.xf_action_disable)
                        updateStatus()
                    }, 2000)
                }
            } else if (subInfo.simStatus == 10002) {
                // For status 10002 the disabling state locks both controls, and the button gets
                // the solid accent style and the disabling label.
                actionView.setState(XFActionView.STATE_DISABLING)
                btnAction.setEnabled(false)
                tvAction.setEnabled(false)
                tvPrice.visibility = View.GONE
                btnAction.setText(R.string.xf_subinfo_disabling)
                btnAction.setTextColor(Color.WHITE)
                btnAction.setBackgroundResource(R.drawable.xf_action_accent_solid_selector)
            } else if (subInfo.simStatus == XFAccountSubInfo.SIM_STATUS_APPLIED) {
                // Applied means the line can be enabled. The button uses the server's open label
                // when `buttonDescList` gives one, and the default enable text otherwise.
                actionView.setState(XFActionView.STATE_DISABLED)
                tvPrice.text = subInfo.productInfo!!.productPrice
                tvPrice.visibility = View.VISIBLE
                tvHint.text = subInfo.productInfo!!.productDesc
                val openButton =
                    if (subInfo.buttonDescList == null) null else subInfo.buttonDescList!!.openButton
                btnAction.text = openButton
                    ?: VirtualSimApp.getInstance().getString(R.string.xf_subinfo_enable_service)
                btnAction.isEnabled = true

                tvHint.visibility = View.VISIBLE
                tvHint.setText(R.string.xf_subinfo_todayFlow)
                tvPrice.setTextColor(VirtualSimApp.getInstance().getColor(R.color.common_txt))
                // `updateType` leaves the applied button as it is, but its closing `updateStatus`
                // call can switch it to verify or charge.
                updateType()
                tvAction.visibility = View.GONE
                tvAction.isEnabled = true
                // The enable button stays disabled on a broken network or for a risk user.
                if (subInfo.brokenNetwork == 1 || subInfo.riskUser == 1) {
                    btnAction.isEnabled = false
                }
            } else {
                // Activating shows a disabled solid button. Any status in this branch then gets
                // the verify overlay when OCR verification is needed.
                if (subInfo.simStatus == XFAccountSubInfo.SIM_STATUS_ACTIVATING) {
                    actionView.setState(XFActionView.STATE_DISABLED)
                    btnAction.setBackgroundResource(R.drawable.xf_action_accent_solid_selector)
                    btnAction.setTextColor(Color.WHITE)
                    btnAction.isEnabled = false
                    btnAction.setText(R.string.xf_subinfo_activating)
                }

                if (XFVerifyHelper(subInfo.subMmId).needVerifyInCopyOcr(subInfo)) {
                    updateStatus()
                }
            }
        }

        // Styles the action button for activating or enabled status, and always finishes with
        // `updateStatus` so verification or arrears can override that style.
        fun updateType() {
            if (type != TYPE_SUBINFO) {
                return
            }
            btnAction.visibility = View.VISIBLE
            val info = subInfoList?.get(typeIndex) ?: return

            // The local `btnAction` is the current header's button. The method stops when no
            // header helper is set.
            val btnAction = headerViewHelper?.btnAction ?: return
            if (info.simStatus == XFAccountSubInfo.SIM_STATUS_ACTIVATING) {
                actionView.setState(XFActionView.STATE_DISABLED)

                btnAction.setBackgroundResource(R.drawable.xf_action_accent_solid_selector)
                btnAction.setTextColor(Color.WHITE)
                btnAction.isEnabled = false
                btnAction.setText(R.string.xf_subinfo_activating)
            } else if (info.simStatus == XFAccountSubInfo.SIM_STATUS_ENABLED) {
                btnAction.setBackgroundResource(R.drawable.xf_action_accent_stroke_selector)
                btnAction.setTextColor(resources.getColor(R.color.xf_accent))
                btnAction.isEnabled = true
                CommonUtil.isAirplaneModeOn(context)
                if (MiMobileUtil.shouldEnableMiSimData()) {
                    tvHint.visibility = View.GONE
                    actionView.setState(XFActionView.STATE_DISABLED)
                    btnAction.setText(R.string.xf_subinfo_siwtch_mobile)
                    tvPrice.text = resources.getString(R.string.xf_subinfo_siwtch_mobile_hint)
                    tvPrice.visibility = View.VISIBLE
                } else if (MiMobileUtil.shouldWitchMiSimData()) {
                    tvHint.visibility = View.GONE
                    actionView.setState(XFActionView.STATE_DISABLED)
                    btnAction.setText(R.string.xf_subinfo_switch_misim)
                    tvPrice.text = resources.getString(R.string.xf_subinfo_switch_misim_hint)
                    tvPrice.visibility = View.VISIBLE
                } else {
                    // The enabled line with no data switch pending shows the stroked disable
                    // button.
                    actionView.setState(XFActionView.STATE_ENABLED)
                    btnAction.setTextColor(
                        resources.getColor(R.color.xf_action_accent_alpha10_txt_selector)
                    )
                    btnAction.setBackgroundResource(R.drawable.xf_action_accent_stroke_alpha10_selector)
                    btnAction.setText(R.string.xf_action_disable)
                }
            }

            updateStatus()
        }

        // Overlays the two blocking states on the action area. It shows verification when the line
        // is not enabled and needs verification, or arrears when the balance is negative or the
        // line is halted. With neither, it leaves the view unchanged.
        fun updateStatus() {
            if (type != TYPE_SUBINFO) {
                return
            }
            btnAction.visibility = View.VISIBLE
            val info = subInfoList?.get(typeIndex) ?: return
            val btnAction = headerViewHelper?.btnAction ?: return

            // The same conditions as the verify branch in `onClick`. Verification text comes from
            // `verifyInfo.newVerifyMsg`, and the button label from the server when given.
            if ((info.simStatus != XFAccountSubInfo.SIM_STATUS_ENABLED && ((info.status == XFAccountSubInfo.STATUS_HALT_UNAUTH && info.riskUser != 1) || XFVerifyHelper(
                    info.subMmId
                ).needVerify(info))) || (info.simStatus != XFAccountSubInfo.SIM_STATUS_ENABLED && XFVerifyHelper(info.subMmId).needVerifyInCopyOcr(
                    info
                ))
            ) {
                tvPrice.visibility = View.VISIBLE
                tvHint.visibility = View.GONE
                actionView.setState(XFActionView.STATE_HALT)

                btnAction.setBackgroundResource(R.drawable.xf_action_accent_solid_selector)
                btnAction.setTextColor(Color.WHITE)
                btnAction.isEnabled = true
                btnAction.text =
                    if (info.buttonDescList == null || info.buttonDescList!!
                            .verifyButton == null
                    ) getString(R.string.xf_verify_title) else info.buttonDescList!!
                        .verifyButton

                tvPrice.text = if (info.verifyInfo == null) null else info.verifyInfo!!.newVerifyMsg
            } else if (info.balance < 0 || info.status == XFAccountSubInfo.STATUS_HALT) {
                // Arrears shows red text and the halt state. The button becomes a charge action
                // only when the SIM is not enabled, and an enabled line keeps its current button.
                tvPrice.visibility = View.VISIBLE
                tvHint.visibility = View.GONE
                tvPrice.text =
                    if (info.buttonDescList == null || info.buttonDescList!!
                            .insufficientText == null
                    ) getString(R.string.xf_subinfo_arrears) else info.buttonDescList!!
                        .insufficientText
                tvPrice.setTextColor(resources.getColor(R.color.xf_txt_red))

                actionView.setState(XFActionView.STATE_HALT)
                if (info.simStatus != XFAccountSubInfo.SIM_STATUS_ENABLED) {
                    btnAction.text =
                        if (info.buttonDescList == null || info.buttonDescList!!
                                .chargeButton == null
                        ) getString(R.string.xf_action_charge) else info.buttonDescList!!
                            .chargeButton
                    btnAction.setBackgroundResource(R.drawable.xf_action_accent_solid_selector)
                    btnAction.setTextColor(Color.WHITE)
                    btnAction.isEnabled = true
                }
            }
        }

        // Shows why enabling failed for a location reason. It writes the applied status into the
        // shared subscription object, so later redraws treat the line as applied.
        fun updateTypeDenyGps(subResultCode: Int) {
            if (type != TYPE_SUBINFO) {
                return
            }
            val info = subInfoList?.get(typeIndex) ?: return

            val btnAction = headerViewHelper?.btnAction ?: return
            info.simStatus = XFAccountSubInfo.SIM_STATUS_APPLIED
            if (info.simStatus == XFAccountSubInfo.SIM_STATUS_APPLIED) {
                tvPrice.visibility = View.VISIBLE
                // Result code 7 shows the abnormal-close text, plus a warning notice chosen
                // through `NOTIFY_MSG_INDEX` when the presenter reports a non-zero closed type.
                // Any other code shows the enable-failed text.
                if (7 == subResultCode) {
                    tvPrice.setText(R.string.xf_subinfo_close_unnormal)
                    val closedType = mainPresenter?.getOrderClosedTypeInSensitiveArea()
                    if (closedType != 0) {
                        vfNotice.setBackgroundResource(R.drawable.xf_subinfo_bg_warn)
                        tvNotice.setTextColor(resources.getColor(R.color.xf_subinfo_txt_warn))
                        tvNotice.setText(getString(NOTIFY_MSG_INDEX[closedType!!], getString(R.string.mm_app_name)))
                        vfNotice.visibility = View.VISIBLE
                    }
                } else {
                    tvPrice.setText(R.string.toast_enable_fail)
                    // Result code 6 also shows the mock-location warning notice.
                    if (6 == subResultCode) {
                        vfNotice.setBackgroundResource(R.drawable.xf_subinfo_bg_warn)
                        tvNotice.setTextColor(resources.getColor(R.color.xf_subinfo_txt_warn))
                        tvNotice.setText(getString(R.string.public_open_mock_location_notification, getString(R.string.mm_app_name)))
                        vfNotice.visibility = View.VISIBLE
                    }

                }
                tvHint.visibility = View.GONE

                // The GPS-deny state keeps the button enabled with the open label, so the user can
                // try enabling again.
                actionView.setState(XFActionView.STATE_GPS_DENY)

                btnAction.isEnabled = true
                val openButton =
                    if (info.buttonDescList == null) null else info.buttonDescList!!.openButton
                btnAction.text = openButton
                    ?: VirtualSimApp.getInstance().getString(R.string.xf_subinfo_enable_service)
            }
        }

        // After location access is granted, the selected line is set back to applied and redrawn
        // through `updateSimStatus`.
        fun updateTypeAgreeGps() {
            if (type != TYPE_SUBINFO) {
                return
            }
            val info = subInfoList?.get(typeIndex) ?: return

            info.simStatus = XFAccountSubInfo.SIM_STATUS_APPLIED
            updateSimStatus(info)
        }

        // The task card is hidden when there is no task or no message. A task without
        // `actionTitle` makes the whole card clickable and shows an arrow. One with a title shows
        // a button labelled with it instead. Both open `action` when it is non-null.
        fun updateTaskInfo(taskInfo: ADData?) {
            if (taskInfo == null || TextUtils.isEmpty(taskInfo.message)) {
                rlTask.visibility = View.GONE
            } else {
                rlTask.visibility = View.VISIBLE
                Glide.with(ivIcon.context)
                    .load(taskInfo.icon)
                    .into(ivIcon)
                tvMessage.text = taskInfo.message ?: ""
                if (taskInfo.actionTitle.isNullOrEmpty()) {
                    ivArrow.visibility = View.VISIBLE
                    btnDetail.visibility = View.GONE
                    rlTask.setOnClickListener {
                        val action = taskInfo.action
                        if (action != null) {
                            XFDiversionHelper().startDiversion(activity, action)
                        }
                    }
                    FolmeHelper.onCardPress(rlTask)
                } else {
                    ivArrow.visibility = View.GONE
                    btnDetail.visibility = View.VISIBLE
                    btnDetail.text = taskInfo.actionTitle
                    btnDetail.setOnClickListener {
                        val action = taskInfo.action
                        if (action != null) {
                            XFDiversionHelper().startDiversion(activity, action)
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the banner image view.
     */
    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivImage: ImageView = itemView.findViewById(R.id.ivImage)
    }

    /**
     * Holds the icon, title and image of a half-width AD2 card.
     */
    class AD2ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val ivContent: ImageView = itemView.findViewById(R.id.ivContent)
    }

    /**
     * Holds the full-width AD1 card's views, including its own action button.
     */
    class AD1ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvMessage: TextView = itemView.findViewById(R.id.tvMessage)
        val btnAction: Button = itemView.findViewById(R.id.btnAction)
        val ivContent: ImageView = itemView.findViewById(R.id.ivContent)
    }

    /**
     * Adapter over a mixed list: `ADData` items use their own `type`, and any list is drawn as a
     * banner. Every created card gets the press effect.
     */
    inner class ADAdapter : BaseAdapter<Any, RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // View types not produced by `getItemViewType` throw.
            when (viewType) {
                ADData.TYPE_AD1 -> {
                    val root =
                        LayoutInflater.from(parent.context).inflate(R.layout.xf_item_ad1, parent, false)
                            .also {
                                FolmeHelper.onCardPress(it)
                            }
                    return AD1ViewHolder(root)
                }
                ADData.TYPE_AD2 -> {
                    val root =
                        LayoutInflater.from(parent.context).inflate(R.layout.xf_item_ad2, parent, false)
                            .also {
                                FolmeHelper.onCardPress(it)
                            }
                    return AD2ViewHolder(root)
                }
                ADData.TYPE_BANNER -> {
                    val root =
                        LayoutInflater.from(parent.context).inflate(R.layout.xf_item_banner, parent, false)
                            .also {
                                FolmeHelper.onCardPress(it)
                            }
                    return BannerViewHolder(root)
                }
                else -> {
                    throw IllegalArgumentException("unsupport viewType: $viewType")
                }
            }
        }

        /**
         * AD1 and AD2 items must carry a non-null `action`, because its title and image are read
         * with `!!`. Banner lists must hold at least one diversion, because index 0 is read.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = getData(position)
            if (holder is AD1ViewHolder) {
                val adData = data as ADData
                Glide.with(holder.ivIcon.context)
                    .load(adData.icon)
                    .into(holder.ivIcon)
                holder.tvTitle.text = adData.action!!.title
                holder.tvMessage.text = adData.message ?: ""
                holder.btnAction.text = adData.actionTitle ?: ""
                // The AD1 button opens the same action as a click on the card, which the wrapper's
                // item listener handles.
                holder.btnAction.setOnClickListener {
                    val action = adData.action
                    if (action != null) {
                        XFDiversionHelper().startDiversion(activity, action)
                    }
                }
                Glide.with(holder.ivContent.context)
                    .load(adData.action!!.imageUrl)
                    .into(holder.ivContent)
            } else if (holder is AD2ViewHolder) {
                val adData = data as ADData
                Glide.with(holder.ivIcon.context)
                    .load(adData.icon)
                    .into(holder.ivIcon)
                holder.tvTitle.text = adData.action!!.title
                Glide.with(holder.ivContent.context)
                    .load(adData.action!!.imageUrl)
                    .into(holder.ivContent)
            } else if (holder is BannerViewHolder) {
                val diversionList = data as List<XFDiversionHelper.Diversion>
                Glide.with(holder.ivImage.context)
                    .load(diversionList[0].imageUrl)
                    .into(holder.ivImage)
            }
        }

        /**
         * Any item that is neither `ADData` nor a list throws, so the data passed to
         * `updateAdInfo` may contain only those two kinds.
         */
        override fun getItemViewType(position: Int): Int {
            val data = getData(position)
            if (data is ADData) {
                return data.type
            } else if (data is List<*>) {
                return ADData.TYPE_BANNER
            }
            throw IllegalStateException("unsupport viewType: $position")
        }
    }
}
