/*
 * Runs a face-liveness check for one subscription on top of AuthLivenessActivity and records a
 * count event for each status it reports. onCreate has to run first: it builds the verify helper
 * from the SUBMMID extra and loads that subscription's stored verify info, throwing if there is
 * none. When the base class hands over a liveness result, onHandleLivenessResult packs the delta
 * and chosen images into an AES-encrypted payload. It sends that payload through
 * verifyHelper.verifyLiving and turns the server's verify status into a callback status code.
 * Statuses 7 and 8 then decide where the action button and back navigation lead.
 */
package com.miui.flow.verify

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.widget.Toast
import com.google.gson.Gson
import com.miui.common.request.Request
import com.miui.common.utils.ShortcutUtils
import com.miui.flow.account.XFAccountMgr
import com.miui.flow.entry.XFRouterActivity
import com.miui.flow.main.XFMainActivity
import com.miui.flow.util.XFMiStatHelper
import com.miui.flow.util.XFPrefUtils
import com.miui.flow.util.XFTrackMgr
import com.miui.virtualsim.R
import com.miui.virtualsim.library.auth.AuthLivenessActivity
import com.miui.virtualsim.utils.AESKeyUtil
import com.miui.virtualsim.utils.PermissionUtils

class XFLivenessActivity: AuthLivenessActivity(){

    /**
     * Delays the success and manual-review callbacks by 500 ms, after the shortcut has been
     * attempted.
     */
    private var handler = Handler()

    /**
     * Starts as the stored info and is replaced by the parsed server result, so onActionClicked
     * reads the latest status.
     */
    private lateinit var verifyInfo: XFVerifyInfo
    private lateinit var verifyHelper: XFVerifyHelper

    companion object{
        private val TAG: String = XFLivenessActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setExtraHorizontalPaddingEnable(false)
        super.onCreate(savedInstanceState)
        val subMmId = intent.getStringExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID")
        verifyHelper = XFVerifyHelper(subMmId)
        // The Elvis throw lets every later use treat verifyInfo as non-null; a missing extra still
        // reaches the helper as a null subMmId.
        verifyInfo = verifyHelper.subInfo.verifyInfo
            ?: throw IllegalStateException("VerifyInfo[subMmId=$subMmId] is null")
        XFMiStatHelper.recordCountEvent("xf_liveness_operator", "xf_liveness_init")
    }

    override fun onStatusChanged(status: Int) {
        super.onStatusChanged(status)
        // Negative statuses count as init failures, with -3 and -4 both reported as a camera
        // reason; any status not listed records nothing.
        when (status) {
            -1 ->
                XFMiStatHelper.recordCountEvent("xf_liveness_operator", "xf_liveness_init_fail",
                        XFMiStatHelper.getParams("reason", "permission"))
            -2 ->
                XFMiStatHelper.recordCountEvent("xf_liveness_operator", "xf_liveness_init_fail",
                        XFMiStatHelper.getParams("reason", "auth1"))
            -3, -4 ->
                XFMiStatHelper.recordCountEvent("xf_liveness_operator", "xf_liveness_init_fail",
                        XFMiStatHelper.getParams("reason", "camera"))
            -5 ->
                XFMiStatHelper.recordCountEvent("xf_liveness_operator", "xf_liveness_init_fail",
                        XFMiStatHelper.getParams("reason", "auth2"))
            // Status 4 counts both the init success and the start of liveness, while 6 counts
            // liveness success and the start of server verification.
            4 -> {
                XFMiStatHelper.recordCountEvent("xf_liveness_operator", "xf_liveness_init_success")
                XFMiStatHelper.recordCountEvent("xf_liveness_operator", "xf_liveness")
            }
            6 -> {
                XFMiStatHelper.recordCountEvent("xf_liveness_operator", "xf_liveness_success")
                XFMiStatHelper.recordCountEvent("xf_liveness_operator", "xf_liveness_verify")
            }
        }
    }

