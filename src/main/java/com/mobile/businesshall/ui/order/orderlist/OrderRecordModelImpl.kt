package com.mobile.businesshall.ui.order.orderlist

import com.google.gson.Gson
import com.mobile.businesshall.bean.RecordBean
import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.network.BaseNetRequest
import com.mobile.businesshall.network.HttpClient

/**
 * Reads the signed-in user's orders from the hall server's order list path.
 */
class OrderRecordModelImpl : IOrderRecordModel {

    override fun fetchRecord(
        productTypes: String,
        callback: BaseNetRequest.Callback<RecordBean?>,
        beginTime: Long?,
        endTime: Long?,
        minId: Long?,
        maxId: Long?,
        pageNo: Long?,
        pageSize: Long?
    ) {
        val params = HashMap<String, String>()
        params["productTypes"] = productTypes
        // Bounds that are not given are left out of the request.
        beginTime?.let { params["beginTime"] = it.toString() }
        endTime?.let { params["endTime"] = it.toString() }
        minId?.let { params["minId"] = it.toString() }
        maxId?.let { params["maxId"] = it.toString() }
        pageNo?.let { params["pageNo"] = it.toString() }
        pageSize?.let { params["pageSize"] = it.toString() }
        params["channelType"] = BusinessConstant.Channel.getDefaultChannelType()
        params["commonParameters"] = Gson().toJson(BusinessConstant.getBusinessCommenConstant())
        HttpClient.get(BusinessConstant.UrlPath.SSO_MULTI_ORDER, params, RecordBean::class.java, callback)
    }
}
