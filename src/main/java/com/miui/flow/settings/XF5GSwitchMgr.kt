/*
 * Lets the user switch a 5G setting on or off, with confirm dialogs whose texts come from a
 * server, and reports each choice back to that server. One lazily created instance is shared.
 * get5gSwitchMsg fetches the texts, and paser5gSwitchData stores them in XFPreferenceUtil, where
 * the two dialog methods read them. Confirming a dialog stores the status, a count of 1 or 0 and a
 * timestamp, then uploads them. A successful upload sets the count to -1, and update5gSwitchData
 * only uploads while the count is not -1.
 */
package com.miui.flow.settings

import android.app.Activity
import android.util.Log
import com.android.volley.Request.Method
import com.miui.common.thread.ThreadPool
import com.miui.flow.XFConstant
import com.miui.flow.net.XFRequestMgr
import com.miui.flow.util.XFPreferenceUtil
import org.json.JSONObject

class XF5GSwitchMgr private constructor() {

    companion object {
        // Kotlin callers spell it as Java does; Java reaches the property getter of the same name.
        @JvmName("getInstanceKt")
        fun getInstance(): XF5GSwitchMgr = instance


        const val TAG = "VS-XF5GSwitchMgr"

        @JvmStatic
        val instance: XF5GSwitchMgr by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XF5GSwitchMgr()
        }
    }

    fun showOpen5gSwitchDialog(activity: Activity, dialogOperaterListener: DialogOperaterListener) {
        val dialog = miuix.appcompat.app.AlertDialog.Builder(activity)

        dialog.setTitle(XFPreferenceUtil.getOpen5gSwtichDiagTitle())
        dialog.setMessage(XFPreferenceUtil.getOpen5gSwtichDiagContent())
        Log.i(TAG, "message:" + XFPreferenceUtil.getOpen5gSwtichDiagContent())
        // The positive button carries the cancel label and does nothing; the negative button
        // carries the confirm label and commits the change.
        dialog.setPositiveButton(
            XFPreferenceUtil.getOpen5gSwtichDiagButtonCancel()
        ) { _, _ ->
        }
        dialog.setNegativeButton(
            XFPreferenceUtil.getOpen5gSwtichDiagButtonOk()
        ) { _, _ ->
            Log.i(TAG, "set5gSwitchStatus: true")
            XFPreferenceUtil.set5gSwitchStatus(true)
            // A count of 1 means "on" and is sent as turnOnOff by upload5gSwitchMsg.
            XFPreferenceUtil.setCount5gSwitch(1)
            XFPreferenceUtil.setCount5gSwitchTime(System.currentTimeMillis())
            upload5gSwitchOnce()
        }

        // Dismissal follows either button or an outside dismiss, so close() is reached on every
        // exit path.
        dialog.setOnDismissListener {
            dialogOperaterListener.close()
        }
        dialog.show()
    }

    fun showClose5gSwitchDialog(
        activity: Activity,
        dialogOperaterListener: DialogOperaterListener
    ) {
        val dialog = miuix.appcompat.app.AlertDialog.Builder(activity)

        dialog.setTitle(XFPreferenceUtil.getClose5gSwtichDiagTitle())
        dialog.setMessage(XFPreferenceUtil.getClose5gSwtichDiagContent())
        dialog.setPositiveButton(
            XFPreferenceUtil.getClose5gSwtichDiagButtonCancel()
        ) { _, _ ->
        }
        dialog.setNegativeButton(
            XFPreferenceUtil.getClose5gSwtichDiagButtonOk()
        ) { _, _ ->
            Log.i(TAG, "set5gSwitchStatus: false")
            XFPreferenceUtil.set5gSwitchStatus(false)
            // A count of 0 means "off", which differs from -1, so update5gSwitchData will still
            // retry this upload.
            XFPreferenceUtil.setCount5gSwitch(0)
            XFPreferenceUtil.setCount5gSwitchTime(System.currentTimeMillis())
            upload5gSwitchOnce()
        }

        dialog.setOnDismissListener {
            dialogOperaterListener.close()
        }
        dialog.show()
    }

    fun update5gSwitchData() {
        // get5gSwitchMsg only queues the fetch, so the upload check below does not wait for fresh
        // texts.
        ThreadPool.runOnPool {
            get5gSwitchMsg()
            if (-1L != XFPreferenceUtil.getCount5gSwitch()) {
                Log.i(TAG, "update 5g switch in ThreadPool")
                upload5gSwitchMsg()
            }
        }
    }

    fun upload5gSwitchOnce() {
        ThreadPool.runOnPool {
            upload5gSwitchMsg()
        }
    }

    fun get5gSwitchMsg() {
        ThreadPool.runOnPool {
            Log.i(TAG, "get 5G switch message in ThreadPool")
            XFRequestMgr.request(
                Method.POST, XFConstant.URL.GET_5G_SWITCH_DATA, true,
                { response -> paser5gSwitchData(response) },
                { errCode, errMsg -> clear5gSwitchData(errCode, errMsg) },
                null
            )
        }
    }

    /**
     * A missing errCode reads as 0 through optInt and counts as success. A null result or any
     * missing key read with a get method throws into the catch. Values stored before the throw
     * stay stored.
     */
    fun paser5gSwitchData(response: JSONObject) {
        try {
            val errCode = response.optInt("errCode")
            if (errCode != 0) {
                Log.i(TAG, "error code: $errCode")
                return
            }

            val resultObj = response.optJSONObject("result")

            var title = ""
            title = resultObj!!.getString("title")
            XFPreferenceUtil.set5gSwitchPreferenceTitle(title)

            var content = ""
            val openDialog = resultObj.getJSONObject("openDialog")
            // Uses optString, so a missing open-dialog title stores an empty string instead of
            // throwing, unlike the close-dialog title.
            title = openDialog.optString("title")
            XFPreferenceUtil.setOpen5gSwtichDiagTitle(title)
            Log.i(TAG, "dialog title: $title")
            val msgArray = openDialog.getJSONArray("msg")
            // Joins the lines with a separator only between items: ["a","b"] gives "a" + separator
            // + "b". An empty array makes the range 0..-1, which is empty, so the content stays
            // "".
            for (i in 0..(msgArray.length() - 1)) {
                content += ((msgArray.get(i)).toString())
                if (i != msgArray.length() - 1) {
                    content += System.lineSeparator()
                }
            }
            XFPreferenceUtil.setOpen5gSwtichDiagContent(content)
            Log.i(TAG, "open dialog content: $content")

            title = openDialog.getString("confirm")
            XFPreferenceUtil.setOpen5gSwtichDiagButtonOk(title)

            title = openDialog.getString("cancel")
            XFPreferenceUtil.setOpen5gSwtichDiagButtonCancel(title)

            val closeDialog = resultObj.getJSONObject("closeDialog")
            title = closeDialog.getString("title")
            XFPreferenceUtil.setClsoe5gSwtichDiagTitle(title)

            content = ""
            var msgArray2 = closeDialog.getJSONArray("msg")
            for (i in 0..(msgArray2.length() - 1)) {
                content += (msgArray2.get(i)).toString()
                if (i != msgArray2.length() - 1) {
                    content += System.lineSeparator()
                }
            }
            XFPreferenceUtil.setClose5gSwtichDiagContent(content)
            Log.i(TAG, "close dialog content: $content")

            title = closeDialog.getString("confirm")
            XFPreferenceUtil.setClose5gSwtichDiagButtonOk(title)

            title = closeDialog.getString("cancel")
            XFPreferenceUtil.setClose5gSwtichDiagButtonCancel(title)

        } catch (e: Exception) {
            e.printStackTrace()
            // A parse failure is reported with errCode -1, the same path the request error
            // callback takes.
            clear5gSwitchData(-1, "exception occurs!!")
        }
    }

    /**
     * Only resets the preference title and the status to off. The dialog texts and the pending
     * count are left as they are.
     */
    fun clear5gSwitchData(errCode: Int, errMsg: String) {
        Log.i(TAG, "error code: $errCode, $errMsg")
        XFPreferenceUtil.set5gSwitchPreferenceTitle("")
        XFPreferenceUtil.set5gSwitchStatus(false)
    }

    fun upload5gSwitchMsg() {
        // This call runs on the caller's thread; upload5gSwitchOnce and update5gSwitchData move it
        // onto the pool.
        XFRequestMgr.request(
            Method.POST, XFConstant.URL.UPLOAD_5G_SWITCH_DATA, true,
            { response ->
                val errCode = response.optInt("errCode")
                if (errCode == 0) {
                    // Marks the choice as delivered, so later update5gSwitchData calls skip the
                    // upload. On failure the count stays 1 or 0 for a retry.
                    XFPreferenceUtil.setCount5gSwitch(-1)
                }
            },
            { errCode, errMsg ->
                android.util.Log.i(
                    TAG,
                    "upload5gSwitchMsg: errcode:" + "$errCode" + ", errmsg:" + "$errMsg"
                )
            },
            {
                // The parameters are read from preferences when this lambda runs, so they carry
                // the latest stored count and timestamp.
                val param = HashMap<String, String>()
                param["turnOnOff"] = XFPreferenceUtil.getCount5gSwitch().toString()
                param["turnOnOffTime"] = XFPreferenceUtil.getCount5gSwitchTime().toString()
                param
            }
        )
    }

    /**
     * Told when a switch dialog is dismissed, whatever button was pressed.
     */
    interface DialogOperaterListener {
        fun close()
    }
}
