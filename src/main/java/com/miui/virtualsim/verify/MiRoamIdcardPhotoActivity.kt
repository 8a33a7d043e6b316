/*
 * Uploads front and back identity-card photos for the MiRoam verification flow through
 * AuthIdcardPhotoActivity hooks. onCreate must first load VerifyInfo from the VerifyMgr singleton.
 * onHandleIdcardResult then packs both images into one AES-encrypted parameter with
 * prepareIdCardParams, sends it with VerifyMgr.uploadOCRData and maps the outcome to a callback
 * status. onStatusChanged turns a success status into RESULT_OK and finishes the activity.
 */
package com.miui.virtualsim.verify

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.util.Log
import com.miui.common.request.Request
import com.miui.virtualsim.R
import com.miui.virtualsim.library.auth.AuthIdcardPhotoActivity
import com.miui.virtualsim.utils.AESKeyUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MiRoamIdcardPhotoActivity : AuthIdcardPhotoActivity() {

    companion object {
        private val TAG = MiRoamIdcardPhotoActivity::class.java.simpleName
    }

    private lateinit var verifyInfo: VerifyInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws IllegalStateException when VerifyMgr has no VerifyInfo, because the result
        // handlers below read it without a null check.
        verifyInfo = VerifyMgr.getInstance().verifyInfo
                ?: throw IllegalStateException("VerifyInfo[MiRoam] is null")
    }

    override fun onCreateMask(): Int? {
        return R.drawable.miroam_idcard_photo_mark
    }

    override fun onHandleIdcardResult(
            frontBitmap: Bitmap,
            backBitmap: Bitmap,
            callback: (status: Int, errMsg: String?) -> Unit
    ) {
        // Success is decided by the verifyStatus on the VerifyInfo captured in onCreate, not by
        // the response body: 3 reports STATUS_DATA_SUCCESS, and any other value reports
        // STATUS_DATA_ERROR with verifyMessage.
        VerifyMgr.getInstance().uploadOCRData(Request.SuccessListener {
            if (verifyInfo.verifyStatus == 3) {
                Log.d(TAG, "verifyIdCardResult: success")
                callback.invoke(STATUS_DATA_SUCCESS, null)
            } else {
                callback.invoke(STATUS_DATA_ERROR, verifyInfo.verifyMessage)
                Log.d(TAG, "verifyIdCardResult: fail, reason = ${if (verifyInfo.verifyMessage.isNullOrEmpty()) "unknown" else verifyInfo.verifyMessage}")
            }
        }, Request.ErrorListener { code, error ->
            if (code == 10003 || code == 10002) {
                // Codes 10003 and 10002 become STATUS_DATA_ERROR_NET with no message; any other
                // code passes its error text through.
                callback.invoke(STATUS_DATA_ERROR_NET, null)
            } else {
                callback.invoke(STATUS_DATA_ERROR, error)
            }
        }, Request.ParamsListener {
            val params = HashMap<String, String>(1)
            // If building the JSON throws JSONException, photoUrlJson is sent as an empty string
            // and the request still goes out.
            try {
                val array = prepareIdCardParams(bmp2byteArr(frontBitmap), bmp2byteArr(backBitmap))
                params["photoUrlJson"] = AESKeyUtil.encryptByAESKey(array.toString())
            } catch (ex: JSONException) {
                params["photoUrlJson"] = ""
            }
            params
        })
    }

    // Type "11" marks the front side of the card, "12" the back side.
    @Throws(JSONException::class)
    private fun prepareIdCardParams(frontImageData: ByteArray, backImageData: ByteArray): JSONArray {
        val frontObj = JSONObject().apply {
            // Each side becomes an object with file_base64_str and type; NO_WRAP keeps line breaks
            // out of the Base64 text inside the JSON string.
            put("file_base64_str", Base64.encodeToString(frontImageData, Base64.NO_WRAP))
            put("type", "11")
        }

        val backObj = JSONObject().apply {
            put("file_base64_str", Base64.encodeToString(backImageData, Base64.NO_WRAP))
            put("type", "12")
        }

        val paramStr = JSONArray()
        paramStr.put(frontObj)
        paramStr.put(backObj)

        return paramStr
    }

    override fun onStatusChanged(status: Int) {
        // Only success closes the activity; any other status leaves it open.
        if (status == STATUS_DATA_SUCCESS) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
