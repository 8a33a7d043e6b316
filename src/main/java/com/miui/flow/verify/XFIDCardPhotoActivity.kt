/*
 * Runs the ID-card photo step of a verification flow on top of a base capture screen, and reports
 * results back through the base class's callback. It loads the subscription's verification info
 * using the id passed in the intent. It uploads the captured front and back bitmaps. onCreate must
 * run first, because it fills the lateinit helper, info and tracking fields that every later
 * method reads. The photos travel through getParams, which Base64-encodes them into a JSON array,
 * AES-encrypts it and adds an encrypted key chosen per subscription, while onStatusChanged decides
 * when the screen closes.
 */
package com.miui.flow.verify

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.util.Log
import com.miui.common.request.Request
import com.miui.flow.account.XFAccountMgr
import com.miui.flow.util.XFTrackMgr
import com.miui.virtualsim.R
import com.miui.virtualsim.library.auth.AuthIdcardPhotoActivity
import com.miui.virtualsim.utils.AESKeyUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class XFIDCardPhotoActivity : AuthIdcardPhotoActivity() {

    companion object {
        private val TAG = XFIDCardPhotoActivity::class.java.simpleName
    }

    private lateinit var verifyHelper: XFVerifyHelper

    private lateinit var traceParams: Map<String, Any>

    private lateinit var verifyInfo: XFVerifyInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val subMmId = intent.getStringExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID")
        verifyHelper = XFVerifyHelper(subMmId)
        // Fails fast when the subscription has no verification info, so later handlers can read
        // verifyInfo without null checks.
        verifyInfo = verifyHelper.subInfo.verifyInfo
            ?: throw IllegalStateException("VerifyInfo[subMmId=$subMmId] is null")
        // Built once and reused for every later trace here, except in onActionClicked, which
        // rebuilds the same two entries locally.
        traceParams = mapOf(
            "productId" to verifyHelper.subInfo.productInfo.productId,
            "productType" to verifyHelper.subInfo.productInfo.showProductType
        )
        XFTrackMgr.getInstance(this).trace(
            "view", "464.2.2.1.9808", traceParams
        )
    }

    /**
     * Returns the drawable resource the base class uses as its mask.
     */
    override fun onCreateMask(): Int? {
        return R.drawable.xf_idcard_photo_mark
    }

    /**
     * The outcome reaches the base class only through callback: 6 when the server reports
     * verifyStatus 3, -2 for error codes 10002 and 10003, and -1 for any other failure.
     */
    override fun onHandleIdcardResult(
        frontBitmap: Bitmap, backBitmap: Bitmap, callback: (status: Int, errMsg: String?) -> Unit
    ) {
        XFTrackMgr.getInstance(this).trace(
            "click", "464.2.2.1.9819", traceParams
        )
        verifyHelper.uploadOCRData(object : Request.SuccessListener {
            override fun onSuccess(obj: JSONObject) {
                // Replaces the verifyInfo loaded in onCreate with the parsed server result, so
                // later reads see the newest status.
                verifyInfo = XFVerifyInfo.parse(obj.optJSONObject("result"), verifyHelper.subMmId)
                when (verifyInfo.verifyStatus) {
                    3 -> {
                        XFTrackMgr.getInstance(this@XFIDCardPhotoActivity).trace(
                            "click", "464.2.2.1.9820", traceParams
                        )
                        Log.d(TAG, "verifyIdCardResult: success")
                        callback(6, null)
                    }
                    else -> {
                        var reason: String? = verifyInfo.verifyMessage
                        // The callback gets the raw message, which may be null; the "unknown"
                        // fallback below only affects the tracking event and the log line.
                        callback(-1, reason)
                        reason = if (reason.isNullOrEmpty()) "unknown" else reason
                        // A copy is needed because traceParams is a read-only Map; adding reason
                        // here leaves the shared parameters unchanged.
                        val map = traceParams.toMutableMap()
                        map["reason"] = reason
                        XFTrackMgr.getInstance(this@XFIDCardPhotoActivity).trace(
                            "click", "464.2.2.1.9821", map
                        )
                        Log.d(TAG, "verifyIdCardResult: fail, reason = $reason")
                    }
                }
            }
        }, object : Request.ErrorListener {
            override fun onError(errCode: Int, errMessage: String?) {
                Log.d(TAG, "verifyIdCardResult: fail, reason = $errMessage")

                val map = traceParams.toMutableMap()
                map["reason"] = errMessage!!
                XFTrackMgr.getInstance(this@XFIDCardPhotoActivity).trace(
                    "click", "464.2.2.1.9821", map
                )

                when (errCode) {
                    // For example, errCode 10002 gives callback(-2, null) and 500 gives
                    // callback(-1, null); neither branch passes the server message on.
                    10003, 10002 -> {
                        callback(-2, null)
                    }
                    else -> {
                        callback(-1, null)
                    }
                }
            }
        }, object : Request.ParamsListener {
            // Called by the request to build its body, using the bitmaps captured by the enclosing
            // call, which are turned into bytes by bmp2byteArr.
            override fun getParams(): HashMap<String, String> {
                val params = HashMap<String, String>(2)
                // 身份证照片base64加密再加密
                try {
                    val frontByteArr = bmp2byteArr(frontBitmap)
                    val backByteArr = bmp2byteArr(backBitmap)
                    val photoUrlJson = prepareIdCardParams(frontByteArr, backByteArr)
                    // The JSON array text is encrypted with the AES key, whose encrypted form is
                    // sent below as publicKey so the receiver can decrypt it.
                    params["photoUrlJson"] = AESKeyUtil.encryptByAESKey(photoUrlJson.toString())
                } catch (e: JSONException) {
                    params["photoUrlJson"] = ""
                }
                // 版本号
                params["sdkVersion"] = "manual_version_1"
                // 版本来源
                params["sdkSource"] = "MANUAL"

                // Subscriptions flagged for the local key send AESKeyUtil's default encrypted key;
                // others encrypt it with the account's transfer key, which requires accountInfo to
                // be non-null.
                if (verifyHelper.subInfo.useLocalAESKey()) {
                    params["publicKey"] = AESKeyUtil.getEncryptAESKey()
                } else {
                    val publicKey = XFAccountMgr.getInstance().accountInfo!!.getTransferKey()
                    params["publicKey"] = AESKeyUtil.getEncryptAESKey(publicKey)
                }

                params["subMmId"] = verifyHelper.subMmId
                return params
            }
        })
    }

    /**
     * Produces a two-element array with the front first and the back second; each element holds
     * the NO_WRAP Base64 of the bytes (a single line with no breaks) and a type tag of "11" or
     * "12".
     */
    @Throws(JSONException::class)
    private fun prepareIdCardParams(frontByteArr: ByteArray, backByteArr: ByteArray): JSONArray {
        // 身份证（正面）
        val frontPhotoJson = JSONObject()
        // 照片进行Base64编码
        val frontBase64Result = Base64.encodeToString(
            frontByteArr, Base64.NO_WRAP
        )
        frontPhotoJson.put("file_base64_str", frontBase64Result)
        frontPhotoJson.put("type", "11")

        // 身份证（背面）
        val backPhotoJson = JSONObject()
        // 照片进行Base64编码
        val backBase64Result = Base64.encodeToString(
            backByteArr, Base64.NO_WRAP
        )
        backPhotoJson.put("file_base64_str", backBase64Result)
        backPhotoJson.put("type", "12")

        val photoUrlJsonArray = JSONArray()
        photoUrlJsonArray.put(frontPhotoJson)
        photoUrlJsonArray.put(backPhotoJson)

        return photoUrlJsonArray
    }

    /**
     * Maps the base class's action codes to tracking events; pairs such as 2 and 6 share one
     * event, and codes outside 1 to 8 send nothing.
     */
    override fun onActionClicked(actionType: Int) {
        val traceParams = mapOf(
            "productId" to verifyHelper.subInfo.productInfo.productId,
            "productType" to verifyHelper.subInfo.productInfo.showProductType
        )
        when (actionType) {
            1 -> {
                XFTrackMgr.getInstance(this).trace(
                    "click", "464.2.2.1.9807", traceParams
                )
            }
            2, 6 -> {
                XFTrackMgr.getInstance(this).trace(
                    "click", "464.2.2.1.9811", traceParams
                )
            }
            3, 7 -> {
                XFTrackMgr.getInstance(this).trace(
                    "click", "464.2.2.1.9810", traceParams
                )
            }
            4, 8 -> {
                XFTrackMgr.getInstance(this).trace(
                    "click", "464.2.2.1.9814", traceParams
                )
            }
            5 -> {
                XFTrackMgr.getInstance(this).trace(
                    "click", "464.2.2.1.9809", traceParams
                )
            }
        }
    }

    override fun onStatusChanged(status: Int) {
        // Status 6 is the same value the success path passes to callback; it returns RESULT_OK to
        // the caller and closes the screen.
        if (status == 6) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            // Other statuses only send view events; a status with no branch here, such as 5 or -1,
            // is ignored.
            when (status) {
                1, 2 -> {
                    XFTrackMgr.getInstance(this).trace(
                        "view", "464.2.2.1.9813", traceParams
                    )
                }
                3, 4 -> {
                    XFTrackMgr.getInstance(this).trace(
                        "view", "464.2.2.1.9818", traceParams
                    )
                }
                -4 -> {
                    XFTrackMgr.getInstance(this).trace(
                        "view", "464.2.2.1.9817", traceParams
                    )
                }
            }
        }
    }
}
