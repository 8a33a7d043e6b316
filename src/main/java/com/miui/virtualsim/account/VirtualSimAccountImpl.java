package com.miui.virtualsim.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;

/**
 * The phone's Xiaomi account seen by one service: accountTag is the service id the token is
 * asked for. The token comes as "serviceToken,security"; accountName is the user id. Without
 * an account on the phone everything stays null, as when logged out.
 */
public class VirtualSimAccountImpl extends AbsVirtualSimAccount {
    private static final String ACCOUNT_TYPE = "com.xiaomi";

    public VirtualSimAccountImpl(String accountTag) {
        super(accountTag);
    }

    /**
     * The first Xiaomi account on the phone, or null.
     */
    public Account getXiaomiAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts == null || accounts.length == 0 ? null : accounts[0];
    }

    @Override
    public void login(Activity activity) {
        addAccount(activity);
    }

    /**
     * Fetches the service token. It blocks until the account app answers, so it runs on a worker
     * thread.
     */
    @Override
    public synchronized void obtainAccount() {
        Context context = VirtualSimApp.getInstance();
        Account account = getXiaomiAccount(context);
        if (account == null) {
            Log.d(TAG, "no account for " + accountTag);
            clearFields();
            return;
        }
        AccountManager accountManager = AccountManager.get(context);
        accountName = account.name;
        encryptedUserId = accountManager.getUserData(account, "encrypted_user_id");
        try {
            AccountManagerFuture<Bundle> future = accountManager.getAuthToken(account, accountTag, null, true, null, null);
            String token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
            if (token == null || !token.contains(",")) {
                Log.d(TAG, "no service token for " + accountTag);
                return;
            }
            String[] parts = token.split(",", 2);
            authToken = token;
            serviceToken = parts[0];
            security = parts[1];
        } catch (Exception e) {
            Log.e(TAG, "failed to get the service token of " + accountTag, e);
        }
    }

    /**
     * Drops the cached token, so the next obtainAccount gets a new one.
     */
    @Override
    public synchronized void setTokenTimeout() {
        if (!TextUtils.isEmpty(authToken)) {
            AccountManager.get(VirtualSimApp.getInstance()).invalidateAuthToken(ACCOUNT_TYPE, authToken);
        }
        authToken = null;
        serviceToken = null;
        security = null;
    }

    @Override
    public synchronized void clearAccountInfo() {
        setTokenTimeout();
        clearFields();
    }

    private void clearFields() {
        accountName = null;
        encryptedUserId = null;
        authToken = null;
        serviceToken = null;
        security = null;
    }

    @Override
    public void onMessage(Message msg) {
        doTaskSync(msg);
    }

    @Override
    public void doTaskSync(Message msg) {
        obtainAccount();
    }
}
