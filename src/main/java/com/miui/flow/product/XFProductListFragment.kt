/*
 * Shows a horizontally paged set of product cards and, for the selected page, fills the notice,
 * privacy links, action button, feature grid, traffic list, banner and rule list below it. The
 * product list comes from newInstance, or is rebuilt from saved product ids through XFProductMgr.
 * When the current theme differs from XFProductMgr.isDarkTheme, the data is fetched again behind a
 * loading helper before it is shown. showProductInfoList installs the pager adapter in an idle
 * callback and selects page 0. Every page change then runs selectItem, which stores currentItem
 * for onClick to read. A scroll listener turns the scroll position into the title card's alpha and
 * the host's alpha.
 */
package com.miui.flow.product

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.os.MessageQueue
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.cardview.widget.CardView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.miui.common.request.Request
import com.miui.common.thread.ThreadUtils
import com.miui.flow.account.XFAccountMgr
import com.miui.flow.app.XFFragment
import com.miui.flow.app.widget.ScalePageTransformer
import com.miui.flow.app.widget.XFAdapter
import com.miui.flow.main.IOrderListener
import com.miui.flow.util.XFDiversionHelper
import com.miui.flow.util.XFLoadingHelper
import com.miui.virtualsim.R

class XFProductListFragment : XFFragment(), View.OnClickListener, ViewPager.OnPageChangeListener {
    private lateinit var ivBanner: ImageView
    private lateinit var tvRule: TextView
    private lateinit var rvRule: RecyclerView
    private lateinit var ruleAdapter: DotAdapter
    /**
     * Set by newInstance, by restoring saved ids, or by the theme refresh. Its order matches the
     * pager pages, so currentItem indexes both this list and pagerAdapter.
     */
    private lateinit var productInfoList: List<XFProductInfo>
    /**
     * Stays -1 until the first selectItem call; onClick ignores every click while it is negative.
     */
    private var currentItem = -1
    /**
     * When false, selectItem hides the action bar, its placeholder and tvSelect for every page.
     */
    private var editable = false
    /**
     * Only saved to and restored from the instance state here; no other code in this class reads
     * it.
     */
    private var showTVSelect = false
    /**
     * Holds the hosting activity only if it implements IOrderListener, and onDetach clears it. It
     * receives the header alpha values.
     */
    private var orderListener: IOrderListener? = null
    /**
     * Created only on the theme-mismatch path, so on the normal path every ?. call on it does
     * nothing.
     */
    private var loadingHelper: XFLoadingHelper? = null
    private lateinit var cvUsage: CardView
    private lateinit var tvSelect: TextView
    private lateinit var cvNotice: CardView
    private lateinit var tvNotice: TextView
    private lateinit var viewPager: ViewPager
    private lateinit var pagerAdapter: InnerPagerAdapter
    private lateinit var rlAction: View
    private lateinit var tvPrivacy: TextView
    private lateinit var tvPrivacyPlaceHolder: TextView
    private lateinit var btnAction: Button
    private lateinit var tvAction: TextView
    private lateinit var ivAnimation: ImageView
    private lateinit var lightAnimation: Animation
    private lateinit var tvTag: TextView
    private lateinit var btnActionPlaceHolder: Button
    private lateinit var pbLoading: ProgressBar
    private lateinit var tvFeature: TextView
    private lateinit var rvFeature: RecyclerView
    private lateinit var featureAdapter: FeatureAdapter
    private lateinit var cvTraffic: CardView
    private lateinit var tvTraffic: TextView
    private lateinit var rvTraffic: RecyclerView
    private lateinit var trafficAdapter: DotAdapter
    private lateinit var ivMore: ImageView
    private lateinit var tvUsage: TextView

    /**
     * Builds one XFProductCardView per product when the pager asks for it, and removes it on
     * destroy. The view itself is the page key, which is why isViewFromObject compares identity.
     */
    class InnerPagerAdapter(val data: List<XFProductInfo>) : PagerAdapter() {
        override fun getCount(): Int {
            return data.size
        }

