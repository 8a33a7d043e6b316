/*
 * Every getter and setter reaches the private preferences file afresh through the instance
 * VirtualSimApp.getInstance returns, and writes use apply, which returns at once.
 */
package com.miui.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.miui.virtualsim.base.VirtualSimApp;

/**
 * Small values kept across runs, such as whether a hint was dismissed, in the "hint_prefs"
 * preferences file.
 */
public class HintPrefs {
    private static final String PREFS_NAME = "hint_prefs";

    private static SharedPreferences prefs() {
        return VirtualSimApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // following getBoolean sees the new value before it reaches disk.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String def) {
        // def is returned only when the key is absent; a key stored as a boolean makes this throw
        // ClassCastException.
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
