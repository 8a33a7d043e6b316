/*
 * Stores whether the business-hall privacy terms were accepted as a boolean user preference, which
 * reads false until it is set.
 */
package com.miui.businesshall

import com.miui.virtualsim.utils.UserPreferenceManager

object BusinessExternalPrivacyUtil {
    var agreeProtocalFlag: Boolean
        get() = UserPreferenceManager.getBoolean("bh_accept_privacy", false)
        set(value) = UserPreferenceManager.saveBoolean("bh_accept_privacy", value)
}
