/*
 * Provides two URL checks. One rejects any non-empty URL that does not begin with "https", logging
 * it and showing a toast. The other accepts only https URLs whose host is a WHITE_URLS entry or a
 * subdomain of one.
 */
package com.miui.common.utils

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import java.net.URI

object H5Utils {

    private const val TAG = "H5Utils"
    var WHITE_URLS = arrayOf(
        "xiaomi.com",
        "xiaomi.net",
        "mi.com",
    )

    fun checkUrlValid(context: Context, url: String?): Boolean {
        // A null or empty URL skips every check and counts as valid.
        if (!TextUtils.isEmpty(url)) {
            if (!url!!.startsWith("https")) {
                val uri = Uri.parse(url)
                Log.d(TAG, "checkUrlValid: url = " + uri.scheme + "://" + uri.host + uri.path)
                ToastUtils.makeText(context, "不合法url: " + uri.path, Toast.LENGTH_LONG).show()
                return false
            }
        }
        return true
    }

    fun isSafeDomain(url: String?): Boolean {
        if (url == null) {
            // A null URL is accepted here, while one that fails to parse is rejected.
            return true
        }
        try {
            val uri = URI(url)
            if (!TextUtils.equals("https", uri.scheme)) {
                return false
            }

            val host = uri.host

            for (safeHost in WHITE_URLS) {
                // The leading dot matters: pay.mi.com passes because it ends with ".mi.com", while
                // evilmi.com matches neither condition.
                if (host.endsWith(".$safeHost") || host == safeHost) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
