/*
 * Response with an error code and message, plus optional traffic, province, balance and package
 * data; isSucceed checks errCode against ErrorCode.ERR_CODE_OK.
 */
package com.mobile.businesshall.bean

data class MMPkgDataResponse(
    val errCode: Int,
    val errMsg: String?,
    val traffic_consumption: Long?,
    val province: String?,
    val mobile: String?,
    val balance: Long?,
    val traffic_package_type: Int?,
    val data: MMPkgData?
) {

    fun isSucceed(): Boolean {
        return this.errCode == ErrorCode.ERR_CODE_OK
    }


}
