// Stand-in for the vendor account SDK's ActivateManager (com.xiaomi.accountsdk.activate), which has no public package:
// the client of the system account app's SIM activation service. That service (part of the vendor's system account
// app) does not exist on this host, so activation answers with an error and activation info cannot be read.
package com.xiaomi.accountsdk.activate;

import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class ActivateManager {
    static final int ERROR_SERVICE_NOT_AVAILABLE = -1;
    static final String SERVICE_NOT_AVAILABLE = "SIM activation service not available";

    private ActivateManager() {
    }

    public static ActivateManager get(Context context) {
        return new ActivateManager();
    }

    public static void promptActivate(Activity activity, int simIndex, int flags, int source, Bundle options,
            String tag, final ActivateServiceResponse response) {
        if (response == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(
                () -> response.onError(ERROR_SERVICE_NOT_AVAILABLE, SERVICE_NOT_AVAILABLE));
    }

    public AccountManagerFuture<Bundle> getActivateInfo(final int simIndex) {
        return new AccountManagerFuture<Bundle>() {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public Bundle getResult() throws AuthenticatorException {
                throw new AuthenticatorException(SERVICE_NOT_AVAILABLE + " (sim " + simIndex + ")");
            }

            @Override
            public Bundle getResult(long timeout, TimeUnit unit) throws AuthenticatorException {
                return getResult();
            }
        };
    }
}
