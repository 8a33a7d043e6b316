/*
 * Hosts XFProductChangeFragment in a plain container and uses the EXTRA_TITLE string, when given,
 * as the action bar title.
 */
package com.miui.flow.product

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.miui.flow.app.XFActivity
import com.miui.flow.main.IOrderListener
import com.miui.virtualsim.R

class XFProductChangeActivity : XFActivity(), IOrderListener {

    override fun onAlphaChanged(alpha: Float) {}

    private var editable: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xf_container)
        val title = intent.getStringExtra(Intent.EXTRA_TITLE)
        if (!TextUtils.isEmpty(title) && actionBar != null) {
            actionBar!!.title = title
        }

        // The fragment is added only when the container is empty, so a fragment restored after
        // recreation is not duplicated; the editable extra is also read only in this case.
        val productListFragment = fragmentManager.findFragmentById(R.id.container)
        if (productListFragment == null) {
            editable = intent.getBooleanExtra("com.miui.virtualsim.flow.intent.extra.EDITABLE", false)
            replaceFragment(R.id.container, XFProductChangeFragment.newInstance())
        }
    }
}
