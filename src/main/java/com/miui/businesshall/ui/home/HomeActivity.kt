/*
 * Runs the home screen where the user enters or picks a phone number and is shown top-up,
 * traffic-package and recommendation cards for it. Typed text passes through a TextWatcher that
 * groups the digits 3-4-4, validates the normalized number and asks the presenter to fetch
 * products. The presenter answers through the IHomeView callbacks (setChargeView, setTrafficView,
 * setSimDataView and others), which fill the card lists and banners. The normalized et_number text
 * is the current number for every step, and a visible v_mask means the user is still editing. View
 * lookup and presenter setup wait for the first post on rl_title, so all view fields stay null
 * until then.
 */
package com.miui.businesshall.ui.home

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.provider.ContactsContract
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.miui.businesshall.base.BaseActivity
import com.miui.businesshall.base.DividerItemDecoration
import com.mobile.businesshall.widget.VerticalListSpaceItemDecoration as MarginItemDecoration
import com.mobile.businesshall.base.ItemClickListener as OnItemClickListener
import com.mobile.businesshall.widget.HorizontalListSpaceItemDecoration as SpacingItemDecoration
import com.mobile.businesshall.bean.CommonProduct
import com.mobile.businesshall.bean.MnoProductList
import com.mobile.businesshall.bean.RecommendResponse.Data.ContactNoCard.NoCardItem as NoSimRecProduct
import com.mobile.businesshall.bean.RecommendResponse.Data.ContactRec.RecommendGoodThing as SimExistRecProduct
import com.mobile.businesshall.bean.SimInfo
import com.mobile.businesshall.bean.SimNumber
import com.mobile.businesshall.bean.UpdatePrivacyBean
import com.miui.businesshall.data.bean.order.FlowOrderInfo
import com.miui.businesshall.ui.home.adapter.DiscoveryAdapter
import com.mobile.businesshall.ui.main.adapter.CardsAdapter
import com.mobile.businesshall.ui.main.adapter.NoCardRecommendBannerAdapter as NoSimBannerAdapter
import com.miui.businesshall.ui.home.adapter.PhoneNumberTagAdapter
import com.miui.businesshall.ui.home.adapter.RecentNumberAdapter
import com.miui.businesshall.ui.home.adapter.SimDataPagerAdapter
import com.mobile.businesshall.ui.main.adapter.SecondRecommendBannerAdapter as SimExistBannerAdapter
import com.miui.businesshall.ui.home.viewholder.CardOnClickListener
import com.miui.businesshall.ui.settings.PersonalCenterActivity
import com.miui.businesshall.util.BusinessTrackMgr
import com.miui.businesshall.util.HomeDataPrefetcher
import com.miui.businesshall.util.KeyboardUtils
import com.miui.businesshall.util.PayManager
import com.mobile.businesshall.utils.PayResultInfo
import com.miui.businesshall.util.PermissionChecker
import com.miui.businesshall.util.PhoneNumberNormalizer
import com.mobile.businesshall.widget.CardsView
import com.miui.businesshall.view.dialog.FlowServiceDialog
import com.miui.businesshall.view.dialog.TagEditDialog
import com.miui.businesshall.util.WhiteListManager
import com.miui.common.folme.FolmeUtils
import com.miui.common.request.Request
import com.miui.common.thread.ThreadUtils
import com.miui.common.utils.DisplayUtil
import com.miui.common.utils.HintPrefs
import com.miui.common.utils.ShortcutUtils
import com.miui.common.utils.ToastUtils
import com.miui.flow.util.ActionLauncher
import com.miui.mimobile.utils.Logger
import com.miui.virtualsim.ExtraSimManager.SimManager
import com.miui.virtualsim.R
import com.miui.virtualsim.account.VirtualSimAccountManager
import com.miui.virtualsim.pay.PayResultObserver
import com.miui.virtualsim.utils.PermissionUtils
import de.greenrobot.event.EventBus
import miui.telephony.TelephonyManager
import miuix.appcompat.app.AlertDialog
import org.json.JSONObject

/**
 * Serves as the presenter's view, the click handler for the header controls, the click target for
 * product cards and the observer for payment results.
 */
class HomeActivity : BaseActivity<IHomePresenter>(), View.OnClickListener, IHomeView, CardOnClickListener, PayResultObserver {
    /**
     * Created on the first tap of tv_traffic_order. It is then refreshed by the receiver and by
     * refreshTrafficOrderView, which dismisses it when no orders are left.
     */
    private var flowServiceDialog: FlowServiceDialog? = null
    /**
     * Kept so that showUpdatePrivacy can dismiss an older privacy dialog before it builds a new
     * one.
     */
    private var updatePrivacyDialog: AlertDialog? = null
    /**
     * Non-null only when the shortcut hint stub was inflated in initMainViews.
     */
    private var shortcutView: View? = null
    /**
     * True from the first SIM broadcast of a burst until simStateChangedRunnable runs, so the
     * refreshing toast is shown once per burst.
     */
    private var isSimStatusChanging = false
    private var isSimStatusChanged = false
    /**
     * The latest order list from the presenter. It is stored only while adjustFlag is false,
     * meaning a miPhoneTrafficCategory card is on screen.
     */
    private var trafficOrderList: ArrayList<FlowOrderInfo>? = null
    var vp_sim_data: ViewPager? = null
    var rl_main: ConstraintLayout? = null
    /**
     * Debounced SIM refresh. It updates the dialog's card list, clears the presenter's SIM info
     * and rebuilds the cache with slot -1 for whatever number is currently typed.
     */
    private val simStateChangedRunnable = Runnable {
        Logger.debug(TAG, "mSimStateChangedRunnable run")
        flowServiceDialog?.updateCardListView()
        isSimStatusChanging = false
        isSimStatusChanged = true
        mPresenter?.resetSimInfoList()
        mPresenter?.initSimCache(-1, PhoneNumberNormalizer.normalize(et_number?.text?.toString()))
    }
    /**
     * Starts true and turns false while a miPhoneTrafficCategory product is shown. The change from
     * true to false is what triggers the first order fetch in setTrafficView.
     */
    private var adjustFlag = true
    /**
     * The first SIM_STATE_CHANGED delivery after registration is skipped, so only later deliveries
     * start a refresh.
     */
    private var isBroadcastFirstReceived = true

    var rl_title: ViewGroup? = null
    var v_scroll: NestedScrollView? = null
    var v_sim_data: Group? = null
    var rv_no_sim: RecyclerView? = null
    var rv_recent: RecyclerView? = null
    var rv_tags: RecyclerView? = null
    var iv_pick_contact: ImageView? = null
    var iv_edit: ImageView? = null  // 点开标签编辑框icon
    var tv_save: TextView? = null
    var tv_traffic_order: TextView? = null
    var tv_wrong: TextView? = null
    var tv_title: TextView? = null
    var et_number: EditText? = null
    var v_mask: View? = null
    var v_phone_number: ViewGroup? = null
    var ll_charge: ViewGroup? = null
    var ll_traffic: ViewGroup? = null
    var rl_traff: ViewGroup? = null
    var cv_charge: CardsView? = null
    var cv_traffic_service: CardsView? = null
    var ll_recommend: ViewGroup? = null
    var ll_traffic_service: ViewGroup? = null
    var rl_tags: ViewGroup? = null
    var rl_save: ViewGroup? = null
    var rv_banners: RecyclerView? = null
    var tv_info: TextView? = null

