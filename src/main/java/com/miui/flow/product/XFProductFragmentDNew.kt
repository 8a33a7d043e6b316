/*
 * Hosts a product web page in a fragment, with an overlay title bar whose colors and opacity
 * follow the page's scroll position. newInstance stores the URL and a loading helper. onAttach
 * measures the status and action bar heights, and onInflateView sizes the title bar, configures
 * the WebView, registers the script bridge and loads the URL. InternalWebViewClient records each
 * page's host into the bridge when the page starts, and every bridge method returns early unless
 * that host ends with one of the listed suffixes. Page script can change the theme, start order,
 * settings or diversion screens, and receive loading callbacks, while back presses walk the
 * WebView history.
 */
package com.miui.flow.product

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.miui.flow.app.XFFragment
import com.miui.flow.settings.XFSettingActivity
import com.miui.flow.util.XFDiversionHelper
import com.miui.flow.util.XFLoadingHelper
import com.miui.flow.util.XFPreferenceUtil
import com.miui.library.base.utils.BaseUtils
import com.miui.mimobile.ui.PassWebViewClient
import com.miui.virtualsim.R
import com.miui.virtualsim.base.VirtualSimApp
import com.miui.virtualsim.utils.CommonUtil
import com.miui.virtualsim.utils.VirtualSimConstants

import java.lang.ref.WeakReference

import miuix.appcompat.app.AppCompatActivity

import org.json.JSONException
import org.json.JSONObject

class XFProductFragmentDNew : XFFragment() {

    private lateinit var url: String
    /**
     * The web clients drive the loading and error display through this field; as a lateinit, any
     * read before newInstance assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var loadingHelper: XFLoadingHelper

    private var rlTitleBar: RelativeLayout? = null
    private var tvTitle: TextView? = null
    private var ivSettings: ImageView? = null

    private var webView: WebView? = null
    private var jsInterface: InternalJS? = null

    /**
     * Pixel heights measured in onAttach; each stays 0 if it cannot be resolved, and their sum
     * becomes the title bar height.
     */
    private var statusBarHeight = 0
    private var actionBarHeight = 0
    /**
     * The theme the page last requested with save set; onScrollChange returns to it whenever the
     * page scrolls back under the threshold, while the light theme it applies past the threshold
     * is never stored here.
     */
    private var theme = THEME_DARK

    /**
     * Hides the activity's action bar so the fragment's own title bar takes its place, then
     * measures the status bar height from the platform dimen and the action bar height from the
     * theme's actionBarSize attribute.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is AppCompatActivity) {
            try {
                // Any exception from setExpandState is printed and swallowed, so the hide call
                // below still runs.
                activity.appCompatActionBar?.setExpandState(0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            activity.appCompatActionBar?.hide()
        }
        getActivity()?.apply {
            val resources = this.resources
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            // getIdentifier returns 0 when the dimen is absent, which leaves statusBarHeight at 0.
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId)
            }

            val tv = TypedValue()
            this.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.resources.displayMetrics)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment recreated by the system gets only its arguments back.
        url = arguments?.getString(ARG_URL) ?: ""
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.xf_fragment_product_d, container, false) ?: return null

        rlTitleBar = view.findViewById(R.id.rlTitleBar)
        tvTitle = view.findViewById(com.miui.virtualsim.library.auth.R.id.tvTitle)
        ivSettings = view.findViewById(R.id.ivSettings)
        ivSettings?.setOnClickListener {
            val intent = Intent(activity, XFSettingActivity::class.java)
            activity?.startActivity(intent)
        }
        // Posted so the title bar already has its layout params; the cast requires its parent to
        // be a FrameLayout. For example, a status bar of 80 px and an action bar of 150 px give a
        // 230 px bar with 80 px of top padding, so its content sits below the status bar.
        rlTitleBar?.post {
            rlTitleBar?.let { titleBar ->
                val layoutParams = titleBar.layoutParams as FrameLayout.LayoutParams
                layoutParams.height = actionBarHeight + statusBarHeight
                titleBar.setPadding(0, statusBarHeight, 0, 0) //状态栏高度 + Action bar 高度
            }
        }
        val webView = view.findViewById<WebView>(R.id.webView)
        // On foldable devices the WebView gets side margins only when unfolded; when folded it
        // spans the full width.
        if (BaseUtils.isFoldDevice()) {
            val layoutParams = webView.layoutParams
            val params = FrameLayout.LayoutParams(layoutParams)
            val leftMargin = if (BaseUtils.isFolded(activity)) 0 else {
                resources.getDimensionPixelSize(R.dimen.common_margin_end)
            } //折叠态0
            val rightMargin = if (BaseUtils.isFolded(activity)) 0 else {
                resources.getDimensionPixelSize(R.dimen.web_view_fold_margin)
            } //折叠态0
            params.setMargins(leftMargin, 0, rightMargin, 0)
            webView.layoutParams = params
        }
        this.webView = webView
        // A textZoom of 100 keeps page text at the page's own size, whatever the system font
        // scale.
        webView.settings?.textZoom = 100
        webView.settings?.useWideViewPort = true
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.post { webView.requestLayout() }
        webView.settings?.javaScriptEnabled = true
        // Every scroll passes the vertical offset to onScrollChange, which fades the title bar in
        // or out.
        webView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            onScrollChange(scrollY.toFloat() * 1.0f)
        }
        val jsInterface = InternalJS(this, webView)
        // Pages reach the bridge as window.AppClient; its methods run off the UI thread, which is
        // why the ones that touch views or the WebView post to runOnUiThread.
        webView.addJavascriptInterface(jsInterface, jsInterface.jsName)
        this.jsInterface = jsInterface
        WebView.setWebContentsDebuggingEnabled(VirtualSimConstants.IS_DEBUG)
        webView.webViewClient = InternalWebViewClient(this, webView)
        webView.webChromeClient = InternalWebChromeClient(this)
        // url is read back from the arguments in onCreate, so a recreated fragment loads it too.
        if (url.isNotEmpty()) {
            webView.loadUrl(url)
        }
        return view
    }

    /**
     * Returns true only when the WebView had history and goBack moved through it, so the caller
     * can skip its own back handling.
     */
    fun onBackPressed(): Boolean {
        return canGoBack() && goBack()
    }

