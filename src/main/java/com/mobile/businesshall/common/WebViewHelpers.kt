package com.mobile.businesshall.common

import android.content.Context
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.mobile.businesshall.utils.CommonUtil

/**
 * The settings every hall web page runs with.
 */
object WebViewHelpers {
    private const val UA_MIUI = "XiaoMi/MiuiBrowser/4.3 "

    /**
     * Scripts and DOM storage on, page zoom without on-screen controls, no file access, no mixed
     * http content, the MIUI browser mark in the user agent. Without a network the page comes
     * from the cache when it can.
     */
    @JvmStatic
    fun initWebSettings(webView: WebView, context: Context) {
        webView.settings.apply {
            useWideViewPort = true
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setSupportZoom(true)
            textZoom = 100
            builtInZoomControls = true
            displayZoomControls = false
            allowFileAccess = false
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            if (!userAgentString.orEmpty().contains(UA_MIUI.trim())) {
                userAgentString = userAgentString + "; " + UA_MIUI
            }
            cacheMode = if (CommonUtil.isNetworkAvailable(context)) {
                WebSettings.LOAD_DEFAULT
            } else {
                WebSettings.LOAD_CACHE_ELSE_NETWORK
            }
        }
    }

    /**
     * Scroll bars drawn over the page content.
     */
    @JvmStatic
    fun configureWebView(webView: WebView) {
        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        webView.isVerticalScrollBarEnabled = true
        webView.setVerticalScrollbarOverlay(true)
    }
}
