/*
 * Data class for one product card: titles, icon, validity, activity tag, original and sale prices,
 * redirect target and optional explanation.
 */
package com.mobile.businesshall.bean

data class Card(
    val productId: String?,
    val iconURL: String?,
    val productTitle1: String?,
    var productTitle2: String?,
    val productTitle3: String?,
    val validityType: String?,
    val activityTag: String?,
    val originalPrice: Long?,
    val salePrice: Long?,
    val redirectType: String?,
    val redirectURL: String?,
    val redirectTitle: String?,
    val explainInfo: CardExplainInfo?
)
