/*
 * Wraps ReflectUtil.callObjectMethod so a reflective call returns instead of throwing: any failure
 * is logged under the caller's tag, and defaultValue picks the result from the declared return
 * type.
 */
package com.miui.library.base.utils;

import android.util.Log;

/**
 * ReflectUtil calls that never throw: a failure is logged under the caller's tag and gives the
 * return type's default, 0 or false for primitive types and null otherwise.
 */
public class ReflectNothrowsUtil {

    public static <T> T callObjectMethod(String tag, Object obj, Class<T> returnType, String methodName,
            Class<?>[] paramTypes, Object... values) {
        try {
            return ReflectUtil.callObjectMethod(obj, returnType, methodName, paramTypes, values);
        } catch (Exception e) {
            Log.w(tag, "callObjectMethod " + methodName + " failed", e);
            return defaultValue(returnType);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T defaultValue(Class<T> type) {
        if (type == Boolean.TYPE) {
            return (T) Boolean.FALSE;
        } else if (type == Integer.TYPE) {
            return (T) Integer.valueOf(0);
        } else if (type == Long.TYPE) {
            return (T) Long.valueOf(0L);
        } else if (type == Float.TYPE) {
            return (T) Float.valueOf(0f);
        } else if (type == Double.TYPE) {
            return (T) Double.valueOf(0d);
        } else if (type == Short.TYPE) {
            return (T) Short.valueOf((short) 0);
        } else if (type == Byte.TYPE) {
            return (T) Byte.valueOf((byte) 0);
        } else if (type == Character.TYPE) {
            return (T) Character.valueOf('\0');
        }
        return null;
    }
}
