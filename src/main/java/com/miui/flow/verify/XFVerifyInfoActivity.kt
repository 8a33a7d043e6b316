/*
 * Shows the name and ID number held for one sub, keyed by the SUBMMID intent extra, and drives the
 * confirm step of identity verification. onCreateAuthInfo loads the stored verify info and takes
 * either its raw OCR values or the AES-encrypted extras of the passed intent. showData adds a red
 * confirm label once and fills it and the retry text from that info. On confirm, statuses 0 to 6
 * post the encrypted name and ID to the server, and only a reply with status 7 refreshes the
 * account to look for a sensitive-information popup before opening the target intent. Any other
 * status goes straight to the popup or target, and a rescan result reloads the stored info and
 * redraws.
 */
package com.miui.flow.verify

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import com.google.gson.Gson
import com.miui.common.request.Request
import com.miui.flow.account.XFAccountMgr
import com.miui.flow.util.XFMiStatHelper
import com.miui.virtualsim.R
import com.miui.virtualsim.library.auth.AuthInfo
import com.miui.virtualsim.library.auth.AuthInfoActivity
import com.miui.virtualsim.utils.AESKeyUtil

import miuix.appcompat.app.AlertDialog

class XFVerifyInfoActivity : AuthInfoActivity() {
    companion object {
        /**
         * These two extras carry AES-encrypted values, which onCreateAuthInfo decrypts.
         */
        const val EXTRA_VERIFY_NAME = ".verify.intent.EXTRA_VERIFY_NAME"
        const val EXTRA_VERIFY_IDCARD = ".verify.intent.EXTRA_VERIFY_IDCARD"
        /**
         * Request code for the rescan; onActivityResult acts on it only together with RESULT_OK.
         */
        const val REQUEST_CODE_IDCARD = 1
    }

    /**
     * Replaced by the server reply on confirm and by the stored info after a rescan, so
     * needConfirm and startShowDialog always read the latest copy.
     */
    private lateinit var verifyInfo: XFVerifyInfo
    /**
     * Created on the first showData call; the null test keeps the label from being added twice.
     */
    private var tvConfirm: TextView? = null
    private lateinit var subMmId: String
    private lateinit var verifyHelper: XFVerifyHelper


    /**
     * Sets subMmId and verifyHelper, which every later method uses, so it must run first; it
     * throws if the sub has no stored verify info.
     */
    override fun onCreateAuthInfo(data: Intent): AuthInfo {
        subMmId = getIntent().getStringExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID")
        verifyHelper = XFVerifyHelper(subMmId)
        verifyInfo = verifyHelper.getSubInfo().verifyInfo ?: throw IllegalStateException("VerifyInfo[subMmId=${subMmId}] is null")

        // When OCR info exists and the raw name is set, the stored values win and the intent
        // extras are ignored.
        if (verifyInfo.ocrInfo != null && verifyInfo.rawUserName != null) {
            return AuthInfo(verifyInfo.rawUserName, verifyInfo.rawIDNumber)
        }

        val encryptedUserName = data.getStringExtra(EXTRA_VERIFY_NAME)
        val encryptedIDNumber = data.getStringExtra(EXTRA_VERIFY_IDCARD)
        // A missing or empty extra becomes an empty string instead of being decrypted.
        val name = if (encryptedUserName.isNullOrEmpty()) "" else AESKeyUtil.decryptByAESKey(encryptedUserName)
        val idcard = if (encryptedIDNumber.isNullOrEmpty()) "" else AESKeyUtil.decryptByAESKey(encryptedIDNumber)
        return AuthInfo(name, idcard)
    }

