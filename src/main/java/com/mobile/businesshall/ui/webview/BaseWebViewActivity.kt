/*
 * Hosts a WebView inside a padded activity and connects it to the rest of the device. A
 * WebViewClient sends non-web URLs to other apps and answers login requests with account tokens, a
 * WebChromeClient starts file pickers and camera grants, a download listener hands downloads to
 * other activities, and a JavaScript bridge exposes device and account identifiers gated by the
 * page URL. The clients park callbacks and permission requests in shared fields, and
 * onActivityResult and onRequestPermissionsResult later complete and clear them. The URL recorded
 * by the client on each http or https navigation is what the bridge checks before returning
 * identifiers, and finish() tears the WebView down.
 */
package com.mobile.businesshall.ui.webview

import android.Manifest
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.accounts.AuthenticatorException
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.mobile.businesshall.R
import com.mobile.businesshall.account.SystemAccountManager
import com.mobile.businesshall.base.AbstractPaddingActivity
import com.mobile.businesshall.base.BasePresenter
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.control.ControlConfig
import com.mobile.businesshall.control.EventTracker
import com.mobile.businesshall.control.device.DeviceIdProvider
import com.mobile.businesshall.utils.BusinessCommonUtils
import com.mobile.businesshall.utils.LogUtils
import com.mobile.businesshall.utils.PermissionUtil
import com.mobile.businesshall.utils.PreferenceUtils
import com.mobile.businesshall.utils.StringUtils

import org.json.JSONException
import org.json.JSONObject
import java.net.URISyntaxException

import miuix.appcompat.app.AlertDialog

/**
 * Subclasses supply the presenter type T, create the WebView and hand it over through setWebView;
 * nothing in this class attaches the nested clients, the download listener or javaScriptObject to
 * the WebView.
 */
abstract class BaseWebViewActivity<T : BasePresenter> : AbstractPaddingActivity<T>() {

    /**
     * Null until setWebView is called and again after releaseWebView, so every use here checks it
     * or copies it to a local first.
     */
    @JvmField
    protected var webView: WebView? = null

    /**
     * 是否点返回的时候需要回到路由去
     */
    @JvmField
    protected var routeOnExit = false

    /**
     * Only stored and exposed through setCurrentUrl and currentUrlData; the bridge's domain checks
     * read their own pageUrl instead.
     */
    @JvmField
    protected var currentUrl: String? = null

    /**
     * Consumed by onActivityResult under FILE_CHOOSER_REQUEST_CODE: it receives the picked Uri, or
     * null on cancel, once and is then reset to null.
     */
    var fileChooserCallback: ValueCallback<Uri>? = null
    /**
     * Set by onShowFileChooser just before the picker launches; onActivityResult delivers one
     * array to it and nulls it, so a second chooser opened before the result arrives replaces the
     * earlier callback.
     */
    var filePathCallbacks: ValueCallback<Array<Uri>>? = null
    /**
     * Holds a web camera request while the runtime CAMERA prompt is open;
     * onRequestPermissionsResult grants or denies it and onPermissionRequestCanceled drops it.
     */
    var permissionRequest: PermissionRequest? = null


    fun setWebView(webView: WebView?) {
        this.webView = webView
    }

    /**
     * Read-only alias of webView, used by releaseWebView when removing the JavaScript interfaces.
     */
    val views: WebView?
        get() = webView

    fun setRouteOnExit(isRouteOnExit: Boolean) {
        this.routeOnExit = isRouteOnExit
    }

    fun isRouteOnExit(): Boolean {
        return routeOnExit
    }

    fun setCurrentUrl(currentUrl: String?) {
        this.currentUrl = currentUrl
    }

    val currentUrlData: String?
        get() = currentUrl

    /**
     * Matched only in onRequestPermissionsResult; results with any other code are left to the
     * superclass.
     */
    val cameraPermissionRequestCode: Int = 101

    /**
     * A single bridge instance per activity: the web client writes its pageUrl, so this same
     * instance must be the one registered with the WebView for the domain checks to see the page
     * being loaded.
     */
    val javaScriptObject = JavaScriptObject()

