/*
 * Provides the app-wide analytics tracker. A single instance is built lazily from the
 * VirtualSimApp application object and fills in the OneTrackMgr hooks for app id, channel and API
 * quality parameters.
 */
package com.miui.businesshall.analysis.ui

import android.content.Context
import com.miui.businesshall.track.config.TrackConfig
import com.miui.library.base.utils.OneTrackMgr
import com.miui.virtualsim.base.VirtualSimApp

class AnalyticsTrackMgr(context: Context) : OneTrackMgr(context) {
    companion object {
        /**
         * SYNCHRONIZED lets only one thread, the first caller, construct the instance; every later
         * read of instance returns that same object.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AnalyticsTrackMgr(VirtualSimApp.getInstance())
        }

        @JvmStatic
        val instance: AnalyticsTrackMgr
            get() = instanceLazy.value
    }

    override fun getAppId(): String {
        return "<ONETRACK_APP_ID>"
    }

    override fun getChannel(): String {
        return "miui_mihall"
    }

    override fun onCreateApiQualityParams(): ApiQualityParams {
        return newApiQualityParams(2, TrackConfig.getQualityParam(), 8983)
    }
}
