/*
 * Response with a required error code and message and optional data, where a code of zero means
 * success.
 */
package com.mobile.businesshall.bean

data class VsimPkgResponse(val errCode: Int,
                           val errMsg: String,
                           val data: Data?) {
    val isSucceed: Boolean
        get() = errCode == 0

}
