/*
 * Shows a web page that draws under the status bar. onCreate checks the launch extras and works
 * out side padding for wide screens, then hands the WebView setup to a main-thread idle handler
 * that runs once. That handler seeds cookies for each domain, wires the title bars, clients and
 * settings, and loads the URL last. Two title bars share the screen: when a finished page's URL
 * equals the launch URL, the page counts as immersive and the overlaid bar fades in with
 * scrolling; otherwise the other bar is shown. The client callbacks and helpers read fields that
 * the idle handler sets, so they rely on it having run.
 */
package com.mobile.businesshall.ui.webview

import android.accounts.AccountManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.mobile.businesshall.R
import com.mobile.businesshall.account.SystemAccountManager
import com.mobile.businesshall.base.BasePresenter
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.widget.ViewUtils
import com.mobile.businesshall.control.ControlConfig
import com.mobile.businesshall.control.EventTracker
import com.mobile.businesshall.utils.CommonUtil
import com.mobile.businesshall.utils.LogUtils
import com.mobile.businesshall.utils.StringUtils
import com.mobile.businesshall.widget.ScrolledWebView

/**
 * Extends the shared web activity and fills its inherited views, currentUrl, routeOnExit and
 * filePathCallbacks members.
 */
class WebViewTransStatusBarActivity : BaseWebViewActivity<BasePresenter>() {

