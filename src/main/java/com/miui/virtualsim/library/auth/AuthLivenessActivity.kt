/*
 * Drives a face-liveness check inside an activity that subclasses must finish by supplying
 * onHandleLivenessResult. Control runs from surface availability, to the camera permission, to a
 * background license request in AuthorizeTask, to openCamera, and then to camera preview frames
 * passed to the detector. detectionListener turns detector callbacks into face-quality prompts,
 * step changes and, at the end, handleResult. The integer status field is shared by every stage:
 * onClick, onStart and onStop branch on it, and onStatusChanged reports each change to subclasses.
 * On success the result Bundle is kept in liveResultData and handed to the subclass, whose
 * callback picks the final screen.
 */
package com.miui.virtualsim.library.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.TextureView
import android.view.View
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat

import com.megvii.a.b
import com.megvii.livenessdetection.DetectionConfig
import com.megvii.livenessdetection.DetectionFrame
import com.megvii.livenessdetection.Detector
import com.megvii.livenessdetection.Detector.DetectionFailedType
import com.megvii.livenessdetection.Detector.DetectionListener
import com.megvii.livenessdetection.Detector.DetectionType
import com.megvii.livenessdetection.FaceQualityManager
import com.megvii.livenessdetection.FaceQualityManager.FaceQualityErrorType
import com.megvii.livenessdetection.LivenessLicenseManager
import com.megvii.livenesslib.FaceMask
import com.megvii.livenesslib.util.c
import com.megvii.livenesslib.util.d
import com.megvii.livenesslib.util.f
import com.megvii.livenesslib.util.g
import com.megvii.livenesslib.util.h
import com.megvii.livenesslib.util.j
import com.megvii.livenesslib.view.CircleProgressBar
import com.miui.library.base.component.BaseActivity

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.Serializable

/**
 * Activity of liveness
 */
