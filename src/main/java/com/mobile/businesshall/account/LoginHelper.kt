/*
 * Reports whether a Xiaomi account is present and starts the system add-account flow for the
 * "com.xiaomi" account type. requestLogin hands a callback to AccountManager.addAccount. When the
 * result bundle carries an "intent" entry, that activity is started from the application context.
 */
package com.mobile.businesshall.account

import android.accounts.AccountManager
import android.accounts.AccountManagerFuture
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.mobile.businesshall.R
import com.mobile.businesshall.common.ModuleApplication
import com.miui.common.utils.ToastUtils

class LoginHelper {
    companion object {
        fun isLoggedIn(): Boolean {
            // Uses the cached account lookup, so an account that has been cached counts as logged
            // in until the cache is cleared.
            return SystemAccountManager.instance.getXiaomiAccount() != null
        }

        fun requestLogin(runnable: Runnable? = null) {
            val app: Context = ModuleApplication.getApplicationContext()
            val am = AccountManager.get(app)
            am.addAccount(
                "com.xiaomi", null, null, null, null,
                { future: AccountManagerFuture<Bundle>? ->
                    try {
                        // Errors thrown here are swallowed by the inner catch. Exceptions, such as
                        // those from reading the future's result, reach the outer catch, which
                        // runs the optional runnable and then shows a cannot-login toast.
                        try {
                            val bnd = future?.result
                            val intent = bnd?.get("intent") as? Intent
                            if (intent != null) {
                                // NEW_TASK is needed because the activity is started from an
                                // application context rather than from an activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                ModuleApplication.getApplicationContext().startActivity(intent)
                            }
                        } catch (e: Error) {
                        }
                    } catch (e: Exception) {
                        try {
                            runnable?.run()
                        } catch (e: Throwable) {
                        }
                        val context = ModuleApplication.getApplicationContext()
                        val msg = context?.getString(R.string.bh_cannot_login_miacount)
                        ToastUtils.show(msg, Toast.LENGTH_SHORT)
                    }
                }, null
            )
        }
    }
}
