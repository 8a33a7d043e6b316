package com.miui.businesshall.data.bean.order

/**
 * A page of the phone card orders. createTime is sent back for the next page; it is negative after
 * the last one.
 */
class PhoneOrderResp(var errCode: Int = -1, var data: Data? = null) {
    class Data(var cardOrder: ArrayList<PhoneCardInfo>? = null, var createTime: Long = -1L)
}
