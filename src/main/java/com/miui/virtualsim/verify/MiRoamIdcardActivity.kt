/*
 * Runs an identity-card capture step on top of AuthIdcardActivity and uploads the two card images
 * through the VerifyMgr singleton. onCreate must run first, because it sets the lateinit
 * verifyInfo and the return-result flag that every later callback reads. onHandleIdcardResult
 * Base64-encodes both bitmaps into a JSON array, AES-encrypts it as a request parameter, and maps
 * the upload outcome to base-class status codes. After a successful scan or an OK result from the
 * manual photo screen, the activity either returns RESULT_OK to its caller or starts VerifyMgr's
 * target intent, then finishes.
 */
package com.miui.virtualsim.verify

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import com.miui.common.request.Request
import com.miui.virtualsim.R
import com.miui.virtualsim.library.auth.AuthIdcardActivity
import com.miui.virtualsim.utils.AESKeyUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MiRoamIdcardActivity : AuthIdcardActivity() {

    companion object {
        private val TAG = MiRoamIdcardActivity::class.java.simpleName
        private const val REQUEST_CODE_IDCARD_PHOTO = 1
    }

    private lateinit var verifyInfo: VerifyInfo
    /**
     * When true, a result goes back to the caller instead of the next screen being launched; it
     * defaults to false if the extra is absent.
     */
    private var shouldReturnResult = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shouldReturnResult = intent.getBooleanExtra("com.miui.virtualsim.flow.intent.extra.FLAG", false)
        // Throws IllegalStateException when VerifyMgr has no VerifyInfo, so later callbacks never
        // see an uninitialized verifyInfo.
        verifyInfo = VerifyMgr.getInstance().getVerifyInfo()
            ?: throw IllegalStateException("VerifyInfo[MiRoam] is null")
    }

    override fun onStartPreview(idcardSide: Int) {
        super.onStartPreview(idcardSide)
        // The manual-entry link is shown only when ocrUploadable equals 1; INVISIBLE hides it but
        // keeps its layout space.
        if (verifyInfo.ocrUploadable == 1) tvManual.visibility = View.VISIBLE
        else tvManual.visibility = View.INVISIBLE
    }

    override fun onHandleIdcardResult(
        frontBitmap: Bitmap,
        backBitmap: Bitmap,
        callback: (status: Int, errMsg: String?) -> Unit
    ) {
        VerifyMgr.getInstance().uploadOCRData(
            Request.SuccessListener {
                // Only verifyStatus 3 counts as success; any other value passes verifyMessage to
                // the callback as the error text.
                if (verifyInfo.verifyStatus == 3)  {
                    Log.d(TAG, "verifyIdCardResult: success")
                    callback(STATUS_DATA_SUCCESS, null)
                    // The label matches what onActionClicked will do next: OK returns a result,
                    // next launches the target intent.
                    if (shouldReturnResult) btnAction.setText(R.string.common_action_ok)
                    else btnAction.setText(R.string.common_action_next)
                } else {
                    callback(STATUS_DATA_ERROR, verifyInfo.verifyMessage)
                    // A null or empty message is logged as "unknown", so the log line always
                    // carries a reason.
                    val reason = verifyInfo.verifyMessage.let {
                        if (it.isNullOrEmpty()) "unknown" else it
                    }
                    Log.d(TAG, "verifyIdCardResult: fail, reason = $reason")
                }
            },
            Request.ErrorListener { errorCode, errorMsg ->
                // These two error codes switch to manual entry instead of reporting the message
                if (errorCode == 10003 || errorCode == 10002) {
                    callback(STATUS_DATA_ERROR_NET, null)
                } else {
                    callback(STATUS_DATA_ERROR, errorMsg)
                }
            },
            Request.ParamsListener {
                // The map is built only when the request asks for its parameters, and it holds a
                // single entry.
                HashMap<String, String>(1).apply {
                    try {
                        val photoParam = prepareIdCardParams(bmp2byteArr(frontBitmap), bmp2byteArr(backBitmap))
                        put("photoUrlJson", AESKeyUtil.encryptByAESKey(photoParam.toString()))
                    } catch (e: JSONException) {
                         put("photoUrlJson", "")
                    }
                }
            })
    }

    /**
     * Returns a two-element array, front first then back, with each image Base64-encoded with
     * NO_WRAP (no line breaks) and tagged with its type string.
     */
    @Throws(JSONException::class)
    private fun prepareIdCardParams(frontImage: ByteArray, backImage: ByteArray): JSONArray {
        val frontJson = JSONObject().apply {
            put("file_base64_str", Base64.encodeToString(frontImage, Base64.NO_WRAP))
            put("type", "11")
        }

        val backJson = JSONObject().apply {
            put("file_base64_str", Base64.encodeToString(backImage, Base64.NO_WRAP))
            put("type", "12")
        }

        return JSONArray().apply {
            put(frontJson)
            put(backJson)
        }
    }

    /**
     * Only STATUS_DATA_SUCCESS is handled here and consumed by returning true; every other status
     * falls through to the base class.
     */
    override fun onActionClicked(status: Int): Boolean {
        return when (status) {
            STATUS_DATA_SUCCESS -> {
                if (shouldReturnResult) setResult(Activity.RESULT_OK)
                else startActivity(VerifyMgr.getInstance().getTargetIntent(this))
                finish()
                true
            }
            else -> {
                super.onActionClicked(status)
            }
        }
    }

    /**
     * The result comes back through onActivityResult under REQUEST_CODE_IDCARD_PHOTO.
     */
    override fun onManualClicked() {
        startActivityForResult(Intent(this, MiRoamIdcardPhotoActivity::class.java),
            REQUEST_CODE_IDCARD_PHOTO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_IDCARD_PHOTO) {
            // Any result other than RESULT_OK, such as a cancel, leaves this screen open so the
            // user can scan again.
            if (resultCode == Activity.RESULT_OK) {
                if (shouldReturnResult) setResult(Activity.RESULT_OK)
                else startActivity(VerifyMgr.getInstance().getTargetIntent(this))
                finish()
            }
        }
    }

}