    /**
     * Reformats and validates the number field. Its own rewrites go through setPhoneText with
     * removeWatcher true, so they do not enter the watcher again.
     */
    var phoneNumberObserver: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val length = s?.length ?: 0
            // Grouping happens only when a character is added at the end. For example, typing the
            // fourth digit turns "1381" into "138 1", and the ninth character turns "138 12345"
            // into "138 1234 5". Edits in the middle and deletions keep the text as typed.
            if (start == length - 1) {
                if (length == 4) {
                    setPhoneText("${s?.subSequence(0, 3)} ${s?.get(3)?.toString()}", true)
                } else if (length == 9 && s?.get(3).toString() == " ") {
                    setPhoneText("${s?.subSequence(0, 8)} ${s?.get(8)}", true)
                }
            }
        }

        // Posting with no delay postpones the check until the current edit has finished, so the
        // text read here already includes any reformatting done in onTextChanged.
        override fun afterTextChanged(s: Editable?) {
            handler.postDelayed({
                val userInput = PhoneNumberNormalizer.normalize(et_number?.text.toString())
                // An empty field shows the contacts icon. Any input shows the delete icon, and the
                // same button then clears the field.
                if (userInput == "") {
                    iv_pick_contact?.setImageDrawable(getDrawable(R.drawable.bh_ic_contacts))
                    iv_pick_contact?.contentDescription = getString(R.string.bh_get_charge_phone_number)
                } else {
                    iv_pick_contact?.setImageDrawable(getDrawable(R.drawable.bh_ic_del))
                    iv_pick_contact?.contentDescription = getString(R.string.bh_delete_edited_phone_number)
                }
                // Only the length is checked here. "13812345678" passes with 11 digits and
                // "1441234567890" passes with 13 digits starting "144", but a 12-digit "144…"
                // number fails. The leading '1' is tested below.
                var isNormalNumber = userInput.length == 11 && !userInput.startsWith("144") ||
                        userInput.length == 13 && userInput.startsWith("144")
                // A number of valid length ends editing mode: the keyboard, mask, recent list and
                // cursor are all hidden.
                if (isNormalNumber) {
                    iv_pick_contact?.setImageDrawable(getDrawable(R.drawable.bh_ic_contacts))
                    iv_pick_contact?.contentDescription = getString(R.string.bh_get_charge_phone_number)
                    KeyboardUtils.hideKeyboard(et_number)
                    v_mask?.visibility = View.GONE
                    v_phone_number?.setBackgroundColor(Color.TRANSPARENT)
                    rv_recent?.visibility = View.GONE
                    et_number?.isCursorVisible = false
                    // A number of the right length not starting with '1' is rejected.
                    // isNormalNumber is then forced false so the branch below also runs.
                    if (userInput.startsWith('1')) {
                        // Rewrites the field in display form, for example "13812345678" in grouped
                        // form, while the watcher is detached.
                        setPhoneText(PhoneNumberNormalizer.formatForDisplay(userInput), true)
                        tv_wrong?.visibility = View.GONE
                        // The number is recorded as recent, the matching saved tag is selected,
                        // and the save row is shown only when no tag holds this number yet.
                        recentNumberAdapter?.addNumber(userInput)
                        val position = phoneNumberTagAdapter?.findTag(userInput) ?: -1
                        rl_save?.visibility = if (position >= 0) View.GONE else View.VISIBLE
                        updateContactName(userInput)
                        phoneNumberTagAdapter?.setSelectedPosition(position)
                        // Slot -1 makes the presenter fetch products by this number instead of by
                        // a SIM slot.
                        mPresenter?.scheduleFetchDataBySim(-1, userInput)
                    } else {
                        tv_wrong?.visibility = View.VISIBLE
                        tv_wrong?.setText(R.string.bh_wrong_number_hint)
                        isNormalNumber = false
                    }
                } else {
                    tv_wrong?.visibility = View.GONE
                }
                // For an incomplete or rejected number, the recent list is filtered by the partial
                // input, saving and tag selection are cleared, and every product card is disabled.
                if (!isNormalNumber) {
                    tv_info?.visibility = View.GONE
                    rv_recent?.visibility = View.VISIBLE
                    rl_save?.visibility = View.GONE
                    phoneNumberTagAdapter?.setSelectedPosition(-1)
                    recentNumberAdapter?.search(userInput)
                    disableViews()
                }
            }, 0)
        }
    }
    /**
     * Selecting a SIM page stores its slot in the presenter's cache, asks for that slot's number,
     * and shows the product area only when that slot has a SIM inserted.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            mPresenter?.getCurrentCacheData()?.curSlotId = position
            mPresenter?.prepareShowPhoneNum(null, position)
            if (mPresenter?.getCurrentCacheData()?.simInfoList?.get(position)?.isInserted == true) {
                setProductViewVisibility(true)
            } else {
                setProductViewVisibility(false)
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }
    /**
     * Handles four kinds of broadcast: SIM state, connectivity or airplane mode, the minute tick
     * and the data-correction notice.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when {
                TextUtils.equals(intent?.action, ACTION_SIM_STATE_CHANGED) -> {
                    // Each broadcast removes the pending runnable and posts it again 4000 ms
                    // later. A burst of changes at 0, 1 and 2 s therefore gives one refresh, at 6
                    // s.
                    if (!isBroadcastFirstReceived) {
                        val simState = TelephonyManager.getDefault().simState
                        Logger.debug(TAG, "sim state changed: simState=$simState")
                        if (!isSimStatusChanging) {
                            isSimStatusChanging = true
                            ToastUtils.show(R.string.bh_refreshing_sim_state, Toast.LENGTH_LONG)
                        }
                        handler.removeCallbacks(simStateChangedRunnable)
                        handler.postDelayed(simStateChangedRunnable, 4000)
                    } else {
                        isBroadcastFirstReceived = false
                    }
                }

                // Network changes only refresh the card list inside the order dialog, if that
                // dialog exists.
                intent?.action == ConnectivityManager.CONNECTIVITY_ACTION || intent?.action == Intent.ACTION_AIRPLANE_MODE_CHANGED -> {
                    flowServiceDialog?.updateCardListView()
                }

                // The system sends TIME_TICK once a minute. The SIM pager uses it to redraw its
                // time text.
                intent?.action == Intent.ACTION_TIME_TICK -> {
                    handler.post {
                        simDataPagerAdapter?.refreshTime()
                    }
                }

                // A correction-succeeded broadcast starts the same spinner and adjust request as a
                // manual adjustment.
                TextUtils.equals(intent?.action, ACTION_SIM_SHOULD_ADJUST)-> {
                    adjustSimPkgData()
                }
            }
        }
    }
    /**
     * A main-thread handler used for all delayed UI work. onDestroy clears every pending callback
     * on it.
     */
    private var handler = Handler()
    /**
     * Set by the first posted onStart block. It decides whether onNewIntent processes intents,
     * whether later starts adjust data, and whether onDestroy unregisters.
     */
    private var mInit = false
    /**
     * Set by a charge or traffic deep link, or by a contact pick. The next onStart then skips one
     * data adjustment and clears the flag.
     */
    private var shouldScrollToView = false
    /**
     * A one-shot flag used by selectScrollToCharge, armed only by a deep link with a charge or
     * traffic purpose.
     */
    private var selectPhoneNumberOtherPage = false
    private var purpose: String? = null
    private var simDataPagerAdapter: SimDataPagerAdapter? = null
    private var discoveryAdapter: DiscoveryAdapter? = null
    private var simExistBannerAdapter: SimExistBannerAdapter? = null
    private var noSimBannerAdapter: NoSimBannerAdapter? = null
    private var phoneNumberTagAdapter: PhoneNumberTagAdapter? = null
    private var recentNumberAdapter: RecentNumberAdapter? = null
    /**
     * Set only by adjustSimPkgData. Success and failure callbacks show a toast and stop the
     * animation only while it is set, so adjustments started from onStart finish silently.
     */
    private var isAdjusting = false

    /**
     * The soft-input mode keeps the keyboard hidden at launch and stops it from resizing the
     * layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        setContentView(R.layout.bh_activity_home)

        rl_title = findViewById(R.id.rl_title)
        // Inflation and data setup wait for rl_title's first post. Until then every view field is
        // null, which is why the code uses ?. throughout.
        rl_title?.post {
            initMainViews()
            initData()
        }
    }

    private fun initMainViews() {
        // A ViewStub can be inflated only once, so initMainViews must run exactly once.
        val vsMainStub = findViewById<ViewStub>(R.id.vs_bh_activity_main_stub)
        val mainContent = vsMainStub.inflate()
        // 获取布局控件
        v_scroll = mainContent.findViewById(R.id.v_scroll)
        v_sim_data = mainContent.findViewById(R.id.v_sim_data)
        vp_sim_data = mainContent.findViewById(R.id.vp_sim_data)
        rl_main = mainContent.findViewById(R.id.rl_main)
        rv_no_sim = mainContent.findViewById(R.id.rv_no_sim)
        rv_recent = mainContent.findViewById(R.id.rv_recent)
        rv_tags = mainContent.findViewById(R.id.rv_tags)
        iv_pick_contact = mainContent.findViewById(R.id.iv_pick_contact)
        iv_edit = mainContent.findViewById(R.id.iv_edit)
        tv_save = mainContent.findViewById(R.id.tv_save)
        tv_traffic_order = mainContent.findViewById(R.id.tv_traffic_order)
        tv_wrong = mainContent.findViewById(R.id.tv_wrong)
        tv_title = mainContent.findViewById(R.id.tv_title)
        et_number = mainContent.findViewById(R.id.et_number)
        v_mask = mainContent.findViewById(R.id.v_mask)
        v_phone_number = mainContent.findViewById(R.id.v_phone_number)
        ll_charge = mainContent.findViewById(R.id.ll_charge)
        ll_traffic = mainContent.findViewById(R.id.ll_traffic)
        rl_traff = mainContent.findViewById(R.id.rl_traff)
        cv_charge = mainContent.findViewById(R.id.cv_charge)
        cv_traffic_service = mainContent.findViewById(R.id.cv_traffic_service)
        ll_recommend = mainContent.findViewById(R.id.ll_recommend)
        ll_traffic_service = mainContent.findViewById(R.id.ll_traffic_service)
        rl_tags = mainContent.findViewById(R.id.rl_tags)
        rl_save = mainContent.findViewById(R.id.rl_save)
        rv_banners = mainContent.findViewById(R.id.rv_banners)
        tv_info = mainContent.findViewById(R.id.tv_info)

        FolmeUtils.applyTouchScale(findViewById<ImageView>(R.id.iv_personal))
        FolmeUtils.applyTouchScale(iv_pick_contact)
        FolmeUtils.applyTouchAlpha(iv_edit)
        FolmeUtils.applyTouchAlpha(tv_save)
        FolmeUtils.applyTouchAlpha(tv_traffic_order)
        findViewById<ImageView>(R.id.iv_personal).setOnClickListener(this)
        iv_pick_contact?.setOnClickListener(this)
        iv_edit?.setOnClickListener(this)
        et_number?.setOnClickListener(this)
        tv_save?.setOnClickListener(this)
        tv_traffic_order?.setOnClickListener(this)
        // The underline flag is ORed into the existing paint flags so the other flags are kept.
        tv_traffic_order?.paint?.let { it.flags = it.flags or Paint.UNDERLINE_TEXT_FLAG }
        tv_traffic_order?.paint?.isAntiAlias = true

        simDataPagerAdapter = SimDataPagerAdapter(this, null)
        vp_sim_data?.adapter = simDataPagerAdapter
        // A negative page margin pulls neighbouring SIM pages 27.63 dp into each page's space.
        vp_sim_data?.pageMargin = DisplayUtil.dip2px(-27.63f)
        vp_sim_data?.addOnPageChangeListener(pageChangeListener)

        // 是否包含id == com.miui.virtualsim.shortcut.id.SHORTCUT_ID_BH的快捷方式
        if (HintPrefs.getBoolean("should_show_shortcut_hint", true)
            && !ShortcutUtils.hasShortcut(this, R.drawable.bh_ic_app, "com.miui.virtualsim.shortcut.id.SHORTCUT_ID_BH")) {
            shortcutView = findViewById<ViewStub>(R.id.vs_shortcut).inflate()
            shortcutView?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    HintPrefs.putBoolean("should_show_shortcut_hint", false)
                    shortcutView?.visibility = View.GONE
                }
            })

            shortcutView?.findViewById<TextView>(R.id.tv_add)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    HintPrefs.putBoolean("should_show_shortcut_hint", false)
                    shortcutView?.visibility = View.GONE
                    // Without the shortcut permission, no shortcut is created. A dialog instead
                    // offers to open the app's details page in system settings.
                    if (PermissionUtils.hasShortcutPermission(this@HomeActivity)) {
                        ToastUtils.show(R.string.bh_add_succeed, Toast.LENGTH_SHORT)
                        ShortcutUtils.createShortcut(this@HomeActivity, R.string.bh_app_name, R.drawable.bh_ic_app,
                            HomeActivity::class.java.name, "com.miui.virtualsim.shortcut.id.SHORTCUT_ID_BH")
                    } else {
                        AlertDialog.Builder(this@HomeActivity)
                            .setTitle(R.string.xf_shortcut_permission_title)
                            .setMessage(R.string.xf_shortcut_permission)
                            .setPositiveButton(R.string.mm_confirm) { _, _ ->
                                ActionLauncher.openAppDetails(this@HomeActivity, packageName)
                            }
                            .create().show()
                    }
                }
            })
        }
        // Touching the mask ends editing mode. An empty field counts as valid, so only a non-empty
        // invalid number shows the error. Returning true consumes the touch.
        v_mask?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                KeyboardUtils.hideKeyboard(et_number)
                v_mask?.visibility = View.GONE
                v_phone_number?.setBackgroundColor(Color.TRANSPARENT)
                rv_recent?.visibility = View.GONE
                et_number?.isCursorVisible = false
                iv_pick_contact?.setImageDrawable(getDrawable(R.drawable.bh_ic_contacts))
                iv_pick_contact?.contentDescription = getString(R.string.bh_get_charge_phone_number)
                val userInput = et_number?.text.toString().trim()
                val isNumber = if (TextUtils.isEmpty(userInput)) {
                    true
                } else {
                    isNormalNumber(userInput)
                }
                if (!isNumber) {
                    tv_wrong?.visibility = View.VISIBLE
                    tv_wrong?.setText(R.string.bh_wrong_number_hint)
                }
                return true
            }

        })
        // Returning true while the mask is visible blocks scrolling during editing.
        v_scroll?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return v_mask != null && v_mask!!.visibility == View.VISIBLE
            }

        })
        // Returns false, so after the focus request the EditText still handles the touch and the
        // click listener still fires.
        et_number?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                et_number?.requestFocusFromTouch()
                return false
            }

        })
        et_number?.addTextChangedListener(phoneNumberObserver)
    }

    /**
     * The presenter is created first because the receiver, processIntent and the callbacks below
     * all go through mPresenter. EventBus registration is what lets onEvent receive events.
     */
    private fun initData() {
        mPresenter = HomePresenter(this, HomeModel())

        EventBus.getDefault().register(this)
        val filter = IntentFilter().apply {
            addAction(ACTION_SIM_STATE_CHANGED)
            addAction(ACTION_SIM_SHOULD_ADJUST)
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED)
            addAction(Intent.ACTION_TIME_TICK)
        }
        registerReceiver(receiver, filter)

        mPresenter?.onCreate()
        if (!WhiteListManager.isInWhiteList()) {
            mPresenter?.checkWhiteList()
        }

        // mInit is still false here, so processIntent takes its first-run branch.
        processIntent(intent)

        // After the account refresh, the order view is rebuilt only if a miPhone category is shown
        // and a non-empty order list is already stored.
        SimManager.getInstance().refreshAccountInfo(object: Request.SuccessListener {
            override fun onSuccess(result: JSONObject?) {
                if (!adjustFlag && trafficOrderList != null) {
                    if (trafficOrderList!!.size > 0) {
                        refreshTrafficOrderView()
                    }
                }
            }
        }, InitDataErrorListener())

        HomeDataPrefetcher.prefetch()
        // When contacts finish loading, the name label and both number lists are redrawn so they
        // show contact names.
        PhoneNumberInfoCache.registerObserver(object : PhoneNumberInfoCache.ContactUpdateObserver {
            override fun onUpdate() {
                updateContactName(PhoneNumberNormalizer.normalize(et_number?.text.toString()))
                recentNumberAdapter?.notifyDataSetChanged()
                phoneNumberTagAdapter?.notifyDataSetChanged()
            }
        })
        PhoneNumberInfoCache.loadContactsAsync()
    }

    /**
     * Intents that arrive before the first onStart block sets mInit are not processed here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (mInit && intent != null) {
            processIntent(intent)
        }
    }

    private fun processIntent(intent: Intent) {
        var goTo: String? = ""
        var slotId = -1
        var channel = "mi-hall"
        var prefillPhoneNumber = ""
        var agreePrivacyOnce = false
        val bundle = intent.extras
        val data = intent.data

        if (data != null && TextUtils.equals(data.scheme, "businesshall") && TextUtils.equals(data.host, "main")) {
            prefillPhoneNumber = data.getQueryParameter("phoneNumber") ?: ""
            data.getQueryParameter("purpose")?.let {
                purpose = it
            }
            channel = data.getQueryParameter("channel") ?: "mi-hall"

            // A charge or traffic purpose arms both scroll flags. The page scrolls once products
            // load, and the next onStart skips its adjustment.
            if (listOf(PURPOSE_CHARGE, PURPOSE_TRAFFIC).contains(purpose)) {
                shouldScrollToView = true
                selectPhoneNumberOtherPage = true
            }
        }
        if (bundle != null) {
            // If the extras have no slotId, the presenter's current slot is used, or -1 when there
            // is no presenter.
            slotId = bundle.getInt("slotId", mPresenter?.getCurSlotId() ?: -1)
            channel = bundle.getString("launchfrom", "mi-hall")
            goTo = bundle.getString("goto", "")
            prefillPhoneNumber = bundle.getString("phoneNumber", "")
            agreePrivacyOnce = bundle.getBoolean("agree_privacy_once", false)
        }
        mPresenter?.setChannel(channel)
        // On first launch, the privacy terms are checked or accepted before the SIM cache is built
        // with the launch slot and number.
        if (!mInit) {
            // 未检查过更新条款，先更新条款
            if (agreePrivacyOnce) {
                mPresenter?.agreePrivacy()
            } else {
                mPresenter?.checkUpdatePrivacy()
            }
            mPresenter?.initSimCache(slotId, prefillPhoneNumber)
        } else {
            val normalizedPhone = PhoneNumberNormalizer.normalize(et_number?.text.toString())
            // The current field is kept only when no number was passed and the field already holds
            // a valid number. For example, a prefill of "" with a valid typed number skips the
            // call, but an empty prefill with an invalid field still calls prepareShowPhoneNum.
            val isNumberEmpty = TextUtils.isEmpty(prefillPhoneNumber) && isNormalNumber(normalizedPhone)
            if (!isNumberEmpty) {
                mPresenter?.prepareShowPhoneNum(prefillPhoneNumber, -1)
            }
        }
        // With any goto value, the page scrolls after the next layout pass. The listener removes
        // itself, so this happens once.
        if (!TextUtils.isEmpty(goTo)) {
            // 需要跳转充值/流量界面
            v_phone_number?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    v_phone_number?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    scrollToCharge()
                }
            })
        }
    }

    /**
     * This block is queued behind the init post from onCreate. On first start it therefore runs
     * after initialization and only sets mInit.
     */
    override fun onStart() {
        super.onStart()
        rl_title?.post {
            if (mInit) {
                // Later starts re-adjust SIM package data for the typed number unless a deep link
                // or contact pick asked to skip once.
                if (!shouldScrollToView) {
                    mPresenter?.adjustSimPkgData(-1, PhoneNumberNormalizer.normalize(et_number?.text.toString()), true)
                } else {
                    shouldScrollToView = !shouldScrollToView
                }
                // Hides the hint once the shortcut exists, for example after it was added from the
                // hint's own button.
                if (shortcutView != null &&
                    ShortcutUtils.hasShortcut(this, R.drawable.bh_ic_app, "com.miui.virtualsim.shortcut.id.SHORTCUT_ID_BH")) {
                    shortcutView?.visibility = View.GONE
                }
            } else {
                mInit = true
            }

            // Order data is fetched on start only while a miPhone category is shown and an account
            // is present.
            if (!adjustFlag && VirtualSimAccountManager.getInstance().hasXiaomiAccount()) {
                mPresenter?.fetchTrafficOrderData()
            }
        }
    }

    /**
     * When IS_SECURITY_CENTER_SUPPORTED is false, the whole SIM data group stays hidden and the
     * list is ignored.
     */
    override fun setSimDataView(simInfoList: ArrayList<SimInfo>?, curSlot: Int) {
        Logger.debug(TAG, "call setSimDataView $curSlot")
        if (!IS_SECURITY_CENTER_SUPPORTED) {
            v_sim_data?.visibility = View.GONE
            return
        } else {
            v_sim_data?.visibility = View.VISIBLE
        }
        if (simInfoList != null) {
            // The page listener is removed while the adapter and current item change, so these
            // programmatic changes do not call onPageSelected or the presenter.
            vp_sim_data?.removeOnPageChangeListener(pageChangeListener)
            simDataPagerAdapter?.setSimInfoList(simInfoList)
            val simCount = simInfoList.size
            // A slot outside the list, such as -1, keeps the page that is already shown.
            if (curSlot in 0 until simCount) {
                vp_sim_data?.currentItem = curSlot
            }
            vp_sim_data?.addOnPageChangeListener(pageChangeListener)
            if (vp_sim_data != null) {
                val simInfo = simInfoList[vp_sim_data!!.currentItem]
                // Products show for an inserted SIM. They also show for an empty slot when the
                // device reports 0 SIM cards, but they are hidden for an empty slot while another
                // slot holds a SIM.
                setProductViewVisibility(
                    if (simInfo.isInserted) {
                        true
                    } else {
                        (mPresenter?.getSimCardCount() ?: 0) == 0
                    }
                )
            }
        }
    }

    override fun setPhoneNumberView(curPhoneNumber: String?, simNumberList: List<SimNumber>?,
                                    tagsNumberList: ArrayList<String>?, recentNumberList: ArrayList<String>?) {
        // Both adapters are created on the first call and reused; later calls only replace their
        // data.
        if (phoneNumberTagAdapter == null) {
            phoneNumberTagAdapter = PhoneNumberTagAdapter(this)
            rv_tags?.adapter = phoneNumberTagAdapter
            rv_tags?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            rv_tags?.addItemDecoration(SpacingItemDecoration(DisplayUtil.dip2px(12f)))
            phoneNumberTagAdapter?.setOnItemClickListener(object : OnItemClickListener {
                override fun onClick(view: View?, position: Int) {
                    // A tag tap writes the formatted number while the watcher is attached, so the
                    // normal validation and fetch path runs.
                    if (position < 0) {
                        return
                    }
                    val tagNumber = phoneNumberTagAdapter?.getTag(position)
                    et_number?.setText(PhoneNumberNormalizer.formatForDisplay(tagNumber ?: ""))
                    et_number?.setSelection(et_number!!.text.length)
                }

                override fun onDelete(view: View?, position: Int) {
                }

            })
        }
        phoneNumberTagAdapter?.setData(simNumberList, tagsNumberList, curPhoneNumber)
        // The edit icon needs saved tags, while SIM numbers alone are enough to show the tag row.
        if (tagsNumberList != null && tagsNumberList.size > 0) {
            iv_edit?.visibility = View.VISIBLE
            rl_tags?.visibility = View.VISIBLE
        } else {
            iv_edit?.visibility = View.GONE
            rl_tags?.visibility = if ((simNumberList?.size ?: 0) > 0) View.VISIBLE else View.GONE
        }

        if (recentNumberAdapter == null) {
            recentNumberAdapter = RecentNumberAdapter()
            rv_recent?.layoutManager = LinearLayoutManager(this)
            rv_recent?.adapter = recentNumberAdapter
            recentNumberAdapter?.setOnItemClickListener(object: OnItemClickListener {
                override fun onClick(view: View?, position: Int) {
                    val number = recentNumberAdapter?.getNumber(position) ?: ""
                    // The recent number is set with the watcher attached, so afterTextChanged
                    // validates it and fetches products.
                    setPhoneText(number, false)
                }

                override fun onDelete(view: View?, position: Int) {
                    val number = recentNumberAdapter?.getNumber(position) ?: ""
                    recentNumberAdapter?.deleteNumber(number)
                }

            })
        }
        recentNumberAdapter?.setData(recentNumberList)

        // A null number leaves the field as it is.
        if (curPhoneNumber != null) {
            setPhoneText(PhoneNumberNormalizer.formatForDisplay(curPhoneNumber), false)
        }
    }

    override fun updateSimNumberTags(simNumbers: List<SimNumber>?) {
        phoneNumberTagAdapter?.setSimNumbers(simNumbers)
    }

    override fun getTagsNumber(): ArrayList<String>? {
        return phoneNumberTagAdapter?.getTags()
    }

    /**
     * Sets the field and moves the cursor to its end, detaching the watcher when asked so the
     * change is not validated again. An empty result makes the presenter fetch by SIM with no
     * number. The non-null assertion means this must not run before initMainViews.
     */
    override fun setPhoneText(newPhoneNumber: String?, removeWatcher: Boolean) {
        if (removeWatcher) {
            et_number?.removeTextChangedListener(phoneNumberObserver)
        }
        et_number?.setText(newPhoneNumber ?: "")
        et_number?.setSelection(et_number!!.text.length)
        if (removeWatcher) {
            et_number?.addTextChangedListener(phoneNumberObserver)
        }
        if (TextUtils.isEmpty(et_number?.text.toString())) {
            mPresenter?.scheduleFetchDataBySim(-1, null)
        }
    }

    /**
     * Scrolls 300 ms later, and only when the field still holds this number.
     */
    override fun sameOrNullPhoneNumberToScroll(phoneNumber: String?) {
        if (PhoneNumberNormalizer.normalize(et_number?.text.toString()) == phoneNumber) {
            handler.postDelayed({
                selectScrollToCharge()
            }, 300)
        }
    }

    /**
     * Starts a manual adjustment and spins the view with this numeric id. runCatching keeps a
     * missing view or animation from ending the adjustment.
     */
    fun adjustSimPkgData() {
        // 数据校准
        isAdjusting = true
        runCatching {
            findViewById<View>(2131362288)
                .startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_adjust))
        }
        mPresenter?.adjustSimPkgData(-1, null, true)
    }

    override fun adjustFailure() {
        // Adjustments not started by adjustSimPkgData produce no toast.
        if (!isAdjusting) return
        isAdjusting = false
        Logger.debug("BH-HomePresenter", "adjust failed")
        ToastUtils.show(R.string.bh_adjust_failed, Toast.LENGTH_SHORT)
        runCatching { findViewById<View>(2131362288).clearAnimation() }
    }

    override fun adjustSuccess() {
        // Same guard as adjustFailure: only a manual adjustment shows the success toast and stops
        // the spin.
        if (!isAdjusting) return
        isAdjusting = false
        Logger.debug("BH-HomePresenter", "traffic sim data adjust success")
        ToastUtils.show(R.string.bh_adjust_success_bill, Toast.LENGTH_SHORT)
        runCatching { findViewById<View>(2131362288).clearAnimation() }
    }

    /**
     * An empty tip changes nothing. A non-empty tip replaces the save row with the tip text.
     */
    override fun setNoticeView(errorTip: String?) {
        if (!TextUtils.isEmpty(errorTip)) {
            rl_save?.visibility = View.GONE
            tv_wrong?.visibility = View.VISIBLE
            tv_wrong?.text = errorTip
        }
    }

    /**
     * The charge card shows when either the regular or the activity list has items. A dataFlag of
     * "disable" shows the cards as not valid.
     */
    override fun setChargeView(commonProduct: CommonProduct?, phoneNumber: String?) {
        Logger.info(TAG, "call setChargeView")
        val llCharge = ll_charge ?: return
        if (commonProduct != null && (commonProduct.data?.isEmpty() == false || commonProduct.activityData?.isEmpty() == false)) {
            llCharge.visibility = View.VISIBLE
            val textColor = commonProduct.textColor ?: TEXT_COLOR_BLUE
            cv_charge?.setItemColor(getItemColor(textColor))?.setItemDisableColor(getItemDisableColor(textColor))
                ?.setPhoneNumber(phoneNumber)
                ?.setBindToNumber(true)
                ?.setValid(!TextUtils.equals(commonProduct.dataFlag, "disable"))
                ?.setOnCardClick(this)
                ?.setData(commonProduct.data, commonProduct.activityData)
            val params = llCharge.layoutParams as ConstraintLayout.LayoutParams
            // More than 6 items in total makes the bottom margin 10.91 dp, otherwise it is 32.72
            // dp. For example, 4 regular items plus 3 activity items make 7, so the margin is
            // 10.91 dp.
            if ((commonProduct.data?.size ?: 0) + (commonProduct.activityData?.size ?: 0) > 6) {
                params.bottomMargin = DisplayUtil.dip2px(10.91f)
            } else {
                params.bottomMargin = DisplayUtil.dip2px(32.72f)
            }
            llCharge.layoutParams = params
        } else {
            llCharge.visibility = View.GONE
        }
        // A scroll is always attempted. selectScrollToCharge does nothing unless a deep link armed
        // it.
        llCharge.postDelayed({ selectScrollToCharge() }, 300)
    }

    /**
     * Rebuilds one traffic card per category. The child at index 0 of ll_traffic stays in place,
     * and the generated cards start at index 1, which enableViews and disableViews also assume.
     */
    override fun setTrafficView(productList: List<CommonProduct>?, phoneNumber: String?) {
        Logger.info(TAG, "call setTrafficView")
        val llTraffic = ll_traffic ?: return
        if (productList.isNullOrEmpty()) {
            rl_traff?.visibility = View.GONE
            adjustFlag = true
        } else {
            // Removes the cards from the previous call and keeps the first child.
            if (llTraffic.childCount > 1) {
                llTraffic.removeViews(1, llTraffic.childCount - 1)
            }
            // Categories with no regular and no activity items are dropped before any card is
            // built.
            val filterList = productList
                .filter { (it.data?.size ?: 0) > 0 || (it.activityData?.size ?: 0) > 0 }
            var isMiPhoneCardExist = false   //是否同时存在miPhoneTrafficCategory
            for ((index, product) in filterList.withIndex()) {
                if (product.category == "miPhoneTrafficCategory") {
                    isMiPhoneCardExist = true
                }
                val isValid = product.dataFlag != "disable"
                if (isValid) {
                    if (product.category == "monthTrafficCategory" || product.category == "dayTrafficCategory") {
                    }
                }
                val view = CardsView(this).apply {
                    val textColor = product.textColor ?: TEXT_COLOR_BLUE
                    setItemColor(getItemColor(textColor))
                    setItemDisableColor(getItemDisableColor(textColor))
                    setTitle(product.categoryDesc ?: "")
                    setMoreText(getString(R.string.bh_more_traffic_pkg))
                    setCommonLines(1)
                    setType(CardsAdapter.VIEW_TYPE_TRAFFIC)
                    setPhoneNumber(phoneNumber)
                    // The card is bound to the number only when bindToNumber equals 1.
                    setBindToNumber(product.bindToNumber?.toInt() == 1)
                    setValid(isValid)
                    setData(product.data, product.activityData)
                    setOnCardClick(this@HomeActivity)
                }
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // A card gets a 21.82 dp top gap only when the previous card had 3 or fewer items.
                // For example, after a card with 2 items the gap is added, and after one with 5 it
                // is not.
                if (index > 0) {
                    if (((filterList[index - 1].data?.size ?: 0) + (filterList[index - 1].activityData?.size ?: 0)) <= 3) {
                        params.topMargin = DisplayUtil.dip2px(21.82f)
                    }
                }
                llTraffic.addView(view, params)
            }
            if (filterList.isNotEmpty()) {
                val layoutParams = rl_traff?.layoutParams as ConstraintLayout.LayoutParams
                // The last card's item count sets the bottom margin: more than 3 gives 10.91 dp,
                // otherwise 32.72 dp.
                if ((filterList[filterList.size - 1].data?.size ?: 0) + (filterList[filterList.size - 1].activityData?.size ?: 0) > 3) {
                    layoutParams.bottomMargin = DisplayUtil.dip2px(10.91f)
                } else {
                    layoutParams.bottomMargin = DisplayUtil.dip2px(32.72f)
                }
                rl_traff?.layoutParams = layoutParams
            }
            rl_traff?.visibility = if (filterList.isNotEmpty()) View.VISIBLE else View.GONE
            // 查询信小蜜套餐详情
            tv_traffic_order?.visibility =
                if (isMiPhoneCardExist) {
                    if (adjustFlag) {
                        mPresenter?.fetchTrafficOrderData()
                    }
                    adjustFlag = false
                    View.VISIBLE
                } else {
                    adjustFlag = true
                    View.GONE
                }
        }
        llTraffic.postDelayed({ selectScrollToCharge() }, 300)
    }

    /**
     * Starts at index 1, so the fixed first child of ll_traffic is skipped.
     */
    override fun enableViews() {
        cv_charge?.enable()
        for (i in 1 until (ll_traffic?.childCount ?: 0)) {
            (ll_traffic?.getChildAt(i) as? CardsView)?.enable()
        }
    }

    /**
     * Uses the same index range as enableViews, for the generated traffic cards only.
     */
    override fun disableViews() {
        cv_charge?.disable()
        for (i in 1 until (ll_traffic?.childCount ?: 0)) {
            (ll_traffic?.getChildAt(i) as? CardsView)?.disable()
        }
    }

    /**
     * A list that arrives while no miPhone category is shown is dropped and does not replace
     * trafficOrderList.
     */
    override fun setTrafficOrderView(orderList: ArrayList<FlowOrderInfo>?) {
        if (!adjustFlag) {
            trafficOrderList = orderList
            refreshTrafficOrderView()
        }
    }

    /**
     * Keeps misim orders whose mmId package is active, newMisim orders whose subMmId package is
     * active, and every virtualsim order. All other categories are dropped. For example, 3 orders
     * with one inactive misim give a count of 2 in the link text.
     */
    private fun refreshTrafficOrderView() {
        var list: ArrayList<FlowOrderInfo>? = null
        if (trafficOrderList != null) {
            if (trafficOrderList!!.size > 0) {
                list = ArrayList()
                for (orderInfo in trafficOrderList!!) {
                    if (orderInfo.operatorCategory == "misim") {
                        if (SimManager.getInstance().isPackageActive(orderInfo.misimInfo!!.mmId)) {
                            list.add(orderInfo)
                        }
                    } else if (orderInfo.operatorCategory == "newMisim") {
                            if (SimManager.getInstance().isPackageActive(orderInfo.newMisimInfo!!.subMmId)) {
                                list.add(orderInfo)
                            }
                    } else if (orderInfo.operatorCategory == "virtualsim") {
                        list.add(orderInfo)
                    }
                }
            }
        }
        // With no field yet, the dialog is left untouched.
        val tvTrafficOrder = tv_traffic_order ?: return
        var isUpdateDialog = false
        if (list != null && list.size > 0) {
            tvTrafficOrder.visibility = View.VISIBLE
            tvTrafficOrder.text = getString(R.string.bh_traffic_order, list.size)
            isUpdateDialog = true
        } else {
            tvTrafficOrder.visibility = View.GONE
        }
        // A non-empty filtered list refreshes the open dialog, and an empty one dismisses it.
        if (isUpdateDialog) {
            flowServiceDialog?.updateList(list!!)
        } else {
            flowServiceDialog?.dismiss()
        }
    }

    /**
     * Visibility depends only on the regular data list. The activity list is passed on but not
     * counted. Visibility is written only when it changes.
     */
    override fun setTrafficServerView(commonProduct: CommonProduct?, phoneNumber: String?) {
        val llTrafficService = ll_traffic_service ?: return
        val dataSize = commonProduct?.data?.size ?: 0
        if (dataSize == 0) {
            if (llTrafficService.visibility != View.GONE) {
                llTrafficService.visibility = View.GONE
            }
        } else {
            if (llTrafficService.visibility != View.VISIBLE) {
                llTrafficService.visibility = View.VISIBLE
            }
            cv_traffic_service?.setItemColor(getItemColor(commonProduct?.textColor ?: TEXT_COLOR_BLUE))
                ?.setItemDisableColor(getItemDisableColor(commonProduct?.textColor ?: TEXT_COLOR_BLUE))
                ?.setPhoneNumber(phoneNumber)
                ?.setData(commonProduct?.data, commonProduct?.activityData)
        }
    }

    /**
     * Hidden when the data is null or empty. An empty title keeps the previous title text.
     */
    override fun setSimExistBannerView(simExistRecProduct: SimExistRecProduct?) {
        val llRecommend = ll_recommend ?: return
        if (simExistRecProduct?.data == null || simExistRecProduct.data!!.isEmpty()) {
            llRecommend.visibility = View.GONE
            return
        } else {
            llRecommend.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(simExistRecProduct.title)) {
            tv_title?.text = simExistRecProduct.title
        }
        // The banner list's adapter, layout manager and spacing are set up once, so the decoration
        // is not added again.
        if (simExistBannerAdapter == null) {
            simExistBannerAdapter = SimExistBannerAdapter()
            rv_banners?.layoutManager = LinearLayoutManager(llRecommend.context)
            rv_banners?.addItemDecoration(MarginItemDecoration(DisplayUtil.dip2px(10.9f)))
            rv_banners?.adapter = simExistBannerAdapter
        }
        simExistBannerAdapter?.setItems(simExistRecProduct.data)
    }

    /**
     * Showing the no-SIM banners also hides the main product area.
     */
    override fun setNoSimBannerView(noSimRecProductList: List<NoSimRecProduct>?) {
        val rvNoSim = rv_no_sim ?: return
        if (noSimRecProductList.isNullOrEmpty()) {
            rvNoSim.visibility = View.GONE
            return
        } else {
            rvNoSim.visibility = View.VISIBLE
            rl_main?.visibility = View.GONE
        }
        // Setting up once keeps the divider decoration from being added on every call.
        if (noSimBannerAdapter == null) {
            noSimBannerAdapter = NoSimBannerAdapter()
            rvNoSim.adapter = noSimBannerAdapter
            rvNoSim.layoutManager = LinearLayoutManager(rvNoSim.context)
            rvNoSim.addItemDecoration(DividerItemDecoration(1,
                resources.getColor(R.color.bh_black_10_daynight)))
        }
        noSimBannerAdapter?.setItems(noSimRecProductList)
    }

    /**
     * The main product area and the no-SIM list are always shown one at a time.
     */
    override fun setProductViewVisibility(isVisible: Boolean) {
        if (isVisible) {
            rl_main?.visibility = View.VISIBLE
            rv_no_sim?.visibility = View.GONE
        } else {
            rl_main?.visibility = View.GONE
            rv_no_sim?.visibility = View.VISIBLE
        }
    }

    /**
     * Only "yellow" changes the color; any other value, including unknown ones, gives blue.
     */
    private fun getItemColor(colorType: String) = when (colorType) {
        TEXT_COLOR_YELLOW -> R.color.bh_yellow_f7
        else -> R.color.bh_blue_ff
    }

    private fun getItemDisableColor(colorType: String) = when (colorType) {
        TEXT_COLOR_YELLOW -> R.color.bh_yellow_f7_60
        else -> R.color.bh_blue_ff_60
    }

    /**
     * Returns the normalized current input.
     */
    fun getInputNumber(): String {
        return PhoneNumberNormalizer.normalize(et_number?.text.toString())
    }

    fun getChannel(): String {
        return mPresenter?.getChannel() ?: ""
    }

    /**
     * Opens the picker at once if permission is already granted. Otherwise the grant comes back
     * through onRequestPermissionsResult, which opens the picker there.
     */
    private fun checkContactPermission() {
        val permission = PermissionChecker.checkPermission(this, Manifest.permission.READ_CONTACTS,
            getString(R.string.bh_perm_desc_read_contacts))
        if (permission == PackageManager.PERMISSION_GRANTED) {
            pickContact()
        }
    }

    /**
     * The picker starts only if some activity can handle the request. Its result returns under
     * REQUEST_CODE_PICK_CONTACT.
     */
    private fun pickContact() {
        val intent = Intent().apply {
            action = Intent.ACTION_PICK
            addCategory(Intent.CATEGORY_DEFAULT)
            type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
        }
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, REQUEST_CODE_PICK_CONTACT)
        }
    }

    fun refreshProductData(phoneNumber: String?) {
        mPresenter?.refreshProductData(phoneNumber)
    }

    /**
     * After the deletion, the edit icon hides when no tags are left, and the row hides when there
     * are no SIM numbers either. If the deleted tag was the number in the field, the save row
     * comes back and the selection is cleared.
     */
    fun deleteTag(position: Int) {
        val deletedNumber = phoneNumberTagAdapter?.deleteTag(position)
        if (phoneNumberTagAdapter != null && phoneNumberTagAdapter?.getTags()?.size == 0) {
            iv_edit?.visibility = View.GONE
            if (phoneNumberTagAdapter?.getSimNumbers()?.size == 0) {
                rl_tags?.visibility = View.GONE
            }
        }
        if (deletedNumber.isNullOrEmpty()) return
        if (deletedNumber == PhoneNumberNormalizer.normalize(et_number?.text.toString())) {
            rl_save?.visibility = View.VISIBLE
            phoneNumberTagAdapter?.setSelectedPosition(-1)
        }
        BusinessTrackMgr.instance.track("click/431.5.2.1.9592")
    }

    /**
     * Posted so the scroll uses rl_main's position after layout.
     */
    private fun scrollToCharge() {
        handler.post {
            v_scroll?.smoothScrollTo(0,
                rl_main?.top ?: 0)
        }
    }

    /**
     * 更新号码对应的信息显示
     */
    private fun updateContactName(phoneNumber: String) {
        // A null or empty info string hides the label.
        val info = PhoneNumberInfoCache.getInfoString(phoneNumber)
        tv_info?.text = info
        tv_info?.visibility = if (info.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * 计费号码验证
     * @param input 用户输入的号码
     * @return 号码是否合法
     */
    private fun isNormalNumber(input: String): Boolean {
        // Requires a leading '1' plus the same length rule as the watcher. "13812345678" passes,
        // "23812345678" fails, and "1441234567890" passes with 13 digits.
        val userInput = PhoneNumberNormalizer.normalize(input)
        return userInput.startsWith('1') && (userInput.length == 11 && !userInput.startsWith("144")
                || userInput.length == 13 && userInput.startsWith("144"))
    }

    /**
     * Runs at most once per armed deep link, and only for a charge or traffic purpose.
     */
    private fun selectScrollToCharge() {
        if (!selectPhoneNumberOtherPage) return
        selectPhoneNumberOtherPage = false
        if (listOf(PURPOSE_CHARGE, PURPOSE_TRAFFIC).contains(purpose)) {
            scrollToCharge()
        }
    }

    /**
     * Nothing is shown when the title is null or both messages are empty. Otherwise any earlier
     * privacy dialog is replaced.
     */
    override fun showUpdatePrivacy(data: UpdatePrivacyBean.Data) {
        if (data.title == null) {
            return
        }
        if (TextUtils.isEmpty(data.updateMsg) && TextUtils.isEmpty(data.agreeMsg)) {
            // 接口返回是空内容
            return
        }
        if (updatePrivacyDialog != null) {
            updatePrivacyDialog!!.dismiss()
        }
        val builder = AlertDialog.Builder(this)
            .setTitle(data.title)
        val messageView = LayoutInflater.from(builder.getContext()).inflate(
            R.layout.bh_update_privacy, null, false)
        val updateView: TextView = messageView.findViewById(R.id.tv_message)
        val agreeView: TextView = messageView.findViewById(R.id.tv_agree)
        if (!TextUtils.isEmpty(data.updateMsg)) {
            updateView.text = Html.fromHtml(data.updateMsg)
        }
        // LinkMovementMethod makes links in the agree text clickable.
        if (!TextUtils.isEmpty(data.agreeMsg)) {
            agreeView.text = Html.fromHtml(data.agreeMsg)
            agreeView.movementMethod = LinkMovementMethod.getInstance()
        }
        builder.setView(messageView)
        // The dialog cannot be cancelled: the user must agree, which reports to the presenter, or
        // cancel, which closes the activity.
        updatePrivacyDialog = builder
            .setPositiveButton(R.string.cta_dialog_ok) { dialog: DialogInterface, _: Int ->
                mPresenter?.agreePrivacy()
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cta_dialog_cancel) { _: DialogInterface?, _: Int -> finish() }
            .setCancelable(false)
            .create()
        updatePrivacyDialog?.show()
    }


    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_personal -> {
                val bundle = Bundle().apply {
                    putString("channel", mPresenter?.getChannel())
                }
                startActivity(PersonalCenterActivity::class.java, bundle)
                BusinessTrackMgr.instance.track("click/431.5.2.1.9581")
            }
            R.id.iv_pick_contact -> {
                // While editing with text in the field, the button clears it. In every other case
                // it opens the contact picker.
                if (v_mask?.visibility == View.VISIBLE) {
                    if (!TextUtils.isEmpty(et_number?.text)) {
                        et_number?.setText("")
                    } else {
                        checkContactPermission()
                    }
                } else {
                    checkContactPermission()
                }
                BusinessTrackMgr.instance.track("click/431.5.2.1.9588")
            }
            R.id.iv_edit -> {
                val tags = phoneNumberTagAdapter?.getTags()
                if (tags != null) {
                    TagEditDialog(this).setData(tags).show()
                }
                BusinessTrackMgr.instance.track("click/431.5.2.1.9589")
            }
            // Tapping the field enters editing mode: the page scrolls, the mask appears, the field
            // background is tinted and the cursor shows.
            R.id.et_number -> {
                scrollToCharge()
                v_mask?.visibility = View.VISIBLE
                v_phone_number?.setBackgroundColor(getColor(R.color.bh_phonenumber_mask))
                et_number?.isCursorVisible = true
                if (!TextUtils.isEmpty(et_number?.text)) {
                    iv_pick_contact?.setImageDrawable(getDrawable(R.drawable.bh_ic_del))
                    iv_pick_contact?.contentDescription = getString(R.string.bh_delete_edited_phone_number)
                }
            }
            R.id.tv_save -> {
                val tags = phoneNumberTagAdapter?.getTags()
                val tagsNumber = tags?.size ?: 0
                // At most 4 tags are kept. With 3 saved, a fourth is added; with 4, only the limit
                // toast appears. An empty field adds nothing.
                if (tagsNumber < 4) {
                    if (TextUtils.isEmpty(et_number?.text.toString())) {
                        return
                    }
                    val number = PhoneNumberNormalizer.normalize(et_number?.text.toString())
                    phoneNumberTagAdapter?.addTag(number)
                    rl_save?.visibility = View.GONE
                    // The tag row is shown when the adapter's item count becomes 1 after the add.
                    if (phoneNumberTagAdapter?.getItemCount() == 1) {
                        rl_tags?.visibility = View.VISIBLE
                    }
                    iv_edit?.visibility = View.VISIBLE
                    ToastUtils.show(R.string.bh_save_success, Toast.LENGTH_SHORT)
                    BusinessTrackMgr.instance.track("click/431.5.2.1.9590")

                } else {
                    ToastUtils.show(R.string.bh_tags_number_exceed, Toast.LENGTH_SHORT)
                }
            }
            R.id.tv_traffic_order -> {
                BusinessTrackMgr.instance.track("click/431.5.2.1.9591")
                // The dialog is created once and reused. Here it receives the stored
                // trafficOrderList.
                if (trafficOrderList != null && trafficOrderList!!.size > 0) {
                    Logger.debug(TAG, "show traffic order dialog")
                    if (flowServiceDialog == null) {
                        flowServiceDialog = FlowServiceDialog(this)
                    }
                    flowServiceDialog?.setList(trafficOrderList!!)?.show()
                }
            }
        }
    }

    /**
     * Handles string events from EventBus. After 50 ms the SIM data group is hidden, the page
     * scrolls to the number field, and products are fetched by SIM with no number.
     */
    fun onEvent(requestEvent: String) {
        if (TextUtils.equals(requestEvent, EVENT_HIDE_SIM_DATA_VIEW)) {
            Logger.debug(TAG, "onEvent: EVENT_HIDE_SIM_DATA_VIEW")
            if (v_sim_data != null && v_sim_data!!.visibility == View.VISIBLE) {
                handler.postDelayed({
                    v_scroll?.smoothScrollTo(0, v_phone_number?.top
                        ?: 0)
                    v_sim_data?.visibility = View.GONE
                    mPresenter?.scheduleFetchDataBySim(-1, null)
                }, 50)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Codes 21 and 22 are payment results and report to PayManager with the charge or traffic
        // pay info. Cancelling does nothing. Every outcome then refreshes products for the current
        // number.
        when (requestCode) {
            21 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val payResultInfo = data?.getParcelableExtra<Parcelable>("payResultInfo")
                    if (payResultInfo is PayResultInfo) {
                        PayManager.instance.notifyPayResult(0, this, payResultInfo)
                    }
                    // Only a successful charge payment records the number in the presenter's
                    // charged cache.
                    mPresenter?.putChargedCache(PhoneNumberNormalizer.normalize(et_number?.text.toString()))
                    Logger.info(TAG, "onActivityResult: charge pay success!")
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // 取消支付
                } else {
                    PayManager.instance.payFailed(PayManager.instance.getChargePayInfo())
                    Logger.info(TAG, "onActivityResult: charge pay failed!")
                }
                refreshProductData(PhoneNumberNormalizer.normalize(et_number?.text.toString()))
            }
            22 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val payResultInfo = data?.getParcelableExtra<Parcelable>("payResultInfo")
                    if (payResultInfo is PayResultInfo) {
                        PayManager.instance.notifyPayResult(0, this, payResultInfo)
                    }
                    Logger.info(TAG, "onActivityResult: traffic pay success!")
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // 取消支付
                } else {
                    PayManager.instance.payFailed(PayManager.instance.getTrafficPayInfo())
                    Logger.info(TAG, "onActivityResult: traffic pay failed!")
                }
                refreshProductData(PhoneNumberNormalizer.normalize(et_number?.text.toString()))
            }
            // The contact result is handled off the main thread. The flag makes the next onStart
            // skip its adjustment.
            REQUEST_CODE_PICK_CONTACT -> {
                shouldScrollToView = true

                ThreadUtils.execute(ActivityResultRunnable(this, data))
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PermissionChecker.REQUEST_CODE_PERMISSION -> {
                try {
                    // Only a result whose first permission is READ_CONTACTS is handled. Any
                    // exception is logged rather than thrown.
                    if (grantResults.isEmpty() || permissions.isEmpty()) {
                        return
                    }
                    if (permissions[0] != Manifest.permission.READ_CONTACTS) {
                        return
                    }
                    // On grant, the picker opens and contacts load with a fresh observer so names
                    // can be shown.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickContact()
                        PhoneNumberInfoCache.registerObserver(object : PhoneNumberInfoCache.ContactUpdateObserver {
                            override fun onUpdate() {
                                updateContactName(PhoneNumberNormalizer.normalize(et_number?.text.toString()))
                                recentNumberAdapter?.notifyDataSetChanged()
                                phoneNumberTagAdapter?.notifyDataSetChanged()
                            }
                        })
                        PhoneNumberInfoCache.loadContactsAsync()
                    } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        PermissionChecker.showPermissionDeniedTip(this, R.string.bh_perm_ask_read_contacts)
                    }
                } catch (e: Exception) {
                    Logger.error(TAG, "onRequestPermissionsResult", e)
                }
            }
        }
    }

    /**
     * While editing, back ends editing mode and checks the input the same way a mask touch does.
     * Otherwise it leaves as usual.
     */
    override fun onBackPressed() {
        if (v_mask != null && v_mask!!.visibility == View.VISIBLE) {
            v_mask?.visibility = View.GONE
            rv_recent?.visibility = View.GONE
            et_number?.isCursorVisible = false
            iv_pick_contact?.setImageDrawable(getDrawable(R.drawable.bh_ic_contacts))
            iv_pick_contact?.contentDescription = getString(R.string.bh_get_charge_phone_number)
            val userInput = et_number?.text.toString().trim()
            val isNumber = if (TextUtils.isEmpty(userInput)) {
                true
            } else {
                isNormalNumber(userInput)
            }
            if (!isNumber) {
                tv_wrong?.visibility = View.VISIBLE
                tv_wrong?.setText(R.string.bh_wrong_number_hint)
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onPause() {
        // Moves the cursor to the start of any text in the field before pausing.
        if (!TextUtils.isEmpty(et_number?.text)) {
            et_number?.setSelection(0, 0)
        }
        super.onPause()
    }

    override fun onDestroy() {
        // Unregistering and clearing run only when mInit is set.
        if (mInit) {
            unregisterReceiver(receiver)
            handler.removeCallbacksAndMessages(null)
            PhoneNumberInfoCache.unregisterObserver()
            PhoneNumberInfoCache.clear()
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * Lets the presenter start activities through this screen.
     */
    override fun _startActivityForResult(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun _startActivity(intent: Intent) {
        startActivity(intent)
    }

    override fun getObserverActivity(): Activity? {
        return this
    }

    override fun setDiscoveryView(products: MnoProductList?) {
    }

    /**
     * Shows the pay result message. Result code 2 also refreshes products for that number.
     */
    override fun directPay(phoneNumber: String?, productType: String?, productId: String?, requestCode: Int) {
        PayManager.instance.directPay(this, null, phoneNumber, productType, productId,
            requestCode, mPresenter?.getChannel() ?: "") {resultCode, msg ->
            ToastUtils.show(msg, Toast.LENGTH_LONG)
            if (resultCode == 2) {
                refreshProductData(phoneNumber)
            }
        }
    }

    override fun onCreateOrderFailure() {
    }

    override fun onCreateOrderSuccess() {
    }

    override fun onPaySuccess() {

    }

    companion object {
        const val TAG = "BH-HomeActivity"
        const val TEXT_COLOR_BLUE = "blue"
        const val TEXT_COLOR_YELLOW = "yellow"
        const val REQUEST_CODE_PICK_CONTACT = 103
        const val EVENT_HIDE_SIM_DATA_VIEW = "event_hide_sim_data_view"
        const val XIAOMI_MOBILE_SECRET = "YOUR_XIAOMI_MOBILE_SECRET"
        /**
         * Mutable and shared by all instances. setSimDataView reads it on every call.
         */
        var IS_SECURITY_CENTER_SUPPORTED = true
        const val PURPOSE_CHARGE = "charge"
        const val PURPOSE_TRAFFIC = "traffic"
        const val GOTO_CHARGE = "charge"
        const val GOTO_TRAFFIC = "traffic"
        /**
         * The two custom actions are registered in initData next to the platform actions.
         */
        const val ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED"
        const val ACTION_SIM_SHOULD_ADJUST = "com.miui.networkassistant.CORRECTION_SUCCEED"
    }
}
