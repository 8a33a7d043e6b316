/*
 * Shows a business web page in a WebView. The launching Intent supplies the URL, either as a "url"
 * extra or as a "targetUrl" query parameter, and a non-HTTPS link that
 * BusinessCommonUtils.canPassHttp rejects is handed to another app instead. After the layout is
 * set, WebView setup waits for a one-shot main-thread idle handler, so onCreate returns before any
 * page loads. Intent parsing, the retry button and the page client share lastPageUrl, returnUrl
 * and payResultInfo. When navigation reaches a URL starting with returnUrl, the activity returns
 * payResultInfo as its result and closes.
 */
package com.mobile.businesshall.ui.webview

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.mobile.businesshall.R
import com.mobile.businesshall.base.BasePresenter
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.common.WebViewHelpers
import com.mobile.businesshall.widget.ViewUtils
import com.mobile.businesshall.control.ControlConfig
import com.mobile.businesshall.control.EventTracker
import com.mobile.businesshall.utils.BusinessCommonUtils
import com.mobile.businesshall.utils.CommonUtil
import com.mobile.businesshall.utils.LogUtils
import com.mobile.businesshall.utils.PayResultInfo
import org.json.JSONObject

/**
 * 业务 WebView 页面：解析 Intent（[handleIntent]）后，在主线程空闲时初始化 WebView（[initWebView]）。
 */
class BusinessWebViewActivity : BaseWebViewActivity<BasePresenter>() {

    /**
     * Holds the URL of the last page that started loading, so a retry after navigation reloads
     * that page rather than the first one.
     */
    private var lastPageUrl: String? = null
    /**
     * Holds the URL prefix that ends the flow; null or empty turns off the check in onPageStarted.
     */
    private var returnUrl: String? = null
    private var payResultInfo: PayResultInfo? = null

    /** 错误视图容器 — 无网络时显示。 */
    var errorPart: LinearLayout? = null

