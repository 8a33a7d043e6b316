// Stand-in for the face-liveness SDK (com.megvii), which has no public package or documentation; it keeps the names
// its callers use. DetectionFrame: one camera frame the detector looked at, with the face found in it, if any.
package com.megvii.livenessdetection;

public class DetectionFrame {
    private final FaceInfo faceInfo;

    public DetectionFrame(FaceInfo faceInfo) {
        this.faceInfo = faceInfo;
    }

    /** The face found in this frame, or null. */
    public FaceInfo e() {
        return faceInfo;
    }

    /** A face: x and y are the left and right eye occlusion, z the mouth occlusion (0..1), B the face quality. */
    public static class FaceInfo {
        public float x;
        public float y;
        public float z;
        public float B;
    }
}