abstract class AuthLivenessActivity : BaseActivity(), Camera.PreviewCallback,
    TextureView.SurfaceTextureListener, View.OnClickListener {
    /**
     * Holds one of the STATUS_ constants; non-negative values are progress stages and negative
     * values are error stages that the result button in onClick can act on.
     */
    protected var status: Int = STATUS_INIT
    private var cameraHelper: c? = null
    private lateinit var textureView: TextureView
    private lateinit var faceMask: FaceMask

    private lateinit var rlContent: RelativeLayout
    private lateinit var llPrompt: LinearLayout
    private lateinit var tvPrompt: TextView
    private lateinit var rlStepConter: RelativeLayout
    private lateinit var tvCounter: TextView
    private lateinit var pbCounter: CircleProgressBar
    protected lateinit var btnResult: Button
    private lateinit var llResult: LinearLayout
    private lateinit var pbLoading: ProgressBar
    private lateinit var ivResult: ImageView
    private lateinit var tvResult: TextView
    private lateinit var tvResultHint: TextView

    private lateinit var detection: d
    private var authorizeTask: AuthorizeTask? = null
    private var detector: Detector? = null
    private var mediaPlayer: f? = null
    /**
     * Index into detection.c for the action the user is currently asked to perform; reset to 0 by
     * initDetecteSession and advanced in onDetectionSuccess.
     */
    private var curStep = 0
    private var faceQualityManager: FaceQualityManager? = null
    private lateinit var sensorUtil: h
    private lateinit var liveResultData: Bundle
    /**
     * Frame counter shared by faceOcclusion and faceInfoChecker to throttle prompts: it rises on
     * every faceOcclusion call and is reset to 0 whenever a prompt is shown, so the prompt text
     * changes at most once every 11 calls.
     */
    private var failFrame = 0

    /**
     * Receives detector callbacks once startDetect has registered it; frames only reach the
     * detector through onPreviewFrame.
     */
    private val detectionListener: DetectionListener = object : DetectionListener {
        override fun onFrameDetected(
            frameTimeout: Long,
            validFrame: DetectionFrame
        ) {
            // When sensorUtil.b() is false, the face checks and the countdown are skipped for this
            // frame and only sensorUtil's prompt text is shown.
            if (sensorUtil.b()) {
                faceOcclusion(validFrame)
                handleNotPass(frameTimeout)
                faceMask.setFaceInfo(validFrame)
            } else {
                tvPrompt.setText(sensorUtil.a(resources))
            }
        }

        // A failure carries no delta, so handleResult takes its failure branch and calls
        // onLivenessFailure with the mapped message.
        override fun onDetectionFailed(failedType: DetectionFailedType) {
            val errorMsg = j.a(failedType, resources)
            handleResult(errorMsg, null, null)
        }

        // Advances to the next action, or finishes when all actions in detection.c are done. For
        // example, with 3 actions, the first success makes curStep 1, switches to detection.c[1]
        // and returns it; the third success makes curStep 3, collects the data and returns DONE.
        override fun onDetectionSuccess(validFrame: DetectionFrame): DetectionType? {
            mediaPlayer?.b()
            curStep++
            faceMask.setFaceInfo(null)
            // getLivenessData is reached only once, when curStep equals the action count exactly.
            if (curStep == detection.c.size) {
                getLivenessData()
            } else {
                changeType(detection.c[curStep], 10)
            }
            return if (curStep >= detection.c.size) DetectionType.DONE else detection.c[curStep]
        }
    }

    /**
     * Hook called after each status change; the default does nothing.
     */
    open fun onStatusChanged(@AuthIdcardActivity.Status code: Int) {
    }

    /**
     * Subclasses return true to take over a result-button click; onClick then skips its own status
     * handling.
     */
    open fun onActionClicked(@Status code: Int): Boolean {
        return false
    }

    /**
     * Binds all views and the helpers; the camera is not opened here but later, once the texture
     * surface exists and the license check passes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appCompatActionBar?.setTitle(" ")
        // Any Throwable from this call is printed and ignored, so layout setup goes on even if the
        // action bar lacks the method.
        try {
            appCompatActionBar?.setExpandState(0, false)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        setContentView(R.layout.auth_activity_liveness)

        textureView = findViewById(R.id.textureView)
        textureView.setSurfaceTextureListener(this)

        faceMask = findViewById(R.id.faceMask)

        rlContent = findViewById(R.id.rlContent)

        llPrompt = findViewById(R.id.llPrompt)
        tvPrompt = llPrompt.findViewById(R.id.tvPrompt)

        rlStepConter = findViewById(R.id.rlStepCounter)
        tvCounter = rlStepConter.findViewById(R.id.tvCounter)
        pbCounter = rlStepConter.findViewById(R.id.pbCounter)

        btnResult = rlContent.findViewById(R.id.btnResult)
        btnResult.setOnClickListener(this)

        llResult = rlContent.findViewById(R.id.llResult)
        pbLoading = llResult.findViewById(R.id.pbLoading)
        ivResult = llResult.findViewById(R.id.ivResult)
        tvResult = llResult.findViewById(R.id.tvResult)
        tvResultHint = llResult.findViewById(R.id.tvResultHint)

        sensorUtil = h(this)
        g.a(this)

        detection = d(this, rlContent)
        detection.b()
        detection.a()
    }

    /**
     * Re-runs the permission and license flow when the activity comes back after onStop reset the
     * status to STATUS_PREPARED; with the permission already held it goes straight to authorize().
     */
    override fun onStart() {
        super.onStart()

        if (this.status == STATUS_PREPARED || this.status == STATUS_PERMISSION_DENIED || this.status == STATUS_PERMISSION_GRANTED) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    "android.permission.CAMERA"
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                authorize()
            } else {
                this.requestPermission()
            }
        }
    }

    /**
     * Tears down the detection session so a later onStart must authorize and reopen the camera.
     */
    protected override fun onStop() {
        super.onStop()
        // stopDetect runs first, while mediaPlayer and cameraHelper are still non-null; the fields
        // are cleared after it.
        this.stopDetect()
        if (mediaPlayer != null) {
            mediaPlayer!!.a()
            mediaPlayer = null
        }

        if (cameraHelper != null) {
            cameraHelper!!.b()
            cameraHelper = null
        }

        if (detector != null) {
            detector!!.a()
            detector = null
        }

        // Final data states and STATUS_INIT are kept so their result screen and button action
        // survive; any other stage falls back to STATUS_PREPARED, which onStart treats as the
        // signal to restart.
        if (status != STATUS_DATA_ERROR_NET && status != STATUS_DATA_ERROR && status != STATUS_DATA_SUCCESS && status != STATUS_INIT) {
            status = STATUS_PREPARED
        }
    }

    /**
     * Used both by onStop and by getLivenessData when the last action succeeds; each call is
     * null-safe, so calling it with no camera open does nothing.
     */
    fun stopDetect() {
        if (mediaPlayer != null) {
            mediaPlayer!!.b()
        }

        cameraHelper?.a()
    }

    /**
     * cancel(true) stops a pending AsyncTask from delivering onPostExecute to a destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        authorizeTask?.cancel(true)
        authorizeTask = null
        detection.d()
        sensorUtil.a()
    }

    private fun requestPermission() {
        val permissions: MutableList<String> = ArrayList()
        permissions.add("android.permission.CAMERA")
        permissions.add(this.getString(R.string.permission_camera_desc))
        val array = permissions.toTypedArray<String>()
        ActivityCompat.requestPermissions(this, array, REQUEST_CODE_CAMERA)
    }

    /**
     * Shows the authorizing spinner and replaces any running AuthorizeTask, so only the newest
     * task's onPostExecute can set the status, because a cancelled AsyncTask does not get
     * onPostExecute.
     */
    private fun authorize() {
        loading(R.string.auth_authorizing)

        if (authorizeTask != null) {
            authorizeTask!!.cancel(true)
            authorizeTask = null
        }

        authorizeTask = AuthorizeTask()
        authorizeTask!!.execute()
    }

    /**
     * Switches the result area to its busy state: spinner and hint are shown, while the icon,
     * title and button are hidden.
     */
    private fun loading(@StringRes textRes: Int) {
        llResult.setVisibility(View.VISIBLE)
        pbLoading.setVisibility(View.VISIBLE)
        ivResult.setVisibility(View.GONE)
        tvResult.setVisibility(View.GONE)
        tvResultHint.setVisibility(View.VISIBLE)
        tvResultHint.setText(textRes)
        // INVISIBLE rather than GONE keeps the button's layout space, so the screen does not shift
        // when showResult makes it visible again.
        btnResult.setVisibility(View.INVISIBLE)
    }

    /**
     * Fills the result area and shows the action button; what the button then does is decided in
     * onClick from the current status, not by this method.
     */
    open fun showResult(
        @DrawableRes imageRes: Int, resultTxt: String,
        @StringRes actionTextRes: Int,
        hintTxt: String? = null
    ) {
        llResult.setVisibility(View.VISIBLE)
        pbLoading.setVisibility(View.GONE)
        ivResult.setVisibility(View.VISIBLE)
        ivResult.setImageResource(imageRes)
        tvResult.setVisibility(View.VISIBLE)
        tvResult.setText(resultTxt)
        // A null or empty hint hides the hint line entirely instead of showing a blank line.
        if (hintTxt == null || hintTxt.isEmpty()) {
            tvResultHint.setVisibility(View.GONE)
        } else {
            tvResultHint.setVisibility(View.VISIBLE)
            tvResultHint.setText(hintTxt)
        }
        btnResult.setVisibility(View.VISIBLE)
        btnResult.setText(actionTextRes)
    }

    /**
     * Sets exactly one status on every path (camera error, no front camera, init error or camera
     * ready) and reports it once at the end through onStatusChanged.
     */
    private fun openCamera() {
        val iCamera = c()
        if (!c.c()) {
            // Device has no camera
            status = STATUS_CAMERA_ERROR
        } else {
            val camera = iCamera.a(
                this, Camera.CameraInfo.CAMERA_FACING_FRONT
            )
            if (camera != null) {
                val cameraInfo = Camera.CameraInfo()
                Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraInfo)
                faceMask.setFrontal(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)

                // The same layout params from iCamera are applied to textureView and faceMask, so
                // the overlay is sized like the preview.
                textureView.setLayoutParams(
                    iCamera.a(
                        this as Activity
                    )
                )

                faceMask.setLayoutParams(
                    iCamera.a(
                        this as Activity
                    )
                )

                faceQualityManager =
                    FaceQualityManager(0.5f, 0.5f)
                detection.b = -1
                detector = Detector(
                    this,
                    DetectionConfig.Builder().a()
                )

                // The detector is initialised with the model bytes from readModel; when that
                // fails, iCamera.b() is called and the helper is not stored, so onStop has no
                // camera helper to handle.
                val checkSuccess = detector!!.a(
                    this,
                    readModel(this), ""
                )
                if (!checkSuccess) {
                    iCamera.b()
                    status = STATUS_INIT_ERROR
                } else {
                    status = STATUS_CAMERA_READY
                    // cameraHelper is assigned only on success; onClick uses its presence to
                    // choose between startDetect and a full openCamera.
                    cameraHelper = iCamera
                    mediaPlayer = f(this)
                    startDetect()
                }
            } else {
                status = STATUS_CAMERA_NO_FRONT
            }
        }

        onStatusChanged(status)
    }

    /**
     * Resets the prompt UI and restarts frame delivery. The detection listener is registered
     * before the preview callback, so frames from onPreviewFrame reach a detector that already has
     * its listener.
     */
    fun startDetect() {
        Log.d(TAG, "start detect")
        llPrompt.setVisibility(View.VISIBLE)
        rlStepConter.setVisibility(View.GONE)
        detector?.e()
        cameraHelper?.a(textureView.surfaceTexture)
        llResult.setVisibility(View.GONE)
        btnResult.setVisibility(View.INVISIBLE)
        detector?.a(this.detectionListener)
        cameraHelper?.a(this as Camera.PreviewCallback)
    }

    /**
     * liveResultData is set by handleResult only on a successful scan, so this runs only after
     * one; it is also re-entered from onClick on STATUS_DATA_ERROR_NET to retry with the same
     * data.
     */
    private fun handleLivenessResult() {
        loading(R.string.auth_checking)
        // The subclass reports a status code and an optional message. Codes outside the branches
        // below still update the status and are still reported, but show no result screen.
        onHandleLivenessResult(liveResultData) { statusCode, errorMsg ->
            status = statusCode
            var failHint: String? = errorMsg
            // The default failure text is used only by the STATUS_DATA_ERROR branch;
            // STATUS_DATA_ERROR_LIMIT shows the raw message, and an empty one hides the hint.
            if (failHint.isNullOrEmpty()) {
                failHint = getString(R.string.auth_liveness_fail)
            }
            when (statusCode) {
                STATUS_DATA_ERROR -> {
                    showResult(
                        R.mipmap.auth_error,
                        getString(R.string.auth_check_fail),
                        R.string.common_action_retry,
                        failHint
                    )
                }

                STATUS_DATA_ERROR_NET -> {
                    showResult(
                        R.mipmap.auth_error,
                        getString(R.string.common_net_error),
                        R.string.common_action_retry
                    )
                }

                STATUS_DATA_SUCCESS -> {
                    showResult(
                        R.mipmap.auth_success,
                        getString(R.string.auth_check_success),
                        R.string.common_action_next
                    )
                }

                STATUS_DATA_ERROR_LIMIT -> {
                    showResult(
                        R.mipmap.auth_error,
                        getString(R.string.auth_check_fail),
                        R.string.common_action_ok,
                        errorMsg
                    )
                }

                STATUS_DATA_MANUAL -> {
                    showResult(
                        R.mipmap.auth_success,
                        getString(R.string.auth_check_manual),
                        R.string.common_action_ok
                    )
                }
            }
            onStatusChanged(statusCode)
        }
    }

    /**
     * Maps the current status to the button's action: request or open permission settings,
     * authorize again, rescan, resend the data, or close the activity.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.btnResult) {
            val intercepted = onActionClicked(status)
            if (intercepted) {
                return
            }
            if (status == STATUS_PREPARED || status == STATUS_PERMISSION_DENIED) {
                // When the system will still show the permission dialog, the permission is asked
                // for again; otherwise the intent named below is started with this package name as
                // an extra.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        "android.permission.CAMERA"
                    )
                ) {
                    ActivityCompat.requestPermissions(
                        this, arrayOf("android.permission.CAMERA"),
                        REQUEST_CODE_CAMERA
                    )
                } else {
                    val intent = Intent("miui.intent.action.APP_PERM_EDITOR_PRIVATE")
                    intent.putExtra("extra_pkgname", this.packageName)
                    this.startActivity(intent)
                }
            } else if (status == STATUS_AUTH_DENIED) {
                authorize()
            } else if (status == STATUS_DATA_ERROR || status == STATUS_SCAN_ERROR) {
                // The status is reset to STATUS_CAMERA_READY because handleStart only begins a new
                // scan from that state.
                status = STATUS_CAMERA_READY
                onStatusChanged(status)
                detector?.d()
                if (cameraHelper != null) {
                    startDetect()
                } else {
                    // cameraHelper is null after onStop or after a failed init, so the whole
                    // camera and detector setup is redone.
                    openCamera()
                }
            } else if (status == STATUS_DATA_ERROR_NET) {
                handleLivenessResult()
            } else if (status == STATUS_CAMERA_ERROR || status == STATUS_CAMERA_NO_FRONT || status == STATUS_DATA_ERROR_LIMIT) {
                // These states have no retry path, so the button closes the activity.
                finish()
            }
        }
    }

    /**
     * Copies the raw model resource into memory in 1024-byte chunks. If an IOException occurs, the
     * bytes read so far, possibly none, are returned instead of throwing.
     */
    private fun readModel(context: Context): ByteArray {
        val outputStream = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var len: Int
        var inputStream: InputStream? = null
        try {
            inputStream = context.resources.openRawResource(com.megvii.livenesslib.R.raw.livenessmodel)
            len = inputStream.read(buffer)
            while (len != -1) {
                outputStream.write(buffer, 0, len)
                len = inputStream.read(buffer)
            }
            // Closing a ByteArrayOutputStream has no effect, so toByteArray below still works.
            outputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return outputStream.toByteArray()
    }

    /**
     * Only the first grant result is checked, and only for REQUEST_CODE_CAMERA; any other request
     * code or an empty result leaves the status untouched and reports nothing.
     */
    public override fun onRequestPermissionsResult(requestCode: Int, perms: Array<out String?>, grantResults: IntArray) {
        if (grantResults.isNotEmpty() && requestCode == REQUEST_CODE_CAMERA) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                status = STATUS_PERMISSION_DENIED
                // If the system can still ask, the button reads as a retry; otherwise it reads as
                // a permission-settings action, which onClick turns into the settings intent.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        "android.permission.CAMERA"
                    )
                ) {
                    showResult(
                        R.mipmap.auth_error,
                        getString(R.string.auth_camera_fail),
                        R.string.common_action_retry
                    )
                } else {
                    showResult(
                        R.mipmap.auth_error,
                        getString(R.string.auth_camera_fail),
                        R.string.auth_camera_permission
                    )
                }
            } else {
                // A grant goes straight to the license check; the camera opens only after
                // AuthorizeTask succeeds.
                status = STATUS_PERMISSION_GRANTED
                authorize()
            }
            onStatusChanged(status)
        }
    }

    /**
     * Default failure screen showing the Bundle's "result" text, or an empty title when it is
     * missing; the retry button then rescans through STATUS_SCAN_ERROR in onClick.
     */
    open fun onLivenessFailure(data: Bundle) {
        showResult(
            R.mipmap.auth_error,
            data.getString("result") ?: "",
            R.string.common_action_retry
        )
    }

    /**
     * Receives the Bundle holding "result", "delta" and "images", and must call the callback with
     * one of the STATUS_ codes and an optional message.
     */
    abstract fun onHandleLivenessResult(data: Bundle, callback: (Int, String?) -> Unit)

    /**
     * The texture surface is the starting point of the flow: the status becomes prepared and the
     * camera permission is asked for before any camera work.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        this.status = STATUS_PREPARED
        requestPermission()
        onStatusChanged(status)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    /**
     * Frames are passed on only while cameraHelper is set. For example, if cameraHelper.b(this)
     * returns 90, the detector gets orientation 270.
     */
    override fun onPreviewFrame(data: ByteArray?, camera: Camera) {
        if (cameraHelper != null) {
            val size = camera.parameters.previewSize
            val orientation = 360 - cameraHelper!!.b(this)
            detector?.a(data, size.width, size.height, orientation)
        }
    }

    /**
     * Checks each frame for occlusion before the general quality check. When the x or y value is
     * above 0.5 it maps to the eye-occlusion message, and when z is above 0.5 it maps to the mouth
     * message; in both cases it returns early, so the quality check and handleStart are skipped
     * for that frame.
     */
    private fun faceOcclusion(validFrame: DetectionFrame?) {
        failFrame++
        if (validFrame != null) {
            val faceOpt = validFrame.e()
            if (faceOpt != null) {
                if (faceOpt.x > 0.5 || faceOpt.y > 0.5) {
                    if (failFrame > 10) {
                        failFrame = 0
                        val errorMsg = j.a(
                            FaceQualityErrorType.FACE_EYE_OCCLUSIVE,
                            resources
                        )
                        tvPrompt.setText(errorMsg)
                    }
                    return
                }
                if (faceOpt.z > 0.5) {
                    if (failFrame > 10) {
                        failFrame = 0
                        val errorMsg = j.a(
                            FaceQualityErrorType.FACE_MOUTH_OCCLUSIVE,
                            resources
                        )
                        tvPrompt.setText(errorMsg)
                    }
                    return
                }
                // Reached only when neither occlusion threshold is exceeded.
                detection.a(faceOpt.B)
            }

            // Runs even when the frame has no values from e(), so the quality check still runs
            // without them.
            faceQualityManager?.let { faceInfoChecker(it.a(validFrame)) }
        }
    }

    /**
     * For example, a timeOut of 7500 shows "7" and sets the progress to 75. Zero or negative
     * values leave the counter unchanged.
     */
    fun handleNotPass(timeOut: Long) {
        if (timeOut > 0) {
            tvCounter.setText((timeOut / 1000).toString() + "")
            pbCounter.setProgress((timeOut / 100).toInt())
        }
    }

    /**
     * Shows only the first quality error, throttled by failFrame; an empty or null list means the
     * face passed and the scan may start.
     */
    fun faceInfoChecker(errorTypeList: List<FaceQualityErrorType>?) {
        if (errorTypeList != null && !errorTypeList.isEmpty()) {
            val errorMsg = j.a(errorTypeList[0], resources)
            if (failFrame > 10) {
                failFrame = 0
                tvPrompt.setText(errorMsg)
            }
        } else {
            handleStart()
        }
    }

    /**
     * The guard on STATUS_CAMERA_READY makes this run once per attempt: after the move to
     * STATUS_SCAN, later clean frames do nothing here.
     */
    private fun handleStart() {
        if (status == STATUS_CAMERA_READY) {
            status = STATUS_SCAN
            val rightInAnim = AnimationUtils.loadAnimation(
                this,
                R.anim.liveness_rightin
            )
            val leftOutAnim = AnimationUtils.loadAnimation(
                this,
                R.anim.liveness_leftout
            )
            llPrompt.startAnimation(leftOutAnim)
            detection.a[0].setVisibility(View.VISIBLE)
            detection.a[0].startAnimation(rightInAnim)
            leftOutAnim.setAnimationListener(object : AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    llPrompt.setVisibility(View.INVISIBLE)
                    rlStepConter.setVisibility(View.VISIBLE)
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })
            // The session is set up before the first action is announced, so curStep is 0 when
            // changeType picks the first-step call sequence.
            initDetecteSession()
            if (detection.c != null) {
                changeType(detection.c[0], 10)
            }
        }
    }

    /**
     * Does nothing when cameraHelper or its field a is null. Otherwise it resets curStep and the
     * detector and starts it on the first action in detection.c.
     */
    private fun initDetecteSession() {
        if (cameraHelper?.a == null) {
            return
        }

        detection.c()
        curStep = 0
        detector?.d()
        detector?.a(detection.c[0])
    }

    /**
     * The timeOut argument is not read. The first step and later steps use different mediaPlayer
     * call sequences, chosen by curStep.
     */
    fun changeType(detectionType: DetectionType, timeOut: Long) {
        Log.d(TAG, "changeType: ")
        detection.a(detectionType)
        faceMask.setFaceInfo(null)
        if (mediaPlayer != null) {
            if (curStep == 0) {
                mediaPlayer!!.a(mediaPlayer!!.b(detectionType))
            } else {
                mediaPlayer!!.c()
                mediaPlayer!!.a(detectionType)
            }
        }
    }

    /**
     * A non-null delta is the only success test. A failed detection, or a missing detector in
     * getLivenessData, gives a null delta and leads to onLivenessFailure.
     */
    private fun handleResult(result: String, delta: String?, images: Map<String, ByteArray>?) {
        rlStepConter.setVisibility(View.GONE)
        detection.b()
        val data = Bundle()
        data.putString("result", result)
        data.putString("delta", delta)
        data.putSerializable("images", images as Serializable?)
        if (delta != null) {
            status = STATUS_SCAN_SUCCESS
            liveResultData = data
            handleLivenessResult()
        } else {
            status = STATUS_SCAN_ERROR
            onLivenessFailure(data)
        }
        onStatusChanged(status)
    }

    /**
     * Stops the camera and media before reading the detector's data; a null detector yields null
     * delta and images, which handleResult treats as failure.
     */
    private fun getLivenessData() {
        stopDetect()
        val data = detector?.h()
        handleResult("", data?.a, data?.b)
    }

    /**
     * Runs the license request off the main thread and handles the outcome on the main thread in
     * onPostExecute.
     */
    private inner class AuthorizeTask : AsyncTask<Void?, Void?, Long>() {
        override fun doInBackground(vararg params: Void?): Long {
            val deviceId = com.megvii.idcardlib.util.d.b(this@AuthLivenessActivity)
            val licenseRequester = b(
                this@AuthLivenessActivity
            )
            val licenseManager = LivenessLicenseManager(
                this@AuthLivenessActivity
            )
            licenseRequester.a(licenseManager)
            licenseRequester.c(deviceId)
            return licenseManager.a()
        }

        /**
         * A positive value from licenseManager.a() counts as granted and opens the camera; zero or
         * negative shows a retry screen that onClick maps back to authorize().
         */
        override fun onPostExecute(result: Long) {
            if (result > 0L) {
                Log.d(TAG, "authSuccess")
                this@AuthLivenessActivity.status = STATUS_AUTH_GRANTED
                onStatusChanged(this@AuthLivenessActivity.status)
                openCamera()
            } else {
                this@AuthLivenessActivity.status = STATUS_AUTH_DENIED
                onStatusChanged(this@AuthLivenessActivity.status)
                showResult(
                    R.mipmap.auth_error,
                    getString(R.string.auth_authorize_failed),
                    R.string.common_action_retry
                )
            }
        }
    }

    annotation class Status

    companion object {
        private val TAG = AuthLivenessActivity::class.java.simpleName

        /**
         * Progress stages in the order the flow reaches them.
         */
        const val STATUS_INIT: Int = 0
        const val STATUS_PREPARED: Int = 1
        const val STATUS_PERMISSION_GRANTED: Int = 2
        const val STATUS_AUTH_GRANTED: Int = 3
        const val STATUS_CAMERA_READY: Int = 4
        const val STATUS_SCAN: Int = 5
        const val STATUS_SCAN_SUCCESS: Int = 6
        const val STATUS_DATA_SUCCESS: Int = 7
        const val STATUS_DATA_MANUAL: Int = 8

        /**
         * Error stages; onClick decides for each one whether the button retries, reopens the
         * permission path or finishes.
         */
        const val STATUS_PERMISSION_DENIED: Int = -1
        const val STATUS_AUTH_DENIED: Int = -2
        const val STATUS_CAMERA_ERROR: Int = -3
        const val STATUS_CAMERA_NO_FRONT: Int = -4
        const val STATUS_INIT_ERROR: Int = -5
        const val STATUS_SCAN_ERROR: Int = -6
        const val STATUS_DATA_ERROR: Int = -7
        const val STATUS_DATA_ERROR_NET: Int = -8
        const val STATUS_DATA_ERROR_LIMIT: Int = -9
        /**
         * Must match the code checked in onRequestPermissionsResult, or the result is ignored.
         */
        const val REQUEST_CODE_CAMERA: Int = 1
    }
}