    fun canGoBack(): Boolean {
        return webView?.canGoBack() ?: false
    }

    /**
     * Moves back one page, or two when the current entry's original URL contains "followup". With
     * 5 entries and a followup URL at index 4, pageIndex becomes 2 and step = -(5 - 2 - 1) = -2;
     * without followup, pageIndex is 3 and step is -1. With a single entry, or two entries where
     * the last is followup, pageIndex drops below 0 and nothing moves.
     */
    private fun goBack(): Boolean {
        val webView = webView ?: return false

        val list = webView.copyBackForwardList()
        var historySize = list?.size ?: 0
        var pageIndex = historySize - 1
        if (pageIndex >= 0) {
            val url = list?.getItemAtIndex(pageIndex)?.originalUrl
            if (!TextUtils.isEmpty(url)) {
                if (url!!.contains("followup")) {
                    pageIndex -= 2
                } else {
                    pageIndex -= 1
                }
            } else {
                pageIndex -= 1
            }
        }
        if (pageIndex >= 0) {
            val step = -(historySize - pageIndex - 1)
            if (webView.canGoBackOrForward(step)) {
                webView.goBackOrForward(step)
                return true
            }
        }
        return false
    }

    /**
     * Sets the status bar icon mode and the title and settings tint for THEME_LIGHT or THEME_DARK;
     * any other value changes no colors, but with save it is still stored. With save, the title
     * bar is also made visible and the theme is remembered for onScrollChange. Assigning
     * systemUiVisibility replaces all flags, not only the light status bar one.
     */
    private fun setTheme(theme: Int, save: Boolean = false) {
        if (save) {
            rlTitleBar?.visibility = View.VISIBLE
            this.theme = theme
        }
        when (theme) {
            THEME_LIGHT -> {
                activity?.window?.decorView?.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                tvTitle?.setTextColor(Color.BLACK)
                ivSettings?.setColorFilter(Color.BLACK)
            }
            THEME_DARK -> {
                activity?.window?.decorView?.systemUiVisibility = 0
                tvTitle?.setTextColor(Color.WHITE)
                ivSettings?.setColorFilter(Color.WHITE)
            }
        }
    }

    /**
     * Maps the scroll offset to a fraction of the title bar's bottom edge, clamped to 0..1. For
     * example, a bottom of 200 and a scrollY of 100 give 0.5, which is above the 0.3 threshold, so
     * the bar turns white with alpha (0.5 - 0.3) / 0.7 ≈ 0.29 and the title shows. At a scrollY of
     * 40 (0.2), the bar is transparent, the title is hidden and the stored theme is reapplied.
     */
    private fun onScrollChange(y: Float) {
        // Returns early while the title bar view is absent.
        val max: Int = rlTitleBar?.bottom ?: return
        val percent = y / max
        var p = if (percent > 1.0f) 1.0f else if (percent < 0.0f) 0.0f else percent
        val threshold = 0.3f
        if (p > threshold) {
            setTheme(THEME_LIGHT)
            p = (p - threshold) / (1 - threshold)
            rlTitleBar?.setBackgroundColor(Color.WHITE)
            rlTitleBar?.alpha = p
            tvTitle?.alpha = 1f
        } else {
            setTheme(theme)
            rlTitleBar?.setBackgroundColor(Color.TRANSPARENT)
            rlTitleBar?.alpha = 1f
            tvTitle?.alpha = 0f
        }
    }

