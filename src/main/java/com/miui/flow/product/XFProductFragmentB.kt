package com.miui.flow.product

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.miui.flow.app.XFFragment
import com.miui.flow.app.widget.XFAdapter
import com.miui.flow.util.XFDiversionHelper
import com.miui.virtualsim.R

class XFProductFragmentB : XFFragment() {

    companion object {
        private const val STATE_PRODUCT_ID = "STATE_PRODUCT_ID"

        @JvmStatic
        fun newInstance(productInfo: XFProductInfo): XFProductFragmentB {
            val fragment = XFProductFragmentB()
            fragment.productInfo = productInfo
            return fragment
        }
    }
    /**
     * Set directly by newInstance, or restored from the saved id in onInflateView. Every view read
     * below needs it set.
     */
    private lateinit var productInfo: XFProductInfo

    private lateinit var ivHeadBg: ImageView
    private lateinit var tvTagTitle: TextView
    private lateinit var rvDetail: RecyclerView
    private lateinit var detailAdapter: DetailAdapter
    private lateinit var tvPrivacy: TextView
    private lateinit var tvVerify: TextView
    private lateinit var tvRuleTitle: TextView
    private lateinit var rvNotice: RecyclerView
    private lateinit var noticeAdapter: DotAdapter
    private lateinit var rlAction: RelativeLayout
    private lateinit var tvAction: TextView
    private lateinit var tvTag: TextView
    private lateinit var pbLoading: ProgressBar

    override fun onInflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val viewGroup: View? =
            inflater.inflate(R.layout.xf_fragment_product_b, container, false)
        savedInstanceState?.let { bundle ->
            val productId = bundle.getString(STATE_PRODUCT_ID) ?: ""
            val productInfo = XFProductMgr.getInstance().findProductInfoById(productId)
            // Only the product id survives recreation, so the product is looked up again by id. An
            // unknown or missing id (read as "") throws instead of leaving productInfo unset.
            this.productInfo = productInfo ?: throw IllegalArgumentException(
                "Not exists productInfo[productId=$productId]"
            )
        }
        if (viewGroup == null) return null

        ivHeadBg = viewGroup.findViewById(R.id.ivHeadBg)
        Glide.with(requireActivity()).load(productInfo.headImageUrl)
            .placeholder(R.drawable.xf_product_b_head)
            .into(ivHeadBg)

        tvTagTitle = viewGroup.findViewById(R.id.tvTagTitle)
        if (productInfo.tagTitle.isEmpty()) {
            tvTagTitle.visibility = View.GONE
        } else {
            tvTagTitle.visibility = View.VISIBLE
            tvTagTitle.setText(productInfo.tagTitle)
        }

        rvDetail = viewGroup.findViewById(R.id.rvDetail)
        rvDetail.layoutManager = LinearLayoutManager(viewGroup.context, RecyclerView.VERTICAL, false)
        detailAdapter = DetailAdapter()
        detailAdapter.setDatas(productInfo.details)
        rvDetail.adapter = detailAdapter

        tvPrivacy = viewGroup.findViewById(R.id.tvPrivacy)
        setPrivacy(tvPrivacy, productInfo)

        tvVerify = viewGroup.findViewById(R.id.tvVerify)
        tvVerify.setText(productInfo.verifyText)

        tvRuleTitle = viewGroup.findViewById(R.id.tvRuleTitle)
        tvRuleTitle.setText(productInfo.ruleTitle)

        rvNotice = viewGroup.findViewById(R.id.rvNotice)
        rvNotice.layoutManager = LinearLayoutManager(viewGroup.context, RecyclerView.VERTICAL, false)
        noticeAdapter = DotAdapter()
        noticeAdapter.setDatas(productInfo.notices)
        rvNotice.adapter = noticeAdapter

        rlAction = viewGroup.findViewById(R.id.rlAction)
        tvAction = viewGroup.findViewById(R.id.tvAction)
        tvAction.setText(productInfo.actionText)

