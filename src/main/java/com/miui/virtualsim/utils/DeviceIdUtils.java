package com.miui.virtualsim.utils;

import android.text.TextUtils;

import com.miui.virtualsim.security.Crypto;

/**
 * Values that go into statistics without naming the user: identifiers are sent as their MD5.
 */
public class DeviceIdUtils {

    /**
     * The MD5 of the value in hex, or an empty string for an empty value.
     */
    public static String hash(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return Crypto.getMd5(value);
    }

    /**
     * A traffic amount in KB as text: "500MB", "1.5GB".
     */
    public static String formatValue(long kb) {
        if (kb >= 1024 * 1024) {
            return trim(kb / (1024.0 * 1024.0)) + "GB";
        }
        if (kb >= 1024) {
            return trim(kb / 1024.0) + "MB";
        }
        return kb + "KB";
    }

    private static String trim(double value) {
        String text = String.format(java.util.Locale.US, "%.1f", value);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }
}
