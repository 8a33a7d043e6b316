/*
 * An order listener that adds nothing beyond the title bar alpha callback.
 */
package com.miui.flow.main

interface IOrderListener : OnTitleBarAlphaChangedListener
