/*
 * Holds an error code, a message and an optional CommonProductsEntry; isSucceed compares errCode
 * with ErrorCode.ERR_CODE_OK.
 */
package com.mobile.businesshall.bean

/**
 * 通用产品返回值
 */
data class CommonProductResponse(
        val errCode: Int,
        val errMsg: String?,
        val data: CommonProductsEntry?
){
        val isSucceed: Boolean
                get() = errCode == ErrorCode.ERR_CODE_OK
}
