/*
 * Starts an account login when none is active and reacts to its outcome through an account-manager
 * callback. Each outcome records a count event: login attempt, success, failure or cancel. A
 * failure or empty result shows a long toast, while a result bundle opens the account app's login
 * screen through the activity. The callback holds that activity only weakly, so it may already be
 * gone when the result arrives.
 */
package com.miui.flow.account

import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.accounts.OperationCanceledException
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.miui.flow.util.XFMiStatHelper
import com.miui.virtualsim.R
import com.miui.virtualsim.base.VirtualSimApp
import java.lang.ref.WeakReference

class XFLoginHelper {

    /**
     * Does nothing when already logged in; otherwise records the attempt and hands login a
     * callback bound to this activity.
     */
    fun actionLogin(activity: Activity) {
        if (!XFAccountMgr.getInstance().isLogin()) {
            XFMiStatHelper.recordCountEvent("xf_common_operator", "xf_login")
            XFAccountMgr.getInstance().login(MyAccountManagerCallback(activity))
        }
    }

    class MyAccountManagerCallback
    constructor(activity: Activity) : AccountManagerCallback<Bundle> {

        // A weak reference keeps a pending callback from holding a finished activity alive, so
        // get() may return null later.
        val reference: WeakReference<Activity> = WeakReference(activity)
        override fun run(future: AccountManagerFuture<Bundle>?) {
            try {
                // getResult blocks until the operation ends and throws on cancel or error, which
                // sends control to the catch below; a null future also yields null here and takes
                // the failure path.
                val result = future?.result
                if (result == null) {
                    XFMiStatHelper.recordCountEvent("xf_common_operator", "xf_login_fail")
                    // 未登录账号
                    Toast.makeText(VirtualSimApp.getInstance(), R.string.mm_no_login_account, Toast.LENGTH_LONG).show()
                } else {
                    val intent = Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN")
                    intent.setPackage("com.xiaomi.account")
                    // If the activity was already collected, no screen opens, yet success is still
                    // recorded below.
                    reference.get()?.startActivity(intent)

                    XFMiStatHelper.recordCountEvent("xf_common_operator", "xf_login_success")
                }
            } catch (e: Exception) {
                // Cancellation is only recorded, with no toast; every other exception is handled
                // the same as a null result.
                if (e is OperationCanceledException) {
                    XFMiStatHelper.recordCountEvent("xf_common_operator", "xf_login_cancel")
                    // 登录取消
                } else {
                    XFMiStatHelper.recordCountEvent("xf_common_operator", "xf_login_fail")
                    // 未登录账号
                    Toast.makeText(VirtualSimApp.getInstance(), R.string.mm_no_login_account, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
