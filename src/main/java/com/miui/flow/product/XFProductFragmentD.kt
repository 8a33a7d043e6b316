/*
 * Shows product pages in a WebView supplied by newInstance, and links the page to the hosting
 * XFMainActivity. setupWebView sets the view up once: settings, scroll-driven title bar alpha, the
 * "AppClient" JavaScript bridge, a loading/error overlay in the WebView's parent, and the two
 * client callbacks, then loads url. InternalWebViewClient updates the bridge's currentHost at each
 * page start, and every bridge method checks that host before acting. The clients hold the
 * fragment weakly and do nothing once it is gone or not added. Back presses go to goBack, which
 * may skip one extra history entry.
 */
package com.miui.flow.product

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast
import com.miui.flow.XFConstant
import com.miui.flow.app.XFFragment
import com.miui.flow.main.OnTitleBarAlphaChangedListener
import com.miui.flow.main.XFMainActivity
import com.miui.flow.settings.XFSettingActivity
import com.miui.flow.util.XFDiversionHelper
import com.miui.flow.util.XFLoadingHelper
import com.miui.flow.util.XFPrefUtils
import com.miui.mimobile.ui.PassWebViewClient
import com.miui.virtualsim.R
import com.miui.virtualsim.utils.AppConstants
import com.miui.virtualsim.utils.NetworkUtils2
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import org.json.JSONException
import org.json.JSONObject

/**
 * Product fragment backed by a WebView
 */
