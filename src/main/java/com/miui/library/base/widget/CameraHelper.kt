/*
 * Wraps the legacy android.hardware.Camera API so a caller gets preview frames already rotated to
 * match the screen. initCamera opens the camera and sets its display orientation, which combines
 * the display rotation with the sensor orientation. setPreviewSize then picks a device size close
 * to the view's area and returns a scale matrix, and startPreview allocates a reusable YUV buffer
 * and starts streaming. The calls must follow that order, with stopPreview and releaseCamera last,
 * because camera and yuvBuffer are lateinit and are only set by initCamera and startPreview. Each
 * frame passes through onPreviewFrame and rotate before it reaches the PreviewCallback.
 */
package com.miui.library.base.widget

import android.app.Activity
import android.graphics.Matrix
import android.graphics.Rect
import android.hardware.Camera
import android.hardware.Camera.CameraInfo
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder

class CameraHelper(
    val activity: Activity,
    val cameraId: Int = CAMERA_FACING_BACK) : Camera.PreviewCallback {

    /**
     * Set only by initCamera; every other method reads it, so calling any of them first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var camera: Camera

    /**
     * Cleared by stopPreview, so a frame that arrives after stopping is dropped by the safe call
     * in onPreviewFrame.
     */
    private var previewCallback: PreviewCallback? = null
    /**
     * Allocated in startPreview and overwritten by every rotated frame, so a consumer must copy a
     * frame it wants to keep past the next one. Its length must match the current preview size.
     */
    private lateinit var yuvBuffer: ByteArray

    fun initCamera(holder: SurfaceHolder) {
        camera = Camera.open(cameraId)
        camera.setPreviewDisplay(holder)

        // Set camera display orientation
        val cameraDegrees = getCameraDegrees()
        // Uses the same angle as rotate's back-camera case, so the on-screen preview and the
        // delivered frames agree.
        camera.setDisplayOrientation(cameraDegrees)

        // Use continuous video focus when supported
        val parameters = camera.parameters
        // The mode is only applied when the device lists it; otherwise the camera's default focus
        // mode stays.
        if (parameters.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
            camera.parameters = parameters
        }
    }

    fun setPreviewSize(width: Int, height: Int): Matrix {
        // Calculate best preview size first
        val parameters = camera.parameters
        // The view's width and height serve only as an area target; orientation plays no part in
        // the match.
        val previewSize = calBestPreviewSize(parameters, width, height)
        parameters.setPreviewSize(previewSize.width, previewSize.height)
        camera.parameters = parameters

        // Calculate scale matrix
        val realPreviewSize = camera.parameters.previewSize
        // Reports the size read back from the camera after the set, not the value that was
        // requested.
        Log.d(CameraPreview.TAG, "previewSize: ($width, $height) -> (${realPreviewSize.width}, ${realPreviewSize.height}))")
        // At 90 or 270 degrees the image reaches the screen rotated, so its width and height are
        // swapped before the aspect ratios are compared.
        return if (getCameraDegrees() % 180 != 0)
            calculateSurfaceHolderTransform(width, height, realPreviewSize.height, realPreviewSize.width)
        else
            calculateSurfaceHolderTransform(width, height, realPreviewSize.width, realPreviewSize.height)
    }

    /**
     * Returns the size of frames as delivered after rotate, for example 720x1280 for a 1280x720
     * preview at 90 degrees.
     */
    fun getPreviewSize(): CameraPreview.Size {
        val previewSize = camera.parameters.previewSize
        return if (getCameraDegrees() % 180 != 0)
            CameraPreview.Size(previewSize.height, previewSize.width)
        else
            CameraPreview.Size(previewSize.width, previewSize.height)
    }

    fun startPreview(callback: PreviewCallback) {
        this.previewCallback = callback

        camera.setPreviewCallback(this)

        val previewSize = camera.parameters.previewSize
        // NV21, the default preview format, uses 12 bits per pixel. For example 1280x720 needs
        // 1280*720*3/2 = 1,382,400 bytes. The buffer is sized before startPreview so it exists
        // before the first frame is rotated.
        yuvBuffer = ByteArray(previewSize.width * previewSize.height * 3 / 2)

        camera.startPreview()
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        if (null == data || null == camera) return

        // At 0 degrees this is the camera's own array; otherwise it is the shared yuvBuffer.
        val rotateData = rotate(data, camera)
        previewCallback?.onPreviewFrame(rotateData, this)
    }

    fun focusOnArea(rect: Rect, callback: AutoFocusCallback?) {
        val parameters = camera.parameters
        if (parameters.maxNumFocusAreas > 0) {
            // A weight of 1000 is the top of the Camera.Area weight range. The rect is read in the
            // camera's -1000..1000 area coordinates.
            parameters.focusAreas = listOf(Camera.Area(rect, 1000))
        }

        if (parameters.maxNumMeteringAreas > 0) {
            parameters.meteringAreas = listOf(Camera.Area(rect, 1000))
        }

        // The camera's callback is adapted so that the listener receives this helper instead of
        // the raw Camera.
        camera.autoFocus { success, _ ->
            callback?.onAutoFocus(success, this)
        }
    }

    fun stopPreview() {
        // The listener is cleared first, so any frame still in flight is ignored instead of being
        // sent to it.
        previewCallback = null
        camera.setPreviewCallback(null)
        camera.stopPreview()
    }

    fun releaseCamera() {
        camera.release()
    }

    private fun getCameraDegrees(): Int {
        // Get window manager rotation
        val rotation = activity.windowManager.defaultDisplay.rotation
        // Any value outside the four Surface constants aborts with IllegalArgumentException.
        val degrees = when (rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> throw IllegalArgumentException("illegal rotation: $rotation")
        }

        // Get camera orientation
        val cameraInfo = CameraInfo()
        // getCameraInfo fills the passed object in place.
        Camera.getCameraInfo(cameraId, cameraInfo)

        // Front camera is mirrored, so its orientation is compensated the other way
        return if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT)
            (360 - (cameraInfo.orientation + degrees) % 360) % 360
        else (cameraInfo.orientation - degrees + 360) % 360
    }

    private fun calBestPreviewSize(parameters: Camera.Parameters, width: Int, height: Int): Camera.Size {
        val previewSizes = parameters.supportedPreviewSizes
        // A fresh list, so the sizes rewritten below don't change what the device lists.
        val listed = parameters.supportedPreviewSizes
        val newPreviewSizes = ArrayList<Camera.Size>()
        for (previewSize in previewSizes) {
            // Only landscape sizes are kept; if none are, the list is empty and indexing it
            // throws. A size is rewritten only to one the device lists.
            if (previewSize.width > previewSize.height) {
                if (previewSize.width > 1920 && listed.any { it.width == 1920 && it.height == 1080 }) {
                    previewSize.width = 1920
                    previewSize.height = 1080
                    newPreviewSizes.add(previewSize)
                    continue
                }

                if (previewSize.width > 1280 && listed.any { it.width == 1920 && it.height == 1080 }) {
                    previewSize.width = 1920
                    previewSize.height = 1080
                    newPreviewSizes.add(previewSize)
                    continue
                }

                if (previewSize.width > 1080 && listed.any { it.width == 1280 && it.height == 720 }) {
                    previewSize.width = 1280
                    previewSize.height = 720
                    newPreviewSizes.add(previewSize)
                    continue
                }

                newPreviewSizes.add(previewSize)
            }
        }

        // Sort best size
        newPreviewSizes.sortBy {
            // sortBy is stable, so sizes with equal area distance keep their device order. For
            // example, with a target of 1080x1920 (2,073,600 pixels), 1920x1080 has a distance of
            // 0 and comes first.
            Math.abs(it.width * it.height - width * height)
        }

        return newPreviewSizes[0]
    }

    private fun calculateSurfaceHolderTransform(viewWidth: Int, viewHeight: Int, cameraWidth: Int, cameraHeight: Int): Matrix {
        val cameraRatio = cameraWidth.toFloat() / cameraHeight
        val surfaceViewRatio = viewWidth.toFloat() / viewHeight

        var scaleX = 1.0f
        var scaleY = 1.0f

        if (surfaceViewRatio < cameraRatio) {
            // Only one axis is scaled, by at least 1, so the image covers the view and overflows
            // on that axis. For example, a 1080x2160 view (ratio 0.5) and a 720x1280 image
            // (0.5625) give scaleX = 1.125.
            scaleX = cameraRatio / surfaceViewRatio
        } else {
            scaleY = surfaceViewRatio / cameraRatio
        }

        val matrix = Matrix()
        // postScale without a pivot scales about the origin, so the overflow falls past the right
        // or bottom edge.
        matrix.postScale(scaleX, scaleY)
        return matrix
    }

    fun rotate(data: ByteArray, camera: Camera): ByteArray {
        var dst = data

        val size = camera.parameters.previewSize
        val cameraInfo = CameraInfo()
        Camera.getCameraInfo(cameraId, cameraInfo)
        // Frames are not mirrored, so a front camera's data turns against its display angle.
        val degrees = if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT)
            (360 - getCameraDegrees()) % 360
        else getCameraDegrees()
        when (degrees) {
            0 -> {
            }
            // Width and height are the unrotated preview size, so the output has the two
            // dimensions swapped.
            90 -> dst = rotateYUV420Degree90(data, size.width, size.height)
            180 -> dst = rotateYUV420Degree180(data, size.width, size.height)
            270 -> dst = rotateYUV420Degree270(data, size.width, size.height)
            else -> throw IllegalArgumentException("illegal rotate: $degrees")
        }

        return dst
    }

    fun rotateYUV420Degree90(data: ByteArray, imageWidth: Int, imageHeight: Int): ByteArray {
        var pos = 0

        // rotate Y
        val yuv = yuvBuffer
        // Walking each source column from the bottom row up writes one output row, which turns the
        // Y plane clockwise.
        for (i in 0..(imageWidth - 1)) {
            for (j in (imageHeight - 1) downTo 0) {
                yuv[pos++] = data[imageWidth * j + i]
            }
        }

        // rotate U V, filled from the end of the buffer
        pos = imageWidth * imageHeight * 3 / 2 - 1

        var i = imageWidth - 1
        // The V/U pairs are taken from the rightmost column pair leftwards and written backwards.
        // Within each pair, the byte at i-1 still precedes the byte at i in the output, so the
        // interleaved order is preserved.
        while (i >= 1) {
            for (j in 0..(imageHeight / 2 - 1)) {
                yuv[pos--] = data[(imageWidth * imageHeight) + (j * imageWidth + i)]
                yuv[pos--] = data[(imageWidth * imageHeight) + (j * imageWidth + (i - 1))]
            }
            i -= 2
        }
        return yuv
    }

    fun rotateYUV420Degree180(data: ByteArray, imageWidth: Int, imageHeight: Int): ByteArray {
        val yuv = yuvBuffer
        val n = imageWidth * imageHeight
        var i = n - 1
        var x = 0
        while (i >= 0) {
            // Reversing the Y plane byte by byte turns it by 180 degrees.
            yuv[x++] = data[i]
            --i
        }
        var k = n * 3 / 2 - 1
        while (k >= n) {
            // The chroma is reversed one pair at a time, keeping the byte order inside each pair.
            // For example, a0 a1 b0 b1 becomes b0 b1 a0 a1.
            yuv[x++] = data[k - 1]
            yuv[x++] = data[k]
            k -= 2
        }
        return yuv
    }

    fun rotateYUV420Degree270(data: ByteArray, imageWidth: Int, imageHeight: Int): ByteArray {
        var pos = 0
        // rotate Y
        val yuv = yuvBuffer
        var i = imageWidth - 1
        // Columns are read from right to left, each from top to bottom, which turns the Y plane
        // counter-clockwise.
        while (i >= 0) {
            var start = 0
            for (j in 0..(imageHeight - 1)) {
                yuv[pos++] = data[start + i]
                start += imageWidth
            }
            i--
        }
        // rotate U V
        pos = imageWidth * imageHeight
        i = imageWidth - 1
        // Both the chroma rows and the chroma indexing assume an even width and height.
        while (i >= 1) {
            var start = imageWidth * imageHeight
            for (j in 0..(imageHeight / 2 - 1)) {
                yuv[pos++] = data[start + (i - 1)]
                yuv[pos++] = data[start + i]
                start += imageWidth
            }
            i -= 2
        }
        return yuv
    }

    interface PreviewCallback {
        fun onPreviewFrame(data: ByteArray, cameraHelper: CameraHelper)
    }

    interface AutoFocusCallback {
        fun onAutoFocus(success: Boolean, cameraHelper: CameraHelper)
    }

    companion object {
        /**
         * Used as the default camera index passed to Camera.open, not as a facing value.
         */
        const val CAMERA_FACING_BACK = 0
        const val CAMERA_FACING_FRONT = 1
    }
}
