/*
 * Drives a screen where the user enters or picks a phone number and then sees charge products,
 * recommendations and popups for that number. A Charge4MorePresenter fetches data by number and
 * calls back into the view methods here, while BusinessSimInfoMgr pushes SIM, saved and recent
 * numbers in through onPhoneNumberViewChanged. Text in et_number passes through
 * phoneNumberWatcher, which inserts spaces and checks the number once it reaches full length; a
 * valid number is recorded as recent and a fetch is requested, while an incomplete or invalid one
 * disables the charge cards. The visible v_mask marks an editing mode, which mask touches, back
 * presses and contact picks end. Card clicks start payment through PayUtil or a redirect through
 * RedirectHelper, and onActivityResult handles the payment and contact-pick results.
 */
package com.mobile.businesshall.ui.more.charge4Phone

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mobile.businesshall.R
import com.mobile.businesshall.base.AbstractPaddingActivity
import com.mobile.businesshall.base.ItemClickListener
import com.mobile.businesshall.bean.Card
import com.mobile.businesshall.bean.CommonProduct
import com.mobile.businesshall.bean.RecommendResponse
import com.mobile.businesshall.bean.SimNumber
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.common.thread.ThreadHelper
import com.mobile.businesshall.widget.ViewUtils
import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.control.BusinessSimInfoMgr
import com.mobile.businesshall.control.EventTracker
import com.mobile.businesshall.control.ControlConfig
import com.mobile.businesshall.ui.common.RecommendPopupActivity
import com.mobile.businesshall.ui.main.PhoneNumberInfoCache
import com.mobile.businesshall.ui.main.adapter.PhoneNumberTagAdapter
import com.mobile.businesshall.ui.main.adapter.RecentNumberAdapter
import com.mobile.businesshall.ui.main.adapter.SecondRecommendBannerAdapter
import com.mobile.businesshall.ui.main.viewholder.CardClickListener
import com.mobile.businesshall.ui.more.Charge4MoreModelImpl
import com.mobile.businesshall.utils.BusinessCommonUtils
import com.mobile.businesshall.utils.DensityUtils
import com.mobile.businesshall.utils.LogUtils
import com.mobile.businesshall.utils.PayResultInfo
import com.mobile.businesshall.utils.PayUtil
import com.mobile.businesshall.utils.PermissionUtil
import com.mobile.businesshall.utils.StringUtils
import com.mobile.businesshall.utils.PhoneSimilarHelper
import com.mobile.businesshall.utils.RedirectHelper
import com.miui.common.utils.ToastUtils
import com.mobile.businesshall.widget.CardsView
import com.mobile.businesshall.widget.CommonErrorView
import com.mobile.businesshall.widget.HorizontalListSpaceItemDecoration
import com.mobile.businesshall.widget.VerticalListSpaceItemDecoration
import com.mobile.businesshall.widget.dialog.TagEditDialog
import com.mobile.businesshall.widget.expose.ExposeAction
import com.mobile.businesshall.widget.expose.ExposeTarget

import miuix.springback.view.SpringBackLayout

/**
 * 更多手机号码页
 */
