/*
 * Holds a redirect target: its type, URL and title, each nullable.
 */
package com.mobile.businesshall.bean

data class MnoHome(
    val redirectType: String?,
    val redirectURL: String?,
    val redirectTitle: String?
)