class XFProductFragmentD : XFFragment() {
    /**
     * Overlay created in setupWebView; page callbacks switch it between loading and error states,
     * and its retry reloads the WebView.
     */
    private var loadingHelper: XFLoadingHelper? = null
    private var webView: WebView? = null
    private var url: String? = null
    private var titleView: TextView? = null
    private var jsInterface: InternalJS? = null
    private var alphaListener: OnTitleBarAlphaChangedListener? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The activity must implement OnTitleBarAlphaChangedListener, otherwise this cast throws
        // ClassCastException.
        alphaListener = activity as OnTitleBarAlphaChangedListener
    }

    /**
     * 绘制主要的View树
     */
    override fun onInflateView(
        inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Runs before the base view is built; does nothing unless newInstance supplied a WebView.
        setupWebView()
        return super.onInflateView(inflater, container, savedInstanceState);
    }

    fun setupWebView() {
        webView?.let { webView ->

            with(webView.settings) {
                textZoom = 100

                useWideViewPort = true
                loadWithOverviewMode = true

            }
            webView.requestFocus()
            webView.settings.javaScriptEnabled = true
            // Maps scroll to title bar alpha over the visible frame top plus the action bar
            // dimension, e.g. top 80 and dimen 150 give 230: scrollY 115 gives 0.5, 300 gives 1,
            // and a negative value gives 0.
            webView.setOnScrollChangeListener { view, scrollX, scrollY, _, _ ->
                val rootWindowInsets = Rect()
                view.getWindowVisibleDisplayFrame(rootWindowInsets)
                val actionBarHeight = rootWindowInsets.top + resources.getDimension(R.dimen.xf_action_bar_height)
                val maxScrollOffset = actionBarHeight.roundToInt()
                if (scrollY < 0 || scrollY > maxScrollOffset) {
                    if (scrollY > actionBarHeight) {
                        alphaListener?.onAlphaChanged(1f)
                    } else {
                        alphaListener?.onAlphaChanged(0f)
                    }
                } else {
                    val offset = scrollY / actionBarHeight
                    alphaListener?.onAlphaChanged(offset)
                }
            }
            (activity as XFMainActivity).let {
                val jsInterface = InternalJS(it, webView)
                webView.addJavascriptInterface(jsInterface, jsInterface.jsName)
                this.jsInterface = jsInterface
            }
            loadingHelper =
                XFLoadingHelper((webView.parent as ViewGroup), object : XFLoadingHelper.OnRetryListener {
                    override fun onRetry() {
                        webView.reload()
                    }

                })
            WebView.setWebContentsDebuggingEnabled(XFConstant.isRelease)
            webView.webViewClient = InternalWebViewClient(this, webView)
            webView.webChromeClient = InternalWebChromeClient(this)
            // The URL is loaded once, here, and only when it is non-empty.
            url?.let {
                if (!it.isNullOrEmpty()) {
                    webView.loadUrl(it);
                }
            }
        }
    }

    /**
     * Returns true only when history exists and goBack actually moved, so the caller handles the
     * press otherwise.
     */
    fun onBackPressed(): Boolean = canGoBack() && goBack()

    fun canGoBack(): Boolean = webView?.canGoBack() ?: false

    /**
     * Measures from the last entry of the back-forward list: if its original URL contains
     * "followup", two more entries are skipped instead of one. With 5 entries and a "followup"
     * last entry, index becomes 2 and the step is -(5-2-1) = -2; otherwise index 3 and the step is
     * -1. A list of one or two entries yields no move and false.
     */
    fun goBack(): Boolean {
        val webView = webView ?: return false
        val backForwardList = webView.copyBackForwardList()
        val totalLen = backForwardList?.size ?: 0
        var index = totalLen - 1
        if (index >= 0) {
            val item = backForwardList!!.getItemAtIndex(index)
            val url = item.originalUrl
            if (!TextUtils.isEmpty(url) && url.contains("followup")) {
                index -= 2
            } else {
                index -= 1
            }
        }
        if (index >= 0) {
            if (webView.canGoBackOrForward(-(totalLen - index - 1))) {
                webView.goBackOrForward(-(totalLen - index - 1))
                return true
            }
        }
        return false
    }

    override fun onDetach() {
        super.onDetach()
        // The listener calls are null-safe, so scroll events after detach reach no activity.
        alphaListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     *
     * webView 操作
     */
    class InternalWebViewClient(fragment: XFProductFragmentD, webView: WebView) :
        PassWebViewClient(fragment.activity, webView, null, true) {
        /**
         * Weak so the client does not keep the fragment alive; each callback checks for null and
         * isAdded first.
         */
        private val fragmentReference = WeakReference(fragment)

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (AppConstants.DEBUG) {
                Log.d(TAG, "shouldOverrideUrlLoading: $url")
            }
            // Returning false lets the WebView load every URL itself.
            return false
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            if (AppConstants.DEBUG) {
                Log.d(TAG, "onPageStarted: $url")
            }
            with(fragmentReference.get()) {
                if (this == null || !isAdded) {
                    return
                }
                val uri = Uri.parse(url)
                // Each new page sets the host that the bridge methods check before responding.
                jsInterface?.currentHost = uri.host
                loadingHelper?.setLoading(true)
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (AppConstants.DEBUG) {
                Log.d(TAG, "onPageFinished: $url")
            }
            with(fragmentReference.get()) {
                if (this == null || !isAdded) {
                    return
                }
                val delay = 500.toLong()
                // Hides the overlay 500 ms after the page finishes, posted on the WebView.
                view?.postDelayed({
                    loadingHelper?.setLoading(false)
                }, delay)
            }
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            if (AppConstants.DEBUG) {
                Log.d(TAG, "onReceivedError: errorCode = -2, description = $failingUrl")
            }
            with(fragmentReference.get()) {
                if (this == null || !isAdded) {
                    return
                }
                // No network, or a failed host lookup, shows the fixed unavailable message; any
                // other error shows the WebView's description.
                if (!NetworkUtils2.isNetworkAvailable(activity) || errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    loadingHelper?.showError(getString(R.string.xf_net_unavailable))
                } else {
                    loadingHelper?.showError(description)
                }
            }
        }

    }


    /**
     * 初始化 WebChromeClient
     */
    class InternalWebChromeClient(fragment: XFProductFragmentD) : WebChromeClient() {

        /**
         * Weak reference for the same reason as in InternalWebViewClient.
         */
        private val fragmentReference: WeakReference<XFProductFragmentD> = WeakReference(fragment)

        /**
         * Replaces the page's alert dialog with a long Toast and confirms the result when a view
         * is present; returning true keeps the WebView from showing its own dialog.
         */
        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            view?.let {
                Toast.makeText(view.context, message, Toast.LENGTH_LONG).show()
                result?.confirm()
            }
            return true
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            with(fragmentReference.get()) {
                if (this == null || !isAdded) {
                    return@with
                }
                // The page title becomes the activity's action bar title, if it has an action bar.
                activity?.actionBar?.let {
                    it.title = title
                }
            }
        }
    }

    /**
     * JS注入
     */
    class InternalJS(
        val hostActivity: XFMainActivity, val webView: WebView
    ) {
        /**
         * Set by InternalWebViewClient.onPageStarted from the page URL; null until the first page
         * starts.
         */
        var currentHost: String? = null
            set(value) {
                field = value
            }
        /**
         * Name under which pages reach this object as a global.
         */
        val jsName: String
            get() = "AppClient"

        private fun loadScript(script: String) {
            // Prefixes "javascript:window.", so "showLoading(1)" calls window.showLoading(1) in
            // the page.
            webView.loadUrl("javascript:window.$script")
        }

        /**
         * True only when currentHost ends with one of four fixed domain suffixes; a null host
         * gives false.
         */
        private fun isSafeHost(): Boolean {
            val currentHost = currentHost ?: return false
            return listOf<String>(".xiaomi.com", ".xiaomi.net", ".mi.com", ".mipay.com").any {
                currentHost.endsWith(it)
            }
        }

        @JavascriptInterface
        fun getRequestBody(): String {
            if (!isSafeHost()) {
                return ""
            }
            val obj = JSONObject()
            try {
                obj.putOpt("accessChannel", XFPrefUtils.getAccessChannel())
                val size = Point()
                hostActivity.windowManager.defaultDisplay.getSize(size)
                obj.putOpt("widthHeight", size.x.toString() + "_" + size.y)
                obj.putOpt("appAbility", NetworkUtils2.getAppAbility())
                obj.put("manufacturer", NetworkUtils2.getManufacturer())
                obj.put("OAID", NetworkUtils2.getOaid())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return obj.toString()
        }

        @JavascriptInterface
        fun getStatusBarAndActionBarHeight(): String {
            if (!isSafeHost()) {
                return ""
            }
            val resources = this.hostActivity.resources
            val identifier = resources.getIdentifier("status_bar_height", "dimen", "android")
            var statusBarHeight = 0
            if (identifier > 0) {
                statusBarHeight = resources.getDimensionPixelSize(identifier)
            }
            val tv = TypedValue()
            hostActivity.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)
            return statusBarHeight.toString() + "_" + TypedValue.complexToDimensionPixelSize(
                tv.data, resources.displayMetrics
            )
        }

        @JavascriptInterface
        fun actionOrder(productId: String) {
            if (!isSafeHost()) {
                return
            }
            // An unknown product id does nothing; otherwise ordering starts and its loading
            // callback is passed back to the page.
            XFProductMgr.getInstance()
                .findProductInfoById(productId)
                ?.let { info ->
                    val orderHelper = XFOrderHelper()
                    orderHelper.actionOrderClick(hostActivity, info) { show ->
                        hostActivity.runOnUiThread { loadScript("showLoading(" + (if (show) 1 else 0) + ")") }
                    }
                }
        }

        @JavascriptInterface
        fun actionSettings() {
            if (!isSafeHost()) {
                return
            }
            // Opens the settings screen from the host activity.
            hostActivity.startActivity(Intent(hostActivity, XFSettingActivity::class.java))
        }

        @JavascriptInterface
        fun actionChangeTheme(theme: Int) {
            if (!isSafeHost()) {
                return //TODO 这个功能目前先关闭
            }
        }

        @JavascriptInterface
        fun actionDiversion(title: String, action: String, actionType: Int) {
            if (!isSafeHost()) {
                return
            }
            // Builds a diversion from the page's title, action and type and starts it from the
            // host activity.
            val diversionHelper = XFDiversionHelper()
            val diversion = diversionHelper.createDiversion(title, action, actionType)
            diversionHelper.startDiversion(hostActivity, diversion)
        }
    }

    companion object {
        private val TAG = XFProductFragmentD::class.java.simpleName
        @JvmStatic
        fun newInstance(webView: WebView, url: String?): XFProductFragmentD {
            val fragment = XFProductFragmentD()
            fragment.webView = webView
            fragment.url = url
            return fragment
        }
    }
}
