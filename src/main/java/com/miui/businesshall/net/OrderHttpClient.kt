package com.miui.businesshall.net

import com.miui.common.network.BaseNetRequest
import com.miui.virtualsim.utils.NetworkUtils2

/**
 * Sends the business hall's order requests to its server. Without a network no request is sent
 * and the callback is told of the failure at once.
 */
class OrderHttpClient private constructor() {

    fun <T> post(path: String, params: HashMap<String, String>, clazz: Class<T>, callback: BaseNetRequest.Callback<T>) {
        if (!NetworkUtils2.isNetworkAvailable()) {
            callback.onFailure()
            return
        }
        BaseNetRequest.post(path, params, TAG, clazz, callback)
    }

    companion object {
        private const val TAG = "BH-OrderHttpClient"

        val instance = OrderHttpClient()
    }
}