        fun getData(position: Int): XFProductInfo {
            return data[position]
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(
            container: ViewGroup,
            position: Int,
        ): Any {
            val context = container.context
            val view = XFProductCardView(context)
            // The card tag appears only when there is more than one page.
            view.showTag = count > 1

            val pd = getData(position)
            // If the account already has subscription info for this product id, the card shows
            // that instead of the plain product info.
            val subInfo = XFAccountMgr.instance.findSubInfo(XFAccountMgr.typeProduct, pd.productId)
            if (subInfo != null) {
                view.setSubInfo(subInfo)
            } else {
                view.setProductInfo(pd)
            }

            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    /**
     * Inner class because getItemCount reads the fragment's ivMore. Items are Triple(dot
     * background color, text, text color). Both the traffic list and the rule list use it, so the
     * five-row cap follows ivMore for both.
     */
    inner class DotAdapter : XFAdapter<Triple<String?, String, String?>, DotViewHoler>() {
        override fun getItemCount(): Int {
            // With 8 items and ivMore visible this returns 5; once ivMore is GONE it returns all
            // 8. Lists of 5 or fewer are never cut.
            if (super.getItemCount() > DEFAULT_TRAFFIC_COUNT &&
                ivMore.visibility == View.VISIBLE
            ) {
                return DEFAULT_TRAFFIC_COUNT
            }
            return super.getItemCount()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.xf_item_product_dot, parent, false)
            return DotViewHoler(view)
        }

        override fun onBindViewHolder(
            holder: DotViewHoler,
            position: Int,
        ) {
            val data = getData(position)
            var bg = holder.itemView.resources.getColor(R.color.xf_bg_40)
            var txt = holder.itemView.resources.getColor(R.color.xf_txt_40)
            var size = holder.itemView.resources.getDimension(R.dimen.xf_txt_17_5)
            // Custom colors and the larger text size apply only when both colors are present;
            // otherwise resource defaults are used. Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse.
            if (data.first != null && data.third != null) {
                bg = Color.parseColor(data.first)
                txt = Color.parseColor(data.third)
                size = holder.itemView.resources.getDimension(R.dimen.xf_txt_19)
            }
            // Both gradient stops are the same color, so the oval dot is a solid fill.
            val ds = GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(bg, bg)
            )
            ds.shape = GradientDrawable.OVAL
            holder.vDot.background = ds

            // tvPlace gets the same size as tvTitle, so both switch together between the default
            // and the larger size.
            holder.tvPlace.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)

            holder.tvTitle.text = data.second
            holder.tvTitle.setTextColor(txt)
            holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        }
    }

