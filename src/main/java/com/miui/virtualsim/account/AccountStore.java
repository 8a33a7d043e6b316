package com.miui.virtualsim.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;

/**
 * The signed-in account as the app last saw it: its name and the state of its service token
 * (1 valid, 2 expired and being fetched again). Kept across restarts, so the traffic reports of a
 * background start know whose SIM data they report.
 */
public class AccountStore {
    private static final String TAG = "VS-AccountStore";
    private static final String PREF_NAME = "account_store";
    private static final String KEY_NAME = "account_name";
    private static final String KEY_STATE = "account_state";
    private static final String ACCOUNT_TYPE = "com.xiaomi";

    private static String sAccountName;
    private static int sState;

    private static SharedPreferences prefs() {
        return VirtualSimApp.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads the saved account and follows a change of the phone's account made while the app was
     * not running.
     */
    public static synchronized void load() {
        sAccountName = prefs().getString(KEY_NAME, "");
        sState = prefs().getInt(KEY_STATE, 0);
        Account[] accounts = AccountManager.get(VirtualSimApp.getInstance()).getAccountsByType(ACCOUNT_TYPE);
        String current = accounts == null || accounts.length == 0 ? "" : accounts[0].name;
        if (!TextUtils.equals(current, sAccountName)) {
            Log.i(TAG, "account changed while away");
            setAccountName(current);
        }
    }

    public static synchronized void setAccountName(String name) {
        sAccountName = name == null ? "" : name;
        sState = TextUtils.isEmpty(sAccountName) ? 0 : 1;
        prefs().edit().putString(KEY_NAME, sAccountName).putInt(KEY_STATE, sState).apply();
    }

    public static synchronized void updateState(int state) {
        sState = state;
        prefs().edit().putInt(KEY_STATE, state).apply();
    }
}
