package com.miui.virtualsim.network;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The XF SIM screens' JSON request; a ParamsJsonRequest, so PassPortStack can send it.
 */
public class CustomRequest extends ParamsJsonRequest {

    public CustomRequest(int method, String url, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
