// Stand-in for the face-liveness SDK (com.megvii), which has no public package or documentation; it keeps the names
// its callers use. b: asks the vendor's licence server for a detector licence for this device. That server is not
// reachable from here, so no licence is granted and nothing is stored.
package com.megvii.a;

import android.content.Context;
import android.util.Log;

import com.megvii.livenessdetection.LivenessLicenseManager;

public class b {
    private static final String TAG = "LicenseRequester";
    private LivenessLicenseManager manager;

    public b(Context context) {
    }

    /** The licence manager that a granted licence goes to. */
    public void a(LivenessLicenseManager manager) {
        this.manager = manager;
    }

    /** Requests a licence for the device; none is granted here. */
    public void c(String deviceId) {
        Log.w(TAG, "liveness licence server not reachable; no licence for this device");
    }
}
