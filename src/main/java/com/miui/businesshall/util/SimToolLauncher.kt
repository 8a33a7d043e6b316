package com.miui.businesshall.util

import android.app.Activity
import android.content.Context
import com.miui.flow.util.FlowUtils

/**
 * Opens the tools of a virtual SIM from the business hall.
 */
object SimToolLauncher {
    /** Request code of a screen started for a result from a finished order. */
    const val REQUEST_CODE = 1001

    /**
     * Opens the XF home, where the Mi SIM family's SIMs (the one with this IMSI among them) are
     * switched.
     */
    @JvmStatic
    fun launch(context: Context, imsi: String?) {
        FlowUtils.openMiSimPage(context as? Activity)
    }
}
