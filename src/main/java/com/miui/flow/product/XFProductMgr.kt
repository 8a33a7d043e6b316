/*
 * Keeps the virtual card's plan list and related page settings in a lazily built singleton. On
 * construction it parses the last stored server answer from preferences. refreshProductList posts
 * to the plan-list URL, records the sync time, stores the raw answer and parses it again before
 * calling the caller's listener. parseProductList is the one place that fills the list, offline
 * texts, guide style, notice messages, apply-page fields and banner. The stored answer is kept
 * under separate keys for dark and light mode, so a mode switch reads a different cache.
 */
package com.miui.flow.product

import android.text.TextUtils
import com.android.volley.Request.Method
import com.miui.common.request.Request
import com.miui.flow.XFConstant
import com.miui.flow.account.XFAccountMgr
import com.miui.flow.net.XFRequestHelper
import com.miui.flow.util.XFDiversionHelper
import com.miui.flow.util.XFPrefUtils
import com.miui.virtualsim.base.VirtualSimApp
import com.miui.virtualsim.utils.NetworkUtils2
import org.json.JSONObject

/**
 * 虚拟卡套餐相关信息
 */
class XFProductMgr private constructor() {
    /**
     * Computed on each access, so the key follows the dark-mode setting at the moment of each read
     * or write.
     */
    private val prefKey: String
        get() {
            return if (NetworkUtils2.isDarkMode(VirtualSimApp.getInstance())) {
                "${PrefProductInfoList}_dark"
            } else {
                PrefProductInfoList
            }
        }

    /**
     * An absent or empty stored string sets an empty list and leaves the other fields at their
     * defaults; otherwise the stored JSON goes through the same parse as a fresh answer.
     */
    private fun loadPref() {
        val jsonStr = XFPrefUtils.getString(prefKey, null)
        if (!TextUtils.isEmpty(jsonStr)) {
            jsonStr?.let {
                parseProductList(JSONObject(it))
            }
        } else {
            productInfoList = listOf()
        }
    }

    /**
     * 是否同步过
     */
    fun hasSynchronized(): Boolean {
        // True only when the account has at least one access code and a refresh has succeeded
        // since this instance was built; synchronizedTime is not persisted, so a new process
        // starts at false even with a cached list.
        val accountInfo = XFAccountMgr.instance.accountInfo
        val allAccessCodes = accountInfo?.accessCodes
        return if (allAccessCodes == null || allAccessCodes.isEmpty()) {
            false
        } else {
            synchronizedTime != 0L
        }
    }

    /**
     * 产品信息
     */
    lateinit var productInfoList: List<XFProductInfo>
        private set

    /**
     * Zero means no successful refresh since this instance was created.
     */
    private var synchronizedTime: Long = 0

    var serviceOfflineTitle: String? = null
        private set
    var serviceOfflineMsg: String? = null
        private set
    // Native Guide page
    var showStyle: String? = null
        private set
    // HTML Guide page
    var showStyleUrl: String? = null
        private set
    // APPLY Page
    var applyTitle: String? = null
    var applyBtnTxt: String? = null
    /**
     * Changed only when an answer carries applyForUseInfo, and true only when isCanApply is
     * exactly 1.
     */
    var applyable = false
    var applyReplyMsg: String? = null
    var applyReplyTitle: String? = null

    var bannerInfo: XFDiversionHelper.Diversion? = null
        private set

    // Read by the home screen's new-product pop-up; parseProductList reads them from the answer.
    var newProductNoticeMsg: XFProductNoticeMsg? = null
    var otherProductNoticeMsg: XFProductNoticeMsg? = null

    /**
     * Captured at construction and updated at the start of each refresh call.
     */
    var isDarkTheme: Boolean = NetworkUtils2.isDarkMode(VirtualSimApp.getInstance())

    init {
        loadPref()
    }

    fun findProductInfoById(productId: String): XFProductInfo? {
        // Returns the first match, or null when the ID is not in the current list.
        return productInfoList.firstOrNull { it.productId == productId }
    }

    fun isShowH5Guide(): Boolean {
        // Needs both the "activePage" style and a non-empty URL.
        return "activePage" == showStyle && !TextUtils.isEmpty(showStyleUrl)
    }

    fun isShowNativeGuide(): Boolean {
        return "nativeProductPage" == showStyle
    }

