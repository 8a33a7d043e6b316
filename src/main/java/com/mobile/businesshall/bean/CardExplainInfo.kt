/*
 * Hint and description text that Gson reads from JSON keys "1" and "2".
 */
package com.mobile.businesshall.bean

import com.google.gson.annotations.SerializedName

data class CardExplainInfo(
    @SerializedName("1")
    val hint: String,
    @SerializedName("2")
    val desc: String
)
