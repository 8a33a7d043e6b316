/*
 * Hosts the style-switching fragment. On leaving, it compares the style now held in
 * BusinessStyleConfig with the one recorded at construction, which decides whether the registered
 * pause listener is notified.
 */
package com.mobile.businesshall.ui.about

import android.os.Bundle
import com.mobile.businesshall.R
import com.mobile.businesshall.base.AbstractPaddingActivity
import com.mobile.businesshall.base.BasePresenter
import com.mobile.businesshall.control.BusinessStyleConfig

/**
 * 切换业务样式 界面
 */
class BhStyleChangeActivity : AbstractPaddingActivity<BasePresenter>() {

    /**
     * 初始的样式
     */
    private var mInitStyle = BusinessStyleConfig.isNewStyle()

    /**
     * 设置初始样式
     */
    fun setInitialStyle(style: Boolean) {
        mInitStyle = style
    }

    fun getInitialStyle(): Boolean {
        return mInitStyle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bh_activity_blank)
        supportFragmentManager.beginTransaction().replace(R.id.container, StyleChangeFragment()).commit()
    }

    /**
     * 离开页面时记录样式是否变更，并通知监听方
     */
    override fun onPause() {
        // Example: the activity is created while isNewStyle() is false, then the user switches to
        // the new style. The flag is set true, then cleared, and the listener fires. With no
        // change, the flag is set false and nothing is notified; runCatching swallows listener
        // exceptions.
        BusinessStyleConfig.setPendingChange(mInitStyle != BusinessStyleConfig.isNewStyle())

        if (BusinessStyleConfig.hasPendingChange()) {
            BusinessStyleConfig.setPendingChange(false)

            if (!BusinessStyleConfig.hasPendingChange()) {
                kotlin.runCatching {
                    BusinessStyleConfig.getPauseListener()?.get()?.onPause()
                }
            }
        }
        super.onPause()
    }
}
