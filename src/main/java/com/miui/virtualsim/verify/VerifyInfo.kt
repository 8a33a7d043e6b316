/*
 * Holds a verification result built from a JSONObject by parse. Parse fills the popup DialogInfo
 * through Gson from a nested object. Missing keys fall back to the org.json opt defaults: 0 for
 * ints and an empty string for strings.
 */
package com.miui.virtualsim.verify

import android.text.TextUtils
import com.google.gson.Gson
import org.json.JSONObject

class VerifyInfo(
    var verifyStatus: Int,
    var verifyMessage: String,
    var callPhase: String,
    var userName: String,
    var identityNumber: String,
    val ocrUploadable: Int = 0,
    // 敏感信息弹窗
    val dialogInfo: DialogInfo?) {

    /**
     * Gson fills these fields by name from the sensitiveInformationPopUp object, and keys that are
     * absent stay null.
     */
    class DialogInfo {
        var title: String? = null
        var msg: List<String>? = null
        var leftButton: String? = null
        var rightButton: String? = null
    }

    companion object {
        fun parse(json: JSONObject): VerifyInfo {
            val status = json.optInt("verifyStatus")
            val message = json.optString("verifyMessage")
            var callPhase = json.optString("callPhase")
            // callPhase1 is read when callPhase is missing or empty.
            if (TextUtils.isEmpty(callPhase)) {
                callPhase = json.optString("callPhase1")
            }
            val name = json.optString("userName")
            val id = json.optString("identityNumber")
            val uploadable = json.optInt("ocrUploadable")
            var dialogInfo: DialogInfo? = null
            // optJSONObject returns null when the key is missing or is not an object, which leaves
            // dialogInfo null.
            val dialogJson = json.optJSONObject("sensitiveInformationPopUp")
            if (dialogJson != null) {
                dialogInfo = Gson().fromJson(dialogJson.toString(), DialogInfo::class.java)
            }
            return VerifyInfo(status, message, callPhase, name, id, uploadable, dialogInfo)
        }
    }

}
