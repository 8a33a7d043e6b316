/*
 * GET and POST codes for BaseNetRequest, with an IntDef limiting Int parameters to them.
 */
package com.mobile.businesshall.network

import androidx.annotation.IntDef

object HttpType {

    /**
     * GET 请求
     */
    const val TYPE_GET = 1

    /**
     * POST 请求
     */
    const val TYPE_POST = 2

    @IntDef(TYPE_GET, TYPE_POST)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Type

}
