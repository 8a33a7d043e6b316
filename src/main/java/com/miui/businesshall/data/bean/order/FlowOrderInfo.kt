/*
 * Groups an operator category with four optional order detail objects; every property is mutable,
 * nullable and defaults to null.
 */
package com.miui.businesshall.data.bean.order

import com.mobile.businesshall.bean.RecordBean.OrderBean as MiroamingInfo

class FlowOrderInfo (var operatorCategory: String? = null, var misimInfo: MiSimInfo? = null,
                     var miroamingInfo: MiroamingInfo? = null, var opFlowInfo: OpFlowInfo? = null,
                     var newMisimInfo : NewMisimInfo? = null)
