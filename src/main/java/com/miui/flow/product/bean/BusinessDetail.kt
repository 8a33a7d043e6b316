/*
 * One product option: ProductHolder shows subProductUrl, and listeners receive the whole object.
 */
package com.miui.flow.product.bean

data class BusinessDetail(
    val action: String,
    val actionType: Int,
    val packageModifyInfo: PackageModifyInfo,
    val productId: Int,
    val subProductId: Int,
    val subProductUrl: String,
    val trafficDetail: List<String>,
    val trafficTitle: String,
    val type: Int
)