class Charge4MoreActivity: AbstractPaddingActivity<Charge4MorePresenter>(), View.OnClickListener,
    BusinessSimInfoMgr.PhoneNumberViewShouldChangeListener, CardClickListener, Charge4MoreView,
    PayUtil.PayResultObserver, TagEditDialog.TagDeleteListener {
    /**
     * Holds the text colours accepted in product data, the purposes read from the launch URI, and
     * the request code for the contact picker. Any colour other than COLOR_YELLOW resolves to the
     * blue resources in getItemColorRes and getItemDisableColorRes.
     */
    companion object {
        const val TAG = "BH-Charge4PhoneActivity"
        const val COLOR_BLUE: String = "blue"
        const val COLOR_YELLOW: String = "yellow"

        const val PURPOSE_CHARGE = "charge"
        const val PURPOSE_TRAFFIC = "traffic"

        const val REQUEST_PICK_CONTACT = 103
    }

    /**
     * Created on the first non-empty recommendation in showRecommendGoodThing. Because it is
     * lateinit, that method checks isInitialized before using it.
     */
    private lateinit var recommendBannerAdapter: SecondRecommendBannerAdapter
    /**
     * Both adapters stay null until the first onPhoneNumberViewChanged call, so every other use
     * goes through a safe call.
     */
    private var phoneNumberTagAdapter: PhoneNumberTagAdapter? = null
    private var recentNumberAdapter: RecentNumberAdapter? = null

    /**
     * Set by handleIntent during onCreate. onDestroy runs its cache, handler and contact cleanup
     * only when this is true.
     */
    private var mHasInitialized = false
    private var mPurposeActive = false
    /**
     * Armed by a charge or traffic purpose and consumed by autoScrollOnce, so the purpose scroll
     * happens at most once per activity however often products are shown.
     */
    private var mPendingAutoScroll = false
    private var mPurpose: String? = null

    /**
     * Built lazily by showLoadingPopup and reused for every later loading display.
     */
    var mLoadingPopup: PopupWindow? = null

    /**
     * Created with the activity on the main thread, so every task posted here runs on the UI
     * thread. It carries the deferred validation, scrolls, loading dismissal and contact-pick
     * updates, and onDestroy clears all of them.
     */
    private val handler = Handler()

    /**
     * Formats and validates the number field. Code that rewrites the text in formatted form must
     * detach it first, which setPhoneNumber does when its second argument is true, or the rewrite
     * would run this watcher again.
     */
    var phoneNumberWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // do nothing
        }

        // Inserts spaces only when the edit starts at the last position and the text is then 4 or
        // 9 characters long. Typing the fourth digit of 1381 gives start 3, which equals length -
        // 1, so the text becomes 138 1. Typing the ninth character of 138 12345 gives 138 1234 5.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val length = s?.length ?: 0
            when (start) {
                length - 1 -> when (length) {
                    4 -> {
                        // Passing true detaches the watcher, so the rewrite does not call back
                        // into onTextChanged.
                        setPhoneNumber("${s?.subSequence(0, 3)} ${s?.get(3)}", true)
                    }

                    9 -> {
                        // The second space is added only when the first space is already at index
                        // 3. This keeps the 3-4-4 grouping and leaves unspaced input alone.
                        if (s?.get(3) == ' ') {
                            setPhoneNumber("${s!!.subSequence(0, 8)} ${s[8]}", true)
                        }
                    }
                }
            }
        }

        // Posted with zero delay, so validation runs after the current edit and any reformatting
        // are done. It reads the field afresh instead of using s.
        override fun afterTextChanged(s: Editable?) {
            handler.postDelayed({
                val number = findViewById<EditText>(R.id.et_number).text.toString()
                val cleanNumber = StringUtils.cleanPhone(number)
                var isValidNumber = true

                // The pick-contact icon works as a clear button while text exists. onClick tells
                // the two modes apart by this contentDescription, so the icon and the description
                // must always change together.
                when (cleanNumber) {
                    "" -> {
                        findViewById<ImageView>(R.id.iv_pick_contact).setImageDrawable(getDrawable(R.drawable.bh_ic_contacts))
                        findViewById<ImageView>(R.id.iv_pick_contact).contentDescription = getString(R.string.bh_get_charge_phone_number)
                    }

                    else -> {
                        findViewById<ImageView>(R.id.iv_pick_contact).setImageDrawable(getDrawable(R.drawable.bh_ic_del))
                        findViewById<ImageView>(R.id.iv_pick_contact).contentDescription = getString(R.string.bh_delete_edited_phone_number)
                    }
                }

                when {
                    // 号码位数已输入完整
                    cleanNumber.length == 11 && !cleanNumber.startsWith("144")
                            || cleanNumber.length == 13 && cleanNumber.startsWith("144") -> {
                        // Full-length rule: 11 digits, or 13 when the digits begin with 144. For
                        // 138 1234 5678 the clean number 13812345678 has 11 digits and no 144
                        // prefix, so this branch ends editing mode.
                        findViewById<ImageView>(R.id.iv_pick_contact).setImageDrawable(getDrawable(R.drawable.bh_ic_contacts))
                        findViewById<ImageView>(R.id.iv_pick_contact).contentDescription = getString(R.string.bh_get_charge_phone_number)

                        // Leaves editing mode by hiding the keyboard, mask, field highlight,
                        // recent list and cursor.
                        BusinessCommonUtils.hideKeyboard(findViewById<EditText>(R.id.et_number))
                        findViewById<ImageView>(R.id.v_mask).visibility = View.INVISIBLE
                        findViewById<View>(R.id.v_phone_number).setBackgroundColor(Color.TRANSPARENT)
                        findViewById<RecyclerView>(R.id.rv_recent).visibility = View.GONE
                        findViewById<EditText>(R.id.et_number).isCursorVisible = false
                        // A complete-length number is accepted only if it is a valid phone number.
                        // Otherwise the wrong-number hint is shown and the number is treated as
                        // invalid.
                        if (cleanNumber.startsWith('1')) {
                            // Writes the formatted form back with the watcher detached. The text
                            // is then non-empty, so setPhoneNumber does not trigger an
                            // empty-input refetch.
                            setPhoneNumber(StringUtils.formatPhone(cleanNumber), true)
                            findViewById<TextView>(R.id.tv_wrong).visibility = View.GONE
                            // The number is recorded as recent only after it passes the leading-1
                            // check.
                            recentNumberAdapter?.addRecentNumber(cleanNumber)

                            // 是否已收藏
                            val index = phoneNumberTagAdapter?.indexOfPhoneNumber(cleanNumber) ?: -1
                            // A number already saved as a tag gives a non-negative index, which
                            // hides the save option. An index of -1 shows it.
                            findViewById<LinearLayout>(R.id.rl_save).visibility = if (index >= 0) View.GONE else View.VISIBLE
                            // Shows contact details for the number from PhoneNumberInfoCache, or
                            // hides the info line when the cache has none.
                            loadNumberInfo(cleanNumber)
                            // 设置选中
                            phoneNumberTagAdapter?.selectPosition(index)

                            // Requests products for this exact number. -1 is the slot argument, as
                            // in the other fetch calls in this class.
                            presenter?.scheduleFetchDataBySim(-1, cleanNumber)
                        } else {
                            findViewById<TextView>(R.id.tv_wrong).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_wrong).setText(R.string.bh_wrong_number_hint)
                            isValidNumber = false
                        }
                    }

                    else -> {
                        // Partial input clears any earlier hint without showing a new one, so the
                        // user is not warned while still typing.
                        findViewById<TextView>(R.id.tv_wrong).visibility = View.GONE
                        isValidNumber = false
                    }
                }

                // Shared by both invalid cases. The field returns to its editing look, the recent
                // list is filtered by the partial digits, the tag selection is cleared and the
                // charge cards are disabled so nothing can be bought for an incomplete number.
                if (!isValidNumber) {
                    findViewById<TextView>(R.id.tv_info).visibility = View.GONE

                    // 显示最近号码
                    findViewById<RecyclerView>(R.id.rv_recent).visibility = View.VISIBLE

                    findViewById<LinearLayout>(R.id.rl_save).visibility = View.GONE

                    // 更新选中
                    phoneNumberTagAdapter?.selectPosition(-1)

                    recentNumberAdapter?.filterNumbers(cleanNumber)

                    disableChargeCards()
                }
            }, 0)
        }
    }

    /**
     * initViews runs before initPresenter, so the watcher and the listeners are in place before
     * handleIntent triggers the first refresh of the number views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setPaddingEnabled(false)

        setContentView(R.layout.bh_activity_charge4phone)

        initViews()
        initPresenter()

        EventTracker.track("view", mapOf("tip" to "222.4.1.1.4342"))
    }

    /**
     * Applies touch effects and wires the click and touch listeners for the number area and the
     * reload button.
     */
    private fun initViews() {
        ViewUtils.applyTouchEffect(findViewById<ImageView>(R.id.iv_pick_contact))
        ViewUtils.applyTouchEffect(findViewById<ImageView>(R.id.iv_edit))
        ViewUtils.applyTouchEffect(findViewById<TextView>(R.id.tv_save))

        findViewById<ImageView>(R.id.iv_pick_contact).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_edit).setOnClickListener(this)
        findViewById<EditText>(R.id.et_number).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)

        // Touching the mask ends editing mode. Returning true consumes the touch so nothing
        // beneath reacts to it. A non-empty field that fails isValidPhone shows the wrong-number
        // hint.
        findViewById<ImageView>(R.id.v_mask).setOnTouchListener { v, event ->
            BusinessCommonUtils.hideKeyboard(findViewById<EditText>(R.id.et_number))
            findViewById<ImageView>(R.id.v_mask).visibility = View.GONE
            findViewById<View>(R.id.v_phone_number).setBackgroundColor(Color.TRANSPARENT)
            findViewById<RecyclerView>(R.id.rv_recent).visibility = View.GONE
            findViewById<EditText>(R.id.et_number).isCursorVisible = false
            findViewById<ImageView>(R.id.iv_pick_contact).setImageDrawable(getDrawable(R.drawable.bh_ic_contacts))
            findViewById<ImageView>(R.id.iv_pick_contact).contentDescription = getString(R.string.bh_get_charge_phone_number)

            val number = findViewById<EditText>(R.id.et_number).text.toString().trim()
            if (!TextUtils.isEmpty(number) && !StringUtils.isValidPhone(number)) {
                findViewById<TextView>(R.id.tv_wrong).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_wrong).setText(R.string.bh_wrong_number_hint)
            }

            true
        }
        // Returning true while the mask is visible swallows touches on the scroll view, so the
        // page cannot scroll during editing.
        findViewById<NestedScrollView>(R.id.v_scroll).setOnTouchListener { v, event ->
            findViewById<ImageView>(R.id.v_mask).visibility == View.VISIBLE
        }
        // Returns false so the EditText still handles the touch itself, which lets its click
        // listener enter editing mode.
        findViewById<EditText>(R.id.et_number).setOnTouchListener { v, event ->
            findViewById<EditText>(R.id.et_number).requestFocusFromTouch()

            false
        }
        findViewById<EditText>(R.id.et_number).addTextChangedListener(phoneNumberWatcher)
        // Retries the fetch with the raw field text, spaces included, instead of the cleaned
        // number.
        findViewById<Button>(R.id.btn_reload).setOnClickListener {
            presenter?.scheduleFetchDataBySim(-1, findViewById<EditText>(R.id.et_number).text.toString())
        }
        ViewUtils.applyTouchEffect(findViewById<Button>(R.id.btn_reload))
    }

    /**
     * The presenter must exist before handleIntent, which writes the presenter's channel and
     * source tag.
     */
    private fun initPresenter() {
        setPresenter(Charge4MorePresenter(this, Charge4MoreModelImpl()))

        presenter?.onPause()
        // Subscribes to number-view updates. onDestroy removes this listener.
        presenter?.addPhoneNumberViewListener(this)

        handleIntent(intent)

        // When contacts finish loading, refreshes the info line and both lists so they can show
        // the new contact names.
        PhoneNumberInfoCache.registerObserver(object : PhoneNumberInfoCache.ContactUpdateObserver {
            override fun onContactsChanged() {
                loadNumberInfo(StringUtils.cleanPhone(
                    findViewById<EditText>(R.id.et_number).text.toString()
                ))
                recentNumberAdapter?.notifyDataSetChanged()
                phoneNumberTagAdapter?.notifyDataSetChanged()
            }
        })
        PhoneNumberInfoCache.loadContactsAsync()
    }

    private fun handleIntent(intent: Intent) {
        var phoneNumber = ""
        var channel = "miui_mihall"
        var slotId = -1
        var goToWhere = ""

        val bundle = intent.extras
        val data = intent.data
        if (data != null) {
            if (TextUtils.equals("businesshall", data.scheme)
                && TextUtils.equals("main", data.host)) {
                phoneNumber = data.getQueryParameter("phoneNumber")
                    ?: ""
                data.getQueryParameter("purpose")?.let { mPurpose = it }
                channel = data.getQueryParameter("channel") ?: "miui_mihall"
                // 指定了充值或流量用途时, 加载后自动滚动一次
                if (mPurpose in listOf(PURPOSE_CHARGE, PURPOSE_TRAFFIC)) {
                    mPurposeActive = true
                    mPendingAutoScroll = true
                }
            }
        }
        if (bundle != null) {
            // slotId comes only from the extras. Without extras it stays -1, and with extras but
            // no slotId it uses BusinessSimInfoMgr.curSlotId.
            slotId = bundle.getInt("slotId", BusinessSimInfoMgr.curSlotId)
            channel = bundle.getString("launchfrom", "miui_mihall")
            goToWhere = bundle.getString("goto", "")
            phoneNumber = bundle.getString("phoneNumber", "")
        }
        // The channel is miui_mihall when neither source names one.
        presenter?.channel = channel
        presenter?.updateSourceTag("")

        // Seeds the SIM cache only if it is not yet initialized, using this launch's slot and
        // number.
        if (!BusinessSimInfoMgr.isSimCacheInitialized()) {
            BusinessSimInfoMgr.initSimCache(slotId, phoneNumber, false)
        }
        if (!mHasInitialized) {
            mHasInitialized = true
            // 第一次启动时刷新一次号码视图
            BusinessSimInfoMgr.refreshPhoneNumberViews(phoneNumber, -1)
        } else if (!TextUtils.isEmpty(phoneNumber) ||
            !StringUtils.isValidPhone(StringUtils.cleanPhone(findViewById<EditText>(R.id.et_number).text.toString()))) {
            // 传入了号码, 或者输入框的号码非法时也刷新
            BusinessSimInfoMgr.refreshPhoneNumberViews(phoneNumber, -1)
        }

        // goto only has to be non-empty; its value is not read anywhere else.
        if (!TextUtils.isEmpty(goToWhere)) {
            // 布局完成后滚动到号码区域
            findViewById<View>(R.id.v_phone_number).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removes itself on the first layout pass so the scroll runs once, after
                    // layout_has_sim has a real top position.
                    findViewById<View>(R.id.v_phone_number).viewTreeObserver.removeOnGlobalLayoutListener(this)

                    scheduleScrollToSim()
                }
            })
        }
    }

    /**
     * Null until the tag adapter exists.
     */
    override fun getSelectedTags(): ArrayList<String>? {
        return phoneNumberTagAdapter?.savedTags
    }

    /**
     * With fromUser true the watcher is detached during the write, so the text is neither
     * reformatted nor validated again. With false the watcher stays attached, and afterTextChanged
     * validates the number and may start a fetch. In both cases the cursor moves to the end.
     */
    override fun setPhoneNumber(
            phoneNumber: String?, fromUser: Boolean) {
        if (fromUser) {
            findViewById<EditText>(R.id.et_number).removeTextChangedListener(phoneNumberWatcher)
        }

        findViewById<EditText>(R.id.et_number).setText(phoneNumber ?: "")
        findViewById<EditText>(R.id.et_number).setSelection(findViewById<EditText>(R.id.et_number).text.length)

        if (fromUser) {
            findViewById<EditText>(R.id.et_number).addTextChangedListener(phoneNumberWatcher)
        }

        // 输入框为空时重新拉取数据
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_number).text.toString())) {
            // Also runs for a null argument, since null is written to the field as an empty
            // string.
            presenter?.scheduleFetchDataBySim(-1, null)
        }
    }

    /**
     * True shows the content layout and hides the no-network layout. False does the reverse.
     */
    override fun setLoading(isConnected: Boolean) {
        if (isConnected) {
            findViewById<LinearLayout>(R.id.layout_no_network).visibility = LinearLayout.GONE
            findViewById<LinearLayout>(R.id.layout_has_network).visibility = LinearLayout.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.layout_no_network).visibility = LinearLayout.VISIBLE
            findViewById<LinearLayout>(R.id.layout_has_network).visibility = LinearLayout.GONE
        }
    }

    /**
     * Receives number state from BusinessSimInfoMgr. The adapters, listeners and item decorations
     * are set up only on the first call; later calls just refill the data, so listeners and
     * spacing do not pile up.
     */
    override fun onPhoneNumberViewChanged(curNumber: String?, simInfoList: ArrayList<SimNumber>?, collectNumberList: ArrayList<String>?, recentNumbers: ArrayList<String>?) {
        if (ControlConfig.isDebug()) {
            LogUtils.d(TAG, "call setPhoneNumberView curNumber = $curNumber")
        }
        if (phoneNumberTagAdapter == null) {
            phoneNumberTagAdapter = PhoneNumberTagAdapter(this)
            findViewById<RecyclerView>(R.id.rv_tags).adapter = phoneNumberTagAdapter
            val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            findViewById<RecyclerView>(R.id.rv_tags).layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.rv_tags).addItemDecoration(
                HorizontalListSpaceItemDecoration(DensityUtils.dp2px(
                    12f
                ))
            )
            phoneNumberTagAdapter?.setOnTagClickListener(object : PhoneNumberTagAdapter.OnTagClickListener {
                // A tag click writes the formatted number with the watcher attached, so
                // afterTextChanged validates it and starts a fetch. Positions below the SIM list
                // size are SIM numbers, which is what isSimNumber reports.
                override fun onTagClick(position: Int, simList: List<SimNumber>?, list: ArrayList<String>?) {
                    if (position < 0) {
                        return
                    }

                    val phoneNumber = phoneNumberTagAdapter?.getPhoneNumberAt(position)
                    findViewById<EditText>(R.id.et_number).setText(StringUtils.formatPhone(phoneNumber ?: ""))
                    findViewById<EditText>(R.id.et_number).setSelection(findViewById<EditText>(R.id.et_number).text.length)

                    EventTracker.track("bh_event_click_phone_number_tag",
                        hashMapOf(
                            "position" to position,
                            "simCardInsertCount" to BusinessSimInfoMgr.insertedSimCount,
                            "isSimNumber" to (position < (simList?.size ?: 0)),
                            "pageChannel" to "charge4More"
                        ))
                }
            })
        }

        phoneNumberTagAdapter?.setData(simInfoList, collectNumberList, curNumber)

        // The edit icon needs saved numbers. The tag row appears if either saved or SIM numbers
        // exist: one SIM and no saved numbers shows the row without the edit icon.
        if (collectNumberList != null && collectNumberList.size > 0) {
            findViewById<ImageView>(R.id.iv_edit).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rl_tags).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_edit).visibility = View.GONE
            findViewById<LinearLayout>(R.id.rl_tags).visibility = if ((simInfoList?.size ?: 0) > 0) View.VISIBLE else View.GONE
        }

        if (recentNumberAdapter == null) {
            recentNumberAdapter = RecentNumberAdapter()
            findViewById<RecyclerView>(R.id.rv_recent).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.rv_recent).adapter = recentNumberAdapter
            recentNumberAdapter?.setListener(object : ItemClickListener {
                override fun onClick(v: View?, position: Int) {
                    // false keeps the watcher attached, so choosing a recent number runs full
                    // validation and fetching.
                    setPhoneNumber(recentNumberAdapter?.getNumber(position) ?: "", false)
                }

                override fun onDelete(v: View?, position: Int) {
                    // A recent number is deleted by its value, which is looked up from the clicked
                    // position first.
                    val phoneNumber = recentNumberAdapter?.getNumber(position) ?: ""
                    recentNumberAdapter?.removeNumber(phoneNumber)
                }
            })
        }

        recentNumberAdapter?.setRecentNumbers(recentNumbers)

        // A null curNumber leaves the field alone. Otherwise the number is written formatted, with
        // the watcher attached.
        curNumber?.let {
            setPhoneNumber(StringUtils.formatPhone(it), false)
        }
    }

    override fun showPopUpWindow(popUpWindowRec: RecommendResponse.Data.PopUpWindowRec?) {
        val activityData = popUpWindowRec?.activityData ?: return
        // The popup is shown only when cached data exists and its popRecommends set does not
        // contain this id. A null cache shows nothing, while a null set counts as not containing
        // it. A missing productId is stored as "-1", so all id-less popups share one
        // entry.
        val show = BusinessSimInfoMgr.cacheData != null && BusinessSimInfoMgr.cacheData?.popRecommends?.contains(
            activityData.productId ?: "-1") != true
        if (show) {
            // The popup intent is built from the application context. Missing text fields go
            // through StringUtils.orDefault, and the raw productId, possibly null, is passed as
            // id.
            val intent = Intent(ModuleApplication.getApplicationContext(), RecommendPopupActivity::class.java)
            intent.putExtra("pictureURL", StringUtils.orDefault(activityData.pictureURL))
            intent.putExtra("redirectURL", StringUtils.orDefault(activityData.redirectURL))
            intent.putExtra("redirectTitle", StringUtils.orDefault(activityData.redirectTitle))
            intent.putExtra("redirectType", StringUtils.orDefault(activityData.redirectType))
            intent.putExtra("id", activityData.productId)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)
            // The id is recorded right after launch, creating the set if needed, and the cache is
            // saved. The check above then blocks this popup for as long as the cached set holds
            // the id.
            if (BusinessSimInfoMgr.cacheData?.popRecommends == null) {
                BusinessSimInfoMgr.cacheData?.popRecommends = HashSet()
            }
            BusinessSimInfoMgr.cacheData?.popRecommends?.add(activityData.productId ?: "-1")
            BusinessSimInfoMgr.saveCacheData()
        }
    }

    /**
     * An empty message is ignored and leaves the current hint as it is. Otherwise the message
     * replaces the wrong-number hint text and the save option is hidden.
     */
    override fun showRechargeNotice(errMsg: String?) {
        if (!TextUtils.isEmpty(errMsg)) {
            findViewById<LinearLayout>(R.id.rl_save).visibility = View.GONE
            findViewById<TextView>(R.id.tv_wrong).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_wrong).text = errMsg
        }
    }

    /**
     * Hides the charge block when productList is null or when both data and activityData are null
     * or empty. Otherwise it configures and fills the CardsView bound to bindPhoneNumber.
     */
    override fun showRechargeProduct(productList: CommonProduct?, purchaseTips: String?, bindPhoneNumber: String?) {
        LogUtils.i(TAG, "call setChargeView")
        val chargeLayout = findViewById<LinearLayout>(R.id.ll_charge)
        if (productList == null ||
            (productList.data.isNullOrEmpty() && productList.activityData.isNullOrEmpty())) {
            chargeLayout.visibility = View.GONE
        } else {
            chargeLayout.visibility = View.VISIBLE
            // 充值卡片
            findViewById<CardsView>(R.id.cv_charge)
                .setItemColor(chargeLayout.resources.getColor(getItemColorRes(productList.textColor ?: COLOR_BLUE), null))
                .setItemDisableColor(chargeLayout.resources.getColor(getItemDisableColorRes(productList.textColor ?: COLOR_BLUE), null))
                .setActBgId(R.drawable.bh_main_bg_orange_block)
                .setPhoneNumber(bindPhoneNumber)
                .setBindToNumber(true)
                .setValid(!TextUtils.equals(productList.dataFlag, "disable"))
                .setOnCardClick(this@Charge4MoreActivity)
                .setData(
                    productList.data,
                    productList.activityData,
                    purchaseTips
                )
        }
        // Scheduled 300 ms later whether or not products are shown. autoScrollOnce makes only the
        // first such call scroll.
        chargeLayout.postDelayed({autoScrollOnce()}, 300L)
    }

    override fun enableChargeCards() {
        findViewById<CardsView>(R.id.cv_charge).enable()
    }

    /**
     * Called from the watcher whenever the entered number is not a complete valid number.
     */
    override fun disableChargeCards() {
        findViewById<CardsView>(R.id.cv_charge).disable()
    }

    /**
     * Hides the block when StringUtils.isEmpty reports the data empty. A blank title keeps the
     * title text from an earlier call.
     */
    override fun showRecommendGoodThing(recommendInfo: RecommendResponse.Data.ContactRec.RecommendGoodThing?) {
        val recommendLayout = findViewById<LinearLayout>(R.id.ll_recommend)
        if (StringUtils.isEmpty(recommendInfo?.data)) {
            recommendLayout.visibility = View.GONE
        } else {
            recommendLayout.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(recommendInfo?.title)) {
                findViewById<TextView>(R.id.tv_title).text = recommendInfo?.title
            }
            // The adapter, layout manager and the 43.64 dp spacing decoration are set up once, so
            // later calls only replace the items.
            if (!::recommendBannerAdapter.isInitialized) {
                recommendBannerAdapter = SecondRecommendBannerAdapter()
                findViewById<RecyclerView>(R.id.rv_banners).layoutManager = LinearLayoutManager(recommendLayout.context)
                findViewById<RecyclerView>(R.id.rv_banners)
                    .addItemDecoration(VerticalListSpaceItemDecoration(DensityUtils.dp2px(43.64f)))
                findViewById<RecyclerView>(R.id.rv_banners).adapter = recommendBannerAdapter
            }
            recommendBannerAdapter.setItems(recommendInfo?.data)
        }
    }

    override fun showSimLayout(showEditTagLayout: Boolean) {
        // Makes the SIM area visible. Scrolls to the SIM area use the top of this view.
        findViewById<ConstraintLayout>(R.id.layout_has_sim).visibility = ConstraintLayout.VISIBLE
    }

    /**
     * Used by the payment callback in onCardClick when it reports state 2.
     */
    fun removeProductData(phoneNumber: String?) {
        presenter?.removeProductData(phoneNumber)
    }

    /**
     * Schedules the delayed loading dismissal and tells the user to log in to buy.
     */
    override fun showPaymentPending() {
        dismissLoadingDelayed()
        ToastUtils.show(getString(R.string.bh_should_login_to_buy), Toast.LENGTH_LONG)
    }

    override fun showLoading() {
        showLoadingPopup()
    }

    override fun hideLoading() {
        dismissLoadingDelayed()
    }

    override fun onPaySucceeded() {
    }

    override fun onPayFailed() {
        dismissLoadingDelayed()
    }

    private fun getItemColorRes(textColor: String): Int =
        if (TextUtils.equals(textColor, COLOR_YELLOW))
            R.color.bh_yellow_f7
        else R.color.bh_blue_ff

    private fun getItemDisableColorRes(textColor: String): Int =
        if (TextUtils.equals(textColor, COLOR_YELLOW))
            R.color.bh_yellow_f7_60
        else R.color.bh_color_main_text_des

    /**
     * Opens the picker at once only when permission is already granted. Otherwise
     * onRequestPermissionsResult opens it once access is granted. The click event records whether
     * permission was held.
     */
    private fun checkContactPermission() {
        val hasPermission = (PermissionUtil.requestPermission(
            this, Manifest.permission.READ_CONTACTS,
            getString(R.string.bh_perm_desc_read_contacts),
            R.string.bh_perm_ask_read_contacts
        ) == PermissionUtil.RESULT_GRANTED)
        if (hasPermission) {
            pickContact()
        }

        EventTracker.track("bh_event_click_contact",
            hashMapOf(
                "pageChannel" to "charge4More",
                "hasPermission" to hasPermission
            ))
    }

    /**
     * The field's digits as cleaned by StringUtils.cleanPhone.
     */
    fun getCleanNumber(): String {
        return StringUtils.cleanPhone(findViewById<EditText>(R.id.et_number).text.toString())
    }

    fun getCurrentChannel(): String {
        // Empty when the presenter or its channel is null.
        return presenter?.channel ?: ""
    }

    private fun pickContact() {
        // Setting the type to phone items makes the picker return a phone data row, which
        // onActivityResult queries for a name and a normalized number. Nothing happens when no app
        // can handle the pick.
        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, REQUEST_PICK_CONTACT)
        }
    }

    /**
     * Called by TagEditDialog. Hides the edit icon when no saved tags remain, and the whole row
     * when there are no SIM numbers either. If the removed number is the one in the field, the
     * save option returns and the selection is cleared.
     */
    override fun deleteTag(position: Int) {
        val phoneNumber = phoneNumberTagAdapter?.removeSavedTag(position)
        if (phoneNumberTagAdapter?.savedTags?.size == 0) {
            findViewById<ImageView>(R.id.iv_edit).visibility = View.GONE

            if (phoneNumberTagAdapter?.simNumbers?.size == 0) {
                findViewById<LinearLayout>(R.id.rl_tags).visibility = View.GONE
            }
        }

        if (!TextUtils.isEmpty(phoneNumber)) {
            val number = StringUtils.cleanPhone(findViewById<EditText>(R.id.et_number).text.toString())
            if (TextUtils.equals(phoneNumber, number)) {
                findViewById<LinearLayout>(R.id.rl_save).visibility = View.VISIBLE

                phoneNumberTagAdapter?.selectPosition(-1)
            }
        }
    }

    // 滚动到 SIM 卡区域
    private fun scrollToSimLayout() {
        // Depends on the top value of layout_has_sim, so it needs a finished layout.
        findViewById<NestedScrollView>(R.id.v_scroll).smoothScrollTo(0, findViewById<ConstraintLayout>(R.id.layout_has_sim).top)
    }

    private fun scheduleScrollToSim() {
        // Posting lets queued layout work run before the scroll.
        handler.post {
            scrollToSimLayout()
        }
    }

    private fun loadNumberInfo(phoneNumber: String) {
        // The info line is hidden when the cache has no display text for this number.
        val displayText = PhoneNumberInfoCache.getDisplayText(phoneNumber)
        findViewById<TextView>(R.id.tv_info).text = displayText
        findViewById<TextView>(R.id.tv_info).visibility =
            if (TextUtils.isEmpty(displayText)) View.GONE else View.VISIBLE
    }

    // 自动滚动一次
    private fun autoScrollOnce() {
        // The flag is cleared before the purpose check, so later product loads never scroll, even
        // if the check fails.
        if (!mPendingAutoScroll) return
        mPendingAutoScroll = false
        if (mPurpose in listOf(PURPOSE_CHARGE, PURPOSE_TRAFFIC)) {
            scheduleScrollToSim()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_pick_contact -> {
                // The contentDescription set by the watcher marks clear mode. With text present,
                // the click empties the field, and the watcher then treats the field as empty
                // input. Otherwise the contact flow starts.
                if (findViewById<ImageView>(R.id.iv_pick_contact).contentDescription == getString(R.string.bh_delete_edited_phone_number)
                        && !TextUtils.isEmpty(findViewById<EditText>(R.id.et_number).text)) {
                    findViewById<EditText>(R.id.et_number).setText("")
                } else {
                    checkContactPermission()
                }
                EventTracker.track("click", mapOf("tip" to "222.4.2.1.4448"))
            }

            R.id.iv_edit -> {
                // The dialog opens only when saved tags exist. Deletions come back through
                // deleteTag.
                phoneNumberTagAdapter?.let {
                    it.savedTags?.let {
                        TagEditDialog(this, this).setData(it).show()
                    }
                }
                EventTracker.track("click", mapOf("tip" to "222.4.2.1.4450"))
            }

            R.id.et_number -> {
                // Enters editing mode: scrolls the SIM area into view and shows the mask, which
                // blocks page scrolling. It also shows the cursor and switches to the clear icon
                // if there is text.
                scheduleScrollToSim()

                findViewById<ImageView>(R.id.v_mask).visibility = View.VISIBLE

                findViewById<EditText>(R.id.et_number).isCursorVisible = true

                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_number).text)) {
                    findViewById<ImageView>(R.id.iv_pick_contact).setImageDrawable(getDrawable(R.drawable.bh_ic_del))
                    findViewById<ImageView>(R.id.iv_pick_contact).contentDescription = getString(R.string.bh_delete_edited_phone_number)
                }
            }

            R.id.tv_save -> {
                // At most four saved numbers are allowed. A fifth attempt only shows a toast.
                if ((phoneNumberTagAdapter?.savedTags?.size ?: 0) >= 4) {
                    ToastUtils.show(R.string.bh_tags_number_exceed, Toast.LENGTH_SHORT)
                    return
                }
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_number).text.toString())) {
                    return
                }
                // Stored in cleaned form, the same form the watcher passes to indexOfPhoneNumber.
                val phoneNumber = StringUtils.cleanPhone(findViewById<EditText>(R.id.et_number).text.toString())
                phoneNumberTagAdapter?.addSavedTag(phoneNumber)

                findViewById<LinearLayout>(R.id.rl_save).visibility = View.GONE
                // An item count of 1 means this is the first tag, so the hidden row is shown.
                if (phoneNumberTagAdapter?.itemCount == 1) {
                    findViewById<LinearLayout>(R.id.rl_tags).visibility = View.VISIBLE
                }
                findViewById<ImageView>(R.id.iv_edit).visibility = View.VISIBLE
                ToastUtils.show(R.string.bh_save_success, Toast.LENGTH_SHORT)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode:
            Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only PermissionUtil's request code is handled, and only its first permission is checked.
        if (requestCode != PermissionUtil.REQUEST_CODE) {
            return
        }

        try {
            if (grantResults.isEmpty() || permissions.isEmpty()) {
                return
            }

            // 只检查通讯录权限
            if (permissions[0] != Manifest.permission.READ_CONTACTS) {
                return
            }

            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // The explanation dialog is shown only while the system still allows asking again.
                if (shouldShowRequestPermissionRationale(permissions[0])) {
                    PermissionUtil.showPermissionDialog(this, R.string.bh_perm_ask_read_contacts)
                }
            } else {
                // Granted: opens the picker, registers a contact observer that does the same work
                // as the one in initPresenter, and reloads the contacts.
                pickContact()

                PhoneNumberInfoCache.registerObserver(object : PhoneNumberInfoCache.ContactUpdateObserver {
                    override fun onContactsChanged() {
                        loadNumberInfo(StringUtils.cleanPhone(findViewById<EditText>(R.id.et_number).text.toString()))
                        recentNumberAdapter?.notifyDataSetChanged()
                        phoneNumberTagAdapter?.notifyDataSetChanged()
                    }
                })
                PhoneNumberInfoCache.loadContactsAsync()
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "onRequestPermissionsResult", e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Result of the activity-card redirect, which onCardClick starts with code 21. On
            // success the order is acknowledged, the number in the field is marked as charged and
            // data is fetched again. A cancel is silent; any other code shows the failure result.
            21 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val resultInfo = data?.getParcelableExtra<Parcelable>("payResultInfo")
                    if (resultInfo is PayResultInfo) {
                        PayUtil.queryOrderAck(0, this, resultInfo)
                    }
                    PhoneSimilarHelper.markNumberCharged(
                        StringUtils.cleanPhone(findViewById<EditText>(R.id.et_number).text.toString()))
                    presenter?.scheduleFetchDataBySim(-1, null)
                    LogUtils.i(TAG, "onActivityResult: charge pay success!")
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    PayUtil.showFailResult(PayUtil.rechargeProductType, presenter?.channel)
                    LogUtils.i(TAG, "onActivityResult: charge pay failed!")
                }
            }
            REQUEST_PICK_CONTACT -> {
                mPurposeActive = true
                // The contacts query runs in the background. Its result is applied on the UI
                // thread through handler.
                ThreadHelper.runInBackground {
                    if (data == null) {
                        LogUtils.d(TAG, "用户未选择联系人")
                    }
                    // A null intent or URI ends the work. A null intent is logged first.
                    if (data?.data == null) {
                        return@runInBackground
                    }
                    try {
                        contentResolver.query(
                            data.data!!,
                            arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER),
                                null, null, null)?.use { cursor ->
                            if (!cursor.moveToFirst()) {
                                return@use
                            }
                            // Only the first row is read. The number is cleaned, cached with the
                            // contact name, and written formatted to the field with the watcher
                            // attached, so validation and fetching run.
                            val phoneNum = StringUtils.cleanPhone(cursor.getString(
                                cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER)))
                            val contactName = cursor.getString(
                                cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                            handler.post {
                                PhoneNumberInfoCache.updatePhoneNumberInfo(phoneNum, contactName, null, null)
                                findViewById<EditText>(R.id.et_number).setText(StringUtils.formatPhone(phoneNum))
                                findViewById<EditText>(R.id.et_number)
                                    .setSelection(findViewById<EditText>(R.id.et_number).text.length)

                                // Ends editing mode the way a mask touch does, then checks the
                                // text that results.
                                findViewById<ImageView>(R.id.v_mask).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.rv_recent).visibility = View.GONE
                                findViewById<EditText>(R.id.et_number).isCursorVisible = false
                                findViewById<ImageView>(R.id.iv_pick_contact).setImageDrawable(getDrawable(R.drawable.bh_ic_contacts))
                                findViewById<ImageView>(R.id.iv_pick_contact).contentDescription = getString(R.string.bh_get_charge_phone_number)

                                val number = findViewById<EditText>(R.id.et_number).text.toString().trim()
                                if (!TextUtils.isEmpty(number) && !StringUtils.isValidPhone(number)) {
                                    findViewById<TextView>(R.id.tv_wrong).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_wrong).setText(R.string.bh_wrong_number_hint)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        LogUtils.e(TAG, "onActivityResult", e)
                    }
                }
            }
            // Handled like 21 but for traffic: there is no charged marking and no refetch.
            22 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // 获取支付结果
                    val resultInfo = data?.getParcelableExtra<Parcelable>("payResultInfo")
                    if (resultInfo is PayResultInfo) {
                        PayUtil.queryOrderAck(0, this, resultInfo)
                    }
                    LogUtils.i(TAG, "onActivityResult: traffic pay success!")
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    PayUtil.showFailResult(PayUtil.trafficProductType, presenter?.channel)
                    LogUtils.i(TAG, "onActivityResult: traffic pay failed!")
                }
            }
        }
    }

    /**
     * While the mask is visible, back only leaves editing mode. A second press leaves the page.
     */
    override fun onBackPressed() {
        if (findViewById<ImageView>(R.id.v_mask).visibility == View.VISIBLE) {
            findViewById<ImageView>(R.id.v_mask).visibility = View.GONE

            findViewById<RecyclerView>(R.id.rv_recent).visibility = View.GONE
            findViewById<EditText>(R.id.et_number).isCursorVisible = false
            findViewById<ImageView>(R.id.iv_pick_contact).setImageDrawable(getDrawable(R.drawable.bh_ic_contacts))
            findViewById<ImageView>(R.id.iv_pick_contact).contentDescription = getString(R.string.bh_get_charge_phone_number)

            val number = findViewById<EditText>(R.id.et_number).text.toString().trim()
            if (!TextUtils.isEmpty(number) && !StringUtils.isValidPhone(number)) {
                findViewById<TextView>(R.id.tv_wrong).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_wrong).setText(R.string.bh_wrong_number_hint)
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * super is not called, so the framework does not restore view state such as the field text.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // 不恢复旧的状态
    }

    override fun onPause() {
        // Moves the cursor to the start of a non-empty field before pausing.
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_number).text)) {
            findViewById<EditText>(R.id.et_number).setSelection(0, 0)
        }
        super.onPause()
    }

    override fun onDestroy() {
        presenter?.removePhoneNumberViewListener(this)

        // Cleanup runs only once handleIntent has marked the page initialized. Pending delayed
        // tasks such as loading dismissal and scrolls are dropped here, and the loading popup is
        // dismissed at once.
        if (mHasInitialized) {
            BusinessSimInfoMgr.saveCacheData()

            handler.removeCallbacksAndMessages(null)
            dismissLoading()

            PhoneNumberInfoCache.unregisterObserver()
            PhoneNumberInfoCache.clearCache()
        }

        super.onDestroy()
    }

    /**
     * Asks the cards to refresh. Then it reapplies the horizontal padding from
     * bh_pad_extra_view_padding to both containers and keeps their vertical padding as it was.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        findViewById<CardsView>(R.id.cv_charge).refreshData()

        val padding = (resources.getDimension(R.dimen.bh_pad_extra_view_padding)).toInt()
        findViewById<LinearLayout>(R.id.layout_has_network).setPadding(padding, findViewById<LinearLayout>(R.id.layout_has_network).paddingTop,
            padding, findViewById<LinearLayout>(R.id.layout_has_network).paddingBottom)
        findViewById<View>(R.id.v_phone_number).setPadding(padding, findViewById<View>(R.id.v_phone_number).paddingTop,
            padding, findViewById<View>(R.id.v_phone_number).paddingBottom)
    }

    /**
     * Builds the full-screen loading popup once and shows it over layout_home_root at the
     * top-start corner. Later calls reuse the same window.
     */
    fun showLoadingPopup() {
        if (mLoadingPopup == null) {
            val view = LayoutInflater.from(this).inflate(R.layout.bh_pay_loading, null, false)
            mLoadingPopup = PopupWindow(view).apply {
                view.findViewById<CommonErrorView>(R.id.layout_loading).startProgress()
                contentView = view
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        mLoadingPopup?.showAtLocation(findViewById<SpringBackLayout>(R.id.layout_home_root), Gravity.TOP or Gravity.START, 0, 0)
    }

    fun dismissLoadingDelayed() {
        // Dismissal waits 400 ms. onDestroy drops pending dismissals and dismisses directly.
        handler.postDelayed({
            dismissLoading()
        }, 400)
    }

    private fun dismissLoading() {
        mLoadingPopup?.dismiss()
    }

    override fun launchActivityForResult(intent: Intent?, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun launchActivity(intent: Intent?) {
        startActivity(intent)
    }

    override val observerActivity: Activity
        get() = this

    /**
     * Shows the loading popup, then starts payment. The channel falls back to BusinessConstant's
     * default channel. The channel name, looked up in presenter.channelNames by channel, falls
     * back to miui_mihall. The callback shows its tips and, on state 2, drops the product data for
     * that number.
     */
    override fun onCardClick(
        position: Int,
        number: String?,
        productType: String?,
        productId: String?,
        requestCode: Int
    ) {
        showLoadingPopup()

        PayUtil.startPayment(
            this, number, productType, productId, requestCode,
            StringUtils.orDefault(presenter?.channel, BusinessConstant.Channel.getDefaultChannel()),
            StringUtils.orDefault(presenter?.channelNames?.get(
                StringUtils.orDefault(presenter?.channel)
            ), "miui_mihall")
        ) { requestState, tips ->
            ToastUtils.show(tips, Toast.LENGTH_LONG)
            if (requestState == 2) removeProductData(number)
        }

        EventTracker.track("bh_event_click_product",
            hashMapOf(
                "productType" to StringUtils.orDefault(productType),
                "pageChannel" to "charge4More",
                "position" to position,
                "productId" to StringUtils.orDefault(productId)
            ))
    }

    override fun showRecommendList(recommendList: MutableList<RecommendResponse>?) {
    }

    override fun onCardClick(phoneNumber: String?, item: Card, productType: String?) {
        // Activity cards redirect with the recharge product type and request code 21.
        // onActivityResult handles that result.
        RedirectHelper.redirect(this, item, phoneNumber,
            PayUtil.rechargeProductType, 21)

        RedirectHelper.trackClick(item.productTitle1, "mc_key_activity_card")

        EventTracker.track("click", mapOf("tip" to "222.1.2.1.10590",
            "title" to StringUtils.orDefault(item.productTitle1)))

        EventTracker.track("bh_event_click_product_activity",
            hashMapOf("title" to StringUtils.orDefault(item.productTitle1),
                "redirectTitle" to StringUtils.orDefault(item.redirectTitle),
                "productType" to StringUtils.orDefault(productType),
                "pageChannel" to "charge4More",
                "productId" to StringUtils.orDefault(item.productId)))
    }

    override fun onActivityExpose(
        exposeTarget: ExposeTarget, phoneNumber: String?,
        item: Card, productType: String?) {
        // The order matters: any pending exposure on the target is cancelled, the tracking action
        // is installed, and only then is exposure triggered.
        exposeTarget.cancelExpose()
        exposeTarget.setExposeActual(object : ExposeAction {
            override fun exposeActual() {
                EventTracker.track("bh_event_expose_product_activity",
                    hashMapOf("title" to StringUtils.orDefault(item.productTitle1),
                        "title2" to StringUtils.orDefault(item.productTitle2),
                        "redirectTitle" to StringUtils.orDefault(item.redirectTitle),
                        "productType" to StringUtils.orDefault(productType),
                        "pageChannel" to "charge4More",
                        "productId" to StringUtils.orDefault(item.productId)))
            }
        })
        exposeTarget.expose()
    }
}
