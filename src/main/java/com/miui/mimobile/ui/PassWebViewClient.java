/*
 * WebView client that answers auto-login requests for one account realm. For the first matching
 * device account it asks AccountManager for a web-login token and loads the returned string as a
 * URL. A progress view is shown while the request runs and hidden when no token comes back. The
 * constructor also sets the WebView's user agent, either appending a fixed token to it or
 * replacing it with that token.
 */
package com.miui.mimobile.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class PassWebViewClient extends WebViewClient {
    public static final String ACCOUNT_TYPE = "com.xiaomi";
    /**
     * Held weakly so the client does not keep the activity alive; login requests are ignored once
     * it is gone.
     */
    private WeakReference<Activity> mActivity;
    private View mProgressView;

    public PassWebViewClient(Activity activity, WebView webView, View progress) {

        this(activity, webView, progress, false);
    }

    /**
     * supportImei true appends the token to the existing user agent; false replaces the whole
     * string with the token alone.
     */
    public PassWebViewClient(Activity activity, WebView webView, View progress, boolean supportImei) {
        mActivity = new WeakReference<Activity>(activity);
        mProgressView = progress;
        if (supportImei) {
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString()
                    + " XiaoMi/MiuiBrowser/4.3");
        } else {
            webView.getSettings().setUserAgentString("XiaoMi/MiuiBrowser/4.3");
        }
    }

    /**
     * Requests for any other realm, or with no matching account, are ignored and leave the
     * progress view untouched.
     */
    @Override
    public void onReceivedLoginRequest(final WebView view, String realm, String account, String args) {
        Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }
        if (!ACCOUNT_TYPE.equals(realm)) {
            return;
        }
        AccountManager accountManager = AccountManager.get(view.getContext());
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            return;
        }

        // The requested token type is "weblogin:" followed by the request's args, and the token
        // returned is loaded as a URL.
        String authTokenType = "weblogin:" + args;
        AccountManagerCallback<Bundle> accountManagerCallback = new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                // Any of the caught failures leaves result null, so the callback hides the
                // progress view instead of loading.
                String result = null;
                Bundle bundle = null;
                try {
                    bundle = future.getResult();
                    result = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                } catch (OperationCanceledException
                        | IOException
                        | AuthenticatorException e) {
                }
                if (result != null) {
                    view.loadUrl(result);
                } else if (mProgressView != null) {
                    mProgressView.setVisibility(View.GONE);
                }
            }
        };
        // The first account is used. Passing the activity lets the account manager show its own
        // prompt if needed, and with no handler the callback runs on the main thread.
        accountManager.getAuthToken(accounts[0], authTokenType, null, activity,
                accountManagerCallback, null);

        // The callback arrives after this method returns, so the view is made visible here before
        // the callback can set it back to GONE.
        if (mProgressView != null) {
            mProgressView.setBackgroundColor(Color.WHITE);
            mProgressView.setVisibility(View.VISIBLE);
        }
    }

}
