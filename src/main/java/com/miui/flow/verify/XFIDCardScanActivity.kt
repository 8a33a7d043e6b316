/*
 * Runs the ID card scan step of a verification flow by overriding the hooks of AuthIdcardActivity.
 * onCreate reads the sub id and a return flag from the intent and loads the stored verify info.
 * The base class then reports preview starts, status changes and the captured bitmaps.
 * onHandleIdcardResult uploads both sides through XFVerifyHelper, replaces verifyInfo with the
 * server's answer and reports the outcome through the base class callback. After success,
 * onActionClicked or a manual-photo result either returns RESULT_OK to the caller or opens the
 * next page, and most hooks record count events under "xf_idcard_operator".
 */
package com.miui.flow.verify

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.view.View
import com.miui.common.request.Request
import com.miui.flow.account.XFAccountMgr
import com.miui.flow.util.XFMiStatHelper
import com.miui.flow.util.XFTrackMgr
import com.miui.virtualsim.R
import com.miui.virtualsim.library.auth.AuthIdcardActivity
import com.miui.virtualsim.utils.AESKeyUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class XFIDCardScanActivity : AuthIdcardActivity() {
    private lateinit var verifyHelper: XFVerifyHelper
    /**
     * Starts as the stored info for the sub id and is replaced by each parsed upload response;
     * onStartPreview, the next-page intent and failure messages all read the current value.
     */
    private lateinit var verifyInfo: XFVerifyInfo

    /**
     * When true, success ends with RESULT_OK to the caller instead of opening the next page; it is
     * set once in onCreate from the FLAG extra.
     */
    private var shouldReturnResult = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.run {
            shouldReturnResult = getBooleanExtra("com.miui.virtualsim.flow.intent.extra.FLAG", false)
            val subMmId = getStringExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID")
            verifyHelper = XFVerifyHelper(subMmId)
            // onCreate throws when no verify info is stored, so both lateinit fields are set
            // before any later hook reads them.
            verifyInfo = verifyHelper.subInfo.verifyInfo ?: throw IllegalStateException("VerifyInfo[subMmId=${subMmId}] is null")
        }

        XFMiStatHelper.recordCountEvent("xf_idcard_operator", "xf_idcard_init")
    }

    override fun onStartPreview(idcardSide: Int) {
        // The manual upload entry is only offered when OCR upload is allowed
        tvManual.visibility = if (verifyInfo.ocrUploadable == 1) View.VISIBLE else View.INVISIBLE
        if (idcardSide == 1) {
            Log.d(TAG, "startScanFront")
            XFMiStatHelper.recordCountEvent("xf_idcard_operator", "xf_scan_front")
        } else {
            Log.d(TAG, "startScanBack")
            XFMiStatHelper.recordCountEvent("xf_idcard_operator", "xf_scan_back")
        }
    }

    override fun onHandleIdcardResult(frontBitmap: Bitmap, backBitmap: Bitmap, callback: (status: Int, errMsg: String?) -> Unit) {
        XFMiStatHelper.recordCountEvent("xf_idcard_operator", "xf_idcard_verify")
        verifyHelper.uploadOCRData(Request.SuccessListener {
            val result = it.optJSONObject("result")
            verifyInfo = XFVerifyInfo.parse(result, verifyHelper.subMmId)
            // Only verifyStatus 3 counts as success; any other value reports -5 with the server's
            // message, which the log and event replace with "unknown" when it is null or empty.
            if (verifyInfo.verifyStatus == 3) {
                //本次验证成功
                XFMiStatHelper.recordCountEvent("xf_idcard_operator", "xf_idcard_verify_success")
                Log.d(TAG, "verifyIdCardResult: success")
                callback(6, null)
                // After reporting 6, the button label depends on shouldReturnResult: OK when the
                // result goes back to the caller, Next when another page follows.
                if(shouldReturnResult){
                    btnAction.setText(R.string.common_action_ok)
                } else {
                    btnAction.setText(R.string.common_action_next)
                }
            } else {
                //本次验证失败
                callback(-5, verifyInfo.verifyMessage)
                val reason = if (verifyInfo.verifyMessage.isNullOrEmpty()) "unknown" else verifyInfo.verifyMessage
                Log.d(TAG, "verifyIdCardResult: fail, reason = $reason")
                XFMiStatHelper.recordCountEvent("xf_idcard_operator", "xf_idcard_verify_fail", XFMiStatHelper.getParams("reason", reason))
            }
        }, Request.ErrorListener { errCode: Int, errMsg: String? ->
            Log.d(TAG, "verifyIdCardResult: fail, reason = $errMsg")
            XFMiStatHelper.recordCountEvent("xf_idcard_operator", "xf_idcard_verify_fail", XFMiStatHelper.getParams("reason", errMsg))
            // Error codes 10003 and 10002 report -6 and every other code reports -5; neither
            // passes a message to the base class.
            if (errCode == 10003 || errCode == 10002) {
                callback(-6, null)
            } else {
                callback(-5, null)
            }
        }, Request.ParamsListener {
            val params = HashMap<String, String>(2)

            var photoUrlJson = ""
            try {
                // Both bitmaps are converted by bmp2byteArr and wrapped as a two-element JSON
                // array, and the array's text is encrypted with AESKeyUtil before it is sent.
                val urlList = prepareIdCardParams(bmp2byteArr(frontBitmap), bmp2byteArr(backBitmap))
                photoUrlJson = AESKeyUtil.encryptByAESKey(urlList.toString())
            } catch (e: JSONException) {
            }
            params["photoUrlJson"] = photoUrlJson
            params["sdkVersion"] = "mi_pay_version_1"
            params["sdkSource"] = "MI_PAY"

            val sdkTicket: String
            // The value sent as publicKey comes from AESKeyUtil's local key when the sub info asks
            // for it, otherwise from a key built with the account's transferKey.
            if (verifyHelper.subInfo.useLocalAESKey()) {
                sdkTicket = AESKeyUtil.getEncryptAESKey()
            } else {
                val accountMgr = XFAccountMgr.getInstance()
                sdkTicket = AESKeyUtil.getEncryptAESKey(accountMgr.accountInfo!!.transferKey)
            }
            params["publicKey"] = sdkTicket
            params["subMmId"] = verifyHelper.subMmId!!
            return@ParamsListener params
        })
    }

    /**
     * Builds [{file_base64_str: front, type: "11"}, {file_base64_str: back, type: "12"}]; NO_WRAP
     * keeps each Base64 string on one line, without the line breaks the default flags insert every
     * 76 characters.
     */
    private fun prepareIdCardParams(
            frontImageData: ByteArray,
            backImageData: ByteArray): JSONArray {
        val frontFaceInfo = JSONObject()
        frontFaceInfo.put("file_base64_str", Base64.encodeToString(frontImageData, Base64.NO_WRAP))
        frontFaceInfo.put("type", "11")

        val backFaceInfo = JSONObject()
        backFaceInfo.put("file_base64_str", Base64.encodeToString(backImageData, Base64.NO_WRAP))
        backFaceInfo.put("type", "12")

        val photoArray = JSONArray()
        photoArray.put(frontFaceInfo)
        photoArray.put(backFaceInfo)
        return photoArray
    }

    /**
     * Maps base-class status codes to count events only: -1, -2, -3 and -4 record init failures
     * with reasons camera, permission, auth1 and auth2, and 2 records init success. Codes 4 and -7
     * record front scan success and failure, and 5 and -8 do the same for the back; other codes
     * record nothing.
     */
    override fun onStatusChanged(status: Int) {
        if (status == -2) {
            XFMiStatHelper.recordCountEvent("xf_idcard_operator", "xf_idcard_init_fail",
                XFMiStatHelper.getParams("reason", "permission"))
        } else if (status == 2) {
            XFMiStatHelper.recordCountEvent("xf_idcard_operator", "xf_idcard_init_success")
        } else if (status == -3) {
            XFMiStatHelper.recordCountEvent("xf_idcard_operator", "xf_idcard_init_fail",
                XFMiStatHelper.getParams("reason", "auth1"))
        } else if (status == -4) {
            XFMiStatHelper.recordCountEvent("xf_idcard_operator", "xf_idcard_init_fail",
                XFMiStatHelper.getParams("reason", "auth2"))
        } else if (status == 4) {
            XFMiStatHelper.recordCountEvent("xf_idcard_operator", "xf_scan_front_success")
        } else if (status == -7) {
            XFMiStatHelper.recordCountEvent("xf_idcard_operator", "xf_scan_front_fail")
        } else if (status == 5) {
            XFMiStatHelper.recordCountEvent("xf_idcard_operator", "xf_scan_back_success")
        } else if (status == -8) {
            XFMiStatHelper.recordCountEvent("xf_idcard_operator", "xf_scan_back_fail")
        } else if (status == -1) {
            XFMiStatHelper.recordCountEvent("xf_idcard_operator", "xf_idcard_init_fail",
                    XFMiStatHelper.getParams("reason", "camera"))
        }
    }

    /**
     * Opens the manual photo page for the same sub id; its result comes back to onActivityResult
     * under REQUEST_CODE_IDCARD_PHOTO.
     */
    override fun onManualClicked() {
        startActivityForResult(Intent(this, XFIDCardPhotoActivity::class.java)
            .putExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID", verifyHelper.subMmId),
            REQUEST_CODE_IDCARD_PHOTO)
        XFTrackMgr.getInstance(this).trace("click", "464.2.2.1.9777")
    }

    override fun onActionClicked(status: Int): Boolean {
        // Status 6 is the value onHandleIdcardResult reports on success, and only then is the
        // click consumed here; any other status falls through to the base class.
        if (status == 6) {
            if(shouldReturnResult) {
                setResult(Activity.RESULT_OK)
            } else {
                //到下一页
                startActivity(verifyHelper.getTargetIntent(verifyInfo.callPhase1, verifyInfo))
            }
            finish()
            return true
        }
        return super.onActionClicked(status)
    }

    /**
     * Any other request code or a non-OK result is ignored, the activity stays open, and super is
     * not called.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_IDCARD_PHOTO
            && resultCode == Activity.RESULT_OK) {
            if(shouldReturnResult) {
                setResult(RESULT_OK)
            } else {
                //成功返回，则到下一页
                startActivity(verifyHelper.getTargetIntent(verifyInfo.callPhase1, verifyInfo))
            }
            finish()
        }
    }

    /**
     * The toolbar home button and the back key record the same xf_idcard_back event; neither
     * consumes it, so the base class still handles navigation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            XFMiStatHelper.recordCountEvent("xf_idcard_operator", "xf_idcard_back")
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        XFMiStatHelper.recordCountEvent("xf_idcard_operator", "xf_idcard_back")
        super.onBackPressed()
    }

    companion object {
        private val TAG: String = XFIDCardScanActivity::class.java.simpleName

        /**
         * The only request code this activity starts for a result, matched in onActivityResult.
         */
        private const val REQUEST_CODE_IDCARD_PHOTO = 1
    }
}
