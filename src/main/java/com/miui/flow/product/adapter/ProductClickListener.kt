/*
 * Callbacks for the two tappable parts of a product row.
 */
package com.miui.flow.product.adapter

import com.miui.flow.product.bean.BusinessDetail

interface ProductClickListener {
    fun chargeInfo(businessDetail: BusinessDetail)
    fun changeProduct(businessDetail: BusinessDetail)
}
