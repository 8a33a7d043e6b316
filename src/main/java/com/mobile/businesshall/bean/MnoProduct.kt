/*
 * One product entry with titles and a redirect target; only iconURL can be reassigned.
 */
package com.mobile.businesshall.bean

data class MnoProduct(
    val productId: String?,
    val productTitle: String?,
    val topSubTitle: String?,
    var iconURL: String?,
    val bottomSubTitle: String?,
    val redirectTitle: String?,
    val redirectType: String?,
    val redirectURL: String?
)