    /**
     * Keyed by the origin exactly as PermissionRequest.origin.toString() renders it, trailing
     * slash included; an origin not found here is shown raw in the camera consent dialog.
     */
    private val siteNames: Map<String, String> = mapOf("https://api.megvii.com/" to "示例运营商")
    /**
     * Supplies the rationale passed to PermissionUtil when the CAMERA runtime permission is
     * requested; origins not listed get an empty string.
     */
    private val siteDescriptions: Map<String, String> = mapOf("https://api.megvii.com/" to "用于实名认证，扫描SIM卡上的条形码激活手机卡，解封手机号进行实名申诉流程")

    // 增加合作方可信任的域名
    val trustedDomains: List<String> =
        listOf(
            ".shop.example",
            ".carrier.example",
            ".vendor.example",
            ".cdn.example",
            ".wallet.example",
            ".wallet.example"
        )

    /**
     * Reconciles login cookies on each trusted domain with the account reported by the content
     * provider. A host flagged by shouldClearCookie is simply cleared; otherwise, if a bundle came
     * back and its userId differs from the cookie's (both passed through orDefault), the cookies
     * are cleared and rewritten. For example a cookie userId of "" against a bundle userId of "42"
     * triggers a rewrite, while equal ids leave the cookies untouched. A distinctId cookie is then
     * set in every case.
     */
    fun updateAccountInfo() {
        // This call sits outside the per-host try, so an exception thrown by the provider leaves
        // updateAccountInfo without touching any host.
        val bundle: Bundle? = contentResolver.call(
            Uri.parse("content://com.miui.businesshall.BusinessDataTransProvider"),
            "getAccountInfo",
            null,
            null
        )
        // Each host has its own try, so a failure on one domain skips only that host's remaining
        // steps and the loop continues with the next.
        trustedDomains.forEach { host: String ->
            try {
                if (TrafficNumberView.shouldClearCookie(host)) {
                    TrafficNumberView.clearCookie(host)
                } else if (bundle != null &&
                    StringUtils.orDefault(TrafficNumberView.getCookieUserId(host)) != StringUtils.orDefault(bundle.getString("userId"))
                ) {
                    TrafficNumberView.clearCookie(host)
                    // Written only after clearCookie, so the account cookies are set fresh:
                    // userId, cUserId and a child-account flag of "1" or "0".
                    TrafficNumberView.setCookies(
                        host,
                        mutableListOf(
                            "userId=" + bundle.getString("userId"),
                            "cUserId=" + bundle.getString("cUserId"),
                            "isChildAccount=" + (if (SystemAccountManager.instance.isChildAccount) "1" else "0")
                        )
                    )
                }
                // Runs after either branch, including right after a clear, so the tracking id
                // cookie is always present when the steps before it did not throw.
                TrafficNumberView.setCookies(host, mutableListOf("distinctId=" + EventTracker.getDistinctId()))
            } catch (ignored: Throwable) {
            }
        }
    }


