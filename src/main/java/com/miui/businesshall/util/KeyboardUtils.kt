package com.miui.businesshall.util

import android.view.View
import com.mobile.businesshall.utils.BusinessCommonUtils

object KeyboardUtils {

    /**
     * Hides the soft keyboard shown for the view; a null view does nothing.
     */
    @JvmStatic
    fun hideKeyboard(view: View?) {
        view?.let { BusinessCommonUtils.hideKeyboard(it) }
    }
}
