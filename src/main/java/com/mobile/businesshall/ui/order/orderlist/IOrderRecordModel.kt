/*
 * Declares the data source for order records: fetchRecord takes product types, optional time and
 * id bounds, and paging values, and reports the RecordBean result through the given callback.
 */
package com.mobile.businesshall.ui.order.orderlist

import com.mobile.businesshall.bean.RecordBean
import com.mobile.businesshall.network.BaseNetRequest

interface IOrderRecordModel {
    /**
     * 加载订单。
     */
    fun fetchRecord(
        productTypes: String,
        callback: BaseNetRequest.Callback<RecordBean?>,
        beginTime: Long? = null,
        endTime: Long? = null,
        minId: Long? = null,
        maxId: Long? = null,
        pageNo: Long?,
        pageSize: Long?
    )
}
