// Stand-in for the vendor passport SDK's ServiceTokenResult (com.xiaomi.passport.servicetoken), which has no public
// package: the outcome of asking for a service token.
package com.xiaomi.passport.servicetoken;

import android.content.Intent;

public class ServiceTokenResult {
    public final String sid;
    public final ErrorCode errorCode;
    public final String errorMessage;
    public final Intent intent;
    public final String serviceToken;
    public final String security;
    public final String cUserId;

    public ServiceTokenResult(String sid, ErrorCode errorCode, String errorMessage, Intent intent, String serviceToken,
            String security, String cUserId) {
        this.sid = sid;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.intent = intent;
        this.serviceToken = serviceToken;
        this.security = security;
        this.cUserId = cUserId;
    }

    public enum ErrorCode {
        ERROR_NONE,
        ERROR_NO_ACCOUNT,
        ERROR_USER_INTERACTION_NEEDED,
        ERROR_AUTHENTICATOR_ERROR,
        ERROR_IOERROR,
        ERROR_CANCELLED
    }
}
