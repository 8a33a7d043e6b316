/*
 * Carries an error code and a message that may be null.
 */
package com.mobile.businesshall.bean

data class SimpleBean(val errCode: Int, var errMsg: String?)