    /**
     * Set in onPageFinished. The scroll callbacks restyle the overlaid bar only while this is
     * true, and applyStatusBarPadding uses it to choose which title bar to show.
     */
    private var isImmersive = false // 是否沉浸式
    /**
     * Starts as the launch URL and then follows each onPageStarted, so reload asks again for the
     * page that was last being loaded, not the launch page.
     */
    private var lastPageUrl: String? = null
    private var errorPart: LinearLayout? = null // 失败部分
    private var reloadButton: Button? = null // 重新加载按钮
    private var titleBar: View? = null // 标题栏
    private var otherTitleBar: View? = null
    private var otherBackView: View? = null // 其他页面的返回按钮
    private var wrapOtherTitleBar: View? = null // 另一个标题栏容器
    private var wrapTitleBar: View? = null // 标题栏容器
    private var otherTitleText: TextView? = null
    private var titleText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without extras there is no URL to show, so the activity closes before any layout is
        // inflated.
        if (null == intent.extras) {
            finish()
            return
        }
        currentUrl = intent.extras!!.getString("url")
        lastPageUrl = currentUrl
        // A launch URL on plain http goes to an external viewer and this activity closes; only
        // other schemes reach the WebView from here.
        if (null != currentUrl && currentUrl!!.startsWith("http://")) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl)))
            finish()
            return
        }
        val backMain = intent.getBooleanExtra("backMain", false)
        // Passed to the base class as routeOnExit; it is false when the extra is absent.
        routeOnExit = backMain

        setContentView(R.layout.bh_web_view_with_back)

        // 适配平板
        val pixelsPhoneWidth = 392.73f
        val widthPixels = resources.displayMetrics.widthPixels.toFloat()
        val phoneWidthPixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            pixelsPhoneWidth, resources.displayMetrics
        )
        // Example: on a screen 1600 px wide at density 2, 392.73 dp comes to about 785.46 px, so
        // the left padding is (1600 - 785.46) / 2 = 407 px. A screen at or below that width gets
        // zero padding.
        if (widthPixels > phoneWidthPixels) {
            val left = ((widthPixels - phoneWidthPixels) / 2).toInt()
            applyPadding(intArrayOf(left))
        } else {
            applyPadding(intArrayOf(0, 0, 0, 0))
        }

        // Fallback used when the caller sends no title; onPageFinished later replaces it with the
        // page's own title.
        val title = intent.getStringExtra("title") ?: getString(R.string.bh_app_name_short)

        // Runs the WebView setup once the main queue goes idle. Returning false at the end removes
        // the handler, so the setup runs only once.
        Looper.getMainLooper().queue.addIdleHandler {
            setWebView(findViewById(R.id.web_view))
            errorPart =
                findViewById(R.id.error_part)
            reloadButton =
                findViewById(R.id.btn_reload)
            // One JavaScriptObject is registered under every name in jsInterfaceNames, so a page
            // reaches the same object whichever name it uses.
            val jsObject: JavaScriptObject = JavaScriptObject()
            jsInterfaceNames.forEach {
                views?.addJavascriptInterface(jsObject, it)
            }
            val urlList = listOf(
                ".alpha.example",
                ".bravo.example",
                ".charlie.example",
                ".delta.example",
                ".echo.example",
                ".echo.example"
            )

            val resolver = contentResolver
            val uri = Uri.parse("content://com.miui.businesshall.BusinessDataTransProvider")

            // Asks a content provider for the current account. The returned Bundle may be null,
            // and then no user cookies are written.
            @Suppress("DEPRECATION") val accInfo =
                resolver.call(uri, "getAccountInfo", null, null)

            // For each domain, when shouldClearCookie is false and the stored userId cookie
            // differs from the account's (both passed through StringUtils.orDefault), the cookies
            // are cleared and userId, cUserId and isChildAccount are written again. When
            // shouldClearCookie is true the cookies are only cleared. A distinctId cookie is set
            // in every case.
            for (url in urlList) {
                try {
                    if (!TrafficNumberView.shouldClearCookie(url)) {
                        if (accInfo != null &&
                            StringUtils.orDefault(TrafficNumberView.getCookieUserId(url)) != StringUtils.orDefault(
                                accInfo.getString("userId")
                            )
                        ) {
                            TrafficNumberView.clearCookie(url)
                            syncCookies(
                                url,
                                arrayListOf(
                                    "userId=" + accInfo.getString("userId"),
                                    "cUserId=" + accInfo.getString("cUserId"),
                                    "isChildAccount=" + if (SystemAccountManager.instance.isChildAccount) "1" else "0"
                                )
                            )
                        }
                    } else {
                        TrafficNumberView.clearCookie(url)
                    }

                    syncCookies(
                        url,
                        arrayListOf("distinctId=${EventTracker.getDistinctId()}")
                    )
                } catch (e: Throwable) {
                }
            }

            // Starting offline hides the WebView and shows the error panel; the reload button
            // reverses this once the network is available.
            if (CommonUtil.isNetworkAvailable(this)) {
                views?.visibility = View.VISIBLE
                errorPart?.visibility = View.GONE
            } else {
                views?.visibility = View.INVISIBLE
                errorPart?.visibility = View.VISIBLE
            }
            // 返回按钮
            val backView =
                findViewById<ImageView>(R.id.view_back)
            backView.setOnClickListener {
                onBackPressed()
            }
            otherBackView = findViewById(R.id.view_other_back)
            otherBackView?.setOnClickListener {
                onBackPressed()
            }
            wrapTitleBar = findViewById(R.id.wrap_titleBar)
            titleBar = findViewById<View>(R.id.view_titleBar)
            otherTitleBar = findViewById<View>(R.id.view_other_titleBar)
            wrapOtherTitleBar = findViewById(R.id.wrap_other_titleBar)
            otherTitleText = findViewById<TextView>(R.id.tv_other_title)
            titleText = findViewById<TextView>(R.id.tv_title)
            titleText?.text = title
            otherTitleText?.text = title
            // The scroll callbacks attach only when the view is a ScrolledWebView, and all three
            // return early unless the current page is immersive.
            views?.let { it as? ScrolledWebView }?.apply {
                setOnScrollChangeListener(object : ScrolledWebView.OnScrollChangeListener {
                    override fun onScrollChanged(
                        x: Int,
                        y: Int,
                        oldX: Int,
                        oldY: Int,
                        contentHeight: Int,
                        viewHeight: Int,
                        scrollY: Int
                    ) {
                        if (!isImmersive) {
                            return
                        }
                        // Example: content 2000 px, view 1000 px and scrollY 150 give a range of
                        // 1000 and a ratio of 0.15, which setTitleBarAlpha turns into alpha 127.
                        // With 50 px of range or less, the bar is painted solid instead.
                        val range = contentHeight - viewHeight
                        if (range > 50) {
                            setTitleBarAlpha(scrollY.toFloat() / range)
                        } else {
                            wrapTitleBar?.apply {
                                this.setBackgroundColor(
                                    ModuleApplication.getApplicationContext().resources
                                        .getColor(R.color.bh_white_daynight)
                                )
                            }
                        }
                        backView.imageTintList = ColorStateList.valueOf(
                            ModuleApplication.getApplicationContext().resources
                                .getColor(R.color.bh_black_daynight)
                        )
                        titleText?.visibility = View.VISIBLE
                    }

                    // At the top of a barely scrollable page the bar turns transparent. The back
                    // arrow turns white and the title hides, so the page shows through under the
                    // status bar.
                    override fun onPageTop(
                        x: Int,
                        y: Int,
                        oldX: Int,
                        oldY: Int,
                        contentHeight: Int,
                        viewHeight: Int,
                        scrollY: Int
                    ) {
                        if (!isImmersive) {
                            return
                        }
                        val range = contentHeight - viewHeight
                        if (range > 50) {
                            setTitleBarAlpha(scrollY.toFloat() / range)
                        } else {
                            wrapTitleBar?.apply {
                                this.setBackgroundColor(
                                    ModuleApplication.getApplicationContext().resources
                                        .getColor(R.color.bh_white_0)
                                )
                            }
                        }
                        backView.imageTintList = ColorStateList.valueOf(
                            ModuleApplication.getApplicationContext().resources
                                .getColor(R.color.bh_white_daynight)
                        )
                        titleText?.visibility = View.GONE
                    }

                    override fun onPageEnd(
                        x: Int,
                        y: Int,
                        oldX: Int,
                        oldY: Int,
                        contentHeight: Int,
                        viewHeight: Int,
                        scrollY: Int
                    ) {
                        if (!isImmersive) {
                            return
                        }
                        val range = contentHeight - viewHeight
                        // This callback uses a 100 px threshold where the other two use 50 px, so
                        // a page with 51 to 100 px of range gets a solid bar here but a scaled
                        // alpha from the other two.
                        if (range > 100) {
                            setTitleBarAlpha(scrollY.toFloat() / range)
                        } else {
                            wrapTitleBar?.apply {
                                this.setBackgroundColor(
                                    ModuleApplication.getApplicationContext()
                                        .getColor(R.color.bh_white_daynight)
                                )
                            }
                        }
                        backView.imageTintList = ColorStateList.valueOf(
                            ModuleApplication.getApplicationContext().resources
                                .getColor(R.color.bh_black_daynight)
                        )
                        titleText?.visibility = View.VISIBLE
                    }
                })
            }

            // The reload handler lives in the companion object and receives the activity as an
            // argument.
            ViewUtils.applyTouchEffect(reloadButton)
            reloadButton?.setOnClickListener {
                onReloadClick(this@WebViewTransStatusBarActivity, it)
            }
            views?.webViewClient = object : WebViewClient() {

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    if (ControlConfig.isDebug()) {
                        LogUtils.d(TAG, "onPageStarted: url=$url")
                    }
                    // Recorded so that reloading after a network failure returns to the page that
                    // was loading.
                    lastPageUrl = url
                    super.onPageStarted(view, url, favicon)
                }

                override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
                    if (ControlConfig.isDebug()) {
                        LogUtils.d(TAG, "shouldOverrideUrlLoading: url=$url")
                    }

                    // An empty URL returns false, which leaves the WebView to handle it.
                    if (TextUtils.isEmpty(url)) {
                        return false
                    }

                    val uri = Uri.parse(url)

                    // Links on either web scheme update the page URL held by the JavaScript bridge
                    // before the code decides who loads them.
                    if (TextUtils.equals("http", uri.scheme) || TextUtils.equals("https", uri.scheme)) {
                        jsObject.setPageUrl(url)
                    }

                    // Plain http links are loaded inside the WebView by returning false.
                    if (TextUtils.equals("http", uri.scheme)) {
                        super.shouldOverrideUrlLoading(webView, url)
                        return false
                    }

                    if (!TextUtils.equals("https", uri.scheme)
                        && !(TextUtils.equals(uri.scheme, "businesshall") && TextUtils.equals(uri.host, "main"))
                    ) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = uri
                        if (intent.resolveActivity(packageManager) != null) {
                            startActivity(intent)
                        } else {
                            val context = ModuleApplication.getApplicationContext()
                            val formatStr =
                                context.getString(R.string.bh_cannot_action)
                            val notice =
                                String.format(formatStr, url)
                            Toast.makeText(
                                this@WebViewTransStatusBarActivity,
                                notice,
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        super.shouldOverrideUrlLoading(webView, url)
                        return true
                    }

                    if (TextUtils.equals(uri.scheme, "businesshall")
                        && TextUtils.equals(uri.host, "main")
                    ) {
                        val intentRoute = Intent("com.miui.businesshall.ACTION_ROUTER")
                        intentRoute.addCategory(Intent.CATEGORY_DEFAULT)
                        try {
                            startActivity(intentRoute)
                        } catch (e: Throwable) {
                        }
                        finish()
                        return true
                    }

                    // Any https link that remains falls through to the base class's default
                    // handling.
                    return super.shouldOverrideUrlLoading(webView, url)
                }

                override fun onPageFinished(view: WebView, url: String) {

                    titleText?.text = view.title
                    otherTitleText?.text = view.title
                    // Immersive styling applies only when the finished URL exactly equals the
                    // launch URL, so a redirect or a changed query turns it off.
                    isImmersive = url == currentUrl
                    applyStatusBarPadding()

                }
                // Acts on an auto-login request only for the one expected realm; any other realm
                // gets only the base call above.
                override fun onReceivedLoginRequest(
                    view: WebView,
                    realm: String?,
                    account: String?,
                    args: String?
                ) {
                    super.onReceivedLoginRequest(view, realm, account, args)
                    if ("com.xiaomi" != realm) {
                        return
                    }

                    // Forward history means this login page was reached by going back. The page
                    // then steps back again, or the activity closes when there is no back history,
                    // and no token is requested.
                    if (view.canGoForward()) {
                        if (view.canGoBack()) {
                            view.goBack()
                        } else {
                            finish()
                        }
                        return
                    }

                    val accountManager =
                        AccountManager.get(this@WebViewTransStatusBarActivity)
                    // Uses the first account of that type and builds the token type from args.
                    // When no account exists, the request is dropped. The result goes to the
                    // callback from createAuthCallback, which is given the WebView.
                    val accounts = accountManager.getAccountsByType("com.xiaomi")
                    if (accounts.isEmpty()) {
                        return
                    }
                    val authTokenType = "weblogin:$args"
                    val callback = createAuthCallback(view)
                    accountManager.getAuthToken(
                        accounts[0],
                        authTokenType,
                        null, true, callback, null
                    )
                }
            }
            views?.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    // The bar hides only at exactly 100 and shows for every other value. It is
                    // looked up by id on each update.
                    if (newProgress == 100) {
                        findViewById<ProgressBar>(
                            R.id.bh_progressBar
                        ).visibility = View.GONE
                    } else {
                        findViewById<ProgressBar>(
                            R.id.bh_progressBar
                        ).visibility = View.VISIBLE
                    }
                    findViewById<ProgressBar>(R.id.bh_progressBar).progress = newProgress
                    super.onProgressChanged(view, newProgress)
                }

                override fun onShowFileChooser(
                    webView: WebView,
                    filePathCallback: ValueCallback<Array<Uri>>,
                    fileChooserParams: FileChooserParams
                ): Boolean {
                    // Returning true means the stored callback must be answered later. The chooser
                    // offers openable images only.
                    filePathCallbacks = filePathCallback
                    val imageIntent = createImageIntent()
                    startActivityForResult(
                        Intent.createChooser(imageIntent, null),
                        FILE_CHOOSER_LOLLIPOP_REQUEST_CODE
                    )
                    return true
                }

                private fun createImageIntent(): Intent {
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.type = "image/*"
                    return intent
                }
            }
            // The bridge starts with the launch URL; shouldOverrideUrlLoading updates it for later
            // http and https links.
            jsObject.setPageUrl(currentUrl)
            views?.settings?.apply {
                useWideViewPort = true
                javaScriptEnabled = true
                domStorageEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                setSupportZoom(true)
                // Fixed at 100 so that page text does not follow the system font scale.
                textZoom = 100
                displayZoomControls = false
                // File access is turned off here, and mixed content is blocked from API 21 on.
                allowFileAccess = false
                builtInZoomControls = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
                }
                val uaMIUI = "XiaoMi/MiuiBrowser/4.3 "
                // A fixed token is appended after the default user agent, separated by a
                // semicolon.
                userAgentString = userAgentString + "; " + uaMIUI
            }
            views?.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            // When offline, cached copies are used if present and the network otherwise.
            if (CommonUtil.isNetworkAvailable(this)) {
                views?.settings?.cacheMode = WebSettings.LOAD_DEFAULT
            } else {
                //loading cache
                views?.settings?.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            }
            views?.isVerticalScrollBarEnabled = true
            views?.setVerticalScrollbarOverlay(true)
            views?.setDownloadListener(InternalDownloadListener())
            views?.requestFocus()
            // Remote WebView debugging is turned on only in debuggable builds.
            if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
            // Loading comes last so that the clients, bridge and settings above already apply to
            // the first page.
            currentUrl?.let {
                views?.loadUrl(it)
            }
            return@addIdleHandler false
        }
    }

    /**
     * Sets each cookie string for url, then persists the store: flush on API 21 and up,
     * CookieSyncManager.sync below that. A null or empty list writes nothing but still persists.
     * createInstance comes first because CookieSyncManager.getInstance needs an instance to exist.
     */
    private fun syncCookies(url: String, newCookies: ArrayList<String>?) {
        CookieSyncManager.createInstance(this)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)

        if (null != newCookies && newCookies.size > 0) {
            for (newCookie in newCookies) {
                cookieManager.setCookie(url, newCookie)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush()
        } else {
            CookieSyncManager.getInstance().sync()
        }
    }

    /**
     * Works out the wide-screen side padding again whenever the configuration changes, using the
     * same rule as onCreate.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val pixelsPhoneWidth = 392.73f
        val widthPixels = resources.displayMetrics.widthPixels.toFloat()
        val phoneWidthPixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            pixelsPhoneWidth, resources.displayMetrics
        )


        if (widthPixels > phoneWidthPixels) {
            val left = ((widthPixels - phoneWidthPixels) / 2).toInt()
            applyPadding(intArrayOf(left))
        } else {
            applyPadding(intArrayOf(0, 0, 0, 0))
        }
    }

    /**
     * 设置标题栏的透明度
     */
    private fun setTitleBarAlpha(ratio: Float) {
        // Does nothing when the container is missing or not visible. Alpha rises linearly from 0
        // at ratio 0 to 255 at ratio 0.3 and keeps the colour's RGB; above 0.3 the full colour is
        // used. Example: a ratio of 0.1 gives alpha 85.
        wrapTitleBar?.let {
            if (it.visibility == View.VISIBLE) {
                val argb = ModuleApplication.getApplicationContext().resources
                    .getColor(R.color.bh_white_daynight)
                val value = (ratio / 0.3f * 255).toInt()
                if (ratio <= 0.3) {
                    val color =
                        Color.argb(value, (argb shr 16 and 0xff), (argb shr 8 and 0xff), (argb and 0xff))
                    it.setBackgroundColor(color)
                } else {
                    it.setBackgroundColor(argb)
                }
            }
        }
    }

    /**
     * 应用适配状态栏高度 添加距离上方的距离
     */
    private fun applyStatusBarPadding() {
        // Reads the platform status bar height and falls back to 100 px when that resource is
        // absent.
        val statusBarResourceId =
            resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight =
            if (statusBarResourceId > 0) resources.getDimensionPixelSize(statusBarResourceId) else 100
        // The forced unwraps rely on the idle handler, which sets these fields and also installs
        // the client that calls this method. post defers the margin change until after layout, and
        // the deferred helper then hides the other container.
        if (isImmersive) {
            wrapTitleBar!!.visibility = View.VISIBLE
            wrapTitleBar!!.post { this.applyWrapTitleBarMargin(statusBarHeight) }
        } else {
            wrapOtherTitleBar!!.visibility = View.VISIBLE
            wrapOtherTitleBar!!.post { this.applyOtherTitleBarMargin(statusBarHeight) }
        }
    }

    /**
     * Moves the immersive title bar below the status bar and shrinks it by the same amount, so the
     * total stays at 93.09 dp. If that converts to 279 px and the status bar is 80 px, the margin
     * is 80 and the height 199. The other container is then hidden.
     */
    private fun applyWrapTitleBarMargin(statusBarHeight: Int) {
        val params = titleBar!!.layoutParams as LinearLayout.LayoutParams
        params.topMargin = statusBarHeight
        params.height = CommonUtil.dp2Px(
            this,
            93.09F
        ) - statusBarHeight
        wrapTitleBar!!.requestLayout()
        wrapOtherTitleBar!!.visibility = View.GONE
    }

    /**
     * Sizes the non-immersive bar the same way; here the immersive container is the one hidden.
     */
    private fun applyOtherTitleBarMargin(statusBarHeight: Int) {
        val params = otherTitleBar!!.layoutParams as LinearLayout.LayoutParams
        params.topMargin = statusBarHeight
        params.height = CommonUtil.dp2Px(
            this,
            93.09F
        ) - statusBarHeight
        wrapTitleBar!!.visibility = View.GONE
        wrapOtherTitleBar!!.requestLayout()
    }

    companion object {
        private const val TAG = "BH-WebViewActivity"

        private const val FIXED_RESERVED_CODE = 141421

        /**
         * Does nothing while offline. Otherwise it reloads lastPageUrl and shows the WebView in
         * place of the error panel.
         */
        private fun onReloadClick(activity: WebViewTransStatusBarActivity, view: View) {
            if (CommonUtil.isNetworkAvailable(ModuleApplication.getApplicationContext())
            ) {
                activity.lastPageUrl?.let {
                    activity.views?.loadUrl(it)
                }
                activity.views?.visibility = View.VISIBLE
                activity.errorPart?.visibility = View.GONE
            }
        }

    }

    /**
     * Initialised in the constructor before onCreate, so its place at the end of the class does
     * not affect the idle handler.
     */
    private val jsInterfaceNames = listOf(
        "vsim",
        "mihall",
        "mimobilePay",
        "MimobileJSObject"
    )

}
