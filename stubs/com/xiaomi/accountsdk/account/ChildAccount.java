// Stand-in for the vendor account SDK's ChildAccount (com.xiaomi.accountsdk.account), which has no public package:
// whether the signed-in account (Android AccountManager, type "com.xiaomi") is a child account, read from that
// account's user data "child_account" ("true" or "1"). No account means no child account.
package com.xiaomi.accountsdk.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class ChildAccount {

    public static boolean is(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.xiaomi");
        if (accounts == null || accounts.length == 0) {
            return false;
        }
        String value = accountManager.getUserData(accounts[0], "child_account");
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
