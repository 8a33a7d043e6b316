package com.miui.businesshall.util

import com.miui.common.utils.HintPrefs

/**
 * Whether the signed-in user is on the hall's preview white list, as the server last answered.
 */
object WhiteListManager {

    private const val KEY_IN_WHITE_LIST = "bh_in_white_list"

    @JvmStatic
    fun isInWhiteList(): Boolean = HintPrefs.getBoolean(KEY_IN_WHITE_LIST, false)

    @JvmStatic
    fun setInWhiteList(inWhiteList: Boolean) {
        HintPrefs.putBoolean(KEY_IN_WHITE_LIST, inWhiteList)
    }
}
