/*
 * Sends each order request as a POST through BaseNetRequest, tagged with this client's log tag,
 * through one shared instance.
 */
package com.miui.businesshall.net

import com.miui.common.network.BaseNetRequest

/**
 * Sends the business hall's order requests to its server.
 */
class OrderHttpClient private constructor() {

    fun <T> post(path: String, params: HashMap<String, String>, clazz: Class<T>, callback: BaseNetRequest.Callback<T>) {
        BaseNetRequest.post(path, params, TAG, clazz, callback)
    }

    companion object {
        private const val TAG = "BH-OrderHttpClient"

        /**
         * This is the only instance, because the constructor is private.
         */
        val instance = OrderHttpClient()
    }
}
