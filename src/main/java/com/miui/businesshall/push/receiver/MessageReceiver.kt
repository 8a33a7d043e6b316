package com.miui.businesshall.push.receiver

import com.miui.virtualsim.utils.CommonUtil

/**
 * The business hall's push side: it hands the hall's pages the device's OAID.
 */
class MessageReceiver {
    companion object {
        fun getOaid(): String? = CommonUtil.getOAID()
    }
}
