/*
 * Gives the OneTrackMgr base an app id and HTTPS API-quality parameters built on MmReqUrls.HOST,
 * and keeps one process-wide instance.
 */
package com.miui.mimobile.control

import android.content.Context
import com.miui.library.base.utils.OneTrackMgr
import com.miui.mimobile.utils.MmReqUrls

class MmTrackMgr(context: Context) : OneTrackMgr(context) {

    override fun getAppId(): String = "YOUR_ONETRACK_APP_ID"

    override fun onCreateApiQualityParams(): OneTrackMgr.ApiQualityParams = newApiQualityParams(
        OneTrackMgr.SCHEME_HTTPS,
        MmReqUrls.HOST,
        8930)

    companion object {
        @Volatile
        private var instance: MmTrackMgr? = null

        @JvmStatic
        fun getInstance(context: Context): MmTrackMgr =
            instance ?: synchronized(this) {
                // Double-checked locking on the volatile field creates at most one instance. Only
                // the first caller's context is used, preferring the application context so no
                // Activity is retained.
                instance ?: MmTrackMgr(context.applicationContext ?: context).also { instance = it }
            }
    }
}
