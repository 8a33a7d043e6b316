package com.miui.flow.net;

import com.miui.common.request.Request;

/**
 * Entry point the XF screens and managers use to reach the XF server. Requests go through the
 * shared "miflow" queue of XFRequestMgr, which adds the common device and account parameters.
 */
public class XFRequestHelper {

    private XFRequestHelper() {
    }

    /**
     * Sends one request. method is a Volley method code (1 is POST); url must be complete and
     * already encoded. The success listener gets the whole response body once its errCode is 0;
     * errors arrive with the server's errCode and errMsg, or 10002/10003 for transport failures.
     */
    public static void send(int method, String url, boolean isSecureRequest,
                            Request.SuccessListener successListener,
                            Request.ErrorListener errorListener,
                            Request.ParamsListener paramsListener) {
        XFRequestMgr.request(method, url, isSecureRequest, successListener, errorListener, paramsListener);
    }
}