        tvTag = viewGroup.findViewById(R.id.tvTag)
        if (productInfo.tag.isEmpty()) {
            tvTag.visibility = View.GONE
        } else {
            tvTag.visibility = View.VISIBLE
            tvTag.setText(productInfo.tag)
        }
        pbLoading = viewGroup.findViewById(R.id.pbLoading)
        rlAction.setOnClickListener {
            // Read before loading hides the tag, so the tag's original visibility is restored when
            // show turns false.
            val tagVisibility = tvTag.visibility
            activity?.let { activity ->
                ProductLoader().load(activity, productInfo) { show ->
                    if (show) {
                        pbLoading.visibility = View.VISIBLE
                        tvAction.text = ""
                        tvTag.visibility = View.GONE
                    } else {
                        pbLoading.visibility = View.GONE
                        tvAction.text = productInfo.actionText
                        tvTag.visibility = tagVisibility
                    }
                }
            }
        }
        return viewGroup
    }

    private fun setPrivacy(view: TextView, productInfo: XFProductInfo) {
        val res = view.resources
        val sb = StringBuilder()
        val size = productInfo.protocols.size

        // Only the first three protocol titles go into the text. With no protocols the view is
        // hidden and gets empty text.
        when (size) {
            1 -> {
                sb.append(
                    res.getString(
                        R.string.xf_product_protocol1,
                        "《" + productInfo.protocols.get(0).title
                    ) + "》"
                )
            }

            2 -> {
                sb.append(
                    res.getString(
                        R.string.xf_product_protocol2,
                        "《" + productInfo.protocols.get(0).title + "》",
                        "《" + productInfo.protocols.get(1).title + "》"
                    )
                )
            }

            else -> {
                if (size >= 3) {
                    sb.append(
                        res.getString(
                            R.string.xf_product_protocol3,
                            "《" + productInfo.protocols.get(0).title + "》",
                            "《" + productInfo.protocols.get(1).title + "》",
                            "《" + productInfo.protocols.get(2).title + "》"
                        )
                    )
                } else {
                    view.visibility = View.GONE
                }
            }
        }

        val text = sb.toString()
        val spanText = SpannableString(text)

        val color = Color.parseColor("#FF6600")
        for (diversion in productInfo.protocols) {
            val product: String = diversion.title
            val aLength: Int = product.length
            // indexOf finds the first match, so two protocols with the same title both get spans
            // on the first occurrence. Titles past the third are not in the text and are skipped
            // here.
            val index: Int = text.indexOf(product, 0, false)
            if (index < 0) continue
            // The span also covers the surrounding 《 》
            val start = index - 1
            // For title "AB" found at index 5, start is 4 and end is 8. That covers "《AB》" at
            // indices 4 to 7.
            val end = start + aLength + 1 + 1
            run {
                val clickableSpan: ClickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        XFDiversionHelper().startDiversion(activity, diversion)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // Protocol links are shown by colour alone, without the default underline.
                        ds.isUnderlineText = false
                    }
                }
                spanText.setSpan(clickableSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                val span = ForegroundColorSpan(color)
                spanText.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }
        view.text = spanText
        // Needed so the ClickableSpans receive taps.
        view.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the id is saved. onInflateView rebuilds the product from XFProductMgr with it.
        outState.putString(STATE_PRODUCT_ID, productInfo.productId)
    }


    class DetailViewHolder(itemView: View) : XFAdapter.ViewHolder(itemView) {
        val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvTag: TextView = itemView.findViewById(R.id.tvTag)
    }

    /**
     * Each item is (icon url, tag text, title parts). Each title part is its text and a size in
     * dp.
     */
    class DetailAdapter : XFAdapter<Triple<String, String, List<Pair<String, Float>>>, DetailViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.xf_item_product_item_b, parent, false
            )
            return DetailViewHolder(view)
        }

        override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
            val triple = getData(position)
            val (icon, tag, titleList) = triple
            // Holders are reused, so the icon is hidden first. It stays hidden if loading fails.
            holder.ivIcon.visibility = View.GONE
            // The icon is shown only once it has loaded
            Glide.with(holder.ivIcon.context).load(icon).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean = false

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    holder.ivIcon.visibility = View.VISIBLE
                    // false lets Glide still set the drawable on the target.
                    return false
                }
            }).into(holder.ivIcon)

            holder.tvTag.setText(tag)

            // One part uses its own size. With two or more, only the first two are joined and the
            // rest are ignored. An empty list leaves tvTitle as it was.
            if (titleList.size == 1) {
                val title = titleList[0]
                holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, title.second)
                holder.tvTitle.setText(title.first)
            } else if (titleList.size >= 2) {
                val title1 = titleList[0]
                val title2 = titleList[1]
                val spanText = SpannableString(title1.first + title2.first)
                // true makes the size dip, the same unit setTextSize uses for the first part. The
                // size is truncated to Int, so 14.5 becomes 14.
                val span2 = AbsoluteSizeSpan(title2.second.toInt(), true)
                // The span runs from the end of the first part to the end of the text, so it
                // covers only the second part.
                spanText.setSpan(
                    span2, title1.first.length, spanText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, title1.second)
                holder.tvTitle.setText(spanText)
            }
        }
    }

    class DotViewHoler(itemView: View) : XFAdapter.ViewHolder(itemView) {
        val tvNumber: TextView = itemView.findViewById(R.id.tvNumber)
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
    }

    /**
     * Only the middle element of each triple is shown.
     */
    class DotAdapter : XFAdapter<Triple<String?, String, String?>, DotViewHoler>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.xf_item_product_number, parent, false)
            return DotViewHoler(view)
        }

        override fun onBindViewHolder(holder: DotViewHoler, position: Int) {
            val data = getData(position)
            // Numbering is 1-based and follows list position.
            holder.tvNumber.setText((position + 1).toString())
            holder.tvTitle.setText(data.second)
        }
    }
}
