/*
 * Models a response made of an error code, a message and promotion data, where data holds
 * multisimSettingRec, which holds a title and redirect units.
 */
package com.mobile.businesshall.bean

data class MultisimPromoteResponse(
    val errCode: Int,
    val errMsg: String?,
    val data: MultisimPromoteList?
) {
    /**
     * Success compares errCode with ErrorCode.ERR_CODE_OK.
     */
    fun isSucceed() = errCode == ErrorCode.ERR_CODE_OK

    data class MultisimPromoteList(
        val multisimSettingRec: MultisimPromoteProduct?
    )

    data class MultisimPromoteProduct(
        val title: String?,
        val data: List<MultisimPromoteUnit>?
    )


    data class MultisimPromoteUnit(
        val redirectType: String?,
        val redirectURL: String?,
        val redirectTitle: String?
    )
}
