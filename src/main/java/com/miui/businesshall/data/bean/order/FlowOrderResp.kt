package com.miui.businesshall.data.bean.order

/**
 * The answer of the package order list; its callers read the order arrays from the raw JSON.
 */
class FlowOrderResp
