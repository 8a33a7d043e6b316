package com.mobile.businesshall.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.mobile.businesshall.bean.Card
import com.mobile.businesshall.control.EventTracker
import com.mobile.businesshall.ui.webview.BusinessWebViewActivity

/**
 * Opens what a banner or card points at. The server gives a redirectType: "native" means the URL
 * is an intent URI of an app page, "h5" means a web page opened in the hall's web view.
 */
object RedirectHelper {
    private const val TAG = "BH-RedirectHelper"
    private const val TYPE_H5 = "h5"
    private const val TYPE_NATIVE = "native"

    /**
     * Other types and an empty URL open nothing.
     */
    @JvmStatic
    fun redirect(context: Context, redirectType: String?, redirectUrl: String?, redirectTitle: String?) {
        if (TextUtils.isEmpty(redirectUrl)) {
            Log.w(TAG, "redirect: no url for type $redirectType")
            return
        }
        when (redirectType) {
            TYPE_NATIVE -> BusinessCommonUtils.startActivity(context, redirectUrl)
            TYPE_H5 -> BusinessCommonUtils.startWebView(context, redirectTitle, redirectUrl)
            else -> Log.w(TAG, "redirect: unknown type $redirectType")
        }
    }

    /**
     * Opens a product card for phoneNumber. A web card gets the number and the product type as
     * query parameters and, when context is an Activity, is started for a result with requestCode,
     * so the page's payment result comes back to the caller.
     */
    @JvmStatic
    fun redirect(context: Context, card: Card, phoneNumber: String?, productType: String, requestCode: Int) {
        if (card.redirectType != TYPE_H5) {
            redirect(context, card.redirectType, card.redirectURL, card.redirectTitle)
            return
        }
        val cardUrl = card.redirectURL
        if (TextUtils.isEmpty(cardUrl)) {
            Log.w(TAG, "redirect: card ${card.productId} has no url")
            return
        }
        val builder = Uri.parse(cardUrl).buildUpon()
        if (!TextUtils.isEmpty(phoneNumber)) {
            builder.appendQueryParameter("phoneNumber", phoneNumber)
        }
        builder.appendQueryParameter("productType", productType)
        val url = BusinessCommonUtils.uponParametersWithUrl(builder.build().toString())
        val intent = Intent(context, BusinessWebViewActivity::class.java)
        intent.putExtra("title", card.redirectTitle ?: card.productTitle1)
        intent.putExtra("url", url)
        val activity = BusinessCommonUtils.getActivityFromContext(context)
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode)
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * Records a click on a banner or card under its statistics key (BusinessConstant.MiStatKey).
     */
    @JvmStatic
    fun trackClick(title: String?, key: String) {
        EventTracker.track("click", mapOf("key" to key, "title" to StringUtils.orDefault(title)))
    }
}
