package com.mobile.businesshall.constants

/**
 * The business hall's service id at the Xiaomi account: the token type its authenticated requests
 * ask the account for, and the sid the account app's authorization page is opened with.
 */
object AccountConstants {
    const val MI_BUSINESS_HALL_ACCOUNT_TOKEN_TYPE = "mibusinesshall"
    const val SID_OR_AUTH_TYPE = MI_BUSINESS_HALL_ACCOUNT_TOKEN_TYPE
}
