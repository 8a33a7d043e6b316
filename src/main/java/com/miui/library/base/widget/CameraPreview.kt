/*
 * Hosts a camera preview in a SurfaceView, hands the camera work to CameraHelper, and maps
 * rectangles from this view into preview-frame coordinates for focusing and scanning. openCamera
 * adds the SurfaceView and registers for its holder callbacks. surfaceCreated sets up the camera
 * and reports through OpenCallback. surfaceChanged scales the SurfaceView from the helper's
 * matrix, reports the preview size and out area, then starts the preview, and surfaceDestroyed
 * stops and releases it. While previewing, a self-reposting task refocuses on scanArea, taps
 * inside scanArea move focusView and focus there, and the foreground is drawn everywhere except
 * scanArea.
 */
package com.miui.library.base.widget

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

class CameraPreview @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0) : FrameLayout(context, attributeSet, defStyleAttr), SurfaceHolder.Callback, CameraHelper.AutoFocusCallback, CameraHelper.PreviewCallback {
    //扫描区域，相对于CameraPreview，而不是SurfaceView
    var scanArea: Rect? = null
        set(area) {
            if (field != area) {
                field = area
                invalidate()
            }
        }
    /**
     * Area given to onPreviewSizeChanged after mapping to camera coordinates; when null,
     * getOutAreaInCamera falls back to scanArea and then to the whole view.
     */
    var outArea: Rect? = null
        set(area) {
            if (field != area) {
                field = area
                invalidate()
            }
        }

    var openCallback: OpenCallback? = null
    var previewCallback: PreviewCallback? = null
    var autoFocusCallback: AutoFocusCallback? = null
    /**
     * The setter swaps the child view: the old one is removed and the new one is added at
     * wrap_content size and kept invisible until a tap inside scanArea places it.
     */
    var focusView: ImageView? = null
        set(view) {
            if (field != view) {
                //remove previous view.
                val previous = field
                if (previous != null) {
                    removeView(previous)
                }
                field = view
                if (view != null) {
                    val params = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    addView(view, params)
                    view.visibility = INVISIBLE
                }
            }
        }

