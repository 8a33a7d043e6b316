/*
 * Receives an integer mobile state and refreshes a view with it.
 */
package com.miui.flow.main

interface IRefreshMobileStateView {
    fun refresh(mobileState: Int)
}
