// Stand-in for the face-liveness SDK (com.megvii), which has no public package or documentation; it keeps the names
// its callers use. Detector: the liveness detector. Its detection engine is a native library with a licensed model that
// this host does not have, so init (a(Context, byte[], String)) fails and no detection ever passes.
package com.megvii.livenessdetection;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Detector {
    private static final String TAG = "Detector";

    private DetectionListener listener;
    private DetectionType type = DetectionType.NONE;

    public Detector(Context context, DetectionConfig config) {
    }

    /** Loads the model; false when the detection engine cannot run it. */
    public boolean a(Context context, byte[] model, String extra) {
        Log.w(TAG, "liveness detection engine not available (model of " + (model == null ? 0 : model.length)
                + " bytes not loaded)");
        return false;
    }

    /** Releases the detector. */
    public void a() {
        listener = null;
    }

    /** Resets the current session. */
    public void d() {
        type = DetectionType.NONE;
    }

    /** Gets ready for a new run of frames. */
    public void e() {
        type = DetectionType.NONE;
    }

    public void a(DetectionListener listener) {
        this.listener = listener;
    }

    /** The action the next frames are checked for. */
    public void a(DetectionType type) {
        this.type = type;
    }

    /** Checks one NV21 preview frame. Without the detection engine no frame is checked. */
    public void a(byte[] data, int width, int height, int rotation) {
    }

    /** What the finished session collected: none without a detection engine. */
    public LivenessData h() {
        return new LivenessData(null, null);
    }

    public interface DetectionListener {
        DetectionType onDetectionSuccess(DetectionFrame validFrame);

        void onDetectionFailed(DetectionFailedType failedType);

        void onFrameDetected(long timeout, DetectionFrame validFrame);
    }

    public enum DetectionType {
        NONE,
        BLINK,
        MOUTH,
        POS_YAW,
        POS_PITCH,
        DONE
    }

    public enum DetectionFailedType {
        TIMEOUT,
        FACE_LOST,
        WRONG_ACTION
    }

    /** a: the signed result to hand to the server (null when nothing passed); b: the images taken. */
    public static class LivenessData {
        public final String a;
        public final Map<String, byte[]> b;

        LivenessData(String a, Map<String, byte[]> b) {
            this.a = a;
            this.b = b;
        }
    }
}
