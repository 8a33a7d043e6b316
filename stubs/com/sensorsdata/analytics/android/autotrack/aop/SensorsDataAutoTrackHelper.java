// Stand-in for the Sensors Analytics SDK's auto-track hook (com.sensorsdata.analytics, whose AOP
// plugin injected these calls; not used by this app otherwise): dialog clicks are not tracked.
package com.sensorsdata.analytics.android.autotrack.aop;

import android.content.DialogInterface;

public class SensorsDataAutoTrackHelper {
    public static void trackDialog(DialogInterface dialog, int which) {
    }
}
