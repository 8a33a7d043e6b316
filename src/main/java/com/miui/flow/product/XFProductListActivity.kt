/*
 * Opens a list of plans from intent extras. It reads an optional title, takes product IDs from an
 * array extra or falls back to a single-ID extra, and looks each one up in XFProductMgr's cached
 * list. The plans it finds go to XFProductListFragment. It finishes at once when no ID is given or
 * none is found.
 */
package com.miui.flow.product

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.miui.flow.app.XFActivity
import com.miui.flow.main.IOrderListener
import com.miui.virtualsim.R

/**
 * 套餐列表页
 */
class XFProductListActivity : XFActivity(), IOrderListener {

    private var editable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.xf_container)

        val title = intent.getStringExtra(Intent.EXTRA_TITLE)
        if (TextUtils.isEmpty(title).not()) {
            actionBar?.title = title
        }

        // If the array extra is missing or empty, the single-ID extra is used instead; for
        // example, only PRODUCT_ID "a" gives arrayOf("a").
        var productIdArray = intent.getStringArrayExtra("com.miui.virtualsim.flow.intent.extra.PRODUCT_ID_ARRAY")
        if (productIdArray == null || productIdArray.isEmpty()) {
            val productId = intent.getStringExtra("com.miui.virtualsim.flow.intent.extra.PRODUCT_ID")
            if (TextUtils.isEmpty(productId)) {
                finish()
                return
            }

            productIdArray = arrayOf(productId)
        }

        val productList = ArrayList<XFProductInfo>(productIdArray.size)

        // IDs not in the manager's list are skipped silently, so three IDs with one unknown give
        // two entries.
        productIdArray.forEach {
            val productInfo = XFProductMgr.instance.findProductInfoById(it)
            if (productInfo != null) {
                productList.add(productInfo)
            }
        }

        if (productList.isEmpty()) {
            finish()
            return
        }

        // The fragment is added only when the container is empty, so a recreated activity keeps
        // its restored fragment instead of stacking a second one; editable is read only on this
        // path.
        val productListFrag = fragmentManager.findFragmentById(R.id.container)
        if (productListFrag == null) {
            editable = intent.getBooleanExtra("com.miui.virtualsim.flow.intent.extra.EDITABLE", false)
            replaceFragment(R.id.container, XFProductListFragment.newInstance(productList.toList(),
                    editable, false))
        }
    }

    override fun onAlphaChanged(alpha: Float) {

    }

}
