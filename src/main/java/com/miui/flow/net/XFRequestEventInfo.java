/*
 * Carries the outcome of a flow request, made of an event code, an error code, an error message
 * and the JSON response; in the shown code it is built with error code 0 and posted on the
 * EventBus.
 */
package com.miui.flow.net;

import org.json.JSONObject;

public class XFRequestEventInfo {

    int mEventCode;
    int mErrCode;
    String mErrMsg;
    JSONObject mResponse;

    public XFRequestEventInfo(int eventCode, int errCode, String errMsg, JSONObject response) {
        mEventCode = eventCode;
        mErrCode = errCode;
        mErrMsg = errMsg;
        mResponse = response;
    }

    public JSONObject getResponce() {
        return mResponse;
    }

    public int getEventCode() {
        return mEventCode;
    }

    public int getErrCode() {
        return mErrCode;
    }

    public String getErrMsg() {
        return mErrMsg;
    }

}