    /**
     * Bridge object exposed to page script; currentHost is written by InternalWebViewClient at
     * each page start, and each exposed method checks it before acting.
     */
    class InternalJS(
        val productFragment: XFProductFragmentDNew,
        val webView: WebView
    ) {
        val jsName = "AppClient"
        /**
         * requireActivity throws if the fragment is detached; the bridge is built in
         * onInflateView, while the fragment is attached.
         */
        val activity: FragmentActivity? = productFragment.requireActivity()
        var currentHost: String? = null

        /**
         * Builds a JSON string with the launch channel, the screen size as "width_height" (e.g.
         * "1080_2340"), the app ability, manufacturer, OAID and device name. putOpt skips null
         * values and put with null removes the key, so absent values are left out. A JSONException
         * stops the filling, but whatever was already added is still returned.
         */
        @JavascriptInterface
        fun getRequestBody(): String {
            if (!isSafeHost()) {
                return ""
            }
            val jsonObj = JSONObject()
            try {
                jsonObj.putOpt("accessChannel", XFPreferenceUtil.getLaunchChannel())

                val point = Point()
                activity?.windowManager?.defaultDisplay?.getSize(point)
                jsonObj.putOpt("widthHeight", "" + point.x + "_" + point.y)
                val appAbility = CommonUtil.getAppAbility()
                jsonObj.putOpt("appAbility", appAbility)
                jsonObj.put("manufacturer", CommonUtil.getManufacturer())
                jsonObj.put("OAID", CommonUtil.getOAID())
                jsonObj.put("deviceAlias", CommonUtil.getDeviceName())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return jsonObj.toString()
        }

        /**
         * Returns the pixel heights as "statusBar_actionBar", e.g. "80_150", or an empty string
         * when the host check fails. Without an activity, the action bar height is read from an
         * unfilled TypedValue and comes out 0.
         */
        @JavascriptInterface
        fun getStatusBarAndActionBarHeight(): String {
            if (!isSafeHost()) {
                return ""
            }
            var statusBarHeight = 0
            val resources = VirtualSimApp.getInstance().resources
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId)
            }

            val tv = TypedValue()
            activity?.theme?.resolveAttribute(android.R.attr.actionBarSize, tv, true)
            val actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
            return "${statusBarHeight}_${actionBarHeight}"
        }

        /**
         * Looks up the product by id and returns silently if it is unknown. The order helper
         * reports loading state, which is forwarded to the page as window.showLoading(1) or
         * showLoading(0) on the UI thread.
         */
        @JavascriptInterface
        fun actionOrder(productId: String) {
            if (!isSafeHost()) {
                return
            }
            val info = XFProductMgr.getInstance().findProductInfoById(productId) ?: return
            val helper = XFOrderHelper()
            helper.actionOrderClick(activity!!, info) { showLoading ->
                activity?.runOnUiThread {
                    callback("showLoading(${if (showLoading) 1 else 0})")
                }
            }
        }

        @JavascriptInterface
        fun actionSettings() {
            if (!isSafeHost()) {
                return
            }
            val intent = Intent(activity, XFSettingActivity::class.java)
            activity?.startActivity(intent)
        }

        /**
         * Posts to the UI thread because setTheme touches views; save=true makes this the theme
         * that onScrollChange restores. Pages pass THEME_LIGHT (0) or THEME_DARK (1).
         */
        @JavascriptInterface
        fun actionChangeTheme(theme: Int) {
            if (!isSafeHost()) {
                return
            }
            activity?.runOnUiThread {
                productFragment.setTheme(theme, true)
            }
        }

        /**
         * Builds a diversion from the page's title, action and category, and starts it from the
         * activity.
         */
        @JavascriptInterface
        fun actionDiversion(title: String, action: String, category: Int) {
            if (!isSafeHost()) {
                return
            }
            val helper = XFDiversionHelper()
            val diversion = helper.createDiversion(title, action, category)
            helper.startDiversion(activity, diversion)
        }

