/*
 * Removes the signed-in Xiaomi account when a web page calls "removeAccount", and reports the
 * outcome asynchronously. invoke checks the page's URL domain, requires an existing account and a
 * "callbackId", then starts a BgTask whose runnable removes the account directly. It returns true
 * at once. The BgTask later sends {"result": true|false} to the page through
 * PassportFrontendMethodInvoker. release cancels that task and clears the field the two methods
 * share.
 */
package com.xiaomi.passport.jsb.method_impl;

import android.content.Context;

import com.xiaomi.accountsdk.account.action.AccountLogout;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;
import com.xiaomi.passport.jsb.PassportFrontendMethodInvoker;
import com.xiaomi.passport.jsb.PassportJsbMethod;
import com.xiaomi.passport.jsb.PassportJsbMethodException;
import com.xiaomi.passport.jsb.PassportJsbMethodResult;
import com.xiaomi.passport.task.BgTask;
import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class PassportJsbMethodRemoveAccount extends PassportJsbMethod {

    /**
     * Set by invoke and cleared by release. It holds only the most recently started task.
     */
    private BgTask<Boolean> mRemoveAccountTask;

    @Override
    public String getName() {
        return "removeAccount";
    }

    @Override
    public PassportJsbMethodResult invoke(final PassportJsbWebView webView, JSONObject params) throws PassportJsbMethodException {
        // The domain check runs before any account lookup or removal starts.
        checkUrlDomainPermission(webView);
        final Context appContext = webView.getContext().getApplicationContext();
        XiaomiAccountManager xiaomiAccountManager = XiaomiAccountManager.get(appContext);
        // With no account there is nothing to remove, so the call fails with code 105 and no task
        // is started.
        if (xiaomiAccountManager.getXiaomiAccount() == null) {
            throw new PassportJsbMethodException(105, "no account");
        }
        // Captured by the success callback so the asynchronous result can be routed back to the
        // matching page handler.
        final String callbackId = getParamsStringFieldOrThrow(params, "callbackId");

        // The third argument is null, so no separate handler for failures is given here.
        mRemoveAccountTask = new BgTask<>(new RemoveAccountBgRunnable(appContext), new BgTask.SuccessResultRunnable<Boolean>() {
            @Override
            public void run(Boolean result) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("result", result);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                PassportFrontendMethodInvoker.invokeCallback(webView, callbackId, obj);
            }
        }, null);
        mRemoveAccountTask.execute();
        // The true returned here only means the task was started. The removal outcome arrives
        // later through the callback.
        return new PassportJsbMethodResult(true);
    }

    @Override
    public void release(PassportJsbWebView webView) {
        if (mRemoveAccountTask != null) {
            mRemoveAccountTask.cancelAndRelease();
            mRemoveAccountTask = null;
        }
    }

    /**
     * Static and holding only the application context, so the background work keeps no reference
     * to the web view or its activity.
     */
    private static class RemoveAccountBgRunnable implements BgTask.BgTaskRunnable<Boolean> {
        public final Context appContext;

        public RemoveAccountBgRunnable(Context appContext) {
            this.appContext = appContext;
        }

        @Override
        public Boolean run() {
            return AccountLogout.syncRemoveInAppAccountDirectly(appContext);
        }
    }
}
