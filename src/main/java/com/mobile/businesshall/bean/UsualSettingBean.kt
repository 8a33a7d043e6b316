/*
 * Holds a parsed response with an error code, an optional message and optional nested settings
 * data, where every nested field may be null.
 */
package com.mobile.businesshall.bean

data class UsualSettingBean(
        val data: Data?,
        val errCode: Int,
        val errMsg: String?) {
    /**
     * Computed on each read from errCode, so zero means success and any other value, negative
     * included, means failure.
     */
    val isSucceed: Boolean
        get() = errCode == 0
    data class Data(
            val functionFlag: String?,
            val functionInfo: FunctionInfo?,
            val action: String?,
            val notice: String?,
            val widgetSupported: String?
    )
    data class FunctionInfo (
            val PKG_BILL_CMCC: String?,
            val PKG_DETAIL_CMCC: String?,
            val PKG_VOICE_CMCC: String?,
            val PKG_DETAIL_CU: String?,
            val PKG_DETAIL_CT: String?,
            val PKG_DETAIL_MIMOBILE: String?)
}
