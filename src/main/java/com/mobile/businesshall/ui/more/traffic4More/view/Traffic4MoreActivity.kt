/*
 * Runs a page where the user enters or picks a phone number and is shown traffic products,
 * recommendations and banners for it, acting as the TrafficView for Traffic4MorePresenter. The
 * launch intent goes through handleIntent into BusinessSimInfoMgr.refreshPhoneNumberViews. The
 * number then arrives in onPhoneNumberViewChanged, because the activity is registered as a
 * listener through the presenter. From there setPhoneText, the textWatcher and updateNumberState
 * validate the input and call presenter.scheduleFetchDataBySim, and the presenter answers through
 * the show* callbacks. The text of et_number is the shared record of the current number, and views
 * must be wired before initPresenter runs.
 */
package com.mobile.businesshall.ui.more.traffic4More.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.os.PersistableBundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mobile.businesshall.R
import com.mobile.businesshall.base.AbstractPaddingActivity
import com.mobile.businesshall.base.ItemClickListener
import com.mobile.businesshall.bean.Card
import com.mobile.businesshall.bean.CommonProduct
import com.mobile.businesshall.bean.CommonProductsEntry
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
import com.mobile.businesshall.ui.main.adapter.CardsAdapter
import com.mobile.businesshall.ui.main.adapter.PhoneNumberTagAdapter
import com.mobile.businesshall.ui.main.adapter.RecentNumberAdapter
import com.mobile.businesshall.ui.main.viewholder.CardClickListener
import com.mobile.businesshall.ui.more.Charge4MoreModelImpl
import com.mobile.businesshall.ui.more.traffic4More.presenter.Traffic4MorePresenter
import com.mobile.businesshall.utils.BusinessCommonUtils
import com.mobile.businesshall.utils.CommonUtil
import com.mobile.businesshall.utils.DensityUtils
import com.mobile.businesshall.utils.LogUtils
import com.mobile.businesshall.utils.PayResultInfo
import com.mobile.businesshall.utils.PayUtil
import com.mobile.businesshall.utils.PermissionUtil
import com.mobile.businesshall.utils.StringUtils
import com.mobile.businesshall.utils.PhoneSimilarHelper
import com.mobile.businesshall.utils.RedirectHelper
import com.mobile.businesshall.utils.SimUtils
import com.miui.common.utils.ToastUtils
import com.mobile.businesshall.widget.CardsView
import com.mobile.businesshall.widget.CommonErrorView
import com.mobile.businesshall.widget.HorizontalListSpaceItemDecoration
import com.mobile.businesshall.widget.dialog.TagEditDialog
import com.mobile.businesshall.widget.expose.ExposeAction
import com.mobile.businesshall.widget.expose.ExposeTarget
import kotlinx.android.synthetic.main.bh_activity_traffic4more.*
import kotlinx.android.synthetic.main.bh_layout_msim_new_user.*
import kotlinx.android.synthetic.main.bh_layout_msim_old_user.*

