/*
 * Base for the app's account objects. It holds the credential fields that subclasses fill and
 * starts the system add-account flow for the "com.xiaomi" account type. It runs work off the main
 * thread by posting a message to a short-lived HandlerThread whose handler calls the receiver's
 * onMessage.
 */
package com.miui.virtualsim.account;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.VirtualSimConstants;

import java.lang.ref.WeakReference;

public abstract class AbsVirtualSimAccount implements IAccount, IAccountHandle, MessageReceiver {
    protected final String TAG = "VS-AbsVirtualSimAccount";
    protected String accountTag;
    protected String accountName;
    protected String authToken;
    protected String encryptedUserId;
    protected String security;
    protected String serviceToken;

    class MyHandler extends Handler {
        /**
         * Held weakly so a pending message does not keep the account alive; if the receiver has
         * been collected, the message is dropped.
         */
        private WeakReference<MessageReceiver> receiver;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MessageReceiver messageReceiver = this.receiver.get();
            if (messageReceiver != null) {
                messageReceiver.onMessage(msg);
            }
        }

        /**
         * Runs on whatever looper it is given; sendMessage passes the background thread's looper.
         */
        public MyHandler(Looper mainLooper, MessageReceiver messageReceiver) {
            super(mainLooper);
            this.receiver = new WeakReference<>(messageReceiver);
        }
    }

    public AbsVirtualSimAccount(String accountTag) {
        this.accountTag = accountTag;
    }

    public String getAccountName() {
        return this.accountName;
    }

    public String getEncryptedUserId() {
        return this.encryptedUserId;
    }

    public String getSecurity() {
        return this.security;
    }

    public String getServiceToken() {
        return this.serviceToken;
    }

    public void addAccountWithCallback(Activity activity, AccountManagerCallback<Bundle> callback) {
        AccountManager accountManager = AccountManager.get(VirtualSimApp.getInstance());
        // Passing the activity lets the account manager start the login screen itself; the outcome
        // arrives in the callback.
        accountManager.addAccount("com.xiaomi", null, null, null, activity, callback, null);
    }



    /**
     * Logged in (1): the service token is fetched again in the background.
     */
    public void setLoginState(int state) {
        if (state == VirtualSimConstants.OBTAINSERVICETOKEN) {
            sendMessage(VirtualSimConstants.OBTAINSERVICETOKEN);
        }
    }

    public void sendMessage(int what) {
        // Each call starts a new thread. quitSafely right after sending still lets the already
        // queued message be handled before the thread ends, so onMessage runs on that background
        // thread, not on the main one.
        HandlerThread handlerThread = new HandlerThread("account_handle_thread");
        handlerThread.start();
        MyHandler handler = new MyHandler(handlerThread.getLooper(), this);
        handler.sendEmptyMessage(what);
        handlerThread.quitSafely();
    }

    @Override
    public void addAccount(Activity activity) {
        AccountManager accountManager = AccountManager.get(VirtualSimApp.getInstance());
        accountManager.addAccount("com.xiaomi", null, null, null, activity, null, null);
    }
}
