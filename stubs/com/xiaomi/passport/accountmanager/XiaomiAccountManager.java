// Stand-in for the vendor passport SDK's XiaomiAccountManager (com.xiaomi.passport.accountmanager), which has no public
// package. Sign-in is not rebuilt: the account is the first one of type "com.xiaomi" in Android's AccountManager (none
// means signed out). A service token is that account's auth token of type <sid>, "serviceToken,security", as the
// system account app hands it out (the app's own MiAccount reads it the same way), and the account's user data
// "encrypted_user_id" is the cUserId. Nothing is made up: without a token the answer is AccountManager's own.
package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.servicetoken.ServiceTokenResult.ErrorCode;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class XiaomiAccountManager {
    private static final String ACCOUNT_TYPE = "com.xiaomi";
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private final Context context;

    private XiaomiAccountManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static XiaomiAccountManager get(Context context) {
        return new XiaomiAccountManager(context);
    }

    public Account getXiaomiAccount() {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /** The token is read on a worker thread, since AccountManager blocks. */
    public Future<ServiceTokenResult> getServiceToken(final Account account, final String sid, final Bundle options) {
        return executor.submit(() -> readServiceToken(account, sid, options));
    }

    public void invalidateServiceToken(ServiceTokenResult token) {
        if (token != null && token.serviceToken != null) {
            AccountManager.get(context).invalidateAuthToken(ACCOUNT_TYPE, token.serviceToken + "," + token.security);
        }
    }

    private ServiceTokenResult readServiceToken(Account account, String sid, Bundle options) {
        if (account == null) {
            return error(sid, ErrorCode.ERROR_NO_ACCOUNT, "no account", null);
        }
        AccountManager accountManager = AccountManager.get(context);
        try {
            Bundle result = accountManager.getAuthToken(account, sid, options, false, null, null).getResult();
            String token = result.getString(AccountManager.KEY_AUTHTOKEN);
            if (token == null) {
                Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
                if (intent != null) {
                    return error(sid, ErrorCode.ERROR_USER_INTERACTION_NEEDED, "user interaction needed", intent);
                }
                return error(sid, ErrorCode.ERROR_AUTHENTICATOR_ERROR, "no token for " + sid, null);
            }
            int comma = token.indexOf(',');
            if (comma < 0) {
                return error(sid, ErrorCode.ERROR_AUTHENTICATOR_ERROR, "malformed token for " + sid, null);
            }
            return new ServiceTokenResult(sid, ErrorCode.ERROR_NONE, null, null, token.substring(0, comma),
                    token.substring(comma + 1), accountManager.getUserData(account, "encrypted_user_id"));
        } catch (OperationCanceledException e) {
            return error(sid, ErrorCode.ERROR_CANCELLED, e.toString(), null);
        } catch (IOException e) {
            return error(sid, ErrorCode.ERROR_IOERROR, e.toString(), null);
        } catch (AuthenticatorException | RuntimeException e) {
            return error(sid, ErrorCode.ERROR_AUTHENTICATOR_ERROR, e.toString(), null);
        }
    }

    private static ServiceTokenResult error(String sid, ErrorCode errorCode, String message, Intent intent) {
        return new ServiceTokenResult(sid, errorCode, message, intent, null, null, null);
    }
}
