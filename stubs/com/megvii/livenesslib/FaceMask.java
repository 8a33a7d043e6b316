// Stand-in for the face-liveness SDK (com.megvii), which has no public package or documentation; it keeps the names
// its callers use. FaceMask: the view over the camera preview that marks the face the detector follows.
package com.megvii.livenesslib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.megvii.livenessdetection.DetectionFrame;

public class FaceMask extends View {
    private DetectionFrame frame;
    private boolean frontal;

    public FaceMask(Context context) {
        super(context);
    }

    public FaceMask(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFaceInfo(DetectionFrame frame) {
        this.frame = frame;
        invalidate();
    }

    /** Whether the preview comes from the front camera (and is mirrored). */
    public void setFrontal(boolean frontal) {
        this.frontal = frontal;
        invalidate();
    }
}
