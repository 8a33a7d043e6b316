/*
 * Declares a request contract: a static send taking a method code, URL, encryption flag and
 * callbacks for success, failure and parameters, plus shared response codes and JSON keys.
 */
package com.miui.common.request;

import java.util.Map;

import org.json.JSONObject;

public interface Request {
    static void send(int type, String url, boolean encrypt, Request.SuccessListener successListener, Request.ErrorListener errorListener, Request.ParamsListener paramsListener) {
    }

    /**
     * Codes 0 and 201 mark success; 10000 through 10006 each name one failure kind.
     */
    public interface Response {
        int SUCCESS = 0;
        int CREATED = 201;
        int ERROR_PARAMS = 10000;
        int ERROR_AUTH = 10001;
        int ERROR_SERVER = 10002;
        int ERROR_NETWORK = 10003;
        int ERROR_PARSE = 10004;
        int ERROR_CANCEL = 10005;
        int ERROR_UNKNOWN = 10006;
        String KEY_ERR_CODE = "errCode";
        String KEY_RESULT = "result";
        String KEY_ERR_MSG = "errMsg";
    }

    @FunctionalInterface
    public interface ErrorListener {
        void onError(int errCode, String errMsg);
    }

    @FunctionalInterface
    public interface SuccessListener {
        void onSuccess(JSONObject responseBody);
    }

    @FunctionalInterface
    public interface ParamsListener {
        /**
         * Returns the string key-value parameters for a request.
         */
        Map<String, String> getParams();
    }

    int MODE_NONE = 0;
    int MODE_GET = 1;
}
