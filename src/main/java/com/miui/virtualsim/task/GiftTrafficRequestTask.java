package com.miui.virtualsim.task;

import com.miui.virtualsim.security.AccountStateManager;

/**
 * First step of asking for the gift traffic: makes the account's key pair, which the security
 * store uploads. The caller has set NetworkRequestMgr's secret key callback before, and that
 * callback sends the gift request once the server has the key. Key making is slow, so this runs
 * off the main thread.
 */
public class GiftTrafficRequestTask implements Runnable {

    @Override
    public void run() {
        AccountStateManager.getInstance().generateRsaKey();
    }
}
