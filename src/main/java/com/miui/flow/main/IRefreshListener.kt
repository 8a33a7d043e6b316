/*
 * A callback with one refresh hook that takes no arguments.
 */
package com.miui.flow.main

interface IRefreshListener {
    fun onRefresh()
}
