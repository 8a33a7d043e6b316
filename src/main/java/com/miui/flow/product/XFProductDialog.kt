/*
 * Builds and shows a product confirmation dialog with a title, operator, optional verification
 * title, a bulleted notice list, ID card, hint, a submit button and a checkbox-driven privacy line
 * with clickable protocol titles. showProductInfo inflates and fills the layout, then stores the
 * shown dialog in the single dialog field. showLoading and dismiss act only on that stored dialog,
 * so before showProductInfo they do nothing. The submit label comes from setVerifyNote, which
 * reads login state and product flags; showLoading(false) calls it again to restore the label it
 * blanked. Clicking a protocol title passes that diversion to XFDiversionHelper.
 */
package com.miui.flow.product

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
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
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.flow.account.XFAccountMgr
import com.miui.flow.app.widget.XFAdapter
import com.miui.flow.util.XFDiversionHelper
import com.miui.virtualsim.R
import miuix.appcompat.app.AlertDialog

/**
 * The constructor context builds the dialog and resolves strings, while the activity passed to
 * showProductInfo drives the notice list layout manager and the diversion clicks.
 */
class XFProductDialog(private val context: Context) {
    companion object {
        /**
         * Both colors are ARGB hex strings parsed with Color.parseColor at bind time: DOT_COLOR
         * for notice text, PLACE_COLOR for the bullet fill.
         */
        private const val DOT_COLOR = "#E6FF3F3F"
        private const val PLACE_COLOR = "#FFFF5252"
    }

    /**
     * tvTitle is resolved from the auth library's R class, while the other three ids come from
     * this module's R.
     */
    class DotViewHoler(itemView: View) : XFAdapter.ViewHolder(itemView) {
        val flDot = itemView.findViewById<View>(R.id.flDot)
        val vDot = itemView.findViewById<View>(R.id.vDot)
        val tvPlace = itemView.findViewById<TextView>(R.id.tvPlace)
        val tvTitle = itemView.findViewById<TextView>(com.miui.virtualsim.library.auth.R.id.tvTitle)
    }

