/*
 * Traffic amount held as display text plus unit, defaulting to "--" and "B".
 */
package com.mobile.businesshall.bean

data class Flow(
    var value: String = "--",
    var unit: String = "B"
)
