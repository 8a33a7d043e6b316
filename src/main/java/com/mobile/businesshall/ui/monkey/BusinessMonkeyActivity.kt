/*
 * On creation, shows a short toast and then starts a router activity by explicit class name and
 * action, so this screen only serves as an entry point that hands off to that router.
 */
package com.mobile.businesshall.ui.monkey

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.mobile.businesshall.base.AbstractPaddingActivity
import com.mobile.businesshall.base.BasePresenter
import com.miui.common.utils.ToastUtils

class BusinessMonkeyActivity : AbstractPaddingActivity<BasePresenter?>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToastUtils.show("营业厅monkey测试开始",Toast.LENGTH_SHORT)
        val intent = Intent()
        intent.setClassName(this, "com.android.contacts.activities.BusinessRouterActivity")
        intent.setAction("com.mobile.businesshall.ACTION_ROUTER")
        startActivity(intent)
    }

}
