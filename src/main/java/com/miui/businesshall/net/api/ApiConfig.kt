package com.miui.businesshall.net.api

/**
 * The business hall's server, as the API quality reports name it.
 */
object ApiConfig {

    // The hall's service host, the one its pages (Constant.URL) are served from.
    private const val HOST = "service.businesshall.example"

    @JvmStatic
    fun getHost(): String = HOST
}
