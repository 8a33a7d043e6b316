package com.miui.virtualsim.utils;

import android.os.Message;

public class AsyncResult {
    public Object userObj;
    public Object result;
    public Throwable exception;

    /**
     * Creates an AsyncResult, store arbitrary object for future retrieval
     */
    public AsyncResult(Object userObj, Object result, Throwable exception) {
        this.userObj = userObj;
        this.result = result;
        this.exception = exception;
    }

    /**
     * Saves the state of the async operation into the obj field of a Message
     */
    public static AsyncResult forMessage(Message m, Object r, Throwable ex) {
        AsyncResult ret = new AsyncResult(m.obj, r, ex);
        m.obj = ret;
        return ret;
    }

    /**
     * Wraps the obj field of m in an AsyncResult without result or exception
     */
    public static AsyncResult forMessage(Message m) {
        AsyncResult ret = new AsyncResult(m.obj, null, null);

        m.obj = ret;
        return ret;
    }
}
