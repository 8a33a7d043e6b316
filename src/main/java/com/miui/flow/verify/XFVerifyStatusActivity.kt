package com.miui.flow.verify

import android.os.Bundle
import com.miui.flow.account.XFAccountMgr
import com.miui.virtualsim.library.auth.AuthInfo
import com.miui.virtualsim.library.auth.AuthStatus
import com.miui.virtualsim.library.auth.AuthStatusActivity

/**
 * Result page of the XF identity check for one sub account (extra SUBMMID): passed, waiting for
 * manual review, or failed with the server's message, and the masked name that was checked.
 */
class XFVerifyStatusActivity : AuthStatusActivity() {
    private lateinit var verifyInfo: XFVerifyInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, which asks for the status and info right away.
        val subMmId = intent.getStringExtra("com.miui.virtualsim.flow.intent.extra.SUBMMID")
        verifyInfo = XFAccountMgr.getInstance().findSubInfo(subMmId)?.verifyInfo
            ?: throw IllegalStateException("VerifyInfo[subMmId=$subMmId] is null")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateAuthStatus(): AuthStatus {
        // The verified statuses are those XFVerifyInfo.isVerified counts; 20 waits for a person.
        return when {
            verifyInfo.isVerified -> AuthStatus(STATUS_SUCCESS, null)
            verifyInfo.verifyStatus == 20 -> AuthStatus(STATUS_MANUAL, verifyInfo.verifyMessage)
            else -> AuthStatus(STATUS_FAIL, verifyInfo.verifyMessage)
        }
    }

    override fun onCreateAuthInfo(): AuthInfo {
        return AuthInfo(verifyInfo.rawUserName, verifyInfo.rawIDNumber)
    }
}
