/*
 * Reports a click asking for more products and passes the product list.
 */
package com.miui.flow.main

import com.miui.flow.product.XFProductInfo

interface OnMoreProductClickListener {
    fun onMoreProductClick(productInfoList: List<XFProductInfo>)
}
