/*
 * Shows the permission management screen by placing a fresh PermissionMgrFragment into the blank
 * layout's container on each create.
 */
package com.mobile.businesshall.ui.about

import android.os.Bundle
import com.mobile.businesshall.R
import com.mobile.businesshall.base.AbstractPaddingActivity
import com.mobile.businesshall.base.BasePresenter

class BusinessPermissionMgrActivity : AbstractPaddingActivity<BasePresenter>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bh_activity_blank)
        supportFragmentManager.beginTransaction().replace(R.id.container, PermissionMgrFragment()).commit()
    }
}
