package com.miui.flow.main

import com.miui.flow.account.XFAccountSubInfo

/**
 * Told by a sub account card (XFSubInfoView) which of its actions was tapped.
 */
fun interface SubInfoActionListener {
    /**
     * action is one of the ACTION_ constants in Interfaces.kt.
     */
    fun onActionClick(subInfo: XFAccountSubInfo, action: Int)
}
