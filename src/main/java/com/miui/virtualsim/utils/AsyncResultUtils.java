/*
 * Copies an object's exception, result and userObj fields into an AsyncResult by reflection. The
 * fields must be declared on the object's own class. Any failure, including a null object, is
 * logged and returns null.
 */
package com.miui.virtualsim.utils;

import android.util.Log;

public class AsyncResultUtils {
    public static AsyncResult convertToAsyncResult(Object obj) {
        AsyncResult asyncResult;
        try {
            Throwable excep = (Throwable) obj.getClass().getDeclaredField("exception").get(obj);
            Object res = obj.getClass().getDeclaredField("result").get(obj);
            Object uo = obj.getClass().getDeclaredField("userObj").get(obj);
            asyncResult = new AsyncResult(uo, res, excep);
        } catch (Exception e) {
            Log.w("VS-AsyncResultUtils", "failed to convert obj(" + obj + ") to AsyncResult", e);
            return null;
        }
        return asyncResult;
    }
}
