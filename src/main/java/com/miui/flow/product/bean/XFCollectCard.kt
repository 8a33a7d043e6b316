/*
 * Display data for a collectible card; every field is nullable, so any may be absent.
 */
package com.miui.flow.product.bean

data class XFCollectCard(
    val operation_title: String?,
    val title: String?,
    val sub_title: String?,
    val tags: List<String>?,
    val activity_tags: String?,
    val icon: String?,
    val advertise_icon: String?,
    val pick_count: String?,
    val url: String?,
    val extra_msg: String?,
    val price: String?
)
