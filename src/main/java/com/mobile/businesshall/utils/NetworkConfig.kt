package com.mobile.businesshall.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.mobile.businesshall.common.ModuleApplication
import com.mobile.businesshall.constants.BusinessConstant

/**
 * The hall's network conditions: whether the user agreed to the privacy terms (no request is
 * meant to go out before), and what the active network allows.
 */
object NetworkConfig {

    /**
     * The user's consent to the business hall's privacy terms, kept in the hall's preferences
     * under BusinessConstant.PreferenceKey.ACCEPT_PRIVACY.
     */
    @JvmStatic
    var isPrivacyAccepted: Boolean
        get() = PreferenceUtils.get(BusinessConstant.PreferenceKey.ACCEPT_PRIVACY, false)
        set(value) = PreferenceUtils.put(BusinessConstant.PreferenceKey.ACCEPT_PRIVACY, value)

    private fun connectivity(): ConnectivityManager? =
        ModuleApplication.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    /**
     * True when the active network is metered and the user turned on Data Saver for this app, so
     * the app must not use data in the background.
     */
    @JvmStatic
    fun isMetered(): Boolean {
        val cm = connectivity() ?: return false
        return cm.isActiveNetworkMetered &&
                cm.restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED
    }

    /**
     * True when the active network goes over Wi-Fi.
     */
    @JvmStatic
    fun isWifi(): Boolean {
        val cm = connectivity() ?: return false
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }
}
