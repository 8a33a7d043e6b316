/*
 * Gathers helpers for locale lookup, context unwrapping, launching intents and web pages, keyboard
 * control and building signature text. Web launches run through a chain: uponParametersWithUrl
 * adds device and account query parameters only for the exact https hosts that
 * shouldUPonParameters accepts. startWebView then sends any http URL that canPassHttp rejects to
 * an external ACTION_VIEW handler and opens everything else in BusinessWebViewActivity. The domain
 * checks share WHITE_URLS, matching a host that equals an entry or ends in a dot plus that entry.
 * The web launchers add FLAG_ACTIVITY_NEW_TASK so that they also work from non-Activity contexts.
 */
package com.mobile.businesshall.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.miui.common.utils.ToastUtils
import com.mobile.businesshall.R
import com.mobile.businesshall.account.SystemAccountManager
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.control.ControlConfig
import com.mobile.businesshall.control.device.DeviceIdProvider
import com.mobile.businesshall.ui.webview.BusinessWebViewActivity
import com.mobile.businesshall.ui.webview.WebViewTransStatusBarActivity
import java.net.URI
import java.util.Locale

object BusinessCommonUtils {

    const val TAG = "BH-CommonUtils"

    /**
     * 当前系统语言
     *
     * @return 当前系统语言
     */
    @JvmStatic
    fun getSystemLanguage(): String {
        val locale: Locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the first entry of the locale list is the primary locale; older releases
            // use the single deprecated locale field.
            locale = ModuleApplication.getApplicationContext().resources.configuration.locales[0]
        } else {
            locale = ModuleApplication.getApplicationContext().resources.configuration.locale
        }
        val language: String = locale.language
        // An empty string comes back only when the locale has no language, as with Locale.ROOT.
        return if (TextUtils.isEmpty(language)) {
            ""
        } else language

    }

    /**
     * 当前系统所在区域
     *
     * @return 当前系统所在区域
     */
    @JvmStatic
    fun getSystemCountry(): String? {
        var locale: Locale? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = ModuleApplication.getApplicationContext().resources.configuration.locales[0]
        } else {
            locale = ModuleApplication.getApplicationContext().resources.configuration.locale
        }
        // A locale with no region, such as a language-only "en", gives an empty string here rather
        // than null.
        return locale?.country
    }
    //检测Context是否在Activity的上下文中
    @JvmStatic
    fun getActivityFromContext(context: Context?): Activity? {
        var context: Context? = context
        // Walks down the wrapper chain through baseContext until it reaches an Activity; a chain
        // that ends at a context which is not a wrapper gives null.
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = (context as ContextWrapper).baseContext
        }
        return null
    }

    /**
     * 跳转Activity
     */
    @JvmStatic
    fun startActivity(context: Context?,uri: String?,bundle: Bundle? = null) {
        try {
            if (TextUtils.isEmpty(uri)) {
                return
            }
            //获取意图
            val intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
            // Clearing the selector and removing the four URI permission grant flags stops an
            // intent string from redirecting the launch through a selector or handing this app's
            // read and write access on content URIs to the target.
            intent.selector = null
            intent.flags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
            //添加参数
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            // With a null context or package manager no query runs and infos stays null.
            var infos: List<ResolveInfo>? = null
            if (context != null) {
                if (context.packageManager != null) {
                    infos =
                        context.packageManager.queryIntentActivities(
                            intent,
                            PackageManager.MATCH_DEFAULT_ONLY
                        )
                }
            }
            // The launch happens only when some activity resolves under MATCH_DEFAULT_ONLY;
            // otherwise the same failure toast as in the catch block is shown.
            if (!StringUtils.isEmpty(infos)) {
                context?.startActivity(intent)
            } else {
                ToastUtils.show(R.string.bh_toast_start_intent_failed, Toast.LENGTH_SHORT)
            }
        } catch (e: Exception) {
            ToastUtils.show(R.string.bh_toast_start_intent_failed, Toast.LENGTH_SHORT)
            runCatching {
                android.util.Log.e("BusinessJump", "跳转activity失败")
                e.printStackTrace()
            }
        }
    }

    /**
     * url添加参数
     */
    @JvmStatic
    fun uponParametersWithUrl(url:String?):String?{
        var urlPlus: String? = url ?: return null
        //请求参数判断
        val uri = Uri.parse(url)
        if (shouldUPonParameters(urlPlus)) {
            val uriBuilder = uri?.buildUpon()
            uriBuilder?.appendQueryParameter(
                "imei",
                DeviceIdProvider.getDeviceId()
            )
            uriBuilder?.appendQueryParameter(
                "oaid",
                DeviceIdProvider.getDeviceId()
            )
            uriBuilder?.appendQueryParameter("miid", StringUtils.orDefault(SystemAccountManager.instance.accountName))
            urlPlus = uriBuilder.toString()
        }
        return urlPlus
    }

    @JvmStatic
    fun shouldUPonParameters(url: String?): Boolean {
        val uri = Uri.parse(url)
        val hostList =
            arrayOf(
                "partner.carrier.example",
                "service-card.carrier.example",
                "preview-service-card.carrier.example",
                "preview-partner.carrier.example",
                "preview-hall.carrier.example",
                "hall.carrier.example"
            )
        // This is an exact host match on https, so subdomains of these hosts and plain http do not
        // qualify. A URL with no host gives false.
        return TextUtils.equals("https", uri?.scheme) && hostList.contains(uri?.host)
    }

    //商城白名单申明
    @JvmField
    val WHITE_URLS = arrayOf("vendor.example", "vendor-net.example", "brand.example")

    /**
     * 是否在安全域名
     *
     * 白名单域名
     */
    @JvmStatic
    fun isInSafeDomin(url: String?): Boolean {
        try {
            if (url == null) {
                return false
            }
            // A string that java.net.URI cannot parse, or one with no host, ends in the catch and
            // gives false.
            val uri = URI(url)
            val host = uri.host
            for (domain in WHITE_URLS) {
                // The leading dot makes "shop.vendor.example" match while "othervendor.example"
                // does not.
                if (host.endsWith(".$domain") || host == domain) {
                    return true
                }
            }
            if (!url.startsWith("https://")) { //匹配不成功时，非https请求需要提示用户，所以返回false
                return false
            }
        } catch (e: Throwable) {
            return false
        }

        return false
    }

    /**
     * 判断是否在安全域名
     */
    @JvmStatic
    fun isSafeDomain(url: String?): Boolean {
        if (url == null) {
            // A null URL counts as safe here, the opposite of isInSafeDomin, so canPassHttp(null)
            // is always true.
            return true
        }
        try {
            val uri = URI(url)
            // The scheme is checked before the host, so an http URL on a whitelisted host still
            // returns false.
            if (!TextUtils.equals("https", uri.scheme)) {
                return false
            }

            // A URL with no host makes host null, so the endsWith call throws and the catch turns
            // that into false.
            val host = uri.host
            for (domain in WHITE_URLS) {
                if (host.endsWith(".$domain") || host == domain) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * 是否允许http流量
     */
    @JvmStatic
    fun canPassHttp(url: String?): Boolean {
        return isSafeDomain(url) || ControlConfig.SwitchControl.isHttpPassEnabled() || ControlConfig.SwitchControl.isHttpPassForced()
    }
    /**
     * 打开WebView
     *
     * @param context
     * @param title
     * @param url
     * @param drawableId 标题icon
     */
    @JvmStatic
    fun startWebView(context: Context, title: String?, url: String?,drawableId: Int? = null) {
        if (ControlConfig.isDebug()) {
            android.util.Log.d(TAG, "startWebView: title=$title url=$url")
        }

        // Parameters are appended before the http check, so an external handler also receives the
        // extended URL.
        var urlWithParams = uponParametersWithUrl(url)
        if (TextUtils.isEmpty(urlWithParams)) {
            return
        }

        if (urlWithParams != null) {
            // An http URL without permission leaves the app through ACTION_VIEW; https and every
            // other scheme go on to BusinessWebViewActivity.
            if (urlWithParams.startsWith("http://") && !canPassHttp(urlWithParams)) {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(urlWithParams)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(i)
                return
            }
        }

        val bIntent = Intent(context, BusinessWebViewActivity::class.java)
        var pageTitle = title

        // A null or empty title falls back to the app name string.
        if (TextUtils.isEmpty(pageTitle)) {
            pageTitle = context.resources.getString(R.string.bh_app_name)
        }

        if (drawableId != null){
            bIntent.putExtra("title_icon",drawableId)
        }

        bIntent.putExtra("title", pageTitle)
        bIntent.putExtra("url", urlWithParams)
        // The new-task flag lets this start from an application or service context as well as from
        // an Activity.
        bIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(bIntent)
    }

    /**
     * 打开透明标题栏WebView
     *
     * @param context
     * @param title
     * @param url
     */
    @JvmStatic
    fun startWebViewWithTransparent(context: Context, title: String?, url: String?) {
        if (ControlConfig.isDebug()) {
            android.util.Log.d(TAG, "startWebView: title=$title url=$url")
        }

        if (TextUtils.isEmpty(url)) {
            return
        }

        if (url != null) {
            // Unlike startWebView, no query parameters are added here, and every http URL goes to
            // an external handler without a canPassHttp check.
            if (url.startsWith("http://")) {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(i)
                return
            }
        }

        val bIntent = Intent(context, WebViewTransStatusBarActivity::class.java)
        var pageTitle = title
        if (TextUtils.isEmpty(pageTitle)) {
            pageTitle = context.resources.getString(R.string.bh_app_name)
        }
        bIntent.putExtra("title", pageTitle)
        bIntent.putExtra("url", url)
        bIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(bIntent)
    }

    /**
     * 获取设备内存大小
     */
    @JvmStatic
    private fun getDeviceTotalRam(context: Context): Long {
        var totalRam: Long = 0
        try {
            val mi = ActivityManager.MemoryInfo()
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.getMemoryInfo(mi)
            totalRam = mi.totalMem
        } catch (ignore: Throwable) {
        }

        return totalRam
    }

    /**
     * 显示虚拟键盘
     *
     * @param view
     */
    @JvmStatic
    fun showKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, 0)
    }

    /**
     * 隐藏虚拟键盘
     *
     * @param view
     */
    @JvmStatic
    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The hide request uses the view's window token, so a view that is not attached to a
        // window hides nothing.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Holds one parameter while genSignText sorts and joins the list.
     */
    class NameValuePair(var name: String, var value: String)

    @JvmStatic
    fun genSignText(paramMap: Map<String, Any?>): String {
        // 1.检查所有请求参数，生成一个有序的键值列表
        val paramList = mutableListOf<NameValuePair>()
        /**
         * Null values and values whose toString() is empty are dropped, so such keys never appear
         * in the text.
         */
        for (entry in paramMap.entries) {
            if (entry.value != null && !TextUtils.isEmpty(entry.value.toString())) {
                paramList.add(NameValuePair(entry.key, entry.value.toString()))
            }
        }
        /**
         * String.compareTo orders keys by UTF-16 code unit, so uppercase sorts before lowercase:
         * "B" comes before "a".
         */
        paramList.sortWith(Comparator { left, right ->
            left.name.compareTo(right.name)
        })
        // 2.根据排序后的键值列表生成签名文本
        var isFirst = true
        val sb = StringBuilder()
        /**
         * Example: {b=2, a="x", c=null, d=""} gives "a=x&b=2"; names and values are joined without
         * any URL encoding.
         */
        for (nameValuePair in paramList) {
            if (!isFirst) {
                sb.append("&")
            }
            isFirst = false
            sb.append(nameValuePair.name)
            sb.append("=")
            sb.append(nameValuePair.value)
        }
        return sb.toString()
    }

}
