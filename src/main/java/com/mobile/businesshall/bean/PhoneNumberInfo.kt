package com.mobile.businesshall.bean

/**
 *  手机号
 */
data class PhoneNumberInfo(
        var phoneNumber: String = "",
        var name: String? = null,
        var mnoCode: String = "",
        var locationAndOperation: String = ""
)
