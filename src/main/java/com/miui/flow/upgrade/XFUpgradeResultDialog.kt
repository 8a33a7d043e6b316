/*
 * Builds and shows the dialog that reports an upgrade result, and `showDialog` is the only entry
 * point. The success flag picks the icon and decides whether there is a cancel button. The title,
 * message and positive-button text come from JSON keys. On success, if a product is present,
 * `setPrivacy` fills an extra line whose 《…》 agreement titles are clickable links. Each link
 * starts a diversion for its entry. The caller's callbacks run only from the button listeners.
 */
package com.miui.flow.upgrade

import android.app.Activity
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.miui.flow.product.XFProductInfo
import com.miui.flow.util.XFDiversionHelper
import com.miui.virtualsim.R
import miuix.appcompat.app.AlertDialog
import org.json.JSONObject

/**
 * Without `productInfo`, the privacy line stays hidden even for a successful result.
 */
class XFUpgradeResultDialog(val productInfo: XFProductInfo? = null) {
    fun showDialog(
        json: JSONObject,
        activity: XFUpgradeActivity,
        isSuccessful: Boolean,
        confirm: (() -> Unit)? = null,
        cancel: (() -> Unit)? = null
    ) {
        val builder = AlertDialog.Builder(activity)
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.xf_dialog_upgrade_result, null)

        view.findViewById<ImageView>(R.id.ivIcon).apply {
            if (isSuccessful) {
                setImageResource(R.drawable.xf_icon_success)
            } else {
                setImageResource(R.drawable.xf_icon_error)
            }
        }

        view.findViewById<TextView>(com.miui.virtualsim.library.auth.R.id.tvTitle).apply {
            // Missing JSON keys fall back to `optString`'s default rather than throwing.
            text = json.optString("title")
        }

        view.findViewById<TextView>(R.id.tvMsg).apply {
            text = json.optString("message")
        }

        view.findViewById<TextView>(R.id.tvPrivacy).apply {
            // The privacy line needs both a success and a product, so failure dialogs never show
            // links.
            if (isSuccessful && productInfo != null) {
                visibility = View.VISIBLE
                setPrivacy(activity, this, productInfo)
            } else {
                visibility = View.GONE
            }
        }

        builder.setView(view)
        builder.setPositiveButton((json.optString("buttonMsg"))) {_, _ ->
            confirm?.invoke()
        }

        // Only success dialogs get a cancel button and refuse back-press or outside-touch
        // dismissal; failure dialogs keep the builder's default cancelability.
        if (isSuccessful) {
            builder.setNegativeButton(R.string.xf_action_cancel) {_, _ ->
                cancel?.invoke()
            }
            builder.setCancelable(false)
        }
        builder.show()
    }

    private fun setPrivacy(activity: Activity, privacy: TextView, productInfo: XFProductInfo) {
        val res = privacy.resources
        val linkString = StringBuilder()
        // The template is chosen by how many privacy entries there are. Zero entries leave the
        // text empty, and more than three use only the first three titles.
        when (productInfo.privacyInfo.size) {
            1 -> {
                linkString.append(
                    res.getString(
                        R.string.xf_product_protocol1,
                        "《" + productInfo.privacyInfo[0].title
                    )
                        + "》"
                )
            }
            2 -> {
                linkString.append(
                    res.getString(
                        R.string.xf_product_protocol2,
                        "《" + productInfo.privacyInfo[0].title + "》",
                        "《" + productInfo.privacyInfo[1].title + "》"
                    )
                )
            }
            in 3..Int.MAX_VALUE -> {
                linkString.append(
                    res.getString(
                        R.string.xf_product_protocol3,
                        "《" + productInfo.privacyInfo[0].title + "》",
                        "《" + productInfo.privacyInfo[1].title + "》",
                        "《" + productInfo.privacyInfo[2].title + "》"
                    )
                )
            }
        }
        val linkText = linkString.toString()
        val ss = SpannableString(linkText)
        for (diversion in productInfo.privacyInfo) {
            val title = diversion.title
            // The span starts one character early to include the opening 《. For example, in "agree
            // 《Terms》" the title is at 7, so start is 6. A title that is not found gives -2 and is
            // skipped.
            val start = linkText.indexOf(title) - 1
            // titles beyond the third are not part of the text
            if (start < 0) continue
            // The extra 2 covers both brackets, so in the example end = 6 + 5 + 2 = 13, the whole
            // 《Terms》.
            val end = start + title.length + 2
            // Each span captures its own `diversion`, so a click opens the entry whose title it
            // covers.
            val clickSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    XFDiversionHelper().startDiversion(activity, diversion)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }
            ss.setSpan(clickSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            ss.setSpan(
                ForegroundColorSpan(Color.parseColor("#0D84FF")),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        // `ClickableSpan` only receives taps when the TextView uses `LinkMovementMethod`, so the
        // next line must follow this one.
        privacy.text = ss
        // 设置点击事件响应
        privacy.movementMethod = LinkMovementMethod.getInstance()
    }
}
