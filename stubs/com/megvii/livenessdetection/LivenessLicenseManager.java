// Stand-in for the face-liveness SDK (com.megvii), which has no public package or documentation; it keeps the names
// its callers use. LivenessLicenseManager: the licence this app holds for the detector, kept in the app's
// SharedPreferences ("megvii_liveness_license", "expiry" in ms). Only the licence server grants one; none is reachable
// from here, so unless one was stored there is no licence.
package com.megvii.livenessdetection;

import android.content.Context;
import android.content.SharedPreferences;

public class LivenessLicenseManager {
    static final String PREFS = "megvii_liveness_license";
    static final String KEY_EXPIRY = "expiry";

    private final SharedPreferences prefs;

    public LivenessLicenseManager(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The expiry time of a licence still in force, or 0 when there is none. */
    public long a() {
        long expiry = prefs.getLong(KEY_EXPIRY, 0L);
        return expiry > System.currentTimeMillis() ? expiry : 0L;
    }
}
