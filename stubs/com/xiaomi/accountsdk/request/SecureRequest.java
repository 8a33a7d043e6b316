// Stand-in for the vendor account SDK's SecureRequest (com.xiaomi.accountsdk.request), which has no public package:
// a request made with a service token's security key. The SDK's own parameter encryption is undocumented and is not
// rebuilt: the request is sent as SimpleRequest sends it, with the service-token cookies the caller gives; without a
// security key there is no valid token, which is an authentication failure.
package com.xiaomi.accountsdk.request;

import java.io.IOException;
import java.util.Map;

public class SecureRequest {

    public static SimpleRequest.StringContent getAsString(String url, Map<String, String> params,
            Map<String, String> cookies, boolean readBody, String security)
            throws IOException, AuthenticationFailureException {
        return getAsString(url, params, cookies, readBody, security, null, SimpleRequest.DEFAULT_TIMEOUT_MS);
    }

    public static SimpleRequest.StringContent postAsString(String url, Map<String, String> params,
            Map<String, String> cookies, boolean readBody, String security)
            throws IOException, AuthenticationFailureException {
        return postAsString(url, params, cookies, readBody, security, null, SimpleRequest.DEFAULT_TIMEOUT_MS);
    }

    public static SimpleRequest.StringContent getAsString(String url, Map<String, String> params,
            Map<String, String> cookies, boolean readBody, String security, Map<String, String> headers,
            int timeoutMs) throws IOException, AuthenticationFailureException {
        checkSecurity(security);
        return SimpleRequest.request("GET", url, params, headers, cookies, readBody, timeoutMs);
    }

    public static SimpleRequest.StringContent postAsString(String url, Map<String, String> params,
            Map<String, String> cookies, boolean readBody, String security, Map<String, String> headers,
            int timeoutMs) throws IOException, AuthenticationFailureException {
        checkSecurity(security);
        return SimpleRequest.request("POST", url, params, headers, cookies, readBody, timeoutMs);
    }

    private static void checkSecurity(String security) throws AuthenticationFailureException {
        if (security == null || security.isEmpty()) {
            throw new AuthenticationFailureException("no security key for a secure request");
        }
    }
}
