/*
 * Connects the virtual-SIM account layer to the device's "com.xiaomi" accounts through Android's
 * AccountManager. obtainAccount picks the first such account and caches its name and encrypted
 * user id, publishing the name to VirtualSimAccountManager.currentAccountName. It then waits on
 * getAuthToken and splits a comma-separated token into serviceToken and security. setTokenTimeout
 * invalidates that token and drops both parts, and clearAccountInfo does the same and then forgets
 * the account. Incoming messages only rerun obtainAccount.
 */
package com.miui.virtualsim.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.VirtualSimConstants;

import java.io.IOException;
import java.util.Map;

public class MiAccount extends AbsVirtualSimAccount {
    private Account account;

    public MiAccount(String tokenType) {
        super(tokenType);
    }

    @Override
    public void login(Activity activity) {
        login(activity, null);
    }

    public void login(Activity activity, AccountManagerCallback<Bundle> callback) {
        Bundle mSessionBundle = null;
        // With a non-null activity, AccountManager starts the authenticator's add-account screen
        // itself; the null handler makes the callback run on the main thread.
        AccountManager.get(VirtualSimApp.getInstance()).addAccount("com.xiaomi",
                null, null, mSessionBundle, activity, callback, null);
    }

    /**
     * When no account of the type exists it returns null without touching the cached fields;
     * otherwise the first account wins and its name, encrypted user id and the shared current name
     * are refreshed.
     */
    public Account getAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.xiaomi");
        if (accounts == null || accounts.length < 1) {
            return null;
        } else {
            this.account = accounts[0];
            accountName = accounts[0].name;
            encryptedUserId = accountManager.getUserData(accounts[0], "encrypted_user_id");
            VirtualSimAccountManager.currentAccountName = accountName;
            return accounts[0];
        }
    }

    @Override
    public void setTokenTimeout() {
        AccountManager manager = AccountManager.get(VirtualSimApp.getInstance());
        // TextUtils.isEmpty treats both null and "" as missing, and in that case nothing is
        // invalidated or cleared.
        if (TextUtils.isEmpty(authToken)) {
            Log.d("VS-AbsVirtualSimAccount"," authToken == null ");
            return;
        }
        Log.d("VS-AbsVirtualSimAccount"," setTokenTimeout");
        // Removing the token from AccountManager's cache makes the next getAuthToken fetch a fresh
        // one instead of returning the stale value.
        manager.invalidateAuthToken("com.xiaomi", authToken);
        security = null;
        serviceToken = null;
    }

    @Override
    public void clearAccountInfo() {
        Log.d("VS-AbsVirtualSimAccount"," clearAccountInfo ");
        // Invalidation runs first because it needs authToken; after it, the identity fields and
        // the shared current name are reset to null.
        setTokenTimeout();
        account = null;
        accountName = null;
        encryptedUserId = null;
        VirtualSimAccountManager.currentAccountName = accountName;
    }

    @Override
    public void obtainAccount() {
        getAccount(VirtualSimApp.getInstance());
        if (this.account == null) {
            Log.d("VS-AbsVirtualSimAccount", " account == null");
            return;
        }
        AccountManager accountManager = AccountManager.get(VirtualSimApp.getInstance());
        AccountManagerFuture<Bundle> accountManagerFuture = null;
        try {
            // With notifyAuthFailure true, a user who must sign in again gets a notification, and
            // the bundle carries KEY_INTENT instead of a token. getResult blocks, so this must not
            // run on the main thread.
            accountManagerFuture = accountManager.getAuthToken(this.account, accountTag, null, true, null, null);
            String token = accountManagerFuture.getResult().getString(AccountManager.KEY_AUTHTOKEN);
            // Only a token containing a comma counts as usable. Anything else is recorded as a
            // KEY_GET_TOKEN_FAIL event with the returned intent and tokenType, and the cached
            // token fields stay as they were.
            if (token == null || !token.contains(",")) {
                Intent intent = (Intent)(accountManagerFuture.getResult().getParcelable(AccountManager.KEY_INTENT));
                Map<String, String> map = CommonUtil.buildEnableStatParams();
                map.put("intent", intent.toString());
                map.put("tokenType", accountTag);
                CommonUtil.recordCountEvent(VirtualSimConstants.CATEGORY_SERVICE_TOKEN,
                        VirtualSimConstants.KEY_GET_TOKEN_FAIL, map);
                if (VirtualSimConstants.IS_DEBUG) {
                    Log.d("VS-AbsVirtualSimAccount",
                            "can't get token for account " + this.account.name + "intent is " + intent);
                } else {
                    Log.d("VS-AbsVirtualSimAccount", "can't get token for account， intent is " + intent);
                }
                return;
            }
            // For a token "aaa,bbb,ccc", serviceToken becomes "aaa" and security becomes "bbb",
            // while authToken keeps the whole string for later invalidation.
            serviceToken = token.split(",")[0];
            security = token.split(",")[1];
            authToken = token;
        } catch (OperationCanceledException e) {
            Log.e("VS-AbsVirtualSimAccount", "get account token error:", e);
        } catch (AuthenticatorException e) {
            Log.e("VS-AbsVirtualSimAccount", "get account token error:", e);
        } catch (IOException e) {
            Log.e("VS-AbsVirtualSimAccount", "get account token error:", e);
        } catch (Exception e) {
            Log.e("VS-AbsVirtualSimAccount", "get account token error:", e);
        }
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
