package com.miui.businesshall.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.miui.businesshall.data.bean.order.MiSimTool
import com.miui.flow.util.FlowUtils
import com.miui.virtualsim.ui.BillsInfoActivity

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

    /**
     * Opens the page of the Mi SIM the user bought (its account id is mmId): the XF home, where
     * the Mi SIM family's SIMs are shown and switched.
     */
    @JvmStatic
    fun openSimDetail(context: Context, mmId: String?) {
        FlowUtils.openMiSimPage(context as? Activity)
    }

    /**
     * Opens one of a Mi SIM's tools (its card's tool menu); they are offered on the XF home.
     */
    @JvmStatic
    fun launchTool(context: Context, tool: MiSimTool?) {
        FlowUtils.openMiSimPage(context as? Activity)
    }

    /**
     * Opens the roaming SIM's bill of one order: orderType 1 is a traffic package order.
     */
    @JvmStatic
    fun startOrderDetail(context: Context, simInfoId: Long, orderType: Int) {
        val intent = Intent(context, BillsInfoActivity::class.java)
        intent.putExtra("order_type", orderType)
        intent.putExtra("simInfoId", simInfoId)
        context.startActivity(intent)
    }
}