    /**
     * Stops at the first permission not held and returns false; an empty array returns true.
     */
    fun hasPermissions(context: Context, permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (!PermissionUtil.hasPermission(context, permission)) {
                return false
            }
        }
        return true
    }

    /**
     * Builds the callback that AccountManager.getAuthToken invokes once the future completes. On
     * AuthenticatorException it logs the system account out and reads the same future a second
     * time; any other failure, or a second failure, leaves the token null and the WebView
     * untouched.
     */
    fun createAuthCallback(webView: WebView): AccountManagerCallback<Bundle> {
        return AccountManagerCallback { future: AccountManagerFuture<Bundle> ->
            var authToken: String? = null
            try {
                authToken = future.getResult().getString("authtoken")
            } catch (ex: AuthenticatorException) {
                SystemAccountManager.instance.logout()
                try {
                    authToken = future.getResult().getString("authtoken")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (authToken != null) {
                webView.loadUrl(authToken)
            }
        }
    }

    /**
     * Each picker flow answers its callback once and then clears the field, so a later chooser
     * starts from an empty slot; results with other request codes only reach the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (fileChooserCallback == null) {
                return
            }
            // A cancelled pick or a missing data Intent delivers null to the single-Uri callback.
            var result: Uri? = null
            if (resultCode == RESULT_OK && data != null) {
                result = data.data
            }
            fileChooserCallback!!.onReceiveValue(result)
            fileChooserCallback = null
        } else if (requestCode == FILE_CHOOSER_LOLLIPOP_REQUEST_CODE) {
            if (filePathCallbacks == null) {
                return
            }
            // A single data Uri becomes a one-element array; without one, clipData items are
            // collected, e.g. three selected images give an array of three, and no clipData gives
            // an empty array.
            if (resultCode == RESULT_OK && data != null) {
                val result = data.data
                if (result != null) {
                    val callback: ValueCallback<Array<Uri>>? = filePathCallbacks
                    callback?.onReceiveValue(arrayOf<Uri>(result))
                } else {
                    val clip = data.clipData
                    filePathCallbacks!!.onReceiveValue(Array(clip?.itemCount ?: 0) { clip!!.getItemAt(it).uri })
                }
            } else {
                // Cancelled or empty results answer with an empty array rather than null.
                filePathCallbacks!!.onReceiveValue(arrayOf())
            }
            filePathCallbacks = null
        }
    }

    /**
     * Only the camera code is handled. The permission is re-checked with hasPermissions instead of
     * reading grantResults, then the parked web request is granted the resources it listed, or
     * denied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == cameraPermissionRequestCode) {
            if (hasPermissions(this, arrayOf<String>(Manifest.permission.CAMERA))) {
                if (permissionRequest != null) {
                    permissionRequest!!.grant(permissionRequest!!.resources)
                }
            } else {
                permissionRequest?.deny()
            }
        }
    }

    /**
     * @param fromNotification 为 true 时先打开路由页再关闭当前页面
     */
    fun exitToRouter(fromNotification: Boolean) {
        if (fromNotification) {
            // Started by implicit action with CLEAR_TOP, so an existing router activity in the
            // task comes forward and the activities above it are removed; finish() runs whether or
            // not the router was opened.
            val intent = Intent("com.miui.businesshall.ACTION_ROUTER")
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
        finish()
    }

    /**
     * The toolbar Up button applies routeOnExit at once, unlike back, which first walks the page
     * history.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            exitToRouter(routeOnExit)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back steps through the WebView history first; only on the first page does routeOnExit choose
     * between the router and the default back behaviour.
     */
    override fun onBackPressed() {
        if (webView != null && webView!!.canGoBack()) {
            webView!!.goBack()
        } else {
            if (routeOnExit) {
                exitToRouter(true)
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Releasing here means any path that ends in finish(), including the Up button, routing, the
     * login handler and the bridge's closeWebView, tears down the WebView before the activity
     * closes.
     */
    override fun finish() {
        if (webView != null) {
            releaseWebView()
        }
        super.finish()
    }

    /**
     * Order matters: interfaces are removed and the view is detached from its parent before the
     * blank load, child removal, freeMemory and destroy. The field is nulled afterwards, so a
     * second call only repeats that assignment.
     */
    fun releaseWebView() {
        val webViewTemp = webView
        if (webViewTemp != null) {
            // Every listed name is removed whether or not a subclass ever registered it.
            for (name in JS_INTERFACE_NAMES) {
                views?.removeJavascriptInterface(name)
            }
            val parent = webViewTemp.parent
            if (parent != null && parent is ViewGroup) {
                parent.removeView(webViewTemp)
            }
            webViewTemp.clearAnimation() //清除动画
            webViewTemp.loadUrl("about:blank")
            webViewTemp.removeAllViews()
            webViewTemp.freeMemory()
            webViewTemp.destroy()
        }
        webView = null
    }

    /**
     * Open so subclasses can extend the URL routing and login handling.
     */
    open inner class BusinessDefaultWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (ControlConfig.isDebug()) {
                LogUtils.d(TAG, "shouldOverrideUrlLoading: url=" + url)
            }
            // An empty URL is consumed with true, so the WebView loads nothing.
            if (TextUtils.isEmpty(url)) {
                return true
            }
            val parsedUri = Uri.parse(url)
            // Both http and https record the URL into the bridge before loading, so the bridge's
            // domain checks judge the page being navigated to.
            if (TextUtils.equals("http", parsedUri.getScheme()) || TextUtils.equals("https", parsedUri.getScheme())) {
                javaScriptObject.setPageUrl(url)
            }
            // Returning false lets the WebView itself load plain http.
            if (TextUtils.equals("http", parsedUri.getScheme())) {
                super.shouldOverrideUrlLoading(view, url)
                return false
            } else if (!TextUtils.equals("https", parsedUri.getScheme())) {
                // Any other scheme, such as tel: or intent:, is parsed as an intent URI; a
                // malformed one is consumed with true and nothing opens.
                val intent = try {
                    Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                } catch (e: URISyntaxException) {
                    return true
                }
                // With the BROWSABLE category added and component and selector cleared, only
                // activities that accept browsable intents for this data can resolve it; the page
                // cannot name an explicit target.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.setComponent(null)
                intent.setSelector(null)
                // When nothing resolves, bh_cannot_action is formatted with the URL into a toast;
                // returning true stops the WebView from trying to load the scheme itself.
                if (intent.resolveActivity(this@BaseWebViewActivity.packageManager) != null) {
                    try {
                        startActivity(intent)
                    } catch (e: Throwable) {
                    }
                } else {
                    Toast.makeText(
                        this@BaseWebViewActivity,
                        String.format(
                            ModuleApplication.getApplicationContext()
                                .getString(R.string.bh_cannot_action),
                            url
                        ),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                super.shouldOverrideUrlLoading(view, url)
                return true
            } else {
                // https follows the default WebViewClient behaviour.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        /**
         * Reacts only to the single account realm checked below. If the view can go forward, no
         * token is requested: it goes back one page, or exits through exitToRouter when there is
         * no back history. Otherwise the first account of that type is asked for a token of type
         * "weblogin:" plus args, with notifyAuthFailure set; with no such account nothing happens.
         */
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
            if (view.canGoForward()) {
                if (view.canGoBack()) {
                    view.goBack()
                } else {
                    exitToRouter(isRouteOnExit())
                }
                return
            }
            val accountManager =
                AccountManager.get(this@BaseWebViewActivity)
            val accounts = accountManager.getAccountsByType("com.xiaomi")
            if (accounts.isEmpty()) {
                return
            }
            // For example args "sid=abc" yields the token type "weblogin:sid=abc".
            val authTokenType = "weblogin:" + args
            accountManager.getAuthToken(
                accounts[0],
                authTokenType,
                null,
                true,
                createAuthCallback(view),
                null
            )
        }
    }

    // 供网页 JS 调用的接口，设备与账号信息只对安全域名开放
    inner class JavaScriptObject {
        /**
         * Set only from the web client's shouldOverrideUrlLoading for http and https URLs; every
         * domain-gated member reads it at the moment it is called.
         */
        private var pageUrl: String? = null

        fun setPageUrl(pageUrl: String?) {
            this.pageUrl = pageUrl
        }

        @get:JavascriptInterface
        val imei: String?
            /**
             * 供js调用，获取当前的imei
             *
             * @return 当前的imei
             */
            get() = if (BusinessCommonUtils.isSafeDomain(pageUrl)) DeviceIdProvider.getDeviceId() else ""

        /**
         * 供js调用，获取当前的账号Id
         *
         * @return 当前的账号Id
         */
        @get:JavascriptInterface
        val miid: String
            get() = if (BusinessCommonUtils.isSafeDomain(pageUrl)) StringUtils.orDefault(
                SystemAccountManager.instance.accountName
            ) else ""

        @get:JavascriptInterface
        val oaid: String?
            get() = if (BusinessCommonUtils.isSafeDomain(pageUrl)) DeviceIdProvider.getDeviceId() else ""

        /**
         * Behaves exactly like closeWebView.
         */
        @JavascriptInterface
        fun reCharge() {
            closeWebView()
        }

        @JavascriptInterface
        fun closeWebView() {
            // Bridge methods run on a WebView background thread, so finish() is posted to the UI
            // thread; any exception it throws is dropped.
            runOnUiThread {
                try {
                    finish()
                } catch (ignored: Throwable) {
                }
            }
        }

        /**
         * Unlike the identifier getters above, this one has no domain check; it asks the
         * provider's "getDistinctId" method and returns "" when the call throws.
         */
        @get:JavascriptInterface
        val distinctId: String
            get() {
                try {
                    val bundle = contentResolver.call(
                        Uri.parse("content://com.miui.businesshall.BusinessDataTransProvider"),
                        "getDistinctId",
                        null,
                        null
                    )
                    return StringUtils.orDefault(bundle?.getString("distinctId"))
                } catch (e: Throwable) {
                    return ""
                }
            }

        @JavascriptInterface
        fun contactBussinessInfo(): String {
            // && binds tighter than ||, so the test passes for a page accepted by isSafeDomain, or
            // for a beta or debug user on a page accepted by isInSafeDomin.
            if (BusinessCommonUtils.isSafeDomain(pageUrl) ||
                (ControlConfig.SwitchControl.isBetaUser() ||
                    ControlConfig.SwitchControl.isDebugMode()) && BusinessCommonUtils.isInSafeDomin(pageUrl)
            ) {
                try {
                    // Produces a one-key JSON string, e.g. {"imei":"<device id>"}; a failed check
                    // or a JSONException returns "".
                    return JSONObject()
                        .put("imei", DeviceIdProvider.getDeviceId())
                        .toString()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            return ""
        }

        @JavascriptInterface
        @Throws(PackageManager.NameNotFoundException::class)
        fun is_wechat_installed(): String {
            val info = packageManager.getPackageInfo("com.tencent.mm", 0)
            return if ((info != null)) "true" else "false"
        }

        /**
         * An empty name returns false without a lookup; getPackageInfo throws for unknown
         * packages, and that or any other failure is reported as false.
         */
        @JavascriptInterface
        fun isPackageInstalled(packageName: String): Boolean {
            if (TextUtils.isEmpty(packageName)) {
                return false
            }
            val info: PackageInfo?
            try {
                info = this@BaseWebViewActivity.packageManager.getPackageInfo(
                    packageName, 0
                )
                return (info != null)
            } catch (e: Throwable) {
                return false
            }
        }

        /**
         * True when at least one activity resolves an implicit intent with this action and the
         * DEFAULT category under MATCH_DEFAULT_ONLY, the same kind of match startActivity uses.
         */
        @JavascriptInterface
        fun isThisActionCanBeReact(action: String?): Boolean {
            if (TextUtils.isEmpty(action)) {
                return false
            }
            try {
                val pm = this@BaseWebViewActivity.packageManager
                val intent = Intent(action)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                return pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null
            } catch (e: Throwable) {
                return false
            }
        }
    }

    open inner class BusinessDefaultWebCromeCient : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Returning false tells the WebView that no chooser was shown.
            if (fileChooserParams == null) {
                return false
            }
            try {
                // Stored before launching so onActivityResult can answer it; the result arrives
                // under FILE_CHOOSER_LOLLIPOP_REQUEST_CODE.
                filePathCallbacks = filePathCallback
                val intent = fileChooserParams.createIntent()
                startActivityForResult(
                    Intent.createChooser(intent, null),
                    FILE_CHOOSER_LOLLIPOP_REQUEST_CODE
                )
            } catch (e: Throwable) {
                return false
            }
            return true
        }

        /**
         * If the runtime CAMERA permission is already held, only video capture is granted at once.
         * Otherwise the request is parked on the activity and CAMERA is requested with the site's
         * rationale, and onRequestPermissionsResult finishes the job.
         */
        private fun grantCameraPermission(
            activity: BaseWebViewActivity<*>,
            request: PermissionRequest
        ) {
            if (activity.hasPermissions(activity, arrayOf<String>(Manifest.permission.CAMERA))) {
                try {
                    request.grant(arrayOf<String>(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                } catch (e: Throwable) {
                }
            } else {
                activity.permissionRequest = request
                PermissionUtil.requestPermissionsWithCode(
                    activity,
                    arrayOf<String>(Manifest.permission.CAMERA),
                    arrayOf(activity.siteDescriptions.get(request.origin.toString()) ?: ""),
                    activity.cameraPermissionRequestCode
                )
            }
        }

        override fun onPermissionRequest(request: PermissionRequest?) {
            if (request == null) {
                return
            }
            //用JS获取本地音视频权限，web的权限分为RESOURCE_VIDEO_CAPTURE和RESOURCE_AUDIO_CAPTURE
            val resources = request.resources
            if (resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                val webPermissionMemo =
                    "hasWebPermission_" + PermissionRequest.RESOURCE_VIDEO_CAPTURE + "_" + request.origin
                if (PreferenceUtils.get(webPermissionMemo, false)) {
                    grantCameraPermission(this@BaseWebViewActivity, request)
                } else {
                    var site = siteNames.get(request.origin.toString())
                    if (site == null) {
                        site = request.origin.toString()
                    }
                    AlertDialog.Builder(this@BaseWebViewActivity)
                        .setMessage("${site}申请使用你的摄像头用于完成实名认证")
                        .setPositiveButton("同意") { dialog: DialogInterface?, which: Int ->
                            PreferenceUtils.put(
                                webPermissionMemo,
                                true
                            )
                            dialog?.dismiss()
                            grantCameraPermission(this@BaseWebViewActivity, request)
                        }
                        .setNegativeButton("拒绝") { dialog: DialogInterface?, which: Int ->
                            dialog?.dismiss()
                            request.deny()
                        }
                        .show()
                }
            } else {
                request.deny()
            }
        }

        /**
         * Drops the parked request so a later permission result cannot grant it, then denies it.
         */
        override fun onPermissionRequestCanceled(request: PermissionRequest?) {
            permissionRequest = null
            request?.deny()
        }
    }

    /**
     * Downloads are not fetched in-app. A URL containing the fixed marker opens a store details
     * page in one fixed package; any other URL goes to whatever activity handles ACTION_VIEW for
     * it, and is silently dropped when none does.
     */
    inner class InternalDownloadListener : DownloadListener {
        //实现download listener接口
        override fun onDownloadStart(
            url: String,
            userAgent: String,
            contentDisposition: String,
            mimetype: String,
            contentLength: Long
        ) {
            if (TextUtils.isEmpty(url)) {
                return
            }
            if (url.contains("xiaomi-mobile")) {
                val uri = Uri.parse("mimarket://details?id=com.xiaomi.mimobile")
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setPackage("com.xiaomi.market")
                intent.setData(uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
                // added above.
                ModuleApplication.getApplicationContext().startActivity(intent)
            } else {
                val intent = Intent()
                intent.setAction(Intent.ACTION_VIEW)
                intent.setData(Uri.parse(url))
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
            }
            if (ControlConfig.isDebug()) {
                Log.i("BH-WebViewActivity", "start download: $url")
            }
        }
    }

    companion object {
        const val TAG: String = "BH-WebViewActivity"

        /**
         * The two file chooser codes differ from each other, which is all onActivityResult uses to
         * tell the single-Uri flow from the array flow.
         */
        const val FILE_CHOOSER_REQUEST_CODE: Int = 141421

        const val FILE_CHOOSER_LOLLIPOP_REQUEST_CODE: Int = 1414212

        /**
         * Names stripped from the WebView in releaseWebView; a bridge registered under any other
         * name stays attached until destroy.
         */
        val JS_INTERFACE_NAMES: List<String> = listOf(
            "vsim",
            "mihall",
            "mimobilePay",
            "MimobileJSObject"
        )
    }
}