    private var surfaceView: SurfaceView? = null
    private var cameraHelper: CameraHelper? = null
    private var cameraActivity: Activity? = null
    private var cameraFacing: Int = CAMERA_FACING_BACK
    private var previewing: Boolean = false
    /**
     * Depends only on whether openCamera has added a SurfaceView that releaseCamera has not yet
     * removed, not on whether the camera opened.
     */
    val opened: Boolean
        get() = surfaceView != null
    //每三秒自动对焦
    private val autoFocusTask = object : Runnable {
        // Reposts itself every 3000 ms until stopPreview removes it, and passes null rather than
        // this, so these periodic focuses are not routed to autoFocusCallback.
        override fun run() {
            //focus on scan area
            val scanArea = scanArea
            if (scanArea != null) {
                val scanAreaInCamera = mapRectToCamera(scanArea)
                cameraHelper?.focusOnArea(scanAreaInCamera, null)
            }
            postDelayed(this, 3000)
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class CameraFacing

    /**
     * The SurfaceView goes in at index 0 so focusView and other children draw above the preview;
     * the helper built here is rebuilt in surfaceCreated if it was cleared by a failure or by
     * surface destruction.
     */
    fun openCamera(activity: Activity, @CameraFacing cameraFacing: Int = CAMERA_FACING_BACK) {
        val sv = SurfaceView(context)
        val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        addView(sv, 0, params)
        surfaceView = sv
        focusView?.visibility = INVISIBLE
        cameraActivity = activity
        this.cameraFacing = cameraFacing
        cameraHelper = CameraHelper(activity, cameraFacing)
        sv.holder.addCallback(this)
    }

    /**
     * The 1920x1080 fallback applies only while no helper exists, and mapRectToCamera uses it in
     * that case.
     */
    fun getPreviewSize(): Size {
        if (cameraHelper != null) {
            return cameraHelper?.getPreviewSize()!!
        }
        return Size(1920, 1080)
    }

    /**
     * The previewing flag turns repeated calls into no-ops apart from hiding focusView; posting
     * the task runs the first focus on the next message-loop pass.
     */
    fun startPreview() {
        if (!previewing) {
            previewing = true
            cameraHelper?.startPreview(this)
            post(autoFocusTask)
        }
        focusView?.visibility = INVISIBLE
    }

    fun stopPreview() {
        if (previewing) {
            removeCallbacks(autoFocusTask)
            cameraHelper?.stopPreview()
            previewing = false
        }
    }

    fun releaseCamera() {
        surfaceView?.let {
            removeView(it)
            surfaceView = null
        }
    }

    fun getOutAreaInCamera(): Rect {
        val outArea = outArea
        if (outArea != null) {
            return mapRectToCamera(outArea)
        } else {
            val scanArea = scanArea
            if (scanArea != null && surfaceView != null) {
                return mapRectToCamera(scanArea)
            }
        }
        return mapRectToCamera(Rect(0, 0, width, height))
    }

    /**
     * Clipping out scanArea keeps the foreground drawable off the scanning window; save and
     * restore stop the clip from affecting later drawing.
     */
    override fun onDrawForeground(canvas: Canvas) {
        canvas.apply {
            save()
            val scanArea = scanArea
            if (scanArea != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    @Suppress("DEPRECATION") clipOutRect(scanArea)
                } else {
                    @Suppress("DEPRECATION") clipRect(scanArea, Region.Op.DIFFERENCE)
                }
            }
            super.onDrawForeground(canvas)
            restore()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.actionMasked
        // While previewing, every event inside scanArea is consumed so it never reaches super, but
        // focusing happens only on ACTION_UP.
        if (touchInScanArea(event) && previewing) {
            if (action == MotionEvent.ACTION_UP) {
                var (scanArea, focusView) = this.scanArea to this.focusView
                if (scanArea != null && event.x.toInt() >= scanArea.left && event.x.toInt() <= scanArea.right &&
                        event.y.toInt() >= scanArea.top && event.y.toInt() <= scanArea.bottom) {
                    focusView?.let { view ->
                        val params = view.layoutParams as LayoutParams
                        params.leftMargin = event.x.toInt() - view.width / 2
                        params.topMargin = event.y.toInt() - view.height / 2
                        view.layoutParams = params
                        view.visibility = VISIBLE
                        // With a focus view, the focus region shrinks to that view's bounds
                        // centred on the tap: a tap at (500,800) with a 100x100 view gives margins
                        // 450 and 750 and Rect(450,750,550,850). Without one, the whole scanArea
                        // is used.
                        scanArea = Rect(params.leftMargin, params.topMargin, params.leftMargin + view.width, params.topMargin + view.height)
                    }

                    val scanAreaInCamera = mapRectToCamera(scanArea!!)
                    cameraHelper?.focusOnArea(scanAreaInCamera, this)
                }
            }
            return true
        }
        return super.onTouchEvent(event)
    }

    private fun touchInScanArea(event: MotionEvent): Boolean {
        val scanArea = scanArea
        return scanArea != null && event.y > scanArea.top && event.y < scanArea.bottom && event.x > scanArea.left && event.x < scanArea.right
    }

    /**
     * SurfaceView scaling is applied around its centre, so each edge is shifted by half the
     * overflow before dividing by the displayed-to-preview ratio. Example: width 1080, scaleX
     * 1.25, preview width 1920 gives a ratio of 0.703125, and left 100 becomes (100+135)/0.703125,
     * which is 334. The vertical axis uses the same width-based ratio. Without a SurfaceView, the
     * view bounds are returned unmapped.
     */
    private fun mapRectToCamera(rect: Rect): Rect {
        val size = getPreviewSize()
        val sv = surfaceView
        if (sv != null) {
            //计算相机预览图在手机屏幕上显示的比例小数
            val scaleRatio = sv.width * sv.scaleX / size.width
            val left = (rect.left + sv.width * (sv.scaleX - 1) / 2) / scaleRatio
            val top = (rect.top + sv.height * (sv.scaleY - 1) / 2) / scaleRatio
            val right = (rect.right + sv.width * (sv.scaleX - 1) / 2) / scaleRatio
            val bottom = (rect.bottom + sv.height * (sv.scaleY - 1) / 2) / scaleRatio
            return Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
        }
        return Rect(0, 0, width, height)
    }

    override fun onAutoFocus(success: Boolean, cameraHelper: CameraHelper) {
        autoFocusCallback?.onAutoFocus(success, this)
    }

    override fun onPreviewFrame(data: ByteArray, cameraHelper: CameraHelper) {
        previewCallback?.onPreviewFrame(data, this)
    }

    /**
     * Any exception from creating or initialising the helper discards it and reports false;
     * posting delays the callback until this surface callback has returned.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        val success = try {
            if (cameraHelper == null) {
                cameraActivity?.let { cameraHelper = CameraHelper(it, cameraFacing) }
            }
            cameraHelper?.initCamera(holder)
            true
        } catch (e: Exception) {
            cameraHelper = null
            false
        }
        post {
            openCallback?.onOpen(success, this)
        }
    }

    /**
     * The preview is stopped before resizing. Only the scale entries of the matrix returned by
     * setPreviewSize are used, and they are applied to the SurfaceView so that mapRectToCamera
     * sees them.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        stopPreview()
        cameraHelper?.let {
            val sv = surfaceView
            if (sv != null) {
                val scale = it.setPreviewSize(width, height).let { m ->
                    val array = FloatArray(9)
                    m.getValues(array)
                    array
                }
                sv.scaleX = scale[Matrix.MSCALE_X]
                sv.scaleY = scale[Matrix.MSCALE_Y]
                sv.postInvalidate()

                // Posted so listeners get the new size and the mapped area before the preview
                // restarts.
                post {
                    if (it != null && sv != null) {
                        previewCallback?.onPreviewSizeChanged(getPreviewSize(), getOutAreaInCamera())
                        startPreview()
                    }
                }
            }
        }
    }

    /**
     * Stops the focus task before releasing, and clears the helper so a later surfaceCreated
     * builds a new one from cameraActivity.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        stopPreview()
        cameraHelper?.releaseCamera()
        cameraHelper = null
    }

    class Size(var width: Int, var height: Int)

    interface OpenCallback {
        fun onOpen(success: Boolean, cameraPreview: CameraPreview)
    }

    interface PreviewCallback {
        fun onPreviewSizeChanged(previewSize: Size, scanAreaInCamera: Rect)
        fun onPreviewFrame(data: ByteArray, cameraPreview: CameraPreview)
    }

    interface AutoFocusCallback {
        fun onAutoFocus(success: Boolean, cameraPreview: CameraPreview)
    }

    companion object {
        val TAG = CameraPreview::class.java.simpleName
        /**
         * Facing values passed unchanged to the CameraHelper constructor.
         */
        const val CAMERA_FACING_BACK = 0
        const val CAMERA_FACING_FRONT = 1
    }
}