    /**
     * Shows one row per notice string, bound by position through getData.
     */
    class DotAdapter : XFAdapter<String, DotViewHoler>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return DotViewHoler(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.xf_item_product_dot,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: DotViewHoler, position: Int) {
            val data = getData(position)
            val resources = holder.itemView.resources
            val txtSize = resources.getDimension(R.dimen.xf_txt_17_5)
            val textColor = Color.parseColor(DOT_COLOR)
            // A single notice is shown without its dot column, while two or more notices each get
            // a bullet.
            if (itemCount == 1) {
                holder.flDot.visibility = View.GONE
            } else {
                holder.flDot.visibility = View.VISIBLE
                val palceColor = Color.parseColor(PLACE_COLOR)
                // Both gradient stops are the same color, so the oval is a solid fill and the
                // TL_BR orientation has no visible effect.
                val drawable = GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(
                        palceColor,
                        palceColor
                    )
                )
                drawable.shape = GradientDrawable.OVAL
                holder.vDot.background = drawable
                // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the bullet text
                // and the title at the same size with no second scaling.
                holder.tvPlace.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize)
            }
            holder.tvTitle.setText(data)
            holder.tvTitle.setTextColor(textColor)
            holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize)
        }

    }

    private var dialog: AlertDialog? = null

    fun showProductInfo(activity: Activity, productInfo: XFProductInfo, onClickListener: View.OnClickListener): XFProductDialog {
        // A previous dialog is dismissed and its reference is then replaced.
        // Later showLoading and dismiss calls reach only the newest dialog.
        dialog?.dismiss()
        // A fresh layout is inflated on each call, so visibility changes made to an earlier dialog
        // do not carry over.
        val dialogBuilder = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        val rootView = inflater.inflate(R.layout.xf_dialog_product, null)
        //标题
        val tvTitle = rootView.findViewById<TextView>(com.miui.virtualsim.library.auth.R.id.tvTitle)
        tvTitle.text = context.getString(R.string.xf_product_selected, productInfo.productName)
        //运营商
        val tvOperator = rootView.findViewById<TextView>(R.id.tvOperator)
        tvOperator.text = productInfo.operator
        //实名认证标题
        val tvVerifyTitle = rootView.findViewById<TextView>(R.id.tvVerifyTitle)
        // TextUtils.isEmpty treats both null and "" as empty, so either hides the verification
        // title.
        if (TextUtils.isEmpty(productInfo.verifyTitle)) {
            tvVerifyTitle.visibility = View.GONE
        } else {
            tvVerifyTitle.visibility = View.VISIBLE
            tvVerifyTitle.text = productInfo.verifyTitle
        }
        //认证须知布局
        val cvVerifyNotice = rootView.findViewById<View>(R.id.cvVerifyNotice)
        val rvVerifyNote = rootView.findViewById<RecyclerView>(R.id.rvVerifyNotice)
        // The notice card shows only when there is at least one notice, and each call gets a new
        // DotAdapter and LinearLayoutManager.
        if (productInfo.verifyNotices.isNotEmpty()) {
            cvVerifyNotice.visibility = View.VISIBLE
            rvVerifyNote.layoutManager = LinearLayoutManager(activity)
            val adapter = DotAdapter()
            adapter.setDatas(productInfo.verifyNotices)
            rvVerifyNote.adapter = adapter
        } else {
            cvVerifyNotice.visibility = View.GONE
        }
        //身份证号
        val tvIdCard = rootView.findViewById<TextView>(R.id.tvIdCard)
        tvIdCard.text = productInfo.idCard
        //提示
        val tvHint = rootView.findViewById<TextView>(R.id.tvHint)
        if (!TextUtils.isEmpty(productInfo.hint)) {
            tvHint.text = productInfo.hint
        } else {
            tvHint.visibility = View.GONE
        }
        //提交
        val tvVerify = rootView.findViewById<TextView>(R.id.tvVerify)
        val resources = context.resources
        setVerifyNote(resources, tvVerify, productInfo)
        // The click goes straight to the caller's listener, whether or not the privacy checkbox is
        // checked.
        tvVerify.setOnClickListener(onClickListener::onClick)
        //隐私
        val llPrivacy = rootView.findViewById<View>(R.id.llPrivacy)
        val tvPrivacy = llPrivacy.findViewById<TextView>(R.id.tvPrivacy)
        val cbCheck = rootView.findViewById<CheckBox>(R.id.cbCheck)
        // With diversions, the box starts unchecked and every check change rebuilds the privacy
        // text through setPrivacy.
        if (productInfo.diversions.isNotEmpty()) {
            llPrivacy.visibility = View.VISIBLE
            setPrivacy(activity, tvPrivacy, productInfo, false)
            cbCheck.setChecked(false)
            cbCheck.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    setPrivacy(activity, tvPrivacy, productInfo, isChecked)
                }
            })
        } else {
            llPrivacy.visibility = View.GONE
        }
        dialogBuilder.setView(rootView)
        // show() creates and displays the dialog, and the reference is kept so showLoading can
        // find tvVerify and pbLoading inside it.
        dialog = dialogBuilder.show()
        return this
    }

    /**
     * The label comes from two flags. With no diversions, it is xf_verify_title when verified and
     * xf_action_active otherwise. With diversions, it is xf_product_agree when verified and
     * xf_product_agree2 otherwise. A logged-out user always sees xf_action_login instead. tvVerify
     * is nullable because showLoading passes a findViewById result.
     */
    private fun setVerifyNote(resources: Resources, tvVerify: TextView?, productInfo: XFProductInfo) {
        //提交按钮文案
        val bankVerify = StringBuilder()
        if (productInfo.diversions.isEmpty()) {
            if (productInfo.isVerified)
                bankVerify.append(
                    resources.getString(R.string.xf_verify_title)
                )
            else
                bankVerify.append(
                    resources.getString(R.string.xf_action_active)
                )
        } else if (productInfo.isVerified)
            bankVerify.append(
                resources.getString(R.string.xf_product_agree)
            )
        else
            bankVerify.append(
                resources.getString(R.string.xf_product_agree2)
            )
        if (!XFAccountMgr.instance.isLogin()) {
            tvVerify?.setText(R.string.xf_action_login)
        } else
            tvVerify?.text = bankVerify.toString()
    }

    private fun setPrivacy(activity: Activity, textView: TextView, productInfo: XFProductInfo, selected: Boolean) {
        val resources = textView.resources
        val content = StringBuilder()
        // One, two or three-plus diversions pick protocol1, 2 or 3, and only the first three
        // titles are formatted. With five diversions, titles four and five are not in content, so
        // the loop below gives them no span. With zero diversions the text is empty.
        when (productInfo.diversions.size) {
            1 -> {
                content.append(
                    resources.getString(
                        R.string.xf_product_protocol1,
                        "《${productInfo.diversions[0].title}"
                    )
                )
                // For one diversion, the format argument carries only the opening 《, and the
                // closing 》 is added after the formatted string.
                content.append("》")
            }

            2 -> {
                content.append(
                    resources.getString(
                        R.string.xf_product_protocol2,
                        "《${productInfo.diversions[0].title}》",
                        "《${productInfo.diversions[1].title}》"
                    )
                )
            }

            else -> {
                if (productInfo.diversions.size >= 3) {
                    content.append(
                        resources.getString(
                            R.string.xf_product_protocol3,
                            "《${productInfo.diversions[0].title}》",
                            "《${productInfo.diversions[1].title}》",
                            "《${productInfo.diversions[2].title}》"
                        )
                    )
                }
            }
        }
        // The span indices are taken from content, which holds the same characters as ssb, so they
        // line up.
        val ssb = SpannableString(content.toString())
        for (diversion in productInfo.diversions) {
            // The span starts one character before the title so it covers the opening 《, and
            // endIndex adds the title length plus the closing 》. For example, with 《AB》 at index
            // 5, the title "AB" is found at 6, giving start 5 and end 9. A diversion title that
            // does not occur in content gets no span.
            // A title repeated earlier in the text gets its span on that first occurrence.
            val titleIndex = content.indexOf(diversion.title)
            if (titleIndex < 0) continue
            val startIndex = titleIndex - 1
            val endIndex = startIndex + 1 + diversion.title.length + 1
            val privacyClickSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    XFDiversionHelper().startDiversion(activity, diversion)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Only the underline is turned off here, and the link color comes from the
                    // separate ForegroundColorSpan below.
                    ds.isUnderlineText = false
                }
            }
            ssb.setSpan(privacyClickSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            //设置链接颜色
            ssb.setSpan(
                ForegroundColorSpan(
                    textView.resources.getColor(R.color.xf_accent)
                ),
                startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        textView.text = ssb
        // ClickableSpan gets no taps unless the TextView uses LinkMovementMethod.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * While loading, the button is disabled and blanked and the spinner shows. Stopping re-enables
     * it and rebuilds the label through setVerifyNote, which reads login state again, so the text
     * may differ from before loading. Missing views are skipped through the safe calls.
     */
    fun showLoading(show: Boolean, productInfo: XFProductInfo) {
        dialog?.let {
            val tvVerify = it.findViewById<TextView>(R.id.tvVerify)
            val pbLoading = it.findViewById<ProgressBar>(R.id.pbLoading)
            if (show) {
                tvVerify?.isEnabled = false
                tvVerify?.text = ""
                pbLoading?.visibility = View.VISIBLE
            } else {
                tvVerify?.isEnabled = true
                setVerifyNote(it.context.resources, tvVerify, productInfo)
                pbLoading?.visibility = View.GONE
            }
        }
    }

    /**
     * The reference is kept after dismissal, and isShowing keeps a second dismiss call from acting
     * again.
     */
    fun dismiss() {
        dialog?.let {
            if (it.isShowing)
                it.dismiss()
        }
    }
}
