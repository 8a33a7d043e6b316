/*
 * Builds the verification result screen by turning the VerifyInfo held by VerifyMgr into the
 * status and identity values that AuthStatusActivity asks for. verifyInfo is assigned before
 * super.onCreate, so it is already set if the base class calls the two overrides from there.
 */
package com.miui.virtualsim.verify

import android.os.Bundle
import com.miui.virtualsim.library.auth.AuthInfo
import com.miui.virtualsim.library.auth.AuthStatus
import com.miui.virtualsim.library.auth.AuthStatusActivity
import com.miui.virtualsim.utils.AESKeyUtil

class MiRoamVerifyStatusActivity: AuthStatusActivity() {
    private lateinit var verifyInfo: VerifyInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        // Stops with IllegalStateException when VerifyMgr holds no VerifyInfo.
        verifyInfo = VerifyMgr.getInstance().verifyInfo ?: throw IllegalStateException("VerifyInfo[MiRoam] is null")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateAuthStatus(): AuthStatus {
        // Statuses 11 and 23 give STATUS_SUCCESS with no message, and 20 gives STATUS_MANUAL. Any
        // other value, such as 0, gives STATUS_FAIL; both of these carry verifyMessage.
        return when(verifyInfo.verifyStatus) {
            11,
            23 -> {
                AuthStatus(STATUS_SUCCESS, null)
            }
            20 -> {
                AuthStatus(STATUS_MANUAL, verifyInfo.verifyMessage)
            }
            else -> {
                AuthStatus(STATUS_FAIL, verifyInfo.verifyMessage)
            }
        }
    }

    override fun onCreateAuthInfo(): AuthInfo {
        // The name and ID number are stored encrypted and are decrypted here with AESKeyUtil.
        val name = AESKeyUtil.decryptByAESKey(verifyInfo.userName)
        val id = AESKeyUtil.decryptByAESKey(verifyInfo.identityNumber)
        return AuthInfo(name, id)
    }
}
