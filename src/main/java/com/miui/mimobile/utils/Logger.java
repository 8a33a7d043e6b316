package com.miui.mimobile.utils;

import android.util.Log;

/**
 * Logcat output for the Mi Mobile and hall code. Debug lines are written only when the tag is
 * loggable at DEBUG (adb shell setprop log.tag.TAG DEBUG); info and errors always are.
 */
public class Logger {

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * A plain info line, for call sites that do not pick a level.
     */
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
