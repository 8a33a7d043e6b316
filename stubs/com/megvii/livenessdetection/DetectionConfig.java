// Stand-in for the face-liveness SDK (com.megvii), which has no public package or documentation; it keeps the names
// its callers use. DetectionConfig: the detector's settings (only the defaults are used).
package com.megvii.livenessdetection;

public class DetectionConfig {

    private DetectionConfig() {
    }

    public static class Builder {
        /** Builds the configuration. */
        public DetectionConfig a() {
            return new DetectionConfig();
        }
    }
}