    class DotViewHoler(itemView: View) : XFAdapter.ViewHolder(itemView) {
        val vDot = itemView.findViewById<View>(R.id.vDot)!!
        val tvPlace = itemView.findViewById<TextView>(R.id.tvPlace)!!
        val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)!!
    }

    /**
     * Items are Triple(icon URL, title, title color in a form Color.parseColor accepts).
     */
    class FeatureAdapter : XFAdapter<Triple<String, String, String>, FeatureViewHoler>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.xf_item_product_feature, parent, false)
            return FeatureViewHoler(view)
        }

        override fun onBindViewHolder(
            holder: FeatureViewHoler,
            position: Int,
        ) {
            val data = getData(position)
            // Glide shows the placeholder drawable until the icon loads.
            Glide.with(holder.ivIcon.context)
                .load(data.first)
                .placeholder(R.drawable.xf_product_feature_placeholder)
                .into(holder.ivIcon)
            holder.tvTitle.text = data.second
            holder.tvTitle.setTextColor(Color.parseColor(data.third))
        }
    }

    class FeatureViewHoler(itemView: View) : XFAdapter.ViewHolder(itemView) {
        val ivIcon = itemView.findViewById<ImageView>(R.id.ivIcon)!!
        val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)!!
    }

    /**
     * The listener is optional; a host that does not implement IOrderListener gets no alpha
     * callbacks.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = activity
        if (activity is IOrderListener) {
            orderListener = activity
        }
    }

    /**
     * Inflates the layout and binds every widget. It then restores state if needed and chooses
     * between the theme refresh and a direct show.
     */
    @Suppress("DEPRECATION")
    override fun onInflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view =
            inflater.inflate(R.layout.xf_fragment_product_list, container, false)
        view?.apply {
            val nsv = findViewById<ScrollView>(R.id.scrollView)
            // View.setOnScrollChangeListener needs API 23. On older devices the host is told alpha
            // 1 once and is never updated while scrolling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                nsv.setOnScrollChangeListener(ScrollListener(this, this@XFProductListFragment, this, savedInstanceState))
            } else {
                orderListener?.onAlphaChanged(1.0f)
            }
            tvSelect = findViewById(R.id.tvSelect)
            cvNotice = findViewById(R.id.cvNotice)
            tvNotice = findViewById(R.id.tvNotice)
            viewPager = findViewById(R.id.viewPager)
            viewPager.addOnPageChangeListener(this@XFProductListFragment)
            val transformer = ScalePageTransformer(0.88f, 0.5f)
            viewPager.setPageTransformer(true, transformer)
            tvFeature = findViewById(R.id.tvFeature)
            rvFeature = findViewById(R.id.rvFeature)
            // Features are laid out in a three-column grid.
            rvFeature.layoutManager = GridLayoutManager(activity, 3)
            cvTraffic = findViewById(R.id.cvTraffic)
            cvTraffic.setOnClickListener(this@XFProductListFragment)
            tvTraffic = findViewById(R.id.tvTraffic)
            rvTraffic = findViewById(R.id.rvTraffic)
            rvTraffic.layoutManager = LinearLayoutManager(activity)
            ivMore = findViewById(R.id.ivMore)
            ivMore.setOnClickListener(this@XFProductListFragment)
            tvUsage = findViewById(R.id.tvUsage)
            cvUsage = findViewById(R.id.cvUsage)
            ivBanner = findViewById(R.id.ivBanner)
            ivBanner.setOnClickListener(this@XFProductListFragment)
            tvRule = findViewById(R.id.tvRule)
            rvRule = findViewById(R.id.rvRule)
            rvRule.layoutManager = LinearLayoutManager(activity)
            rlAction = findViewById(R.id.rlAction)
            tvPrivacy = findViewById(R.id.tvPrivacy)
            tvPrivacyPlaceHolder = findViewById(R.id.tvPrivacyPlaceHolder)
            btnAction = findViewById(R.id.btnAction)
            btnAction.setOnClickListener(this@XFProductListFragment)
            ivAnimation = findViewById(R.id.ivAnimation)
            tvAction = findViewById(R.id.tvAction)
            tvTag = findViewById(R.id.tvTag)
            btnActionPlaceHolder = findViewById(R.id.btnActionPlaceHolder)
            pbLoading = findViewById(R.id.pbLoading)

            // Runs only when the system recreated the fragment without newInstance and state was
            // saved. Ids that XFProductMgr no longer knows are dropped by filterNotNull, so the
            // restored list can be shorter than the saved one.
            if (!::productInfoList.isInitialized && savedInstanceState != null) {
                editable = savedInstanceState.getBoolean(STATE_EDITABLE, editable)
                showTVSelect = savedInstanceState.getBoolean(STATE_SHOW_TV_SELECT, showTVSelect)
                val productIdArray = savedInstanceState.getStringArray(STATE_PRODUCT_ID_ARRAY)
                if (productIdArray != null) {
                    productInfoList = XFProductMgr.instance.run {
                        productIdArray.map {
                            findProductInfoById(it)
                        }.filterNotNull()
                    }
                }
            }

            // A theme mismatch means the cached product data belongs to the other theme, so it is
            // fetched again. The ids are kept so the same products come back in the same order.
            if (isDarkTheme() != XFProductMgr.instance.isDarkTheme) {
                val productIdArray = productInfoList.map { it.productId }.toTypedArray()
                loadingHelper = XFLoadingHelper(
                    findViewById(R.id.container),
                    RetryListener(productIdArray, this@XFProductListFragment, this, savedInstanceState)
                )
                refreshProductListByChangeTheme(productIdArray)
            } else {
                showProductInfoList()
            }
        }
        return view
    }

    /**
     * Returns without doing anything when the fragment is not added. Retry calls it again with the
     * same ids.
     */
    private fun refreshProductListByChangeTheme(productIdList: Array<String>) {
        if (!isAdded) {
            return
        }
        loadingHelper?.setLoading(true)
        XFProductMgr.instance.refreshProductList(
            Request.SuccessListener {
                // Ids missing from the refreshed data are dropped, so the page count can shrink
                // after a theme change.
                productInfoList = productIdList.map {
                    XFProductMgr.instance.findProductInfoById(it)
                }.filterNotNull()
                showProductInfoList()
            },
            Request.ErrorListener { _, msg ->
                loadingHelper?.showError(msg)
            }
        )
    }

    private fun showProductInfoList() {
        // Returning false from queueIdle removes the handler, so this body runs once per call.
        postIdle(object : MessageQueue.IdleHandler {
            override fun queueIdle(): Boolean {
                loadingHelper?.hide()
                // A new adapter is built each time from the current productInfoList.
                pagerAdapter = InnerPagerAdapter(productInfoList)
                viewPager.adapter = pagerAdapter
                // selectItem(0) is called directly so the first page's details are filled in. With
                // no products, nothing is selected and currentItem keeps its previous value.
                if (pagerAdapter.count > 0) {
                    selectItem(0)
                }
                return false
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only product ids are saved; onInflateView looks the objects up again through
        // XFProductMgr.
        val productIdArray = productInfoList.map { it.productId }.toTypedArray()
        outState.putStringArray(STATE_PRODUCT_ID_ARRAY, productIdArray)
        outState.putBoolean(STATE_EDITABLE, editable)
        outState.putBoolean(STATE_SHOW_TV_SELECT, showTVSelect)
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int,
    ) {
    }

    override fun onPageSelected(position: Int) {
        // Each page change rebuilds every detail section for the new product.
        selectItem(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    @Suppress("DEPRECATION")
    private fun selectItem(position: Int) {
        // onClick reads currentItem to pick the product, so it must be set before any view becomes
        // clickable for this page.
        currentItem = position
        val pd = pagerAdapter.getData(position)
        // 提示
        if (TextUtils.isEmpty(pd.notice)) {
            cvNotice.visibility = View.GONE
        } else {
            cvNotice.visibility = View.VISIBLE
            tvNotice.text = pd.notice
        }
        // 隐私
        setPrivacy(pd)

        // Only editable instances get the buy bar, its colors and the gradient button.
        if (editable) {
            // 操作栏
            rlAction.visibility = View.VISIBLE
            btnActionPlaceHolder.visibility = View.INVISIBLE
            tvAction.setTextColor(Color.parseColor(pd.textColor))
            tvAction.text = pd.actionText
            // Auto-size runs from 1 px up to the current text size in 1 px steps, so long action
            // text shrinks to fit but never grows.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                tvAction,
                1,
                tvAction.textSize.toInt(),
                1,
                TypedValue.COMPLEX_UNIT_PX
            )
            // Posted so tvAction has been laid out and its width is known. For example, with a 300
            // px view, 200 px of text and a -15 dp offset of -45 px, marginStart becomes -45 +
            // (-(100)/2) = -95.
            tvAction.post(object : Runnable {
                override fun run() {
                    val paint = Paint()
                    paint.textSize = tvAction.textSize
                    val width = paint.measureText(pd.actionText)
                    val offset =
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            -15f,
                            resources.displayMetrics
                        )
                            .toInt()
                    val params = tvTag.layoutParams as RelativeLayout.LayoutParams
                    // When the text fills the view, there is no slack to centre on, so only the
                    // fixed offset is used.
                    if (tvAction.width > width) {
                        params.marginStart = offset + (-(tvAction.width - width) / 2).toInt()
                    } else {
                        params.marginStart = offset
                    }
                    tvTag.layoutParams = params
                }
            })
            if (TextUtils.isEmpty(pd.tagText)) {
                tvTag.visibility = View.GONE
            } else {
                tvTag.visibility = View.VISIBLE
                tvTag.setTextColor(Color.parseColor(pd.textColor))
                tvTag.text = pd.tagText
            }

            // The default background is a gradient from gradientStart to gradientEnd with
            // xf_radius corners.
            val gradientDrawable = GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(
                    Color.parseColor(pd.gradientStart),
                    Color.parseColor(pd.gradientEnd)
                )
            )
            gradientDrawable.cornerRadius =
                resources.getDimensionPixelOffset(R.dimen.xf_radius).toFloat()

            // In the pressed state this translucent xf_black_10 layer sits over the same gradient
            // to darken it.
            val blackGradientDrawable = GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(
                    resources.getColor(R.color.xf_black_10),
                    resources.getColor(R.color.xf_black_10)
                )
            )
            blackGradientDrawable.cornerRadius =
                resources.getDimensionPixelOffset(R.dimen.xf_radius).toFloat()
            val layerDrawable =
                LayerDrawable(arrayOf(gradientDrawable, blackGradientDrawable))

            val ds = StateListDrawable()
            // StateListDrawable uses the first state set that matches, so the pressed entry must
            // come before the empty default set.
            ds.addState(intArrayOf(android.R.attr.state_pressed), layerDrawable)
            ds.addState(intArrayOf(), gradientDrawable)
            btnAction.background = ds
        } else {
            rlAction.visibility = View.GONE
            btnActionPlaceHolder.visibility = View.GONE
            tvSelect.visibility = View.GONE
        }
        // 功能
        tvFeature.text = pd.featureTitle
        featureAdapter = FeatureAdapter()
        featureAdapter.setDatas(pd.features)
        rvFeature.adapter = featureAdapter
        // 流量
        tvTraffic.text = pd.trafficTitle
        trafficAdapter = DotAdapter()
        trafficAdapter.setDatas(pd.trafficList)
        rvTraffic.adapter = trafficAdapter
        cvTraffic.visibility = View.VISIBLE
        cvTraffic.setCardBackgroundColor(Color.parseColor(pd.trafficBgColor))
        // Selecting a page resets the collapse: more than five traffic entries start collapsed
        // with ivMore shown.
        if (pd.trafficList.size > DEFAULT_TRAFFIC_COUNT) {
            ivMore.visibility = View.VISIBLE
        } else {
            ivMore.visibility = View.GONE
        }

        val diversion = pd.diversion
        // The usage title and banner card appear only when the diversion has an image URL.
        if (!TextUtils.isEmpty(diversion.imageUrl)) {
            tvUsage.visibility = View.VISIBLE
            tvUsage.text = diversion.title
            ivBanner.contentDescription = diversion.title
            cvUsage.visibility = View.VISIBLE
            // Loading through the application context ties the Glide request to the application,
            // not to this fragment. activity!! throws if the fragment is not attached.
            Glide.with(activity!!.applicationContext)
                .load(diversion.imageUrl)
                .into(ivBanner)
        } else {
            tvUsage.visibility = View.GONE
            cvUsage.visibility = View.GONE
        }

        // 购买规则
        tvRule.text = pd.ruleTitle
        ruleAdapter = DotAdapter()
        ruleAdapter.setDatas(pd.ruleList)
        rvRule.adapter = ruleAdapter

        // Created and started at most once per fragment instance, and only in light theme.
        if (!::lightAnimation.isInitialized && !isDarkTheme()) {
            lightAnimation = AnimationUtils.loadAnimation(activity, R.anim.xf_light)
            lightAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    ivAnimation.visibility = View.VISIBLE
                }

                // Each run hides the image, then restarts 1500 ms later, which gives a repeating
                // shine with pauses until onDetach cancels it.
                override fun onAnimationEnd(animation: Animation?) {
                    ivAnimation.visibility = View.GONE
                    ThreadUtils.postDelayed(
                        object : Runnable {
                            override fun run() {
                                ivAnimation.startAnimation(lightAnimation)
                            }
                        },
                        1500
                    )
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            ivAnimation.startAnimation(lightAnimation)
        }
    }

    override fun onClick(v: View?) {
        // Ignores clicks before any page has been selected.
        if (currentItem < 0 || v == null) {
            return
        }
        // The pager adapter was built from this same list, so currentItem points at the shown
        // product.
        val pd = productInfoList[currentItem]
        if (v.id == R.id.ivBanner) {
            val diversion = productInfoList[currentItem].diversion
            val dHelper = XFDiversionHelper()
            dHelper.startDiversion(activity, diversion)
        } else if (v.id == R.id.btnAction) {
            // Saves the tag's visibility before loading starts so it can be restored afterwards.
            val settedVisibility = tvTag.visibility
            // While the callback passes true, the spinner replaces the action text and the tag.
            // Auto-size is applied again after the text changes.
            XFOrderHelper().actionOrderClick(requireActivity(), pd) { show ->
                pbLoading.visibility = if (show) View.VISIBLE else View.GONE
                tvAction.text = if (show) "" else pd.actionText
                tvTag.visibility = if (show) View.GONE else settedVisibility
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    tvAction,
                    1,
                    tvAction.textSize.toInt(),
                    1,
                    TypedValue.COMPLEX_UNIT_PX
                )
            }
        } else if (v.id == R.id.ivMore) {
            // Hiding ivMore lifts the cap in DotAdapter.getItemCount, and notifyDataSetChanged
            // rebinds the list at full length.
            ivMore.visibility = View.GONE
            trafficAdapter.notifyDataSetChanged()
        } else if (v.id == R.id.cvTraffic) {
            // Tapping the card collapses the list again only when it is expanded and has more than
            // five entries.
            if (ivMore.visibility == View.GONE &&
                pd.trafficList.size > DEFAULT_TRAFFIC_COUNT
            ) {
                ivMore.visibility = View.VISIBLE
                trafficAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Picks a string template for 1, 2 or at least 3 protocols; beyond three, only the first three
     * are named and linked. With no protocols, both privacy views are hidden and no spans are set.
     */
    private fun setPrivacy(productInfo: XFProductInfo) {
        val builder = StringBuilder()
        when (productInfo.protocols.size) {
            1 -> {
                builder.append(
                    resources.getString(R.string.xf_product_protocol1, "《${productInfo.protocols[0].title}") + "》"
                )
            }
            2 -> {
                builder.append(
                    resources.getString(
                        R.string.xf_product_protocol2,
                        "《${productInfo.protocols[0].title}》", "《${productInfo.protocols[1].title}》"
                    )
                )
            }
            in 3..Int.MAX_VALUE -> {
                builder.append(
                    resources.getString(
                        R.string.xf_product_protocol3,
                        "《${productInfo.protocols[0].title}》", "《${productInfo.protocols[1].title}》",
                        "《${productInfo.protocols[2].title}》"
                    )
                )
            }
            else -> {
                tvPrivacy.visibility = View.GONE
                tvPrivacyPlaceHolder.visibility = View.GONE
                return
            }
        }
        // Each protocol title is made clickable and accent-colored within the built text.
        val protocolText = SpannableString(builder.toString())
        productInfo.protocols.take(3).forEach { protocolDiversion ->
            val privacy = protocolDiversion.title
            // the span also covers the surrounding 《 》 brackets
            val protocolStart = builder.indexOf(privacy) - 1
            val protocolEnd = protocolStart + privacy.length + 1 + 1
            protocolText.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val dHelper = XFDiversionHelper()
                        dHelper.startDiversion(activity, protocolDiversion)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // The underline is removed; the link is marked by the ForegroundColorSpan
                        // added next.
                        ds.isUnderlineText = false
                    }
                },
                protocolStart,
                protocolEnd,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            protocolText.setSpan(
                ForegroundColorSpan(
                    resources.getColor(R.color.xf_accent)
                ),
                protocolStart,
                protocolEnd,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        tvPrivacy.text = protocolText
        // LinkMovementMethod lets the ClickableSpan receive taps.
        tvPrivacy.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the listener stops the scroll callbacks from reaching a detached activity. The
        // shine loop is stopped as well.
        orderListener = null
        if (::lightAnimation.isInitialized) {
            lightAnimation.cancel()
        }
    }

    internal class RetryListener(
        private val productIdArray: Array<String>,
        private val fragment: XFProductListFragment,
        private val container: View,
        private val savedInstanceState: Bundle?,
    ) :
        XFLoadingHelper.OnRetryListener {
        /**
         * Repeats the theme refresh with the same ids as the first attempt.
         */
        override fun onRetry() {
            fragment.refreshProductListByChangeTheme(productIdArray)
        }
    }

    private class ScrollListener(
        private val root: View,
        private val fragment: XFProductListFragment,
        private val container: View,
        private val savedInstanceState: Bundle?,
    ) : View.OnScrollChangeListener {

        /**
         * The fade finishes after scrolling four times the xf_txt_22 dimension in pixels.
         */
        private val maxHeight = fragment.resources.getDimensionPixelOffset(R.dimen.xf_txt_22) * 4

        @RequiresApi(Build.VERSION_CODES.M)
        override fun onScrollChange(
            v: View?,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int,
        ) {
            // Nothing changes in dark theme or while the fragment is being removed or is detached.
            if (fragment.isDarkTheme() || fragment.isRemoving || fragment.isDetached) {
                return
            }
            val cardView = root.findViewById<CardView>(R.id.cvTitle)
            // With maxHeight 240, a scrollY of 60 gives the host alpha 1 - 60/240 = 0.75, and 240
            // or more gives 0. Below 30 the title card is hidden and the host stays at 1.
            if (scrollY < 30) {
                cardView.alpha = 0.0f
                fragment.orderListener?.onAlphaChanged(1.0f)
            } else {
                cardView.alpha = 1.0f
                fragment.orderListener?.onAlphaChanged(if (scrollY >= maxHeight) 0.0f else 1 - scrollY.toFloat() / maxHeight)
            }
        }
    }

    companion object {
        /**
         * How many dot rows are shown while a list is collapsed.
         */
        private const val DEFAULT_TRAFFIC_COUNT = 5

        /**
         * Bundle keys used by onSaveInstanceState and read back in onInflateView.
         */
        private const val STATE_PRODUCT_ID_ARRAY = "STATE_PRODUCT_ID_ARRAY"
        private const val STATE_EDITABLE = "STATE_EDITABLE"
        private const val STATE_SHOW_TV_SELECT = "STATE_SHOW_TV_SELECT"

        @JvmStatic
        fun newInstance(
            productInfoList: List<XFProductInfo>,
            editable: Boolean = false,
            showTVSelect: Boolean = editable
        ): XFProductListFragment {
            val f = XFProductListFragment()
            f.productInfoList = productInfoList
            f.editable = editable
            f.showTVSelect = showTVSelect
            return f
        }
    }
}
