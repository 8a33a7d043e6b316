package com.miui.businesshall.base

/**
 * Presenter of a screen of this business hall. BaseActivity calls onDestroy when its screen is
 * destroyed, so the presenter lets go of the screen and its work.
 */
interface IPresenter {
    fun onDestroy()
}
