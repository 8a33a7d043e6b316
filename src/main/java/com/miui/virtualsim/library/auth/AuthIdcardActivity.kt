/*
 * Runs a status-driven capture flow for the two sides of an ID card. onStart opens the back
 * camera, asking for permission first if needed, and onOpen starts scanning. The preview callback
 * keeps only the newest frame, and capture crops it to the scan area through cropFrame. A front
 * photo moves the flow to the back side, and a back photo starts checkIdcard, which stops the
 * preview and hands both bitmaps to onHandleIdcardResult. Every state change goes through
 * changeStatus, and the action button's meaning depends on the current status through
 * onActionClicked, so the status value is the single source for what each click does.
 */
package com.miui.virtualsim.library.auth

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.miui.library.base.component.BaseActivity
import com.miui.library.base.widget.CameraPreview
import java.io.ByteArrayOutputStream

/**
 * Photographs both sides of an ID card with the back camera. The user holds each side in the
 * frame and takes the photo; the part of the picture inside the frame is kept. With both sides
 * taken, onHandleIdcardResult checks them (for example on the server) and reports a status back.
 * Subclasses may offer a manual upload through tvManual and onManualClicked.
 */
abstract class AuthIdcardActivity : BaseActivity(), CameraPreview.OpenCallback,
    CameraPreview.PreviewCallback, View.OnClickListener {
    /**
     * Protected so subclasses can show, hide or relabel the manual-upload entry and the action
     * button.
     */
    protected lateinit var tvManual: TextView
    protected lateinit var btnAction: Button
    private lateinit var cameraPreview: CameraPreview
    private lateinit var tvPrompt: TextView
    private lateinit var llResult: LinearLayout
    private lateinit var pbLoading: ProgressBar
    private lateinit var ivResult: ImageView
    private lateinit var tvResult: TextView

    /**
     * Starts at STATUS_INIT. Only changeStatus should assign it, so that onStatusChanged sees
     * every change.
     */
    private var status: Int = STATUS_INIT
    /**
     * Chooses which bitmap capture fills and which prompt startScan shows.
     */
    private var idcardSide = SIDE_FRONT
    /**
     * Whether this is null decides the side onOpen resumes with: after a stop and restart with the
     * front taken, scanning continues on the back.
     */
    private var frontBitmap: Bitmap? = null
    private var backBitmap: Bitmap? = null
    /**
     * The newest preview frame. The camera reuses its buffer, so it is read at once when taken.
     */
    private var latestFrame: ByteArray? = null

    /**
     * The statuses below, reported through onStatusChanged and onActionClicked.
     */
    annotation class Status

    /**
     * The preview of idcardSide (SIDE_FRONT or SIDE_BACK) has started.
     */
    open fun onStartPreview(idcardSide: Int) {
    }

    open fun onStatusChanged(@Status status: Int) {
    }

    abstract fun onManualClicked()

    /**
     * Implementations invoke the callback with STATUS_DATA_SUCCESS, STATUS_DATA_ERROR (with an
     * optional message) or STATUS_DATA_ERROR_NET, which offers the manual upload.
     */
    abstract fun onHandleIdcardResult(frontBitmap: Bitmap, backBitmap: Bitmap, callback: (status: Int, errMsg: String?) -> Unit)

    /**
     * Only wires up views and callbacks; the camera is opened in onStart so that it follows the
     * visible lifecycle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.auth_activity_idcard)
        cameraPreview = findViewById(R.id.cameraPreview)
        tvPrompt = findViewById(R.id.tvPrompt)
        llResult = findViewById(R.id.llResult)
        pbLoading = findViewById(R.id.pbLoading)
        ivResult = findViewById(R.id.ivResult)
        tvResult = findViewById(R.id.tvResult)
        tvManual = findViewById(R.id.tvManual)
        tvManual.setOnClickListener(this)
        btnAction = findViewById(R.id.btnAction)
        btnAction.setOnClickListener(this)
        cameraPreview.openCallback = this
        cameraPreview.previewCallback = this
        // The scan frame lies over the preview at the same origin, so its bounds are the scan area.
        val scanFrame: View = findViewById(R.id.vScanFrame)
        // View bounds are zero before layout, so reading them is posted until the frame view has
        // been laid out.
        scanFrame.post {
            cameraPreview.scanArea = Rect(scanFrame.left, scanFrame.top, scanFrame.right, scanFrame.bottom)
        }
    }

    override fun onStart() {
        super.onStart()
        // In these two statuses the preview is stopped and a result is shown. Reopening the camera
        // would make onOpen call startScan and replace that screen.
        if (status == STATUS_CHECKING || status == STATUS_DATA_SUCCESS) {
            return
        }
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera()
        } else {
            // STATUS_PREPARED marks that the permission dialog is pending;
            // onRequestPermissionsResult moves on from here.
            changeStatus(STATUS_PREPARED)
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_CAMERA)
        }
    }

    override fun onStop() {
        super.onStop()
        // Removing the preview's surface releases the camera; onStart opens it again.
        cameraPreview.releaseCamera()
        // Dropping the frame means a capture after returning cannot use a picture taken before the
        // stop.
        latestFrame = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE_CAMERA) {
            return
        }
        // An empty result array, as when the request is interrupted, is treated the same as a
        // denial.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera()
        } else {
            changeStatus(STATUS_PERMISSION_DENIED)
            showResult(R.mipmap.auth_error, getString(R.string.auth_camera_fail), R.string.auth_camera_permission)
        }
    }

    private fun openCamera() {
        // Guards against a second open, for example from onStart followed by a late permission
        // result.
        if (!cameraPreview.opened) {
            cameraPreview.openCamera(this, CameraPreview.CAMERA_FACING_BACK)
        }
    }

    override fun onOpen(success: Boolean, cameraPreview: CameraPreview) {
        if (success) {
            changeStatus(STATUS_CAMERA_READY)
            // Example: a first open has frontBitmap null and scans SIDE_FRONT; a reopen after the
            // front is kept scans SIDE_BACK.
            startScan(if (frontBitmap == null) SIDE_FRONT else SIDE_BACK)
        } else {
            changeStatus(STATUS_CAMERA_ERROR)
            showResult(R.mipmap.auth_error, getString(R.string.auth_camera_fail), R.string.common_action_retry)
        }
    }

    override fun onPreviewSizeChanged(previewSize: CameraPreview.Size, scanAreaInCamera: Rect) {
    }

    override fun onPreviewFrame(data: ByteArray, cameraPreview: CameraPreview) {
        // Each frame replaces the last one, so latestFrame stays null until the first frame
        // arrives.
        latestFrame = data
    }

    /**
     * Resets the screen to the scanning state: hides any result, shows the prompt for the side and
     * re-enables the capture button.
     */
    private fun startScan(side: Int) {
        idcardSide = side
        llResult.visibility = View.GONE
        tvPrompt.visibility = View.VISIBLE
        tvPrompt.setText(if (side == SIDE_FRONT) R.string.auth_idcard_front_prompt else R.string.auth_idcard_back_prompt)
        btnAction.visibility = View.VISIBLE
        btnAction.isEnabled = true
        btnAction.setText(R.string.auth_idcard_capture)
        onStartPreview(side)
    }

    /**
     * Keeps the framed part of the newest preview frame as the current side's photo.
     */
    private fun capture() {
        val bitmap = latestFrame?.let { cropFrame(it) }
        if (bitmap == null) {
            // The failure status is tied to the side so that a retry in onActionClicked repeats
            // only that side.
            changeStatus(if (idcardSide == SIDE_FRONT) STATUS_FRONT_ERROR else STATUS_BACK_ERROR)
            showResult(R.mipmap.auth_error, getString(R.string.auth_idcard_capture_fail), R.string.common_action_retry)
            return
        }
        if (idcardSide == SIDE_FRONT) {
            frontBitmap = bitmap
            changeStatus(STATUS_FRONT_SUCCESS)
            startScan(SIDE_BACK)
        } else {
            backBitmap = bitmap
            changeStatus(STATUS_BACK_SUCCESS)
            checkIdcard()
        }
    }

    /**
     * Preview frames are NV21 in the preview's orientation; the scan area is already in those
     * pixels.
     */
    private fun cropFrame(frame: ByteArray): Bitmap? {
        val size = cameraPreview.getPreviewSize()
        // NV21 holds one luma byte per pixel plus half as many chroma bytes; a 1280×720 preview
        // needs 1280×720×3/2 = 1,382,400 bytes, and a shorter buffer gives null.
        if (frame.size < size.width * size.height * 3 / 2) {
            return null
        }
        val area = Rect(cameraPreview.getOutAreaInCamera())
        // intersect clips the area to the frame. If the two don't overlap, or the clipped area is
        // empty, the whole frame is used. For example, (-10,0,100,50) on a 640×480 frame becomes
        // (0,0,100,50).
        if (!area.intersect(0, 0, size.width, size.height) || area.isEmpty) {
            area.set(0, 0, size.width, size.height)
        }
        return try {
            val out = ByteArrayOutputStream()
            // compressToJpeg encodes only the area, and decoding the JPEG gives an upright RGB
            // bitmap of that part. Argument errors from either step turn into null, which capture
            // reports as a failed capture.
            YuvImage(frame, ImageFormat.NV21, size.width, size.height, null).compressToJpeg(area, JPEG_QUALITY, out)
            val jpeg = out.toByteArray()
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "cannot read the preview frame", e)
            null
        }
    }

    private fun checkIdcard() {
        // Quietly does nothing unless both sides have been taken.
        val front = frontBitmap ?: return
        val back = backBitmap ?: return
        changeStatus(STATUS_CHECKING)
        // Stopping the preview during the check means no new frames arrive and the last camera
        // image stays on screen.
        cameraPreview.stopPreview()
        showLoading(R.string.auth_checking)
        // The lambda updates views, so implementations must call it on the main thread. Every
        // status other than success and network error leads to a retry screen.
        onHandleIdcardResult(front, back) { resultStatus, errMsg ->
            changeStatus(resultStatus)
            when (resultStatus) {
                STATUS_DATA_SUCCESS -> showResult(R.mipmap.auth_success, getString(R.string.auth_check_success), R.string.common_action_next)
                STATUS_DATA_ERROR_NET -> showResult(R.mipmap.auth_error, getString(R.string.auth_idcard_scan_fail_manual), R.string.auth_idcard_manual)
                else -> showResult(R.mipmap.auth_error,
                    if (errMsg.isNullOrEmpty()) getString(R.string.auth_check_fail) else errMsg, R.string.common_action_retry)
            }
        }
    }

    /**
     * Reports a status only when it changes, so setting the same status again does not call
     * onStatusChanged.
     */
    private fun changeStatus(@Status newStatus: Int) {
        if (status != newStatus) {
            status = newStatus
            onStatusChanged(newStatus)
        }
    }

    private fun showLoading(@StringRes textRes: Int) {
        tvPrompt.visibility = View.GONE
        llResult.visibility = View.VISIBLE
        pbLoading.visibility = View.VISIBLE
        ivResult.visibility = View.GONE
        tvResult.setText(textRes)
        // INVISIBLE rather than GONE keeps the button's space, so the layout doesn't shift while
        // loading.
        btnAction.visibility = View.INVISIBLE
    }

    private fun showResult(@DrawableRes imageRes: Int, resultTxt: String, @StringRes actionTextRes: Int) {
        tvPrompt.visibility = View.GONE
        llResult.visibility = View.VISIBLE
        pbLoading.visibility = View.GONE
        ivResult.visibility = View.VISIBLE
        ivResult.setImageResource(imageRes)
        tvResult.text = resultTxt
        btnAction.visibility = View.VISIBLE
        btnAction.isEnabled = true
        btnAction.setText(actionTextRes)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btnAction) {
            onActionClicked(status)
        } else if (v.id == R.id.tvManual && status != STATUS_CHECKING) {
            onManualClicked()
        }
    }

    /**
     * The action button's default for each status. Subclasses handle a status themselves by
     * returning true, and pass the others on here.
     */
    open fun onActionClicked(@Status status: Int): Boolean {
        // Returns false for the statuses with no default action, such as STATUS_INIT,
        // STATUS_PREPARED, STATUS_CHECKING and STATUS_BACK_SUCCESS.
        when (status) {
            // Both statuses mean capture; idcardSide decides whether the front or the back is
            // taken.
            STATUS_CAMERA_READY, STATUS_FRONT_SUCCESS -> capture()
            STATUS_DATA_SUCCESS -> finish()
            STATUS_FRONT_ERROR -> {
                changeStatus(STATUS_CAMERA_READY)
                startScan(SIDE_FRONT)
            }
            STATUS_BACK_ERROR -> {
                // Goes back to STATUS_FRONT_SUCCESS so the front photo is kept and only the back
                // is taken again.
                changeStatus(STATUS_FRONT_SUCCESS)
                startScan(SIDE_BACK)
            }
            STATUS_DATA_ERROR -> {
                // Both photos are cleared, so the whole card is taken again from the front.
                frontBitmap = null
                backBitmap = null
                if (!cameraPreview.opened) {
                    // When the camera is closed, onOpen restarts scanning on the front, because
                    // frontBitmap is now null.
                    openCamera()
                    return true
                }
                // checkIdcard stopped the preview, so it is restarted here before scanning again.
                cameraPreview.startPreview()
                changeStatus(STATUS_CAMERA_READY)
                startScan(SIDE_FRONT)
            }
            STATUS_DATA_ERROR_NET -> onManualClicked()
            STATUS_CAMERA_ERROR -> {
                // Releasing first clears the failed camera so that the guard in openCamera doesn't
                // skip the retry.
                cameraPreview.releaseCamera()
                openCamera()
            }
            // Opens this app's page in system settings. When the user comes back, onStart checks
            // the permission again and opens the camera if it was granted.
            STATUS_PERMISSION_DENIED -> startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)))
            else -> return false
        }
        return true
    }

    /**
     * Leaving is blocked while the photos are being checked.
     */
    override fun onBackPressed() {
        if (status == STATUS_CHECKING) {
            return
        }
        super.onBackPressed()
    }

    /**
     * Encodes the whole bitmap as a JPEG at quality JPEG_QUALITY, for example to send a photo
     * taken here.
     */
    fun bmp2byteArr(bitmap: Bitmap): ByteArray {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
        return out.toByteArray()
    }

    companion object {
        private val TAG = AuthIdcardActivity::class.java.simpleName

        /**
         * Values of idcardSide and of the argument to onStartPreview.
         */
        const val SIDE_FRONT = 1
        const val SIDE_BACK = 2

        /**
         * Non-negative codes are steps of the normal flow, from STATUS_INIT to
         * STATUS_DATA_SUCCESS.
         */
        const val STATUS_INIT = 0
        const val STATUS_PREPARED = 1
        const val STATUS_CAMERA_READY = 2
        const val STATUS_CHECKING = 3
        const val STATUS_FRONT_SUCCESS = 4
        const val STATUS_BACK_SUCCESS = 5
        const val STATUS_DATA_SUCCESS = 6

        /**
         * Negative codes are failures.
         */
        const val STATUS_CAMERA_ERROR = -1
        const val STATUS_PERMISSION_DENIED = -2
        const val STATUS_DATA_ERROR = -5
        const val STATUS_DATA_ERROR_NET = -6
        const val STATUS_FRONT_ERROR = -7
        const val STATUS_BACK_ERROR = -8

        /**
         * Matched in onRequestPermissionsResult so that results of other requests are ignored.
         */
        private const val REQUEST_CODE_CAMERA = 1
        /**
         * Used both for the cropped preview frame and in bmp2byteArr.
         */
        private const val JPEG_QUALITY = 80
    }
}
