// Stand-in for the face-liveness SDK (com.megvii), which has no public package or documentation; it keeps the names
// its callers use. c: the camera helper, over android.hardware.Camera.
package com.megvii.livenesslib.util;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.widget.RelativeLayout;

import java.io.IOException;

public class c {
    private static final String TAG = "CameraHelper";

    /** The open camera, or null. */
    public Camera a;
    private int cameraId = -1;

    /** Whether the device has a camera at all. */
    public static boolean c() {
        return Camera.getNumberOfCameras() > 0;
    }

    /** Opens the first camera facing the given way; null when there is none or it cannot be opened. */
    public Camera a(Activity activity, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                try {
                    a = Camera.open(id);
                    cameraId = id;
                    a.setDisplayOrientation(b(activity));
                    return a;
                } catch (RuntimeException e) {
                    Log.w(TAG, "cannot open camera " + id, e);
                    return null;
                }
            }
        }
        return null;
    }

    /** Layout params that show the preview at its own aspect ratio, as wide as the screen. */
    public RelativeLayout.LayoutParams a(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = width;
        if (a != null) {
            Camera.Size size = a.getParameters().getPreviewSize();
            if (size != null && size.height > 0) {
                // The preview is landscape; shown in portrait its height is the long side.
                height = (int) ((long) width * size.width / size.height);
            }
        }
        return new RelativeLayout.LayoutParams(width, height);
    }

    /** Shows the preview on the given texture. */
    public void a(SurfaceTexture texture) {
        if (a == null) {
            return;
        }
        try {
            a.setPreviewTexture(texture);
            a.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot start preview", e);
        }
    }

    public void a(Camera.PreviewCallback callback) {
        if (a != null) {
            a.setPreviewCallback(callback);
        }
    }

    /** Stops the preview and its frames. */
    public void a() {
        if (a != null) {
            a.setPreviewCallback(null);
            a.stopPreview();
        }
    }

    /** Releases the camera. */
    public void b() {
        if (a != null) {
            a.setPreviewCallback(null);
            a.stopPreview();
            a.release();
            a = null;
        }
    }

    /** The clockwise rotation, in degrees, that shows this camera's frames upright on the activity's display. */
    public int b(Activity activity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        if (cameraId < 0) {
            return 0;
        }
        Camera.getCameraInfo(cameraId, info);
        int degrees;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
