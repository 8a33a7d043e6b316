// Stand-in for the face-liveness SDK (com.megvii), which has no public package or documentation; it keeps the names
// its callers use. FaceQualityManager: what is wrong with the face in a frame (none found, eyes or mouth covered past
// the given thresholds).
package com.megvii.livenessdetection;

import java.util.ArrayList;
import java.util.List;

public class FaceQualityManager {
    private final float eyeOcclusionMax;
    private final float mouthOcclusionMax;

    public FaceQualityManager(float eyeOcclusionMax, float mouthOcclusionMax) {
        this.eyeOcclusionMax = eyeOcclusionMax;
        this.mouthOcclusionMax = mouthOcclusionMax;
    }

    /** The faults of the frame's face; empty when it is good. */
    public List<FaceQualityErrorType> a(DetectionFrame frame) {
        List<FaceQualityErrorType> errors = new ArrayList<>();
        DetectionFrame.FaceInfo face = frame == null ? null : frame.e();
        if (face == null) {
            errors.add(FaceQualityErrorType.FACE_NOT_FOUND);
            return errors;
        }
        if (face.x > eyeOcclusionMax || face.y > eyeOcclusionMax) {
            errors.add(FaceQualityErrorType.FACE_EYE_OCCLUSIVE);
        }
        if (face.z > mouthOcclusionMax) {
            errors.add(FaceQualityErrorType.FACE_MOUTH_OCCLUSIVE);
        }
        return errors;
    }

    public enum FaceQualityErrorType {
        FACE_NOT_FOUND,
        FACE_EYE_OCCLUSIVE,
        FACE_MOUTH_OCCLUSIVE
    }
}
