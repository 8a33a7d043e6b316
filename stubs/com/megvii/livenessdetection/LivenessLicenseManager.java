// Stand-in for the face-liveness SDK (com.megvii), which has no public package or documentation; it keeps the names
// its callers use. LivenessLicenseManager: the licence this app holds for the detector. Only the vendor's licence
// server grants one and none is reachable from here, so there is never a licence.
package com.megvii.livenessdetection;

import android.content.Context;

public class LivenessLicenseManager {

    public LivenessLicenseManager(Context context) {
    }

    /** The expiry time of a licence still in force: 0, none is held. */
    public long a() {
        return 0L;
    }
}
