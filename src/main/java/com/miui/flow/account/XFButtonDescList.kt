/*
 * Holds five text labels, for the open, close, verify and charge buttons and the
 * insufficient-balance text. Because the constructor is private, instances come only from parse.
 * parse reads the labels from a JSON object, or from the app's string resources when the object is
 * null.
 */
package com.miui.flow.account

import com.miui.virtualsim.R
import com.miui.virtualsim.base.VirtualSimApp
import org.json.JSONObject

data class XFButtonDescList private constructor(
    val openButton: String,
    val closeButton: String,
    val verifyButton: String,
    var chargeButton: String,
    var insufficientText: String,
) {
    companion object {
        @JvmStatic
        fun parse(json: JSONObject?): XFButtonDescList? {
            if (json != null) {
                // optString returns an empty string for a missing key, not null. So a JSON object
                // that lacks some keys yields empty labels rather than the localized defaults, and
                // only a null object triggers the fallback.
                val openButton = json.optString("openButton")
                val closeButton = json.optString("closeButton")
                val verifyButton = json.optString("verifyButton")
                val chargeButton = json.optString("chargeButton")
                val insufficientText = json.optString("insufficientText")
                return XFButtonDescList(openButton, closeButton, verifyButton, chargeButton, insufficientText)
            } else {
                // Fall back to the default localized labels
                val openButton: String = VirtualSimApp.getInstance().getString(R.string.xf_subinfo_enable_service)
                // Each fallback label is read through the application instance, so it uses the
                // app's current locale resources.
                val closeButton: String = VirtualSimApp.getInstance().getString(R.string.xf_action_disable)
                val verifyButton: String = VirtualSimApp.getInstance().getString(R.string.xf_verify_title)
                val chargeButton: String = VirtualSimApp.getInstance().getString(R.string.xf_action_charge)
                val insufficientText: String = VirtualSimApp.getInstance().getString(R.string.xf_subinfo_arrears)
                return XFButtonDescList(openButton, closeButton, verifyButton, chargeButton, insufficientText)
            }
        }
    }
}