        /**
         * Runs window.<script> in the current page by loading a javascript: URL; callers must
         * already be on the UI thread.
         */
        private fun callback(script: String) {
            webView.loadUrl("javascript:window.$script")
        }

        /**
         * True only when currentHost ends with one of the listed suffixes; a null host gives
         * false. Because each suffix starts with a dot, a subdomain such as m.site-one.example
         * matches, but the bare site-one.example does not.
         */
        private fun isSafeHost(): Boolean {
            val list = listOf(".site-one.example", ".site-two.example", ".site-three.example", ".site-four.example", ".site-five.example")
            var isSafeHost = false
            for (host in list) {
                if (currentHost?.endsWith(host) == true) {
                    isSafeHost = true
                    break
                }
            }
            return isSafeHost
        }
    }

    /**
     * Holds the fragment weakly so the client does not keep it alive; each callback checks isAdded
     * before touching it.
     */
    class InternalWebViewClient(fragment: XFProductFragmentDNew, webView: WebView) :
        PassWebViewClient(fragment.activity, webView, null, true) {
        private val fragmentReference: WeakReference<XFProductFragmentDNew> = WeakReference(fragment)

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (VirtualSimConstants.IS_DEBUG) {
                Log.d(TAG, "shouldOverrideUrlLoading: $url")
            }
            // Returning false lets the WebView load every navigation itself.
            return false
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            if (VirtualSimConstants.IS_DEBUG) {
                Log.d(TAG, "onPageStarted: $url")
            }
            val fragment = fragmentReference.get()
            if (fragment?.isAdded == true) {
                // The new page's host replaces the previous one, so bridge calls are checked
                // against the page now loading.
                val uri = Uri.parse(url)
                fragment.jsInterface?.currentHost = uri.host
                fragment.loadingHelper.setLoading(true)
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (VirtualSimConstants.IS_DEBUG) {
                Log.d(TAG, "onPageFinished: $url")
            }
            val fragment = fragmentReference.get()
            if (fragment?.isAdded == true && view != null) {
                // Loading is hidden 500 ms after the page finishes, posted on the WebView so it
                // runs on the UI thread.
                view.postDelayed({ fragment.loadingHelper.setLoading(false) }, 500)
            }
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            if (VirtualSimConstants.IS_DEBUG) {
                Log.d(
                        TAG,
                        "onReceivedError: errorCode = $errorCode, description = $description"
                )
            }
            val fragment = fragmentReference.get()
            if (fragment?.isAdded == true) {
                // The page's own error description is shown only when the network is up and the
                // code is not -2; otherwise the fixed network-unavailable string is shown.
                if (CommonUtil.isNetworkAvailable(fragment.activity) && errorCode != -2) {
                    fragment.loadingHelper.showError(description)
                } else {
                    fragment.loadingHelper.showError(fragment.getString(R.string.xf_net_unavailable))
                }
            }
        }
    }

    /**
     * Holds the fragment weakly, puts page titles into its title bar and turns JavaScript alerts
     * into toasts.
     */
    class InternalWebChromeClient(fragment: XFProductFragmentDNew) : WebChromeClient() {
        private val fragmentReference: WeakReference<XFProductFragmentDNew> = WeakReference(fragment)

        override fun onJsAlert(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult?
        ): Boolean {
            // Confirming the result lets the page's alert() call return; returning true tells the
            // WebView the alert is handled, so no dialog appears.
            if (view != null) {
                Toast.makeText(view.context, message, Toast.LENGTH_LONG).show()
                result?.confirm()
            }
            return true
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            val fragment = fragmentReference.get()
            if (fragment?.isAdded == true) {
                fragment.tvTitle?.text = title
            }
        }
    }

    companion object {
        @JvmStatic
        private val TAG = XFProductFragmentDNew::class.java.simpleName

        /**
         * Integer values that pages send to actionChangeTheme.
         */
        const val THEME_LIGHT = 0
        const val THEME_DARK = 1

        /**
         * Argument key that newInstance writes and onCreate reads back.
         */
        private const val ARG_URL = "url"

        /**
         * url is also kept in the arguments, so the system can recreate the fragment. loadingHelper
         * holds the activity's views and cannot be kept there: it is set only here.
         */
        @JvmStatic
        fun newInstance(url: String, loadingHelper: XFLoadingHelper) : XFProductFragmentDNew {
            val fragment = XFProductFragmentDNew()
            fragment.url = url
            fragment.loadingHelper = loadingHelper
            fragment.arguments = Bundle().apply { putString(ARG_URL, url) }
            return fragment
        }
    }
}