    override fun onLivenessFailure(data: Bundle) {
        super.onLivenessFailure(data)
        // The reason comes from the bundle's "result" string and may be null.
        XFMiStatHelper.recordCountEvent("xf_liveness_operator", "xf_liveness_fail",
            XFMiStatHelper.getParams("reason", data.getString("result")))
    }

    override fun onHandleLivenessResult(liveResultData: Bundle, callback: (Int, String?) -> Unit) {
        // The ParamsListener supplies the request body, and exactly one of the success or error
        // listeners turns the outcome into a callback code.
        verifyHelper.verifyLiving(Request.SuccessListener { response ->
            val resultJson = response.optJSONObject("result")
            // optJSONObject yields null when "result" is missing or not an object, and parse
            // receives that null as is.
            verifyInfo = XFVerifyInfo.parse(resultJson, verifyHelper.subMmId)
            // 11: verified, 20: waiting for manual approval, 5: attempts over limit
            if (verifyInfo.verifyStatus == 11) {
                Log.d(TAG, "verifyLiveResult: success")
                XFMiStatHelper.recordCountEvent("xf_liveness_operator", "xf_liveness_verify_success")
                // Only verified and manual-review results remember this subscription as expanded
                // and try to add a home-screen shortcut.
                XFPrefUtils.putString("subinfo.expanded", verifyHelper.subMmId)
                createShortcut()
                handler.postDelayed({callback(7, null)}, 500)
            } else if (verifyInfo.verifyStatus == 20) {
                Log.d(TAG, "verifyLiveResult: manual")
                XFMiStatHelper.recordCountEvent("xf_liveness_operator", "xf_liveness_manual")
                XFPrefUtils.putString("subinfo.expanded", verifyHelper.subMmId)
                createShortcut()
                handler.postDelayed(
                        {callback(8, verifyInfo.verifyMessage)}, 500)
            } else if (verifyInfo.verifyStatus == 5) {
                Log.d(TAG, "verifyLiveResult: fail as overlimit")
                XFMiStatHelper.recordCountEvent("xf_liveness_operator", "xf_liveness_verify_fail",
                        XFMiStatHelper.getParams("reason", "overlimit"))
                // An over-limit result reports -9 at once, without the 500 ms delay.
                callback(-9, verifyInfo.verifyMessage)
            } else {
                // Any other status reports -7 with the server message, including codes not named
                // above; the recorded reason falls back to "unknown" when the message is null or
                // empty.
                callback(-7, verifyInfo.verifyMessage)
                var params: Map<String, String>
                if (!TextUtils.isEmpty(verifyInfo.verifyMessage)) {
                    Log.d(TAG, "verifyLiveResult: fail as ${verifyInfo.verifyMessage}")
                    params = XFMiStatHelper.getParams("reason", verifyInfo.verifyMessage!!)
                } else {
                    Log.d(TAG, "verifyLiveResult: fail as unknown reason")
                    params = XFMiStatHelper.getParams("reason", "unknown")
                }
                XFMiStatHelper.recordCountEvent("xf_liveness_operator", "xf_liveness_verify_fail", params)
            }
        }, Request.ErrorListener { code, message ->
            Log.d(TAG, "verifyLiveResult: fail as $message")
            XFMiStatHelper.recordCountEvent("xf_liveness_operator", "xf_liveness_verify_fail",
                XFMiStatHelper.getParams("reason", message))
            // Error codes 10002 and 10003 map to -8 and every other error maps to -7, with no
            // message in either case.
            if (code == 10003 || code == 10002) callback(-8, null) else callback(-7, null)
        }, Request.ParamsListener {
            val params = HashMap<String, String>()
            val delta = liveResultData.getString("delta")
            // The delta string must be present, or the !! throws while the request is being built.
            params["delta"] = delta!!

            // Unchecked cast: the bundle is expected to hold a map from image name to raw bytes.
            val images = liveResultData.getSerializable("images") as Map<String, ByteArray>
            val needImages = listOf("image_env", "image_action1", "image_action3", "image_action2")
            for (entry in images.keys) {
                // image_best is sent under the key live_image, and the four env/action images keep
                // their own names; other keys, and null or empty arrays, are dropped.
                if ("image_best".equals(entry, true)) {
                    val bestImg = images["image_best"]
                    if (bestImg != null && bestImg.isNotEmpty()) {
                        val base64BestImg = Base64.encodeToString(bestImg, Base64.NO_WRAP)
                        params["live_image"] = base64BestImg
                    }
                } else if (needImages.contains(entry)) {
                    val img = images[entry]
                    if (img != null && img.isNotEmpty()) {
                        val base64Img = Base64.encodeToString(img, Base64.NO_WRAP)
                        params[entry] = base64Img
                    }
                }
            }
            // The whole map of Base64 images is serialized to JSON and encrypted into one
            // imageData field, next to fixed SDK identifiers.
            val imageDataStr = Gson().toJson(params)
            val serverParams = HashMap<String, String>()
            val imageData = AESKeyUtil.encryptByAESKey(imageDataStr)
            serverParams["imageData"] = imageData
            serverParams["sdkVersion"] = "mi_pay_version_1"
            serverParams["sdkSource"] = "MI_PAY"

            // The session key is either encrypted locally or encrypted with the signed-in
            // account's transferKey; the second path needs account info, or !! throws.
            if (verifyHelper.subInfo.useLocalAESKey()) {
                val publicKey = AESKeyUtil.getEncryptAESKey()
                serverParams["publicKey"] = publicKey
            } else {
                val xiaomiAccount = XFAccountMgr.getInstance().accountInfo!!
                val publicKey = AESKeyUtil.getEncryptAESKey(xiaomiAccount.transferKey)
                serverParams["publicKey"] = publicKey
            }

            val subMmId = verifyHelper.subMmId
            serverParams["subMmId"] = subMmId!!
            serverParams
        })
    }

