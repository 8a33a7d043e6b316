/*
 * Notifies the listener of a new title bar alpha value.
 */
package com.miui.flow.main

interface OnTitleBarAlphaChangedListener {
    fun onAlphaChanged(alpha: Float)
}
