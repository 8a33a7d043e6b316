package com.miui.businesshall.ui.home

import com.miui.common.request.Request
import com.miui.mimobile.utils.Logger

/**
 * The home page's answer to a failed account refresh: the page keeps what it shows, the failure is
 * logged.
 */
class InitDataErrorListener : Request.ErrorListener {
    override fun onError(errCode: Int, errMsg: String?) {
        Logger.info(HomeActivity.TAG, "refreshAccountInfo failed: $errCode $errMsg")
    }
}
