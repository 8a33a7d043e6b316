package com.mobile.businesshall.base

/**
 * Presenter of a business hall screen. The screen calls detachView when it is destroyed, so the
 * presenter drops its view and late network answers draw nothing.
 */
interface BasePresenter {
    fun detachView()
}
