// Stand-in for Volley's toolbox.Volley (com.android.volley), not served on Maven Central: builds a RequestQueue; there is no disk cache.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {

    public static RequestQueue newRequestQueue(Context context, BaseHttpStack stack) {
        return new RequestQueue(stack == null ? new HurlStack() : stack);
    }

    public static RequestQueue newRequestQueue(Context context) {
        return newRequestQueue(context, null);
    }
}
