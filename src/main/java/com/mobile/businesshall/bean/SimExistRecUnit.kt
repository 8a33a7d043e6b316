/*
 * Holds a product id plus picture and redirect details, all nullable.
 */
package com.mobile.businesshall.bean

data class SimExistRecUnit(
        val productId: String?,
        val pictureURL: String?,
        val redirectType: String?,
        val redirectURL: String?,
        val redirectTitle: String?
)
