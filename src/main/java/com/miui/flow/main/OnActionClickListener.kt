/*
 * Reports a click on a numbered action for the given subscription.
 */
package com.miui.flow.main

import com.miui.flow.account.XFAccountSubInfo

interface OnActionClickListener {
    fun onActionClick(subInfo: XFAccountSubInfo, action: Int)
}
