// Stand-in for the vendor account SDK's AuthenticationFailureException (com.xiaomi.accountsdk.request), which has no
// public package: the server refused the request's credentials (HTTP 401) or no valid service token was had.
package com.xiaomi.accountsdk.request;

public class AuthenticationFailureException extends Exception {
    private static final long serialVersionUID = 1L;

    public final int responseCode;

    public AuthenticationFailureException(String message) {
        this(-1, message);
    }

    public AuthenticationFailureException(int responseCode, String message) {
        super(message);
        this.responseCode = responseCode;
    }
}
