// Stand-in for Volley's toolbox.BaseHttpStack (com.android.volley), not served on Maven Central: performs the HTTP exchange for a request.
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.io.IOException;
import java.util.Map;

public abstract class BaseHttpStack {

    /** Runs the request on the calling (worker) thread, adding additionalHeaders to its own. */
    public abstract HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;
}
