/*
 * Refreshes a view from subscription info, using an integer refresh type.
 */
package com.miui.flow.main

import com.miui.flow.account.XFAccountSubInfo

interface IRefreshView {
    fun refresh(subInfo: XFAccountSubInfo, refreshType: Int)
}
