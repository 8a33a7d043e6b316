/*
 * Pairs a slot index with its phone number as a value-compared data class.
 */
package com.mobile.businesshall.bean

data class SimNumber(val slotId: Int, val phoneNumber: String)
