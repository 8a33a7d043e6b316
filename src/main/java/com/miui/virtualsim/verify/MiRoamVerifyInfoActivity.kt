/*
 * Shows a decrypted name and ID number from the VerifyInfo that VerifyMgr holds, inside the
 * AuthInfoActivity confirm screen. The user can confirm them or retake them through
 * MiRoamIdcardActivity. Confirming either sends an encrypted confirm request first or goes
 * straight to startOcr. startOcr may show a non-cancelable dialog, then launches VerifyMgr's
 * target intent and finishes. The verifyInfo field is the state every handler reads, and it is
 * only reassigned after a status refresh.
 */
package com.miui.virtualsim.verify

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.miui.common.request.Request
import com.miui.virtualsim.library.auth.AuthInfo
import com.miui.virtualsim.library.auth.AuthInfoActivity
import com.miui.virtualsim.utils.AESKeyUtil
import miuix.appcompat.app.AlertDialog
import org.json.JSONObject

class MiRoamVerifyInfoActivity : AuthInfoActivity() {
    companion object {
        const val REQUEST_CODE_IDCARD = 1
    }

    private var verifyInfo: VerifyInfo? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // Handlers below read this held reference, not the manager, until a refresh reassigns it.
        verifyInfo = VerifyMgr.getInstance().verifyInfo
        if (VerifyMgr.getInstance().verifyInfo == null) {
            finish()
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateAuthInfo(data: Intent): AuthInfo {
        // Stored values are AES-encrypted, so they are decrypted before display.
        return AuthInfo(AESKeyUtil.decryptByAESKey(verifyInfo?.userName), AESKeyUtil.decryptByAESKey(verifyInfo?.identityNumber))
    }

    override fun onRetryClick() {
        val intent = Intent(this, MiRoamIdcardActivity::class.java)
        intent.putExtra("com.miui.virtualsim.flow.intent.extra.FLAG", true)
        // The result comes back to onActivityResult under REQUEST_CODE_IDCARD.
        startActivityForResult(intent, REQUEST_CODE_IDCARD)
    }

    // Statuses 0 to 6 need a confirmation request before going on
    override fun needConfirm(): Boolean {
        return verifyInfo?.verifyStatus == 0 || verifyInfo?.verifyStatus == 1 ||
                verifyInfo?.verifyStatus == 2 || verifyInfo?.verifyStatus == 3 ||
                verifyInfo?.verifyStatus == 4 || verifyInfo?.verifyStatus == 5 ||
                verifyInfo?.verifyStatus == 6
    }

    override fun onConfirmClick(authInfo: AuthInfo) {
        if (needConfirm()) {
            VerifyMgr.getInstance().verifyConfirm(Request.SuccessListener {
                // After confirmation, only status 7 counts as success, read from the held
                // verifyInfo. The refresh then replaces it before startOcr runs.
                if (verifyInfo?.verifyStatus == 7) {
                    VerifyMgr.getInstance().refreshVerifyStatus(Request.SuccessListener {
                        verifyInfo = VerifyMgr.getInstance().verifyInfo
                        startOcr()
                    }, Request.ErrorListener { _, _ ->
                        finish()
                    })
                } else {
                    // Any other status shows the held server message, and nothing is shown when
                    // that message is null.
                    verifyInfo?.verifyMessage?.let { showError(it) }
                }
            }, Request.ErrorListener { _, _ ->
                verifyInfo?.verifyMessage?.let { showError(it) }
            }, Request.ParamsListener {
                val params = HashMap<String, String>(2)
                // Values are re-encrypted for sending, the reverse of onCreateAuthInfo.
                params["userName"] = AESKeyUtil.encryptByAESKey(authInfo.userName)
                params["identityNumber"] = AESKeyUtil.encryptByAESKey(authInfo.iDNumber)
                params
            })
        } else {
            startOcr()
        }
    }

    fun startOcr() {
        // The dialog needs dialogInfo, msg and title all non-null. If any of them is missing,
        // control falls through to the direct launch below.
        verifyInfo?.dialogInfo?.let {
            it.msg?.let { msg ->
                it.title?.let { title ->
                    val sb = StringBuilder()
                    // Joins the lines with no trailing newline, so ["A","B"] gives "A\nB".
                    msg.forEachIndexed { index: Int, s: String ->
                        sb.append(s)
                        if (index < msg.size - 1) {
                            sb.append("\n")
                        }
                    }
                    val activity: Activity = this
                    AlertDialog.Builder(this)
                            .setTitle(it.title)
                            .setMessage(sb.toString())
                            .setCancelable(false)
                            .setPositiveButton(it.rightButton, DialogInterface.OnClickListener { dialog, which ->
                                activity.startActivity(VerifyMgr.getInstance().getTargetIntent(activity))
                                activity.finish()
                            })
                            .setNegativeButton(it.leftButton, DialogInterface.OnClickListener { dialog, which ->
                                finish()
                            }).create().show()
                    // Skips the direct launch, so only the dialog buttons launch or finish.
                    return
                }
            }
        }
        startActivity(VerifyMgr.getInstance().getTargetIntent(this))
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_IDCARD && resultCode == Activity.RESULT_OK) {
            // After a successful retake, the form is refilled from the held verifyInfo, and the
            // result Intent is not read.
            showData(AuthInfo(AESKeyUtil.decryptByAESKey(verifyInfo?.userName), AESKeyUtil.decryptByAESKey(verifyInfo?.identityNumber)))
        }
    }
}
