/*
 * Shows two mobile-data dialogs, records each user choice as a timestamped entry in a JSON array
 * kept in preferences, and sends that array to a server. Button handlers call
 * saveDataFlowSwitchList with a choice code, then pass the string it returns to
 * reportDataFlowSwitch. That method posts the string when a network is available, or otherwise
 * stores it and schedules a background service with the account id. One lazily created instance is
 * shared by all callers.
 */
package com.miui.flow.account

import android.app.Activity
import android.content.DialogInterface
import android.os.PersistableBundle
import android.text.TextUtils
import com.android.volley.Request.Method
import com.miui.common.service.ReportDataSwtichService
import com.miui.flow.XFConstant
import com.miui.flow.net.XFRequestMgr
import com.miui.flow.util.XFPreferenceUtil
import com.miui.virtualsim.R
import com.miui.virtualsim.base.VirtualSimApp
import com.miui.virtualsim.utils.CommonUtil
import com.miui.virtualsim.utils.reflection.TelephonyManagerCompat
import kotlin.jvm.JvmStatic
import miuix.appcompat.app.AlertDialog
import org.json.JSONArray
import org.json.JSONObject

class XFDataSwitchMgr private constructor() {

    companion object {
        // Kotlin callers spell it as Java does; Java reaches the property getter of the same name.
        @JvmName("getInstanceKt")
        fun getInstance(): XFDataSwitchMgr = instance

        @JvmStatic
        val instance: XFDataSwitchMgr by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XFDataSwitchMgr()
        }
    }

    fun showOpenDataDialog(activity: Activity, dialogOperaterListener: DialogOperaterListener) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.xf_dialog_open_data_title)
        builder.setMessage(R.string.xf_dialog_open_data_message)
        builder.setPositiveButton(
            R.string.xf_dialog_open_data_close
        ) { dialog: DialogInterface, _: Int ->
            val tempDia = dialog as AlertDialog
            // The dialog's checkbox starts unticked. Closing without ticking it records nothing
            // and leaves the dialog enabled for next time.
            if (tempDia.isChecked) {
                XFPreferenceUtil.putShowDataSwitchDialog(false)
                reportDataFlowSwitch(saveDataFlowSwitchList(2))
            }
        }
        builder.setNegativeButton(
            R.string.xf_dialog_open_data
        ) { dialog: DialogInterface, _: Int ->
            if (!TelephonyManagerCompat.getDataEnabled()) {
                TelephonyManagerCompat.setDataEnabled(true)
            }
            val tempDia = dialog as AlertDialog
            if (tempDia.isChecked) {
                reportDataFlowSwitch(saveDataFlowSwitchList(3))
                XFPreferenceUtil.putDataSwitch(true)
                XFPreferenceUtil.putShowDataSwitchDialog(false)
            }
        }
        // Runs on every dismissal, including those caused by a button press, so the listener gets
        // close after either button.
        builder.setOnDismissListener {
            dialogOperaterListener.close()
        }
        builder.setCheckBox(false, activity.getString(R.string.xf_dialog_open_data_tip))
        builder.show()
    }

    fun showDataSwitchDialog(activity: Activity, dialogOperaterListener: DialogOperaterListener) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.xf_dialog_open_data_switch_title)
        builder.setMessage(R.string.xf_dialog_open_data_switch_message)
        builder.setPositiveButton(
            R.string.xf_dialog_open_data_close
        ) { _: DialogInterface, _: Int ->
            dialogOperaterListener.close()
        }
        builder.setNegativeButton(R.string.xf_dialog_open_data) { _: DialogInterface, _: Int ->
            dialogOperaterListener.open()
            // Code 1 is recorded on every press, with no checkbox. The listener then also gets
            // close from the dismiss listener, so open is followed by close.
            reportDataFlowSwitch(saveDataFlowSwitchList(1))
        }
        builder.setOnDismissListener {
            dialogOperaterListener.close()
        }
        builder.show()
    }

    /**
     * Appends {isSwitch, timeStamp} to the stored array and saves it back. For example, a stored
     * one-entry array plus code 3 returns a two-entry array; an empty store gives a one-entry
     * array. Malformed stored JSON makes it return an empty string without saving.
     */
    fun saveDataFlowSwitchList(isSwitch: Int): String {
        return try {
            val dataSwitchList = XFPreferenceUtil.getDataSwitchList()
            var jsonArray = JSONArray()
            if (!TextUtils.isEmpty(dataSwitchList)) {
                jsonArray = JSONArray(dataSwitchList)
            }

            val jsonObject = JSONObject().apply {
                put("isSwitch", isSwitch)
                put("timeStamp", System.currentTimeMillis())
            }
            jsonArray.put(jsonObject)
            XFPreferenceUtil.putDataSwitchList(jsonArray.toString())
            jsonArray.toString()
        } catch (e: Exception) {
            ""
        }
    }

    fun reportDataFlowSwitch(dataSwitchList: String) {
        val context = VirtualSimApp.getInstance()
        if (CommonUtil.isNetworkAvailable(context)) {
            // On success a preference key is removed. The error callback does nothing, so a failed
            // post leaves the list already saved by saveDataFlowSwitchList in place.
            XFRequestMgr.request(Method.POST, XFConstant.URL.REPORT_DATA_FLOW_SWITCH, true, { _: JSONObject ->
                XFPreferenceUtil.remove("accountInfo.data.switch.list")
            }, { _: Int, _: String ->

            }) {
                // The whole accumulated list is sent under one form key, not just the newest
                // entry.
                mapOf("DataFlowSwitchList" to dataSwitchList)
            }
        } else {
            // No network: keep the list and let the service report it later
            XFPreferenceUtil.putDataSwitchList(dataSwitchList)
            ReportDataSwtichService.schedule(VirtualSimApp.getInstance(), PersistableBundle().apply {
                // The account id is passed so the scheduled job knows whose list it reports.
                putString("accountId", XFAccountMgr.getInstance().getAccountId())
            })
        }
    }


    /**
     * Implemented by callers to react when a dialog closes or when the user chooses to turn data
     * on.
     */
    interface DialogOperaterListener {
        fun close()
        fun open()
    }
}
