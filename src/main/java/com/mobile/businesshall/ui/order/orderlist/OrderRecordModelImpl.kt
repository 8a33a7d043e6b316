/*
 * Builds the query for the order list path from the product types, any time, id and paging bounds
 * that are given, the default channel type and the common parameters, then sends it as a GET. The
 * answer reaches the caller's callback through relay, which forwards each of the three outcomes
 * unchanged.
 */
package com.mobile.businesshall.ui.order.orderlist

import com.google.gson.Gson
import com.mobile.businesshall.bean.RecordBean
import com.mobile.businesshall.constants.BusinessConstant
import com.mobile.businesshall.network.BaseNetRequest
import com.mobile.businesshall.network.BaseNetRequest.Callback

/**
 * Reads the signed-in user's orders from the hall server's order list path.
 */
class OrderRecordModelImpl : IOrderRecordModel {
    companion object {
        const val TAG = "BH-OrderRecordModel"
    }

    /**
     * With pageNo 0, pageSize 20 and no other bounds, the query holds productTypes, pageNo=0,
     * pageSize=20, channelType and commonParameters.
     */
    override fun fetchRecord(
        productTypes: String,
        callback: Callback<RecordBean?>,
        beginTime: Long?,
        endTime: Long?,
        minId: Long?,
        maxId: Long?,
        pageNo: Long?,
        pageSize: Long?
    ) {
        val params = HashMap<String, String>()
        // Sent exactly as given, e.g. "rechargeProduct,trafficProduct".
        params["productTypes"] = productTypes
        // Bounds that are not given are left out of the request.
        beginTime?.let { params["beginTime"] = it.toString() }
        endTime?.let { params["endTime"] = it.toString() }
        minId?.let { params["minId"] = it.toString() }
        maxId?.let { params["maxId"] = it.toString() }
        pageNo?.let { params["pageNo"] = it.toString() }
        pageSize?.let { params["pageSize"] = it.toString() }
        // These two keys are added whatever bounds were given.
        params["channelType"] = BusinessConstant.Channel.getDefaultChannelType()
        params["commonParameters"] = Gson().toJson(BusinessConstant.getBusinessCommenConstant())
        // relay adapts the caller's Callback<RecordBean?> to the Callback<RecordBean> that the
        // request expects.
        BaseNetRequest.get(BusinessConstant.UrlPath.SSO_MULTI_ORDER, params, TAG, RecordBean::class.java, relay(callback))
    }

    /**
     * Hands the answer of the common request to the hall's callback.
     */
    private fun <T : Any> relay(callback: Callback<in T>): BaseNetRequest.Callback<T> {
        // The "in T" projection lets a callback for a supertype, such as RecordBean?, stand in for
        // a callback of T.
        return object : BaseNetRequest.Callback<T> {
            override fun onFailure() {
                callback.onFailure()
            }

            override fun onResponse(response: String?) {
                callback.onResponse(response)
            }

            /**
             * A null answer is forwarded as null and left for the caller to handle.
             */
            override fun onResponse(response: T?) {
                callback.onResponse(response)
            }
        }
    }
}
