/*
 * Thin facade over miuix.core.util.SystemProperties that exposes typed getters with defaults, plus
 * setters. The int, long and boolean setters convert their value to its string form before passing
 * it on, so every value is written as a string.
 */
package com.miui.common.utils;

public class SystemProperties {
    public static String get(String key, String def) {
        return miuix.core.util.SystemProperties.get(key, def);
    }

    public static String get(String key) {
        // Uses an empty string as the default for a missing key.
        return miuix.core.util.SystemProperties.get(key, "");
    }

    public static int getInt(String key, int def) {
        return miuix.core.util.SystemProperties.getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return miuix.core.util.SystemProperties.getLong(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return miuix.core.util.SystemProperties.getBoolean(key, def);
    }

    public static void set(String key, String val) {
        miuix.core.util.SystemProperties.set(key, val);
    }

    public static void set(String key, int val) {
        miuix.core.util.SystemProperties.set(key, Integer.toString(val));
    }

    public static void set(String key, long val) {
        miuix.core.util.SystemProperties.set(key, Long.toString(val));
    }

    public static void set(String key, boolean val) {
        miuix.core.util.SystemProperties.set(key, Boolean.toString(val));
    }
}
