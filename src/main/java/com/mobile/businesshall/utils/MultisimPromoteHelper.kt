/*
 * Fetches a multi-SIM settings recommendation and hands its message and launch intent URI to
 * Notifier. checkUpdate is the entry point. It returns early within a day of the last recorded
 * update. Otherwise it calls update directly, reads a ready message from a content provider when
 * the contacts app's meta-data flag is set, or calls update only after privacy is accepted. update
 * posts the request and, on a successful response with a title, sets Notifier on a background
 * thread. sLastUpdateTime is the state both paths share.
 */
package com.mobile.businesshall.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.mobile.businesshall.bean.MultisimPromoteResponse
import com.mobile.businesshall.common.thread.ThreadHelper
import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.control.ControlConfig
import com.mobile.businesshall.network.BaseNetRequest
import java.util.HashMap

object MultisimPromoteHelper {
    private const val TAG = "MultisimPromote"
    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000, which fits in an Int before toLong.
     */
    private const val INTERVAL = (24 * 60 * 60 * 1000).toLong()

    /**
     * -1 means no update has been recorded in this process. Only update's success path sets it, so
     * failed or titleless responses don't start the one-day wait.
     */
    private var sLastUpdateTime: Long = -1

    fun update() {
        // Captured before posting, so the recorded time is when the request began rather than when
        // the response arrived.
        val timestamp = System.currentTimeMillis()
        Log.d(TAG, "checkUpdate timestamp" + timestamp)
        val params = HashMap<String, String>()
        params["location"] = "multisimSettingRec"
        BaseNetRequest.post(
            "/product/recommend_product",
            params,
            TAG,
            MultisimPromoteResponse::class.java,
            object : BaseNetRequest.Callback<MultisimPromoteResponse> {
                override fun onResponse(response: MultisimPromoteResponse?) {
                    handleResponse(response)
                }

                override fun onResponse(response: String?) {
                    if (ControlConfig.isDebug()) {
                        Log.d(TAG, "onResponse: $response")
                    }
                }

                override fun onFailure() {
                    Log.e(TAG, "checkUpdate failed")
                }

                fun handleResponse(response: MultisimPromoteResponse?) {
                    if (response == null) {
                        Log.e(TAG, "checkUpdate failed")
                        return
                    } else if (response.isSucceed()) {
                        Log.e(TAG, "checkUpdate ok")
                        var type = ""
                        // Only the first entry of multisimSettingRec data is read. An empty or
                        // missing list leaves type empty and url and title null.
                        if (response.data?.multisimSettingRec?.data?.getOrNull(0)?.redirectType != null) {
                            type = response.data?.multisimSettingRec?.data?.getOrNull(0)?.redirectType.toString()
                        }
                        val url: String? = response.data?.multisimSettingRec?.data?.getOrNull(0)?.redirectURL
                        val title:String ? = response.data?.multisimSettingRec?.data?.getOrNull(0)?.redirectTitle

                        // Without a title nothing reaches Notifier and sLastUpdateTime stays
                        // unchanged, so the next checkUpdate tries again.
                        if (TextUtils.isEmpty(title)) {
                            return
                        }
                        // A type other than h5 or native sets nothing in Notifier but still
                        // records the timestamp, which blocks further requests for a day.
                        if ("h5" == type) {
                            ThreadHelper.runInBackground(Runnable { openWebRedirect(url, title) })
                        } else if ("native" == type) {
                            ThreadHelper.runInBackground(Runnable { showNativeRedirect(title, url) })
                        }
                        sLastUpdateTime = timestamp
                        return
                    }
                    if (!TextUtils.isEmpty(response.errMsg)) {
                        Log.e(TAG, "response.getErrMsg() : " + response.errMsg)
                    } else {
                        Log.e(TAG, "checkUpdate failed")
                    }
                }

                private fun openWebRedirect(url: String?, msg: String?) {
                    val intent: Intent =
                        Intent.parseUri("businesshall://webview", Intent.URI_INTENT_SCHEME)
                    intent.setPackage("com.miui.virtualsim")
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("url", url)
                    intent.putExtra("title", msg)
                    Notifier.setMessage(msg)
                    Notifier.setIntentUri(intent.toUri(0))
                }

                // For native redirects the response URL is already an intent URI and is passed
                // through unchanged.
                private fun showNativeRedirect(msg: String?, intentUri: String?) {
                    Notifier.setMessage(msg)
                    Notifier.setIntentUri(intentUri)
                }
            })
    }

    @JvmStatic
    fun checkUpdate(context: Context?) {
        Log.d(TAG, "checkUpdate")
        if (context == null) {
            return
        }
        // The gap is taken as an absolute value, so a clock set backwards also counts. For
        // example, a last update at 1,000 and now at 50,000,000 gives 49,999,000 < 86,400,000, so
        // it returns.
        if (sLastUpdateTime != -1L && Math.abs(System.currentTimeMillis() - sLastUpdateTime) < INTERVAL) {
            return
        }
        if (ProtocolState.shouldUpdateDirectly()) {
            update()
            return
        }

        // The contacts app's meta-data flag decides whether the message comes from the provider
        val contactsFlagSet = kotlin.runCatching {
            val contactsPackage = "com.android.contacts"
            val contactsAppInfo = context.packageManager.getApplicationInfo(contactsPackage, PackageManager.GET_META_DATA)
            // A missing app, a null meta-data bundle or any lookup exception all fall through to
            // false.
            contactsAppInfo.metaData.getBoolean(BusinessConstant.ExtraKey.getVirtualSimKey())
        }.getOrDefault(false)

        if (contactsFlagSet) {
            // A failed provider call yields null, so both Notifier values are set to null rather
            // than kept.
            val result = kotlin.runCatching {
                context.contentResolver.call(
                    Uri.parse("content://com.mobile.businesshall.BusinessDataTransProvider"),
                    "getMisimPromoteMessage",
                    null, null
                )
            }.getOrNull()
            Notifier.setMessage(result?.getString("message"))
            Notifier.setIntentUri(result?.getString("intentUri"))
        } else {
            // Without the flag, the network request runs only after privacy acceptance; otherwise
            // Notifier is left untouched.
            if (NetworkConfig.isPrivacyAccepted) {
                update()
            } else {
                Log.d(TAG, "BH protocal has not agreed ,dont check update")
            }

        }
    }
}
