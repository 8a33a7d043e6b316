/*
 * Reads a boolean system property by calling android.os.SystemProperties.getBoolean through
 * reflection, with a fixed fallback when the call fails.
 */
package com.miui.common.utils;

import android.util.Log;
import com.miui.virtualsim.utils.reflection.ReflectionUtils;

public class SystemPropertiesUtils {
    private static final String TAG = "SystemPropertiesUtils";
    public static boolean getBoolean(String key, boolean def) {
        boolean result = false;
        try {
            result = (boolean) ReflectionUtils.callStaticMethod(Class.forName("android.os.SystemProperties"),
                    "getBoolean", new Class[]{String.class, boolean.class}, new Object[]{key, def});
        } catch (Exception e) {
            // Any reflection or cast failure is logged and yields false, whatever def was passed.
            Log.e(TAG, "SystemPropertiesUtils getBoolean: ", e);
        }
        return result;
    }
}