    /** 错误页「重试」按钮。 */
    var reloadButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleIntent may already have called finish, and returning here skips inflating a layout
        // for a closing activity.
        if (!handleIntent(intent)) return
        setContentView(R.layout.bh_web_view)
        setPaddingEnabled(false)
        applyCenteredContentWidth()
        val bar = appCompatActionBar
        bar?.setExpandState(0, false, true)
        appCompatActionBar?.setResizable(false)
        var title: String? = intent.getStringExtra("title")
        if (title == null) {
            title = getString(R.string.bh_app_name_short)
        }
        appCompatActionBar?.setTitle(title)
        // Returning false removes the handler after one run; the false returned by initWebView is
        // ignored here.
        Looper.getMainLooper().queue.addIdleHandler { initWebView(); false }
    }

    /**
     * 解析 Intent：优先读 extras 中的 url，否则从 data Uri 取 targetUrl。
     *
     * @return 页面已结束时返回 `false`。
     */
    private fun handleIntent(intent: Intent): Boolean {
        val extras = intent.extras
        currentUrl = extras?.getString("url")
        var logData: String? = null
        // The data Uri is read only when the extra is missing or empty, so log_data is tracked
        // only for Uri launches.
        if (TextUtils.isEmpty(currentUrl)) {
            val uri = intent.data
            currentUrl = uri?.getQueryParameter("targetUrl")
            logData = uri?.getQueryParameter("log_data")
        }
        val url = currentUrl
        if (url.isNullOrEmpty()) {
            finish()
            return false
        }
        if (!url.startsWith("https://") && !BusinessCommonUtils.canPassHttp(url)) {
            runCatching { startActivity(Intent("android.intent.action.VIEW", Uri.parse(url))) }
            finish()
            return false
        }
        if (!logData.isNullOrEmpty()) {
            // JSONObject throws on malformed log_data, and the event is then silently dropped.
            runCatching { EventTracker.track("bh_event_url_log_data", JSONObject(logData)) }
        }
        lastPageUrl = url
        routeOnExit = intent.getBooleanExtra("backMain", false)
        returnUrl = intent.getStringExtra("returnUrlPath")
        (intent.getParcelableExtra<Parcelable>("payResultInfo") as? PayResultInfo)?.let { payResultInfo = it }
        return true
    }

    /** 宽屏下将内容区水平居中（最大 1080px）。 */
    private fun applyCenteredContentWidth() {
        val maxWidth = 1080
        val screenWidth = resources.displayMetrics.widthPixels
        if (screenWidth > maxWidth) {
            // For example, a 1440 px wide screen gives (1440 − 1080) / 2 = 180 px of padding.
            val padH = (screenWidth - maxWidth) / 2
            applyPadding(intArrayOf(padH))
        }
    }

    /**
     * 实际初始化 WebView：绑定视图 → 注入 JS 接口 → 设置 WebViewClient / ChromeClient →
     * 加载 [currentUrl]。
     *
     * @return 总是返回 `false`，使 IdleHandler 只执行一次。
     */
    private fun initWebView(): Boolean {
        webView = findViewById(R.id.web_view)
        errorPart = findViewById(R.id.error_part)
        reloadButton = findViewById(R.id.btn_reload)

        // The same JS object is registered under every name in JS_INTERFACE_NAMES.
        for (tag in BaseWebViewActivity.JS_INTERFACE_NAMES) {
            webView?.addJavascriptInterface(javaScriptObject, tag)
        }
        super.updateAccountInfo()

        // Connectivity is checked once here; the retry listener checks again and does nothing
        // while still offline.
        if (CommonUtil.isNetworkAvailable(this)) {
            webView?.visibility = View.VISIBLE
            errorPart?.visibility = View.GONE
        } else {
            webView?.visibility = View.INVISIBLE
            errorPart?.visibility = View.VISIBLE
        }

        ViewUtils.applyTouchEffect(reloadButton)
        reloadButton?.setOnClickListener {
            if (CommonUtil.isNetworkAvailable(ModuleApplication.getApplicationContext())) {
                lastPageUrl?.let { webView?.loadUrl(it) }
                webView?.visibility = View.VISIBLE
                errorPart?.visibility = View.GONE
            }
        }

        webView?.webViewClient = object : BusinessDefaultWebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                if (ControlConfig.isDebug()) {
                    LogUtils.d("BH-WebViewActivity", "onPageStarted: url=$url")
                }
                val ret = returnUrl
                // A plain prefix test on the started URL decides the match; stopLoading keeps the
                // return page from rendering before finish.
                if (!ret.isNullOrEmpty() && url?.startsWith(ret) == true) {
                    view?.stopLoading()
                    setResult(RESULT_OK, Intent().apply {
                        putExtra("payResultInfo", payResultInfo)
                    })
                    finish()
                }
                // This still runs after finish in the matched case.
                lastPageUrl = url
                super.onPageStarted(view, url, favicon)
            }
        }
        webView?.webChromeClient = object : BusinessDefaultWebCromeCient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                findViewById<ProgressBar>(R.id.bh_progressBar).progress = newProgress
                // The bar is hidden only when progress is exactly 100.
                findViewById<ProgressBar>(R.id.bh_progressBar).visibility =
                    if (newProgress == 100) View.GONE else View.VISIBLE
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                // Uses the view's title, not the title parameter; a null title leaves the action
                // bar unchanged.
                view?.title?.let { appCompatActionBar?.setTitle(it) }
                super.onReceivedTitle(view, title)
            }
        }

        // Passes the page URL to the JS object before the first load.
        javaScriptObject.setPageUrl(currentUrl)
        webView?.let { WebViewHelpers.initWebSettings(it, this) }
        webView?.let { WebViewHelpers.configureWebView(it) }
        webView?.setDownloadListener(InternalDownloadListener())
        webView?.requestFocus()
        // Remote contents debugging is turned on only in debuggable builds.
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) WebView.setWebContentsDebuggingEnabled(true)
        currentUrl?.let { webView?.loadUrl(it) }
        return false
    }

    /** 配置变化时重新计算居中 padding。 */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val maxWidth = 1080
        val screenWidth = resources.displayMetrics.widthPixels
        // maxOf gives 0 on narrow screens, so a 900 px width passes (1080 − 1080) / 2 = 0 instead
        // of skipping the call as applyCenteredContentWidth does.
        val padH = (maxOf(maxWidth, screenWidth) - maxWidth) / 2
        applyPadding(intArrayOf(padH))
    }
}
