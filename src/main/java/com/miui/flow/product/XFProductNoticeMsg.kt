/*
 * Plain holder pairing a notice message text with its button label.
 */
package com.miui.flow.product

data class XFProductNoticeMsg(val msg: String, val button: String)
