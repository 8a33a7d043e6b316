// Stand-in for Volley's AuthFailureError (com.android.volley), not served on Maven Central: thrown when credentials for a request cannot be supplied.
package com.android.volley;

public class AuthFailureError extends VolleyError {
    public AuthFailureError() {
    }

    public AuthFailureError(String message) {
        super(message);
    }

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
