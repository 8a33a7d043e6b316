// Stand-in for the vendor account SDK's AccountLogout (com.xiaomi.accountsdk.account.action), which has no public
// package: signs out by removing the "com.xiaomi" account from Android's AccountManager.
package com.xiaomi.accountsdk.account.action;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountLogout {

    /** True when there is no account left afterwards; false when Android refuses the removal. */
    public static boolean syncRemoveInAppAccountDirectly(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.xiaomi");
        boolean removed = true;
        for (Account account : accounts) {
            try {
                removed &= accountManager.removeAccountExplicitly(account);
            } catch (SecurityException e) {
                removed = false;
            }
        }
        return removed;
    }
}
