package com.mobile.businesshall.ui.webview

import android.text.TextUtils
import android.webkit.CookieManager
import com.mobile.businesshall.account.LoginHelper

/**
 * Cookies the hall's web pages share with trusted partner domains (".example.com"): the signed-in
 * user's ids and the statistics id. When no account is signed in the cookies are cleared, so a
 * partner page never sees a previous user's ids.
 */
object TrafficNumberView {
    private const val USER_ID = "userId"

    /**
     * True when no account is signed in, so the domain's cookies must go.
     */
    @JvmStatic
    fun shouldClearCookie(domain: String?): Boolean {
        return !LoginHelper.isLoggedIn()
    }

    /**
     * Expires every cookie the web view holds for domain.
     */
    @JvmStatic
    fun clearCookie(domain: String?) {
        if (TextUtils.isEmpty(domain)) return
        val cookieManager = CookieManager.getInstance()
        val url = urlOf(domain!!)
        val cookies = cookieManager.getCookie(url) ?: return
        for (pair in cookies.split(";")) {
            val name = pair.substringBefore("=").trim()
            if (name.isEmpty()) continue
            cookieManager.setCookie(url, "$name=; Domain=$domain; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT")
        }
        cookieManager.flush()
    }

    /**
     * The userId cookie the web view holds for domain, or null.
     */
    @JvmStatic
    fun getCookieUserId(domain: String?): String? {
        if (TextUtils.isEmpty(domain)) return null
        val cookies = CookieManager.getInstance().getCookie(urlOf(domain!!)) ?: return null
        for (pair in cookies.split(";")) {
            val name = pair.substringBefore("=").trim()
            if (name == USER_ID) {
                return pair.substringAfter("=", "").trim()
            }
        }
        return null
    }

    /**
     * Sets each "name=value" of cookies on domain and all its subdomains.
     */
    @JvmStatic
    fun setCookies(domain: String, cookies: List<String>) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        val url = urlOf(domain)
        for (cookie in cookies) {
            cookieManager.setCookie(url, "$cookie; Domain=$domain; Path=/")
        }
        cookieManager.flush()
    }

    private fun urlOf(domain: String): String {
        return "https://" + domain.trimStart('.')
    }
}
