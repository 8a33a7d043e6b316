package com.miui.common.utils;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
    private static final String TAG = "IOUtils";

    /**
     * Closes the stream, channel or reader and only logs a failure to close. Null is ignored, so
     * this can run in a finally block whether or not the stream was opened.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.w(TAG, "close failed", e);
        }
    }
}