    private fun createShortcut() {
        // The view is traced before the permission check, so it is logged whether or not a
        // shortcut follows.
        XFTrackMgr.getInstance(this).trace("view", "464.2.3.1.12114", mapOf("type" to "authLiveness"))
        if (PermissionUtils.hasShortcutPermission(this)) {
            val param = mapOf("type" to "verify")
            try {
                ShortcutUtils.createShortcut(this, R.string.mm_app_name, R.drawable.mm_app_icon,
                    XFRouterActivity::class.java.name, "com.miui.virtualsim.shortcut.id.SHORTCUT_ID_MIHOME")
                Toast.makeText(this, R.string.xf_verify_shortcut, Toast.LENGTH_LONG).show()
            } catch (e: IllegalStateException) {
                XFTrackMgr.getInstance(this).trace("view", "464.2.3.1.12115",
                    mapOf("type" to "authLiveness", "reason" to e.localizedMessage))
                e.printStackTrace()
            }
        } else {
            XFTrackMgr.getInstance(this).trace("view", "464.2.3.1.12115",
                mapOf("type" to "authLiveness", "reason" to "permission"))
        }
    }

    override fun onActionClicked(status: Int): Boolean {
        // 7 and 8 are the codes the result callback sends for verified and manual-review outcomes.
        if (status == 7 || status == 8) {
            // verified or waiting for manual approval: go on to the next step
            val phase1Call = verifyInfo.getCallPhase1()
            // The next screen is picked from the phase-1 call of the freshly parsed verify info.
            val intent = verifyHelper.getTargetIntent(phase1Call, verifyInfo)
            intent.putExtra("com.miui.virtualsim.flow.intent.extra.FLAG", true)
            startActivity(intent)
            // Finishing removes the liveness screen, so back from the next step does not return
            // here.
            finish()
            return true
        } else {
            return super.onActionClicked(status)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean{
        // The toolbar home button follows the same path as the system back button.
        if (item.itemId == android.R.id.home) {
            actionBack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        actionBack()
    }

    private fun actionBack(){
        // After success or manual review, back goes to XFMainActivity with CLEAR_TOP, which drops
        // activities above an existing instance; otherwise this screen just finishes.
        if (status == 7 || status == 8) {
            var backIntent = Intent(this, XFMainActivity::class.java)
            backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(backIntent)
        } else
            finish()
    }
}
