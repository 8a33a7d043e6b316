package com.miui.virtualsim.network;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The mobile-plan part's JSON request; a ParamsJsonRequest, so PassPortStack can send it.
 */
public class VirtualSimJsonRequest extends ParamsJsonRequest {

    public VirtualSimJsonRequest(int method, String url, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
