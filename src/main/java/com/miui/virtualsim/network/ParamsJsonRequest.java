/*
 * A Volley request that sends caller-set form parameters and parses the response body into a
 * JSONObject. That object goes to the success listener, and a body that cannot be decoded or
 * parsed goes to the error listener.
 */
package com.miui.virtualsim.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A request whose form parameters are set by the caller and whose answer is a JSON object.
 * PassPortStack reads the parameters back (getParams) to send them through the account SDK.
 */
public class ParamsJsonRequest extends Request<JSONObject> {
    private final Response.Listener<JSONObject> listener;
    /**
     * Stays null until setParams is called, and getParams returns it unchanged.
     */
    private Map<String, String> params;

    public ParamsJsonRequest(int method, String url, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header, with UTF-8 as the
            // fallback.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // An unsupported charset or a body that is not a JSON object becomes a VolleyError.
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // With no listener the parsed response is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
