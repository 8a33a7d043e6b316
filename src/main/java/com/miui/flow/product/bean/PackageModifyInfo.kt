/*
 * Package-change details nested in each BusinessDetail.
 */
package com.miui.flow.product.bean

data class PackageModifyInfo(
    val content: String,
    val deduction: String,
    val subContent: List<String>,
    val title: String
)