class Traffic4MoreActivity : AbstractPaddingActivity<Traffic4MorePresenter>(), View.OnClickListener,
    BusinessSimInfoMgr.PhoneNumberViewShouldChangeListener, CardClickListener,
    TrafficView, PayUtil.PayResultObserver, TagEditDialog.TagDeleteListener {
    companion object {
        const val TAG = "BH-Traffic4MoreActivity"

        /**
         * Purpose values read from a deep link's "purpose" query parameter; only these two mark
         * the launch as purpose-driven and request a pending scroll.
         */
        const val TRAFFIC_PURPOSE = "traffic"
        const val CHARGE_PURPOSE = "charge"

        /**
         * Request code for the contact picker; onActivityResult tells it apart from the payment
         * request codes 21 and 22.
         */
        const val REQUEST_PICK_CONTACT = 103

    }

    // Created lazily by showLoadingPopup and then reused for every later loading state;
    // hideLoadingPopup dismisses it after a delay, onDestroy dismisses it at once.
    var popupWindow: PopupWindow? = null
    // Both adapters stay null until the first onPhoneNumberViewChanged creates them, which is why
    // every use goes through a safe call.
    private var recentAdapter: RecentNumberAdapter? = null
    private var tagAdapter: PhoneNumberTagAdapter? = null

    // Set by handleIntent for a charge or traffic purpose link and cleared the first time
    // scrollIfPending consumes it.
    private var pendingScroll = false
    // False until the first handleIntent; it separates the first launch from later ones and gates
    // the cleanup in onDestroy.
    private var initialized = false
    private var fromPurposeIntent = false
    private var purpose: String? = null

    // Created while the activity is constructed, so it posts to the main thread; it carries
    // contact results back from the background thread and defers work until the current text
    // change has finished.
    private val handler = Handler()

    // setupViews must run before initPresenter, because handleIntent and the listener callbacks
    // write into et_number and need the text watcher and click listeners in place.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setPaddingEnabled(false)
        setContentView(R.layout.bh_activity_traffic4more)
        setupViews()
        initPresenter()
        EventTracker.track("view", mapOf("tip" to "222.6.2.1.12024"))
    }

    private fun setupViews() {
        ViewUtils.applyTouchEffect(iv_pick_contact)
        ViewUtils.applyTouchEffect(iv_edit)
        ViewUtils.applyTouchEffect(tv_save)
        iv_pick_contact.setOnClickListener(this)
        iv_edit.setOnClickListener(this)
        et_number.setOnClickListener(this)
        tv_save.setOnClickListener(this)
        // The mask is visible only while the number is being edited; touching it ends editing the
        // same way onBackPressed does, and it flags a non-empty invalid number. Returning true
        // consumes the touch so nothing underneath reacts.
        v_mask.setOnTouchListener { _, _ ->
            BusinessCommonUtils.hideKeyboard(et_number)
            v_mask.visibility = View.INVISIBLE
            v_phone_number.setBackgroundColor(Color.TRANSPARENT)
            rv_recent.visibility = View.GONE
            et_number.isCursorVisible = false
            iv_pick_contact.setImageDrawable(getDrawable(R.drawable.bh_ic_contacts))
            iv_pick_contact.contentDescription = getString(R.string.bh_get_charge_phone_number)
            val number = et_number.text.toString().trim()
            if (!TextUtils.isEmpty(number) && !StringUtils.isValidPhone(number) ) {
                tv_wrong.visibility = View.VISIBLE
                tv_wrong.setText(R.string.bh_wrong_number_hint)
            }
            true
        }
        // Returns true, swallowing the gesture, only while the mask is visible, so the page cannot
        // scroll during editing.
        v_scroll.setOnTouchListener { _, _ ->
            v_mask.visibility == View.VISIBLE
        }

        // Takes focus on touch but returns false so the EditText still handles the touch itself
        // and its click listener fires.
        et_number.setOnTouchListener { _, _ ->
            et_number.requestFocusFromTouch()
            false
        }
        et_number.addTextChangedListener(textWatcher)
        btn_reload.setOnClickListener {
            // Retries the fetch with slot -1 and the raw, unformatted input text.
            presenter?.scheduleFetchDataBySim(-1, et_number.text.toString())
        }
        ViewUtils.applyTouchEffect(btn_reload)
    }

    private fun initPresenter() {
        // The phone-number listener is added before handleIntent so that the
        // refreshPhoneNumberViews call made there reaches this activity.
        presenter = Traffic4MorePresenter(this, Charge4MoreModelImpl())
        presenter?.onPause()
        presenter?.addPhoneNumberViewListener(this)
        handleIntent(intent)
        // When contacts finish loading, the info line and both number lists are redrawn so that
        // contact names can appear for numbers already shown.
        PhoneNumberInfoCache.registerObserver(object : PhoneNumberInfoCache.ContactUpdateObserver {
            override fun onContactsChanged() {
                val phoneNumber = StringUtils.cleanPhone(et_number.text.toString())
                updateInfoText(phoneNumber)
                recentAdapter?.notifyDataSetChanged()
                tagAdapter?.notifyDataSetChanged()
            }
        })
        PhoneNumberInfoCache.loadContactsAsync()

    }

    private fun handleIntent(intent: Intent) {
        val bundle: Bundle? = intent.extras
        var source = "miui_mihall"
        var phoneNumber = ""

        val uri: Uri? = intent.data
        if (uri != null) {
            if (TextUtils.equals("businesshall", uri.scheme) && TextUtils.equals(
                    "main",
                    uri.host
                )
            ) {
                phoneNumber = uri.getQueryParameter("phoneNumber") ?: ""
                // purpose is only overwritten when the link carries it, so a value set earlier is
                // kept otherwise.
                uri.getQueryParameter("purpose")?.let { purpose = it }
                source = uri.getQueryParameter("channel") ?: "miui_mihall"
                if (listOf(CHARGE_PURPOSE, TRAFFIC_PURPOSE).contains(purpose)) {
                    fromPurposeIntent = true
                    pendingScroll = true
                }
            }
        }

        var slotId: Int = -1
        var targetPage: String = ""
        if (bundle != null) {
            // The slot falls back to the current SIM slot and is only used to seed the SIM cache
            // when it has not been initialised.
            slotId = bundle.getInt("slotId", BusinessSimInfoMgr.curSlotId)
            source = bundle.getString("launchfrom", "miui_mihall")
            targetPage = bundle.getString("goto", "")
            phoneNumber = bundle.getString("phoneNumber", "")
        }
        presenter?.channel = source
        presenter?.updateSourceTag("")
        // 初始化电话卡信息
        if (!BusinessSimInfoMgr.isSimCacheInitialized()) {
            BusinessSimInfoMgr.initSimCache(slotId, phoneNumber, false)
        }
        // The first call always refreshes with the intent's number, even an empty one. Later calls
        // refresh only when the intent brings a number or the current input is not a valid phone,
        // so a valid number already typed is kept.
        if (!initialized) {
            initialized = true
            BusinessSimInfoMgr.refreshPhoneNumberViews(phoneNumber, -1)
        } else {
            val curNum = StringUtils.cleanPhone(et_number.text.toString())
            if (!TextUtils.isEmpty(phoneNumber)
                || !StringUtils.isValidPhone(curNum)
            ) {
                BusinessSimInfoMgr.refreshPhoneNumberViews(phoneNumber, -1)
            }
        }
        if (!TextUtils.isEmpty(targetPage)) {
            // A non-empty "goto" extra asks for a scroll to the SIM section. It waits for the
            // first global layout because layout_has_sim has no real top before then, and the
            // listener removes itself so it fires only once.
            v_phone_number.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        v_phone_number.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        scrollToSimSection()
                    }
                })
        }
    }

    override fun getSelectedTags(): ArrayList<String>? {
        // Null until the tag adapter exists.
        return tagAdapter?.savedTags
    }

    override fun setPhoneText(text: String?, onceDisableTextObserver: Boolean) {
        // Only the last six characters are logged, and only for text of 11 or more characters. For
        // "138 0013 8000" (13 chars) substring(7) logs "3 8000"; shorter text logs an empty
        // string.
        val diffText = if (text != null && text.length >= 11) {
            text.substring(text.length - 6)
        } else {
            ""
        }
        LogUtils.d(TAG, "setPhoneText = $diffText onceDisableTextObserver = $onceDisableTextObserver")
        // With the watcher detached, this setText triggers neither the spacing logic in
        // onTextChanged nor updateNumberState. That keeps the watcher from re-entering itself when
        // it reformats its own text.
        if (onceDisableTextObserver) {
            et_number.removeTextChangedListener(textWatcher)
        }
        et_number.setText(text ?: "")
        et_number.setSelection(et_number.text.length) // 将光标移至文字末尾
        if (onceDisableTextObserver) {
            et_number.addTextChangedListener(textWatcher)
        }
        // An empty field still asks the presenter for data, with a null number instead of a typed
        // one.
        if (TextUtils.isEmpty(et_number.text.toString())) {
            presenter?.scheduleFetchDataBySim(-1, null)
        }
    }

    override fun setNetworkAvailable(hasNetwork: Boolean) {
        // Exactly one of the two layouts is visible at any time.
        if (hasNetwork) {
            layout_no_network.visibility = View.GONE
            layout_has_network.visibility = View.VISIBLE
        } else {
            layout_no_network.visibility = View.VISIBLE
            layout_has_network.visibility = View.GONE
        }
    }

    override fun showPopUpWindow(popUpWindowRec: RecommendResponse.Data.PopUpWindowRec?) {
        if (popUpWindowRec == null) {
            return
        }
        val activityData = popUpWindowRec.activityData ?: return

        // Shown only when the cache exists and its popRecommends set, if any, lacks this id. A null
        // cache shows nothing. An absent id is tracked as "-1".
        if (BusinessSimInfoMgr.cacheData != null && BusinessSimInfoMgr.cacheData?.popRecommends?.contains(activityData.productId ?: "-1") != true) {
            val intent = Intent(
                ModuleApplication.getApplicationContext(),
                RecommendPopupActivity::class.java
            )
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
            startActivity(intent)
            // The id is recorded and the cache saved, so later calls with the same product id skip
            // the popup.
            if (BusinessSimInfoMgr.cacheData?.popRecommends == null) {
                BusinessSimInfoMgr.cacheData?.popRecommends = HashSet()
            }
            BusinessSimInfoMgr.cacheData?.popRecommends?.add(activityData.productId ?: "-1")
            BusinessSimInfoMgr.saveCacheData()
        }
    }

    override fun showTrafficNotice(message: String?) {
        // A null or empty message leaves the current hint and save row untouched.
        if (!TextUtils.isEmpty(message)) {
            rl_save.visibility = View.GONE
            tv_wrong.visibility = View.VISIBLE
            tv_wrong.text = message
        }
    }

    // Rebuilds the product list from scratch on every call: a null or empty list hides the
    // section, and each product becomes one CardsView. A product is skipped only when both data
    // and activityData are null or empty; a dataFlag of "disable" still shows its cards, marked
    // invalid.
    override fun showTrafficProducts(
        products: List<CommonProduct>?,
        categroy: String?,
        number: String?
    ) {
        if (products == null || products.isEmpty()) {
            rl_traff.visibility = View.GONE
            return
        }
        rl_traff.visibility = if (products.isEmpty()) View.GONE else View.VISIBLE
        ll_traffic.removeAllViews()
        for (product in products) {
            val valid: Boolean = (product.dataFlag != "disable")
            // The elvis operator binds tighter than >, so this reads (size ?: 0) > 0. For example,
            // null data with two activity entries gives false here and true on the next line, so
            // the product is still shown.
            val hasValidData = product.data?.size ?: 0 > 0
            val hasValidActivityData = product.activityData?.size ?: 0 > 0
            if (!hasValidData && !hasValidActivityData) {
                continue
            }
            val cards = CardsView(this)
            cards.setTitle(product.categoryDesc ?: "", true, 17.45f, titleHeight = 44)
            cards.setItemColor(R.color.bh_color_main_text_blue)
            cards.setItemDisableColor(R.color.bh_color_main_text_blue_disable)
            cards.setBgId(R.drawable.bh_main_bg_blue_block)
            cards.setActBgId(R.drawable.bh_main_bg_orange_block)
            cards.setMoreText(cards.context.resources.getString(R.string.bh_more_traffic_pkg))
            cards.setCommonLines(10) // 只显示10条
            cards.spanAutoFix = true
            cards.setType(CardsAdapter.VIEW_TYPE_TRAFFIC)
            cards.setPhoneNumber(number)
            cards.setBindToNumber(product.bindToNumber == 1)
            cards.setValid(valid)
            cards.setOnCardClick(this)
            cards.setData(product.data, product.activityData, categroy)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Leaves a 7.27dp gap under each category block.
            params.bottomMargin = DensityUtils.dp2px(7.27f)
            ll_traffic.addView(cards, params)
        }
    }

    override fun showTrafficConfig(trafficConfig: CommonProductsEntry.TrafficConfig?) {
        // The banner is shown only when there is a config with a non-empty picture URL; otherwise
        // it is hidden. Each call replaces the previous click listener, so a click always uses the
        // latest config.
        if (trafficConfig != null && !TextUtils.isEmpty(trafficConfig.pictureUrl)) {
            layout_traffic_activity.visibility = View.VISIBLE
            iv_traffic_activity.mRadius = CommonUtil.dp2Px(this, 17.455f).toFloat()
            Glide.with(this).load(trafficConfig.pictureUrl)
                .placeholder(R.drawable.bh_shape_banner_placeholder)
                .into(iv_traffic_activity)
            if (!TextUtils.isEmpty(trafficConfig.redirectTitle)) {
                iv_traffic_activity.contentDescription = trafficConfig.redirectTitle
            }
            ViewUtils.applyTouchEffect(layout_traffic_activity)
            layout_traffic_activity.setOnClickListener {
                RedirectHelper.redirect(this, trafficConfig.redirectType, trafficConfig.redirectUrl, trafficConfig.redirectTitle)
                RedirectHelper.trackClick(trafficConfig.redirectTitle, "mc_key_sim_exist_banner")
                EventTracker.track("click", mapOf("tip" to "222.1.2.1.10589",
                "title" to StringUtils.orDefault(trafficConfig.redirectTitle)))
            }
        } else {
            layout_traffic_activity.visibility = View.GONE
        }
    }

    override fun enableCards() {
        // Children that are not CardsView are skipped; disableCards mirrors this loop.
        for (i in 0..<ll_traffic.childCount) {
            val child = ll_traffic.getChildAt(i)
            if (child is CardsView) {
                child.enable()
            }
        }
    }

    override fun disableCards() {
        // Called from updateNumberState whenever the input is not a valid complete number, so
        // cards cannot be used for an unfinished number.
        for (i in 0..<ll_traffic.childCount) {
            val child = ll_traffic.getChildAt(i)
            if (child is CardsView) {
                child.disable()
            }
        }
    }

    // Inserts the grouping spaces of a phone number as the user types and defers validation until
    // each edit is complete.
    var textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Only reacts when the change lands at the last position, which is appending one
            // character. Typing the 4th digit turns "1380" into "138 0". Typing the 9th character
            // turns "138 00138" into "138 0013 8", but only if a space already sits at index 3.
            // Edits in the middle are not reformatted.
            if (start == (s?.length ?: 0) - 1) {
                val len = s?.length ?: 0
                if (len == 4) {
                    val res = "${s?.subSequence(0, 3)} ${s?.get(3)}"
                    setPhoneText(res, true)
                } else if (len == 9) {
                    if (s?.get(3) == ' ') {
                        val res = "${s.subSequence(0, 8)} ${s.get(8)}"
                        setPhoneText(res, true)
                    }
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {
            // Posting with zero delay runs updateNumberState after the whole change dispatch,
            // including any reformat done in onTextChanged, so it reads the final text.
            handler.postDelayed({
                updateNumberState()
            }, 0)
        }

        // Decides whether the input is a complete usable number. A valid one triggers a product
        // fetch; anything else returns the page to the editing state.
        private fun updateNumberState() {
            val inputText = et_number.text.toString()
            val number = StringUtils.cleanPhone(inputText)
            var valid = false
            // An empty field shows the contact-picker icon and any other text shows the delete
            // icon; the complete-number branch below switches back to the picker icon.
            if (number == "") {
                iv_pick_contact.setImageDrawable(getDrawable(R.drawable.bh_ic_contacts))
                iv_pick_contact.contentDescription =
                    getString(R.string.bh_get_charge_phone_number)
            } else {
                iv_pick_contact.setImageDrawable(getDrawable(R.drawable.bh_ic_del))
                iv_pick_contact.contentDescription =
                    getString(R.string.bh_delete_edited_phone_number)
            }
            // Complete means 11 characters not starting with "144", or 13 characters starting with
            // "144". For example "13800138000" (11, no 144) and "1440012345678" (13, starts 144)
            // are complete; "1440012345" is not.
            if (number.length == 11 && !number.startsWith("144")
                || number.length == 13 && number.startsWith("144")
            ) {
                // 手机号码输入完毕
                iv_pick_contact.setImageDrawable(getDrawable(R.drawable.bh_ic_contacts))
                iv_pick_contact.contentDescription =
                    getString(R.string.bh_get_charge_phone_number)
                BusinessCommonUtils.hideKeyboard(et_number)
                v_mask.visibility = View.INVISIBLE
                v_phone_number.setBackgroundColor(Color.TRANSPARENT)
                rv_recent.visibility = View.GONE
                et_number.isCursorVisible = false

                // Only complete numbers that start with '1' are accepted. The reformat uses the
                // detached-watcher path, so it does not call this method again.
                if (number.startsWith('1')) {
                    valid = true
                    setPhoneText(StringUtils.formatPhone(number), true)
                    tv_wrong.visibility = View.GONE
                    // 更新最近号码
                    recentAdapter?.addRecentNumber(number)
                    val hitCachedTagPos =
                        tagAdapter?.indexOfPhoneNumber(number) ?: -1
                    // The save row is offered only when the number is not already a saved tag; a
                    // hit selects that tag instead.
                    rl_save.visibility = if (hitCachedTagPos >= 0) View.GONE else View.VISIBLE
                    updateInfoText(number)
                    tagAdapter?.selectPosition(hitCachedTagPos)// 自动选择该标签
                    presenter?.scheduleFetchDataBySim(-1, number)
                } else {
                    tv_wrong.visibility = View.VISIBLE
                    tv_wrong.setText(R.string.bh_wrong_number_hint)
                }
            } else {
                tv_wrong.visibility = View.GONE
            }
            // Reached for empty input, incomplete input and complete input with a bad prefix. The
            // recent list is shown filtered by the partial number, tags are deselected and cards
            // disabled.
            if (!valid) {
                tv_info.visibility = View.GONE
                rv_recent.visibility = View.VISIBLE
                rl_save.visibility = View.GONE
                tagAdapter?.selectPosition(-1)
                recentAdapter?.filterNumbers(number)
                disableCards()
            }

        }
    }

    // The container holds at most one inflated layout at a time, either the new-user or the
    // old-user one. Existing views are found by id so that repeated calls reuse them instead of
    // inflating again. A null recommendation removes both views, newUser takes priority over
    // oldUser, and with neither present the container is only hidden.
    override fun showContactMisimRec(misimRecommend: RecommendResponse.Data.ContactMisimRec?) {
        val layoutMsim = layout_misim_recommend
        var oldUserView: View? = layoutMsim.findViewById(R.id.layout_bh_misim_old)
        var newUserView: View? = layoutMsim.findViewById(R.id.layout_bh_misim_new)
        if (misimRecommend == null) {
            oldUserView?.let {
                layoutMsim.removeView(it)
            }
            newUserView?.let {
                layoutMsim.removeView(it)
            }
            layoutMsim.visibility = View.GONE
            return
        }
        if (misimRecommend.newUser != null) {
            layoutMsim.visibility = View.VISIBLE
            oldUserView?.let {
                layoutMsim.removeView(it)
            }
            if (newUserView == null) {
                newUserView = LayoutInflater.from(this).inflate(R.layout.bh_layout_msim_new_user, layout_misim_recommend, false)
                layout_misim_recommend.addView(newUserView)
            }
            val contentView = newUserView
            if (contentView != null) {
                val container = layout_new_item_container
                // The new-user item rows are rebuilt from explainInfo on every call, so stale rows
                // never pile up.
                container.removeAllViews()
                misimRecommend.newUser!!.explainInfo?.forEach {
                    val itemView = LayoutInflater.from(contentView.context).inflate(R.layout.bh_layout_item_new_misim_recommend, layout_misim_recommend, false)
                    itemView?.findViewById<TextView>(R.id.tv_bh_text)?.text = it.activityText
                    itemView?.findViewById<ImageView?>(R.id.iv_bh_icon)?.let { imageView ->
                        Glide.with(this).load(it.iconUrl).into(imageView)
                    }
                    if (itemView != null) {
                        layout_new_item_container.addView(itemView)
                    }
                }

                tv_use_right_new.text = misimRecommend.newUser!!.buttonDesc
                tv_use_right_new.setOnClickListener {
                    RedirectHelper.redirect(contentView.context, misimRecommend.newUser!!.redirectType,
                        misimRecommend.newUser!!.redirectURL, misimRecommend.newUser!!.redirectTitle)
                }
                ViewUtils.applyTouchEffect(tv_use_right_new)
            }
            ViewUtils.applyTouchEffect(contentView)
        } else if (misimRecommend.oldUser != null) {
            layoutMsim.visibility = View.VISIBLE
            newUserView?.let {
                layoutMsim.removeView(it)
            }
            if (oldUserView == null) {
                oldUserView = LayoutInflater.from(this).inflate(R.layout.bh_layout_msim_old_user, layout_misim_recommend, false)
                layout_misim_recommend.addView(oldUserView)
            }
            val contentView = oldUserView
            contentView?.visibility = View.VISIBLE
            if (contentView != null) {
                tv_product_title.text = misimRecommend.oldUser!!.productTitle
                tv_product_subtitle.text = misimRecommend.oldUser!!.productSubTitle
                // The button text is chosen by index: 0 when virtual SIM is disabled or its slot
                // id is -1, otherwise 1. For example, an enabled virtual SIM on slot 0 gives
                // actualPos 1.
                val virtualSlotId = if (!SimUtils.isVirtualSimEnabled(ModuleApplication.getApplicationContext())) {
                    -1
                } else {
                    SimUtils.getVirtualSimSlotId(ModuleApplication.getApplicationContext())
                }
                val actualPos = if (virtualSlotId == -1) 0 else 1

                bt_button_des.text = misimRecommend.oldUser!!.buttonDesc?.let { StringUtils.safeGet(it, actualPos) }
                Glide.with(contentView).load(misimRecommend.oldUser!!.pictureURL).into(iv_bh_icon_old)
                contentView.setOnClickListener {
                    RedirectHelper.redirect(contentView.context, misimRecommend.oldUser!!.redirectType,
                        misimRecommend.oldUser!!.redirectURL, misimRecommend.oldUser!!.redirectTitle)
                }
                ViewUtils.applyTouchEffect(contentView)
            }
            // The banner below the old-user card is shown with rounded corners only when
            // oldUserBanner exists. Otherwise it is hidden and its listener cleared so that no
            // stale click target remains.
            if (misimRecommend.oldUserBanner != null) {
                if (contentView != null) {
                    iv_activity.visibility = View.VISIBLE
                    iv_activity.mRadius = CommonUtil.dp2Px(contentView.context, 17.455f).toFloat()
                    ViewUtils.applyTouchEffect(iv_activity)
                    Glide.with(contentView).load(misimRecommend.oldUserBanner!!.pictureURL).into(iv_activity)
                    iv_activity.setOnClickListener {
                        RedirectHelper.redirect(
                            contentView.context, misimRecommend.oldUserBanner!!.redirectType,
                            misimRecommend.oldUserBanner!!.redirectURL,
                            misimRecommend.oldUserBanner!!.redirectTitle)
                    }
                    ViewUtils.applyTouchEffect(contentView)
                }
            } else {
                iv_activity.visibility = View.GONE
                iv_activity.setOnClickListener(null)
            }
        } else {
            layoutMsim.visibility = View.GONE
        }
    }

    // 不允许为空
    fun cleanedPhoneNumber() : String {
        // Reads the field fresh on each call, so it always reflects what is currently displayed.
        val inputText = et_number.text.toString()
        return StringUtils.cleanPhone(inputText)
    }

    fun currentChannel() : String {
        // Returns an empty string before a presenter exists or when it has no channel.
        return presenter?.channel ?: ""
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_pick_contact -> {
                // 遮罩可见且输入框有内容时，先清除
                if (v_mask.visibility == View.VISIBLE && et_number.text.isNotEmpty()) {
                    et_number.setText("")
                } else {
                    checkContactPermission()
                }
            }
            R.id.iv_edit -> {
                // Does nothing until the tag adapter exists; deletions made in the dialog come
                // back through deleteTag because this activity is passed as the listener.
                val tags = tagAdapter?.savedTags
                if (tags != null) {
                    TagEditDialog(this, this)
                        .setData(tags)
                        .show()
                }
            }
            R.id.et_number -> {
                // Tapping the field enters editing mode: it scrolls to the SIM section, shows the
                // mask, shows the cursor and offers the delete icon if there is text.
                scrollToSimSection()
                v_mask.visibility = View.VISIBLE
                et_number.isCursorVisible = true
                if (et_number.text.isNotEmpty()) {
                    iv_pick_contact.setImageDrawable(getDrawable(R.drawable.bh_ic_del))
                    iv_pick_contact.contentDescription =
                        getString(R.string.bh_delete_edited_phone_number)
                }

            }
            R.id.tv_save -> {
                // At most four saved tags are allowed: with three saved, a fourth is added; with
                // four saved, the limit toast is shown. An empty field returns without any
                // feedback.
                val tagSize = tagAdapter?.savedTags?.size ?: 0
                if (tagSize < 4) {
                    if (et_number.text.isEmpty()) {
                        return
                    }
                    val number =
                        StringUtils.cleanPhone(et_number.text.toString())
                    // 针对新号码重新设置已保存状态
                    tagAdapter?.addSavedTag(number)
                    rl_save.visibility = View.GONE
                    // When the adapter holds a single item after the add, the tag row is made
                    // visible because it may have been hidden until now.
                    if (tagAdapter?.itemCount == 1) {
                        rl_tags.visibility = View.VISIBLE
                    }
                    iv_edit.visibility = View.VISIBLE
                    ToastUtils.show(R.string.bh_save_success, Toast.LENGTH_SHORT)
                } else {
                    ToastUtils.show(R.string.bh_tags_number_exceed, Toast.LENGTH_SHORT)
                }
            }
        }
    }

    private fun checkContactPermission() {
        // The picker opens here only on an immediate RESULT_GRANTED; otherwise it waits for
        // onRequestPermissionsResult, which opens it once the permission is granted. The click is
        // tracked in both cases along with the grant flag.
        val granted = PermissionUtil.requestPermission(
            this,
            Manifest.permission.READ_CONTACTS,
            getString(R.string.bh_perm_desc_read_contacts),
            R.string.bh_perm_ask_read_contacts
        ) == PermissionUtil.RESULT_GRANTED
        if (granted) {
            pickContact()
        }
        EventTracker.track(
            "bh_event_click_contact",
            mapOf(
                "pageChannel" to "charge4More",
                "hasPermission" to granted
            )
        )
    }

    private fun pickContact() {
        // Asks only for phone-type contact entries. resolveActivity guards against devices with no
        // picker, in which case nothing happens.
        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE)
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, REQUEST_PICK_CONTACT)
        }
    }

    fun removeProductData(phoneNumber: String?) {
        // Used by the payment callback in onCardClick when the payment result is 2.
        presenter?.removeProductData(phoneNumber)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 21 is the recharge result, and it is also the code passed by the
        // activity-card redirect. On success the order is acknowledged if a PayResultInfo came
        // back, the number is marked as charged and data is fetched again. A cancel does nothing,
        // and any other code shows the failure result.
        if (requestCode == 21) {
            if (resultCode == RESULT_OK) {
                val payResultInfo =
                    data?.getParcelableExtra<Parcelable>("payResultInfo")
                if (payResultInfo is PayResultInfo) {
                    PayUtil.queryOrderAck(0, this, payResultInfo)
                }
                val number =
                    StringUtils.cleanPhone(et_number?.text.toString())

                PhoneSimilarHelper.markNumberCharged(number)
                // 交易成功，远程获取数据
                presenter?.scheduleFetchDataBySim(-1, null)

                LogUtils.i(TAG, "onActivityResult: charge pay success!")
            } else if (resultCode != RESULT_CANCELED) {
                val ch = presenter?.channel
                PayUtil.showFailResult(PayUtil.rechargeProductType, ch)
                LogUtils.i(TAG, "onActivityResult: charge pay failed!")
            }
        } else if (requestCode == 22) {
            if (resultCode == RESULT_CANCELED) {
                return
            }
            if (resultCode == RESULT_OK) {
                val payResultInfo =
                    data?.getParcelableExtra<Parcelable>("payResultInfo")
                if (payResultInfo is PayResultInfo) {
                    PayUtil.queryOrderAck(0, this, payResultInfo)
                }
                LogUtils.i(TAG, "onActivityResult: traffic pay success!")
            } else if (resultCode != RESULT_CANCELED) {
                val ch = presenter?.channel
                PayUtil.showFailResult(PayUtil.trafficProductType, ch)
                LogUtils.i(TAG, "onActivityResult: traffic pay failed!")
            }
        } else if (requestCode == REQUEST_PICK_CONTACT) {
            // The contact query runs off the main thread whatever the result code; a null result
            // is handled inside readContactResult.
            fromPurposeIntent = true
            ThreadHelper.runInBackground {
                readContactResult(data)
            }
        }
    }

    // Runs on a background thread and hands results back to the main thread through handler. data4
    // on a phone row is the column that holds the normalized number. Only the first row is used,
    // and any exception is logged and swallowed.
    private fun readContactResult(data: Intent?) {
        if (data == null) {
            LogUtils.d(TAG, "用户未选择联系人")
        }
        val uri = data?.data ?: return
        try {
            contentResolver.query(
                uri, arrayOf("display_name", "data4"), null, null, null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val phoneNum =
                        StringUtils.cleanPhone(cursor.getString(cursor.getColumnIndex("data4")))
                    val name = cursor.getString(cursor.getColumnIndex("display_name"))
                    handler.post { fillSelectedContact(phoneNum, name) }
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "onActivityResult", e)
        }
    }

    private fun fillSelectedContact(phoneNum: String, name: String?) {
        // Caches the contact name so that updateInfoText can show it for this number.
        PhoneNumberInfoCache.updatePhoneNumberInfo(phoneNum, name, null, null)
        // The watcher stays attached here, so this setText leads to updateNumberState, which
        // validates the number and fetches products. The lines after it close editing mode the
        // same way a mask touch does.
        et_number.setText(StringUtils.formatPhone(phoneNum))
        et_number.setSelection(et_number.text.length)
        v_mask.visibility = View.INVISIBLE
        rv_recent.visibility = View.GONE
        et_number.isCursorVisible = false
        iv_pick_contact.setImageDrawable(getDrawable(R.drawable.bh_ic_contacts))
        iv_pick_contact.contentDescription = getString(R.string.bh_get_charge_phone_number)
        val number = et_number.text.toString().trim()
        if (!TextUtils.isEmpty(number) && !StringUtils.isValidPhone(number)) {
            tv_wrong.visibility = View.VISIBLE
            tv_wrong.setText(R.string.bh_wrong_number_hint)
        }
    }

    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a contacts result under PermissionUtil.REQUEST_CODE is handled, and only its first
        // entry is checked. A denial shows the settings dialog only when
        // isPermissionPermanentlyDenied reports true, and otherwise stays silent.
        if (requestCode == PermissionUtil.REQUEST_CODE) {
            try {
                if (grantResults.isEmpty() || permissions.isEmpty()) {
                    return
                }
                if (permissions[0] != Manifest.permission.READ_CONTACTS) {
                    return
                }

                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (!isPermissionPermanentlyDenied(
                            this,
                            permissions[0]
                        )
                    ) {
                        return
                    }
                    PermissionUtil.showPermissionDialog(
                        this,
                        R.string.bh_perm_ask_read_contacts
                    )
                } else {
                    // 成功才跳转到选联系人
                    pickContact()
                    // 获取联系人权限后也需要加载数据
                    PhoneNumberInfoCache.registerObserver(object : PhoneNumberInfoCache.ContactUpdateObserver {
                        override fun onContactsChanged() {
                            val phoneNumber = StringUtils.cleanPhone(et_number.text.toString())
                            updateInfoText(phoneNumber)
                            recentAdapter?.notifyDataSetChanged()
                            tagAdapter?.notifyDataSetChanged()
                        }
                    })
                    PhoneNumberInfoCache.loadContactsAsync()
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "onRequestPermissionsResult", e)
            }
        }
    }

    override fun onBackPressed() {
        // While editing, Back only leaves editing mode and flags an invalid non-empty number; it
        // finishes the activity only when the mask is already hidden.
        if (v_mask.visibility == View.VISIBLE) {
            v_mask.visibility = View.INVISIBLE
            rv_recent.visibility = View.GONE
            et_number.isCursorVisible = false
            iv_pick_contact.setImageDrawable(getDrawable(R.drawable.bh_ic_contacts))
            iv_pick_contact.contentDescription = getString(R.string.bh_get_charge_phone_number)
            val number =
                et_number.text.toString().trim()
            if (!TextUtils.isEmpty(number) && !StringUtils.isValidPhone(number)) {
                tv_wrong.visibility = View.VISIBLE
                tv_wrong.setText(R.string.bh_wrong_number_hint)
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onPause() {
        if (et_number.text.isNotEmpty()) {
            // Collapses the selection to the start of a non-empty field before pausing.
            et_number.setSelection(0, 0)
        }
        super.onPause()
    }

    // Overrides without calling super, so this persistable variant restores nothing.
    public override fun onRestoreInstanceState(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Each product card redraws itself for the new configuration.
        for (i in 0..<ll_traffic.childCount) {
            val child = ll_traffic.getChildAt(i)
            if (child is CardsView) {
                child.refreshData()
            }
        }
        // Horizontal padding is reloaded from resources for the new configuration, and the
        // existing top and bottom padding are kept.
        var padding = resources.getDimension(R.dimen.bh_pad_extra_view_padding).toInt()
        layout_has_network.setPadding(
            padding,
            layout_has_network.getPaddingTop(),
            padding,
            layout_has_network.paddingBottom
        )
        v_phone_number.setPadding(
            padding,
            v_phone_number.paddingTop,
            padding,
            v_phone_number.paddingBottom
        )
    }

    override fun onDestroy() {
        // The listener is removed whether or not setup completed.
        presenter?.removePhoneNumberViewListener(this)
        // initialized is set on the first handleIntent, so cleanup runs only after setup
        // completed. Pending handler posts are dropped here, and the loading popup is dismissed
        // at once.
        if (initialized) {
            BusinessSimInfoMgr.saveCacheData()
            handler.removeCallbacksAndMessages(null)
            popupWindow?.dismiss()
            PhoneNumberInfoCache.unregisterObserver()
            PhoneNumberInfoCache.clearCache()
        }
        super.onDestroy()
    }

    // Receives the current number and the SIM, saved and recent number lists. The tag and recent
    // adapters are created once on the first call, and later calls only feed them new data.
    override fun onPhoneNumberViewChanged(
        curNumber: String?,
        simNumbers: ArrayList<SimNumber>?,
        savedNumbers: ArrayList<String>?,
        recentNumbers: ArrayList<String>?
    ) {
        if (ControlConfig.isDebug()) {
            LogUtils.d(TAG, "call onNumberShouldChange curNumber = $curNumber")
        }

        if (tagAdapter == null) {
            val context: Context = this
            val adapter = PhoneNumberTagAdapter(context)
            tagAdapter = adapter
            rv_tags.adapter = adapter
            val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            rv_tags.layoutManager = layoutManager
            rv_tags.addItemDecoration(
                HorizontalListSpaceItemDecoration(
                    DensityUtils.dp2px(12f)
                )
            )
            adapter.setOnTagClickListener(object : PhoneNumberTagAdapter.OnTagClickListener {
                override fun onTagClick(
                    position: Int,
                    simNumbers: List<SimNumber>?,
                    savedNumbers: ArrayList<String>?
                ) {
                    // A negative position is ignored. Otherwise the formatted number is set with
                    // the watcher attached, which triggers validation and a fetch.
                    if (position < 0) {
                        return
                    }
                    val phoneNumber = tagAdapter?.getPhoneNumberAt(position)
                    et_number.setText(StringUtils.formatPhone(phoneNumber ?: ""))
                    et_number.setSelection(et_number.text.length)

                    EventTracker.track(
                        "bh_event_click_phone_number_tag",
                        mapOf(
                            "position" to position,
                            "is_sim_number" to (position < (simNumbers?.size ?: 0)),
                            "pageChannel" to "traffic4More"
                        )
                    )
                }
            })
        }

        tagAdapter?.setData(simNumbers, savedNumbers, curNumber)
        // The edit icon needs saved tags; the tag row is shown when there are saved tags or at
        // least one SIM number.
        if (savedNumbers != null && savedNumbers.size > 0) {
            iv_edit.visibility = View.VISIBLE
            rl_tags.visibility = View.VISIBLE
        } else {
            iv_edit.visibility = View.GONE
            rl_tags.visibility = if ((simNumbers?.size ?: 0) > 0) View.VISIBLE else View.GONE
        }

        if (recentAdapter == null) {
            val adapter = RecentNumberAdapter()
            recentAdapter = adapter
            rv_recent.setLayoutManager(LinearLayoutManager(this))
            rv_recent.setAdapter(adapter)
            adapter.setListener(object : ItemClickListener {
                override fun onClick(view: View?, position: Int) {
                    val number = recentAdapter?.getNumber(position) ?: ""
                    // Uses the attached-watcher path, so picking a recent number validates it and
                    // fetches products.
                    setPhoneText(number, false)
                }

                override fun onDelete(view: View?, position: Int) {
                    val number = recentAdapter?.getNumber(position) ?: ""
                    // 删除根据号码来
                    recentAdapter?.removeNumber(number)
                }
            })
        }
        recentAdapter?.setRecentNumbers(recentNumbers)
        // A non-null current number is shown formatted with the watcher attached, so it goes
        // through the same validation and fetch as typed input.
        if (curNumber != null) {
            setPhoneText(StringUtils.formatPhone(curNumber), false)
        }
    }

    private fun scrollToSimSection() {
        // Posted so the scroll runs after the current event and any pending layout, when
        // layout_has_sim has its final position.
        handler.post {
            v_scroll.smoothScrollTo(0, layout_has_sim.top)
        }
    }

    private fun updateInfoText(number: String?) {
        // The line is hidden whenever the cache has no display text for the number.
        val info = PhoneNumberInfoCache.getDisplayText(number)
        tv_info.text = info
        tv_info.visibility = if (TextUtils.isEmpty(info)) View.GONE else View.VISIBLE
    }

    private fun scrollIfPending() {
        if (!pendingScroll) {
            return
        }
        pendingScroll = false
        if (purpose in listOf(CHARGE_PURPOSE, TRAFFIC_PURPOSE)) { // 需要跳转的情况
            scrollToSimSection()
        }
    }

    fun showLoadingPopup() {
        // The popup is inflated once, fills the screen, and its progress animation starts at
        // creation; later calls only show it again over layout_home_root at the top-start corner.
        if (null == popupWindow) {
            val view = LayoutInflater.from(this).inflate(R.layout.bh_pay_loading, null, false)
            popupWindow = PopupWindow(view)
            val errorView = view.findViewById<CommonErrorView>(R.id.layout_loading)
            errorView.startProgress()
            popupWindow!!.setContentView(view)
            popupWindow!!.width = ViewGroup.LayoutParams.MATCH_PARENT
            popupWindow!!.height = ViewGroup.LayoutParams.MATCH_PARENT
        }

        popupWindow!!.showAtLocation(layout_home_root, Gravity.TOP or Gravity.START, 0, 0)
    }

    fun hideLoadingPopup() {
        // Dismissal waits 400 ms. onDestroy drops this pending post and dismisses the popup
        // directly.
        handler.postDelayed({ popupWindow?.dismiss() }, 400)
    }

    override fun hideLoading() {
        hideLoadingPopup()
    }

    override fun onPaySucceeded() {
    }

    override fun onPayFailed() {
        hideLoadingPopup()
    }

    override fun showLoading() {
        showLoadingPopup()
    }

    override fun showPaymentPending() {
        // Hides the loader and shows the bh_should_login_to_buy message for a long duration.
        hideLoadingPopup()
        ToastUtils.show(getString(R.string.bh_should_login_to_buy), Toast.LENGTH_LONG)
    }

    override fun launchActivityForResult(intent: Intent?, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun launchActivity(intent: Intent?) {
        startActivity(intent)
    }

    // Gives PayUtil this activity as the observer's host.
    override val observerActivity: Activity
        get() = this

    override fun onCardClick(
        position: Int,
        phoneNumber: String?,
        productType: String?,
        productId: String?,
        requestCode: Int
    ) {
        // The loader stays up until the presenter or the pay observer hides it. The channel falls
        // back to the default channel constant. The source tag is looked up in channelTagMap and
        // falls back to "miui_mihall" when there is no entry.
        showLoadingPopup()
        val channel = StringUtils.orDefault(presenter?.channel, BusinessConstant.Channel.getDefaultChannel())
        val bhChannel = presenter?.channelTagMap?.get(StringUtils.orDefault(presenter?.channel))
        val realChannel = StringUtils.orDefault(bhChannel, "miui_mihall")
        PayUtil.startPayment(
            this,
            phoneNumber, productType, productId, requestCode, channel, realChannel) { result: Int, msg: String? ->
            ToastUtils.show(msg, Toast.LENGTH_LONG)
            // The callback always shows its message; only result 2 also removes the stored product
            // data for the number.
            if (result == 2) {
                removeProductData(phoneNumber)
            }
        }
        EventTracker.track(
            "bh_event_click_product", mapOf(
                "productType" to StringUtils.orDefault(productType),
                "pageChannel" to "traffic4More",
                "position" to position,
                "productId" to StringUtils.orDefault(productId)
            )
        )
    }

    override fun onCardClick(phone: String?, card: Card, productType: String?) {
        // The redirect uses request code 21, so its result arrives in onActivityResult's recharge
        // branch.
        RedirectHelper.redirect(this,
            card, phone, PayUtil.rechargeProductType, 21)
        RedirectHelper.trackClick(card.productTitle1, "mc_key_activity_card")
        EventTracker.track("click", mapOf("tip" to "222.1.2.1.10590",
            "title" to StringUtils.orDefault(card.productTitle1)))
        EventTracker.track(
            "bh_event_click_product_activity",
            mapOf(
                "title" to StringUtils.orDefault(card.productTitle1),
                "redirectTitle" to StringUtils.orDefault(card.redirectTitle),
                "productType" to StringUtils.orDefault(productType),
                "pageChannel" to "traffic4More",
                "productId" to StringUtils.orDefault(card.productId)
            )
        )
    }

    override fun onActivityExpose(exposeTarget: ExposeTarget, phone: String?, card: Card, productType: String?) {
        // Any pending exposure on a reused target is cancelled first, so the event that fires
        // describes this card rather than a previous one.
        exposeTarget.cancelExpose()
        exposeTarget.setExposeActual(object : ExposeAction {
            override fun exposeActual() {
                EventTracker.track(
                    "bh_event_expose_product_activity",
                    mapOf(
                        "title" to StringUtils.orDefault(card.productTitle1),
                        "title2" to StringUtils.orDefault(card.productTitle2),
                        "redirectTitle" to StringUtils.orDefault(card.redirectTitle),
                        "productType" to StringUtils.orDefault(productType),
                        "pageChannel" to "traffic4More",
                        "productId" to StringUtils.orDefault(card.productId)
                    )
                )
            }
        })
        exposeTarget.expose()
    }

    override fun deleteTag(position: Int) {
        // Removes the tag and adjusts the tag UI. The edit icon goes away when no saved tags
        // remain, and the whole row is hidden only if the SIM list is also empty rather than null.
        // If the removed number is the one in the field, the save row returns and selection clears
        // so it can be saved again.
        val removedNum = tagAdapter?.removeSavedTag(position)

        var shouldHideEdit = false
        val tags = tagAdapter?.savedTags
        if (tags != null && tags.size == 0) {
            shouldHideEdit = true
        }
        if (shouldHideEdit) {
            iv_edit.visibility = View.GONE
            // 如果SIM卡号码也为空，则隐藏标签栏
            val simNumbers = tagAdapter?.simNumbers
            if (simNumbers != null && simNumbers.size == 0) {
                rl_tags.visibility = View.GONE
            }
        }

        if (TextUtils.isEmpty(removedNum)) {
            return
        }
        val inputNum = StringUtils.cleanPhone(et_number.text.toString())
        if (TextUtils.equals(removedNum, inputNum)) {
            // 如果删除的是当前输入框的号码，那么取消标签选择
            rl_save.visibility = View.VISIBLE
            tagAdapter?.selectPosition(-1)
        }
    }

}
