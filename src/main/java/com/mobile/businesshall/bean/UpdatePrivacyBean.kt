/*
 * Holds a response's error code and message, plus optional privacy-update texts.
 */
package com.mobile.businesshall.bean

data class UpdatePrivacyBean(val data: Data?, val errCode: Int, val errMsg: String?) {
    data class Data(val isUpdate: Boolean, val title: String?, val updateMsg: String?, val agreeMsg: String?)
}