    fun refreshProductList(successListener: Request.SuccessListener,
                           errorListener: Request.ErrorListener? = null) {
        isDarkTheme = NetworkUtils2.isDarkMode(VirtualSimApp.getInstance())
        XFRequestHelper.send(Method.POST, XFConstant.URL.productListV2Url, true,
                object : Request.SuccessListener {
                    override fun onSuccess(response: JSONObject) {
                        synchronizedTime = System.currentTimeMillis()

                        // prefKey is read when the answer arrives, so if dark mode changed after
                        // the request, the answer is stored under the new mode's key.
                        XFPrefUtils.putString(prefKey, response.toString())
                        // Parsing happens before the caller's listener runs, so the listener
                        // already sees the updated fields.
                        parseProductList(response)
                        successListener.onSuccess(response)
                    }
                }, object : Request.ErrorListener {
            override fun onError(errCode: Int, errMsg: String?) {
                // Failures reach the caller only when an error listener was passed; the sync time
                // and the cache stay unchanged.
                errorListener?.onError(errCode, errMsg)
            }
        }, null)
    }

    private fun parseProductList(jsonObj: JSONObject) {
        // Without a result object every field keeps its previous value; the list is set to empty
        // only when it has never been set, so later reads of the lateinit list do not throw.
        val resultObj = jsonObj.optJSONObject("result") ?: run {
            if (!this::productInfoList.isInitialized) productInfoList = listOf()
            return
        }
        val productArray = resultObj.optJSONArray("productList")
        // A missing productList array counts as zero entries and replaces the list with an empty
        // one.
        val productCount = productArray?.length() ?: 0
        val productList = ArrayList<XFProductInfo>(productCount)
        for (i in 0 until productCount) {
            val productObj = productArray!!.optJSONObject(i)
            productList.add(XFProductInfo.parse(productObj))
        }
        productInfoList = productList.toList()
        serviceOfflineTitle = resultObj.optString("serviceOfflineTitle")
        serviceOfflineMsg = resultObj.optString("serviceOfflineMsg")
        // Missing keys fall back to the native guide style and an empty URL, which isShowH5Guide
        // treats as no H5 guide; the offline texts become empty strings.
        showStyle = resultObj.optString("showStyle", "nativeProductPage")
        showStyleUrl = resultObj.optString("showStyleUrl", "")
        // Each notice is null when its object is absent; a missing msg or button becomes an empty
        // string.
        val notice = { name: String ->
            resultObj.optJSONObject(name)?.let { XFProductNoticeMsg(it.optString("msg"), it.optString("button")) }
        }
        newProductNoticeMsg = notice("newProductNoticeMsg")
        otherProductNoticeMsg = notice("otherProductNoticeMsg")

        // Apply fields and the banner are overwritten only when their objects are present, so
        // values from an earlier answer survive an answer without them.
        resultObj.optJSONObject("applyForUseInfo")?.let {
            applyTitle = it.optString("applyForUseTitle")
            applyBtnTxt = it.optString("applyForUseButtonMsg")
            applyable = it.optInt("isCanApply") == 1
            applyReplyMsg = it.optString("afterApplyMsg")
            applyReplyTitle = it.optString("afterApplySubMsg")
        }

        resultObj.optJSONObject("applyForUseBannerInfo")?.let {
            val name = it.optString("applyForUseBannerTitle")
            val imgUrl = it.optString("applyForUseBannerUrl")
            val jumpType = it.optInt("applyForUseBannerJumpType")
            val jumpUrl = it.optString("applyForUseBannerJumpUrl")
            bannerInfo = XFDiversionHelper().createDiversion(name, imgUrl, jumpUrl, jumpType)
        }
    }

    companion object {
        // Kotlin callers spell it as Java does; Java reaches the property getter of the same name.
        @JvmName("getInstanceKt")
        fun getInstance(): XFProductMgr = instance

        /**
         * Synchronized lazy init, so concurrent first calls build one instance and the preference
         * load in init runs once.
         */
        private val instanceDelegate = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XFProductMgr()
        }

        @JvmStatic
        val instance: XFProductMgr
            get() = instanceDelegate.value


        private const val PrefProductInfoList = "com.miui.flow.pref.account.productInfoV1"
    }
}