    override fun showData(authInfo: AuthInfo) {
        super.showData(authInfo)

        // 初始化标签
        if (tvConfirm == null) {
            //调整布局
            val dm = DisplayMetrics()
            // The metrics convert the dp margins below to pixels.
            windowManager.defaultDisplay.getMetrics(dm)

            tvConfirm = TextView(this)
            tvConfirm!!.setTextColor(Color.parseColor("#F22424"))
            tvConfirm!!.setTextSize(
                TypedValue.COMPLEX_UNIT_SP, 13f
            )
            tvConfirm!!.setLines(1)
            tvConfirm!!.gravity = Gravity.CENTER

            val layout = findViewById<LinearLayout>(R.id.auth_bottom_parent)
            val param = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // For example, at density 3.0, 54dp gives 162 px and 14.5dp gives 43.5, which toInt
            // truncates to 43.
            param.marginStart = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 54f, dm
            ).toInt()
            param.bottomMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 14.5f, dm
            ).toInt()
            param.marginEnd = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 54f, dm
            ).toInt()
            // Index 0 places the label before the existing children of the bottom area.
            layout.addView(
                tvConfirm, 0, param
            )

            // The underline is added only once, together with the label, so repeated showData
            // calls don't touch the flags again.
            tvRetry.paint.flags = tvRetry.paint.flags or Paint.UNDERLINE_TEXT_FLAG
        }

        val confirm = verifyInfo.confirmInformation
        if (!confirm.isNullOrEmpty()) {
            tvConfirm!!.visibility = View.VISIBLE
            tvConfirm!!.text = confirm
            // The size range runs from 1 px up to the current 13sp size in pixels, so long text
            // shrinks to fit the single line but never grows.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                tvConfirm!!, 1, tvConfirm!!.textSize.toInt(), 1, TypedValue.COMPLEX_UNIT_PX
            )
        } else {
            // GONE rather than INVISIBLE, so an empty message takes no space.
            tvConfirm!!.visibility = View.GONE
        }

        val retry = verifyInfo.wrongInformation
        if (!retry.isNullOrEmpty()) {
            tvRetry.text = retry
        } else {
            // Falls back to the default rescan text when the server sent none.
            tvRetry.setText(R.string.auth_user_rescan)
        }
    }

    /**
     * Statuses 0 to 6 need a server confirm; any other value, 7 included, skips straight to
     * startShowDialog.
     */
    override fun needConfirm(): Boolean {
        return when (verifyInfo.verifyStatus) {
            0, 1, 2, 3, 4, 5, 6 -> true
            else -> false
      }
    }

    override fun onRetryClick() {
        val intent = Intent(this, XFIDCardScanActivity::class.java)
        // The same SUBMMID is passed on so the scan works on this sub; its result comes back
        // through onActivityResult.
        intent.putExtra("com.miui.virtualsim.flow.intent.extra.FLAG", true)
        intent.putExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID", verifyHelper.getSubMmId())
        startActivityForResult(intent, REQUEST_CODE_IDCARD)

        XFMiStatHelper.recordCountEvent(
            "xf_idcard_operator",
            "xf_idcard_rescan"
        )
    }

    override fun onConfirmClick(authInfo: AuthInfo) {
        if (needConfirm()) {
            verifyHelper.verifyConfirm(
                Request.SuccessListener { response ->
                    val result = response.optJSONObject("result")
                    // The reply replaces verifyInfo, so the status, message, dialog info and
                    // callPhase1 used below all come from the server.
                    verifyInfo = XFVerifyInfo.parse(
                        result, verifyHelper.getSubMmId()
                    )
                    // Only status 7 moves on; any other status shows the server's verifyMessage
                    // and stays on this screen.
                    if (verifyInfo.verifyStatus == 7) {
                        XFAccountMgr.getInstance().refreshAccountInfo(
                            Request.SuccessListener { response -> // check sensitive info popup
                                val accountResult = response.optJSONObject("result") ?: return@SuccessListener
                                val dialogJsonObj =
                                    accountResult.optJSONObject("sensitiveInformationPopUp")
                                if (dialogJsonObj != null) {
                                    // Gson maps the popup JSON into DialogInfo and stores it on
                                    // verifyInfo so startShowDialog can read it.
                                    val dialogInfo = Gson().fromJson(
                                        dialogJsonObj.toString(),
                                        XFVerifyInfo.DialogInfo::class.java
                                    )
                                    verifyInfo.dialogInfo = dialogInfo
                                    startShowDialog()
                                } else {
                                    startActivity(
                                        verifyHelper.getTargetIntent(
                                            verifyInfo.callPhase1, verifyInfo
                                        )
                                    )
                                    finish()
                                }
                            })
                        } else {
                            showError(verifyInfo.verifyMessage)
                    }
                },
                Request.ErrorListener { errorCode, errMsg ->
                    showError(errMsg)
                },
                Request.ParamsListener {
                    val map = HashMap<String, String>(2)

                    // Name and ID are AES-encrypted; the key itself goes either as transferKey or,
                    // encrypted with the account's transferKey, as publicKey, depending on
                    // useLocalAESKey.
                    map["userName"] = AESKeyUtil.encryptByAESKey(authInfo.userName)
                    map["identityNumber"] = AESKeyUtil.encryptByAESKey(authInfo.iDNumber)
                    if (verifyHelper.getSubInfo().useLocalAESKey()) {
                        map["transferKey"] = AESKeyUtil.getEncryptAESKey()
                    } else {
                        map["publicKey"] = AESKeyUtil.getEncryptAESKey(
                            XFAccountMgr.getInstance().accountInfo!!.transferKey
                        )
                    }
                    map.put("subMmId", verifyHelper.getSubMmId())
                    map
                })
        } else {
            startShowDialog()
        }
    }

    /**
     * The popup appears only when dialog info, msg and title are all present; otherwise it goes
     * straight to the target and finishes.
     */
    private fun startShowDialog() {
        val dialogInfo = verifyInfo.dialogInfo
        if (dialogInfo != null && dialogInfo.msg != null && dialogInfo.title != null) {
            val tips = StringBuilder()
            // Joins the lines with a newline between them and none at the end, so ["a","b"]
            // becomes "a\nb".
            for (i in 0 until dialogInfo.msg.size) {
                tips.append(dialogInfo.msg[i])
                if (i < dialogInfo.msg.size - 1) {
                    tips.append("\n")
                }
            }
            // Not cancelable, so the user must choose: the right button proceeds to the target,
            // the left one only finishes.
            AlertDialog.Builder(
                this
            ).setTitle(dialogInfo.title)
                .setMessage(tips.toString()).setCancelable(false)
                .setPositiveButton(dialogInfo.rightButton, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        startActivity(
                            verifyHelper.getTargetIntent(
                                verifyInfo.callPhase1,
                                verifyInfo
                            )
                        )
                        finish()
                    }
                })
                .setNegativeButton(dialogInfo.leftButton, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        finish()
                    }
                })
                .create().show()
        } else {
            startActivity(
                verifyHelper.getTargetIntent(
                    verifyInfo.callPhase1, verifyInfo
                )
            )
            finish()
        }
    }

    /**
     * Other request codes and cancelled scans are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // rescan idcard
        if (requestCode == REQUEST_CODE_IDCARD && resultCode == Activity.RESULT_OK) {
            // refresh local data with new ocr info
            val newVerifyInfo = verifyHelper.getSubInfo().verifyInfo
                ?: throw IllegalStateException("VerifyInfo[subMmId=${verifyHelper.getSubMmId()}] is null")
            this.verifyInfo = newVerifyInfo
            val rawUserName = verifyInfo.rawUserName
            val rawIDNumber = verifyInfo.rawIDNumber
            // showData reuses the existing label here, since tvConfirm is already set.
            showData(AuthInfo(rawUserName, rawIDNumber))
        }
    }
}
