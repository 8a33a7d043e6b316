/*
 * Runs the liveness check of the MiRoam verification flow through AuthLivenessActivity hooks.
 * onHandleLivenessResult turns the liveness Bundle into one AES-encrypted imageData parameter and
 * sends it with VerifyMgr.verifyLiveness. It then maps verifyStatus to a callback status.
 * onActionClicked closes the screen after success or manual verification.
 */
package com.miui.virtualsim.verify

import android.os.Bundle
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.miui.common.request.Request
import com.miui.virtualsim.library.auth.AuthLivenessActivity
import com.miui.virtualsim.utils.AESKeyUtil

class MiRoamLivenessActivity : AuthLivenessActivity() {

    companion object {
        private val TAG = MiRoamLivenessActivity::class.java.simpleName
    }

    private lateinit var verifyInfo: VerifyInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is set before super.onCreate, so it is already in effect when the base onCreate
        // runs.
        setExtraHorizontalPaddingEnable(false)
        super.onCreate(savedInstanceState)
        verifyInfo = VerifyMgr.getInstance().verifyInfo
                ?: throw IllegalStateException("VerifyInfo[MiRoam] is null")
    }

    override fun onHandleLivenessResult(
            liveResultData: Bundle,
            callback: (status: Int, errMsg: String?) -> Unit
    ) {
        VerifyMgr.getInstance().verifyLiveness(Request.SuccessListener {
            // The status is read from the VerifyInfo captured in onCreate. 11 means success, 20
            // means manual verification with verifyMessage, 5 reports STATUS_DATA_ERROR_LIMIT, and
            // any other value reports STATUS_DATA_ERROR.
            if (verifyInfo.verifyStatus == VERIFY_SUCCESS) {
                Log.d(TAG, "verifyLivenessResult: success")
                callback.invoke(STATUS_DATA_SUCCESS, null)
            } else if (verifyInfo.verifyStatus == 20) {//manual_verification
                Log.d(TAG, "verifyLiveResult: manual")
                callback.invoke(STATUS_DATA_MANUAL, verifyInfo.verifyMessage)
            } else if (verifyInfo.verifyStatus == PRE_IDENTITY_CHECK_PROCESSING) {
                Log.d(TAG, "verifyLiveResult: fail as overlimit")
                callback.invoke(STATUS_DATA_ERROR_LIMIT, verifyInfo.verifyMessage)
            } else {
                callback.invoke(STATUS_DATA_ERROR, verifyInfo.verifyMessage)
                Log.d(TAG, "verifyLivenessResult: fail, reason = ${if (verifyInfo.verifyMessage.isNullOrEmpty()) "unknown" else verifyInfo.verifyMessage}")
            }
        }, Request.ErrorListener { code, error ->
            if (code == 10003 || code == 10002) {
                // Codes 10003 and 10002 map to STATUS_DATA_ERROR_NET; any other code forwards its
                // error text.
                callback.invoke(STATUS_DATA_ERROR_NET, null)
            } else {
                callback.invoke(STATUS_DATA_ERROR, error)
            }
        }, Request.ParamsListener {
            var params = HashMap<String, String>()
            params["delta"] = liveResultData.getString("delta")
                    ?: ""
            // The images map is filtered. image_best is renamed live_image, and the four keys in
            // imageKeys keep their names. Empty arrays and all other keys are left out. For
            // example, keys image_best, image_env and image_x yield only live_image and image_env.
            val imageData: Map<String, ByteArray> = liveResultData.getSerializable("images") as Map<String, ByteArray>
            var imageKeys = listOf("image_env", "image_action1", "image_action3", "image_action2")
            for (key in imageData.keys) {
                if ("image_best".equals(key, true))
                    imageData["image_best"]?.let {
                        if (it.isNotEmpty()) {
                            val encodeData = Base64.encodeToString(it, Base64.NO_WRAP)
                            params["live_image"] = encodeData
                        }
                    }
                else if (key in imageKeys) {
                    imageData[key]?.let {
                        if (it.isNotEmpty()) {
                            val encodeData = Base64.encodeToString(it, Base64.NO_WRAP)
                            params[key] = encodeData
                        }
                    }
                }
            }
            // The filtered images are sent as a single imageData parameter holding the encrypted
            // Gson JSON.
            var map = HashMap<String, String>()
            map["imageData"] = AESKeyUtil.encryptByAESKey(Gson().toJson(params))
            map
        })
    }

    /**
     * Success and manual results consume the click by finishing the activity; other statuses fall
     * back to the base handling.
     */
    override fun onActionClicked(status: Int): Boolean {
        return if (status == STATUS_DATA_SUCCESS || status == STATUS_DATA_MANUAL) {
            finish()
            true
        } else {
            super.onActionClicked(status)
        }
    }
}

/**
 * These file-private values are compared with verifyStatus in onHandleLivenessResult.
 */
private val VERIFY_SUCCESS = 11
private val PRE_IDENTITY_CHECK_PROCESSING = 5
