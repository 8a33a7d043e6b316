// Stand-in for the vendor analytics SDK's OneTrack (com.xiaomi.onetrack), which has no public package on a reachable
// registry: records each event locally, in the log (tag "OneTrack", readable with logcat or Robolectric's ShadowLog).
// Nothing is sent anywhere.
package com.xiaomi.onetrack;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class OneTrack {
    private static final String TAG = "OneTrack";
    private static volatile boolean debugMode;

    private final Configuration configuration;

    private OneTrack(Configuration configuration) {
        this.configuration = configuration;
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        return new OneTrack(configuration);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void track(String event, Map<String, Object> params) {
        Log.i(TAG, "[" + configuration.appId + "] " + event + " " + params);
    }

    public void trackServiceQualityEvent(ServiceQualityEvent event) {
        Log.i(TAG, "[" + configuration.appId + "] service quality: " + event);
    }

    public enum Mode {
        APP
    }
}
