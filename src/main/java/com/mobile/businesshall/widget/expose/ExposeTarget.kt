package com.mobile.businesshall.widget.expose

/**
 * 给View使用，监听自己的曝光状态
 */
interface ExposeTarget {

    /**
     * 事实的曝光
     */
    fun setExposeActual(exposeAction: ExposeAction)

    /**
     * View需要调用expose()，来控制使用方的事实的曝光
     */
    fun expose()

    /**
     * 取消mHandler的消息
     */
    fun cancelExpose()
}
