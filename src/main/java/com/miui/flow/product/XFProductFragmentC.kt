package com.miui.flow.product

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.miui.flow.app.XFFragment
import com.miui.flow.app.widget.XFAdapter
import com.miui.flow.util.XFDiversionHelper
import com.miui.virtualsim.R

/**
 * Shows one product. productInfo is set by newInstance, or looked up again by id from saved state
 * on re-creation.
 */
class XFProductFragmentC : XFFragment(), View.OnClickListener {

    private lateinit var productInfo: XFProductInfo
    private lateinit var tvHeadTitle: TextView
    private lateinit var tvSubTitle: TextView
    private lateinit var rvDetail: RecyclerView
    private lateinit var detailAdapter: DetailAdapter
    private lateinit var tvMore: TextView
    private lateinit var tvPrivacy: TextView
    private lateinit var tvVerify: TextView
    private lateinit var btnAction: Button
    private lateinit var pbLoading: ProgressBar

    override fun onInflateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.xf_fragment_product_c, container, false)
        // After re-creation only the id survives in saved state. An id that XFProductMgr no longer
        // knows fails fast here instead of leaving productInfo uninitialized.
        if (savedInstanceState != null) {
            val productId = savedInstanceState.getString(STATE_PRODUCT_ID) ?: ""
            val productInfo = XFProductMgr.getInstance().findProductInfoById(productId)
                ?: throw IllegalArgumentException("Not exists productInfo[productId=$productId]")
            this.productInfo = productInfo
        }
        // If the inflater is null, no view fields are set and null is returned.
        if (view != null) {
            tvHeadTitle = view.findViewById(R.id.tvHeadTitle)
            tvHeadTitle.text = productInfo.headTitle
            tvSubTitle = view.findViewById(R.id.tvSubTitle)
            tvSubTitle.text = productInfo.subTitle
            rvDetail = view.findViewById(R.id.rvDetail)
            rvDetail.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
            detailAdapter = DetailAdapter()
            detailAdapter.setDatas(productInfo.details)
            rvDetail.adapter = detailAdapter
            tvMore = view.findViewById(R.id.tvMore)
            tvMore.text = productInfo.moreText
            tvMore.setOnClickListener(this@XFProductFragmentC)
            tvPrivacy = view.findViewById(R.id.tvPrivacy)
            setPrivacy(tvPrivacy, productInfo)
            tvVerify = view.findViewById<TextView>(R.id.tvVerify)
            tvVerify.text = productInfo.verifyText
            btnAction = view.findViewById(R.id.btnAction)
            // The theme colors are always parsed, and non-empty action colors override them.
            // Color.parseColor throws IllegalArgumentException on a malformed string.
            var startColor = Color.parseColor(productInfo.themeStartColor)
            if (productInfo.actionStartColor.isNotEmpty()) {
                startColor = Color.parseColor(productInfo.actionStartColor)
            }
            var endColor = Color.parseColor(productInfo.themeEndColor)
            if (productInfo.actionEndColor.isNotEmpty()) {
                endColor = Color.parseColor(productInfo.actionEndColor)
            }
            val normalStateDrawable = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(startColor, endColor))
            normalStateDrawable.cornerRadius = view.resources.getDimensionPixelOffset(R.dimen.xf_radius).toFloat()
            // Both stops are the same color, so this layer is a flat xf_black_10 tint with the
            // same rounded corners.
            val pressedStateDrawable = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(view.resources.getColor(R.color.xf_black_10), view.resources.getColor(R.color.xf_black_10)))
            pressedStateDrawable.cornerRadius = view.resources.getDimensionPixelOffset(R.dimen.xf_radius).toFloat()
            // The tint layer is drawn on top of the normal gradient, so the pressed look is the
            // gradient darkened.
            val layerDrawable = LayerDrawable(arrayOf<Drawable>(normalStateDrawable, pressedStateDrawable))
            val stateListDrawable = StateListDrawable()
            // StateListDrawable uses the first matching state, so the pressed entry must come
            // before the empty catch-all set.
            stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), layerDrawable)
            stateListDrawable.addState(intArrayOf(), normalStateDrawable)
            btnAction.background = stateListDrawable
            btnAction.setOnClickListener(this@XFProductFragmentC)
            var actionTextColor = Color.parseColor(productInfo.themeTextColor)
            if (productInfo.actionTextColor.isNotEmpty()) {
                actionTextColor = Color.parseColor(productInfo.actionTextColor)
            }
            btnAction.text = productInfo.actionText
            btnAction.setTextColor(actionTextColor)
            pbLoading = view.findViewById(R.id.pbLoading)
        }
        return view
    }

    /**
     * Stores only the product id; onInflateView resolves it back to productInfo.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(STATE_PRODUCT_ID, productInfo.productId)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvMore -> {
                val intent = Intent(activity, XFProductListActivity::class.java)
                if (productInfo.moreTitle.isEmpty()) {
                    intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.xf_product_pick))
                } else {
                    intent.putExtra(Intent.EXTRA_TITLE, productInfo.moreTitle)
                }
                intent.putExtra("com.miui.virtualsim.flow.intent.extra.EDITABLE", false)
                // Passes just this product's id, as a one-element array, with editing disabled.
                intent.putExtra("com.miui.virtualsim.flow.intent.extra.PRODUCT_ID_ARRAY", arrayOf(productInfo.productId))
                startActivity(intent)
            }
            R.id.btnAction -> {
                // The callback receives true when loading starts, which shows the spinner and
                // hides the label. False restores the label.
                ProductLoader().load(requireActivity(), productInfo) { isStart ->
                    if (isStart) {
                        pbLoading.visibility = View.VISIBLE
                        btnAction.text = ""
                    } else {
                        pbLoading.visibility = View.GONE
                        btnAction.text = productInfo.actionText
                    }
                }
            }
        }
    }

    private fun setPrivacy(tvProtocol: TextView, productInfo: XFProductInfo) {
        val resources = tvProtocol.resources
        val sb = StringBuilder()
        val diversionSize = productInfo.privacyDiversions.size
        // At most the first three diversions appear in the text. With none, the view is hidden and
        // the text stays empty.
        when {
            diversionSize == 1 -> {
                sb.append(resources.getString(R.string.xf_product_protocol1, "\u300a${productInfo.privacyDiversions[0].title}\u300b"))
            }
            diversionSize == 2 -> {
                sb.append(resources.getString(R.string.xf_product_protocol2, "\u300a${productInfo.privacyDiversions[0].title}\u300b", "\u300a${productInfo.privacyDiversions[1].title}\u300b"))
            }
            diversionSize >= 3 -> {
                sb.append(resources.getString(R.string.xf_product_protocol3, "\u300a${productInfo.privacyDiversions[0].title}\u300b", "\u300a${productInfo.privacyDiversions[1].title}\u300b", "\u300a${productInfo.privacyDiversions[2].title}\u300b"))
            }
            else -> tvProtocol.visibility = View.GONE
        }
        val content = sb.toString()
        val spannableString = SpannableString(content)
        productInfo.privacyDiversions.forEach {
            val protocolText = it.title
            // the span also covers the surrounding \u300a \u300b brackets
            val startIndex = content.indexOf(protocolText) - 1
            // A title not found (-1 - 1) or an empty title (0 - 1) gives a negative start and is
            // skipped.
            if (startIndex < 0) return@forEach
            val endIndex = startIndex + protocolText.length + 1 + 1
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    it.apply { XFDiversionHelper().startDiversion(activity, this@apply) }
                }

                override fun updateDrawState(ds: TextPaint) {
                    // This drops the link underline. The color comes from the separate
                    // ForegroundColorSpan.
                    ds.isUnderlineText = false
                }
            }, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            spannableString.setSpan(ForegroundColorSpan(tvProtocol.resources.getColor(R.color.xf_accent)), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        tvProtocol.text = spannableString
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        tvProtocol.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each item is (image, description, title pairs). Each pair is a text and its size in sp.
     */
    class DetailAdapter : XFAdapter<Triple<String, String, List<Pair<String, Float>>>, DetailViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.xf_item_product_item_c, parent, false)
            return DetailViewHolder(view)
        }

        override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
            bindDetail(holder, position)
        }

        private fun bindDetail(holder: DetailViewHolder, position: Int) {
            val data = getData(position)
            val image = data.first
            val desc = data.second
            val textPairList = data.third
            Glide.with(holder.ivIcon.context).load(image).placeholder(R.drawable.xf_product_feature_placeholder).into(holder.ivIcon)
            // Only the first pair is used.
            if (textPairList.isNotEmpty()) {
                holder.tvTitle.text = textPairList[0].first
                holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textPairList[0].second)
            }
        }

    }

    class DetailViewHolder(itemView: View) : XFAdapter.ViewHolder(itemView) {

        val tvTitle: TextView = itemView.findViewById(com.miui.virtualsim.library.auth.R.id.tvTitle)
        val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)

    }

    companion object {

        private const val STATE_PRODUCT_ID = "STATE_PRODUCT_ID"

        @JvmStatic
        fun newInstance(productInfo: XFProductInfo): XFProductFragmentC {
            val fragmentC = XFProductFragmentC()
            fragmentC.productInfo = productInfo
            return fragmentC
        }

    }

}
