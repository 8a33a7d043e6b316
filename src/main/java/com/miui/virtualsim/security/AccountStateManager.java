package com.miui.virtualsim.security;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.miui.virtualsim.account.VirtualSimAccountManager;
import com.miui.virtualsim.base.VirtualSimApp;

/**
 * The key state of one platform ("miroaming" or "misim") of the signed-in user: the key pair in
 * the secure element, TrustZone or SKB that the SIM data is encrypted for, and the SIM
 * authentication done with it. It works through the platform's SecurityInterface.
 */
public class AccountStateManager {
    private static final String TAG = "VS-AccountStateManager";
    private static final String PLATFORM_MIROAMING = "miroaming";
    private static final String PLATFORM_MISIM = "misim";

    private static final AccountStateManager sMiroaming = new AccountStateManager(PLATFORM_MIROAMING);
    private static final AccountStateManager sMisim = new AccountStateManager(PLATFORM_MISIM);

    private final String platform;

    private AccountStateManager(String platform) {
        this.platform = platform;
    }

    public static AccountStateManager getInstance() {
        return sMiroaming;
    }

    /**
     * "misim" gives the MVNO SIM's keys; any other platform the roaming ones.
     */
    public static AccountStateManager getInstance(String platform) {
        return PLATFORM_MISIM.equals(platform) ? sMisim : sMiroaming;
    }

    /**
     * Forgets the chosen key stores; the next use checks which one the phone has again.
     */
    public static void clear() {
        SecurityFactory.resetInstance();
    }

    private SecurityInterface security() {
        return SecurityFactory.getInterface(platform);
    }

    /**
     * The key store can be used.
     */
    public boolean isAccountReady() {
        return security() != null;
    }

    public boolean isLoggedIn() {
        return VirtualSimAccountManager.getInstance().hasXiaomiAccount();
    }

    /**
     * Opens the account app's sign-in screen.
     */
    public void requestLogin() {
        AccountManager.get(VirtualSimApp.getInstance()).addAccount("com.xiaomi", null, null, null, null,
                AccountStateManager::startLoginIntent, null);
    }

    private static void startLoginIntent(AccountManagerFuture<Bundle> future) {
        try {
            Intent intent = future.getResult().getParcelable(AccountManager.KEY_INTENT);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                VirtualSimApp.getInstance().startActivity(intent);
            }
        } catch (Exception e) {
            Log.w(TAG, "failed to open the login screen", e);
        }
    }

    /**
     * The phone's key is made and known to the server.
     */
    public boolean hasSecretKey() {
        SecurityInterface security = security();
        return security != null && security.isHasPubickKey();
    }

    /**
     * Makes a new key pair; the SecurityInterface uploads its public key.
     */
    public void generateRsaKey() {
        SecurityInterface security = security();
        if (security != null) {
            security.generateRsaKey();
        }
    }

    /**
     * After the server lost the phone's registration: a new key is made and uploaded.
     */
    public void refresh() {
        generateRsaKey();
    }

    public String getPublicKey() {
        SecurityInterface security = security();
        return security == null ? null : security.getPublickey();
    }

    public String getSeId() {
        SecurityInterface security = security();
        return security == null ? "" : security.getSEID();
    }

    /**
     * Where the key is kept (the SecurityInterface's tag: "tz", "se" or "skb").
     */
    public String getCreateKeyChannel() {
        SecurityInterface security = security();
        return security == null ? "" : security.getTag();
    }

    /**
     * Answers a SIM authentication challenge with the key store; null when there is none.
     */
    public byte[] authenticate(byte[] challenge) {
        SecurityInterface security = security();
        return security == null ? null : security.auth(challenge);
    }
}
