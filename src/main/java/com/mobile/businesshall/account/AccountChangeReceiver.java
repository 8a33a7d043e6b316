package com.mobile.businesshall.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by ModuleApplication for "android.accounts.LOGIN_ACCOUNTS_POST_CHANGED". Any change of
 * the system accounts drops the cached Xiaomi account and its service tokens, so the next request
 * reads the account again, and then tells the registered listeners.
 */
public class AccountChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "BH-AccountChange";
    private static final String ACTION_ACCOUNTS_CHANGED = "android.accounts.LOGIN_ACCOUNTS_POST_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_ACCOUNTS_CHANGED.equals(intent.getAction())) {
            return;
        }
        Log.d(TAG, "onReceive: accounts changed");
        SystemAccountManager.instance.logout();
        SystemAccountChangeManager.getInstance().notifyListeners();
    }
}
