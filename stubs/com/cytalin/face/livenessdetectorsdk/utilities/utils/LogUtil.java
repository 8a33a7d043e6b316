// Stand-in for the face-liveness SDK's LogUtil (com.cytalin.face.livenessdetectorsdk.utilities.utils), the one class of
// that partly vendored package that is not in the tree: hands messages on to android.util.Log.
package com.cytalin.face.livenessdetectorsdk.utilities.utils;

import android.util.Log;

public class LogUtil {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
