// Stand-in for Volley's VolleyError (com.android.volley), not served on Maven Central: the failure handed to Response.ErrorListener.
package com.android.volley;

public class VolleyError extends Exception {
    /** The response when the server answered with a non-2xx status, otherwise null. */
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(String exceptionMessage) {
        super(exceptionMessage);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
