/*
 * Collects photos of both sides of an ID card, lets the user crop each one, and passes the two
 * cropped bitmaps to a subclass for checking. A click on a side's add button creates a temporary
 * file and opens a camera-or-gallery dialog. The capture or pick result comes back through
 * onActivityResult, which starts AuthCropActivity. The crop result comes back through
 * onActivityResult again, is decoded into that side's bitmap, and calls handleIdCardResult. The
 * shared status field records the current step and is reported to onStatusChanged. While it is
 * STATUS_CHECKING, clicks, back and home are ignored.
 */
package com.miui.virtualsim.library.auth

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import com.megvii.idcardlib.util.d
import com.miui.library.base.component.BaseSpringBackActivity
import miuix.appcompat.app.AlertDialog
import java.io.File
import java.io.InputStream

/**
 * Subclasses must supply onStatusChanged and onHandleIdcardResult, and may override onCreateMask
 * and onActionClicked to supply a mask image and track user actions.
 */
abstract class AuthIdcardPhotoActivity : BaseSpringBackActivity(), View.OnClickListener {
    private lateinit var btnFrontPhotoAdd: Button
    private lateinit var ivFrontRemove: ImageView
    private lateinit var ivFrontMask: ImageView
    private lateinit var btnBackPhotoAdd: Button
    private lateinit var ivBackRemove: ImageView
    private lateinit var ivBackMask: ImageView
    private lateinit var tvHint: TextView
    private lateinit var pbLoading: ProgressBar
    private lateinit var ivResult: ImageView
    private lateinit var tvResult: TextView
    /**
     * Set only just before the front crop screen starts, and read again when that crop returns or
     * is cancelled.
     */
    private lateinit var frontPhotoCropPath: String
    private lateinit var backPhotoCropPath: String
    /**
     * Target file for the camera; a new path is made on every front add click, even when the user
     * then picks from the gallery, and the file is deleted after the crop finishes or any front
     * step is cancelled.
     */
    private var frontPhotoPath: String? = null
    private var backPhotoPath: String? = null
    /**
     * Cropped and decoded images; checking starts only once both are non-null, and removing a side
     * sets its bitmap back to null.
     */
    private var frontImgData: Bitmap? = null
    private var backImgData: Bitmap? = null
    /**
     * Current step in the flow; negative values mean an error or a cancel, and STATUS_CHECKING
     * blocks clicks and back navigation.
     */
    private var status: Int = STATUS_INIT
    /**
     * Used only to delay the success status by 2000 ms after a passed check.
     */
    private val handler = Handler()

    /**
     * Front request codes are odd (1, 3, 5) and back ones even (2, 4, 6), so onActivityResult can
     * tell both the side and the step; the STATUS_DATA_* values are also the codes the subclass
     * callback reports.
     */
    companion object {
        private val TAG = AuthIdcardPhotoActivity::class.java.simpleName
        const val STATUS_BACK_CROP_SUCCESS = 4
        const val STATUS_BACK_CROP = 2
        const val STATUS_FRONT_CROP_SUCCESS = 3
        const val STATUS_FRONT_CROP = 1
        const val STATUS_INIT = 0
        const val STATUS_DATA_ERROR = -1
        const val STATUS_DATA_ERROR_NET = -2
        const val STATUS_PHOTO_CANCEL = -3
        const val STATUS_CROP_CANCEL = -4
        const val STATUS_CHECKING = 5
        const val STATUS_DATA_SUCCESS = 6

        const val ACTION_TYPE_BACK = 5
        const val ACTION_TYPE_BACK_ALBUM = 6
        const val ACTION_TYPE_BACK_CAPTURE = 7
        const val ACTION_TYPE_BACK_REMOVE = 8
        const val ACTION_TYPE_FRONT = 1
        const val ACTION_TYPE_FRONT_ALBUM = 2
        const val ACTION_TYPE_FRONT_CAPTURE = 3
        const val ACTION_TYPE_FRONT_REMOVE = 4

        const val REQUEST_IMAGE_CAPTURE_BACK = 2
        const val REQUEST_IMAGE_CAPTURE_FRONT = 1
        const val REQUEST_IMAGE_CROP_BACK = 6
        const val REQUEST_IMAGE_CROP_FRONT = 5
        const val REQUEST_IMAGE_PICK_BACK = 4
        const val REQUEST_IMAGE_PICK_FRONT = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.auth_activity_idcard_photo)

        btnFrontPhotoAdd = findViewById(R.id.btnFrontPhotoAdd)
        btnFrontPhotoAdd.setOnClickListener(this)
        ivFrontRemove = findViewById(R.id.ivFrontRemove)
        ivFrontRemove.setOnClickListener(this)
        ivFrontMask = findViewById(R.id.ivFrontMask)

        btnBackPhotoAdd = findViewById(R.id.btnBackPhotoAdd)
        btnBackPhotoAdd.setOnClickListener(this)
        ivBackRemove = findViewById(R.id.ivBackRemove)
        ivBackRemove.setOnClickListener(this)
        ivBackMask = findViewById(R.id.ivBackMask)

        tvHint = findViewById(R.id.tvHint)
        pbLoading = findViewById(R.id.pbLoading)
        ivResult = findViewById(R.id.ivResult)
        tvResult = findViewById(R.id.tvResult)

        // A null mask leaves the mask views as the layout defines them; otherwise the same
        // resource goes on both sides.
        onCreateMask()?.let {
            ivFrontMask.setImageResource(it)
            ivBackMask.setImageResource(it)
        }
    }

    /**
     * Hook with no mask by default.
     */
    open fun onCreateMask(): Int? = null

    override fun onClick(view: View) {
        // Ignoring every click while a check is pending keeps the bitmaps from changing under the
        // running check.
        if (status == STATUS_CHECKING) {
            return
        }

        when {
            view.id == R.id.btnFrontPhotoAdd -> {
                onActionClicked(ACTION_TYPE_FRONT)
                frontPhotoPath = createNewFile().absolutePath
                selectManualType(true)
            }
            view.id == R.id.btnBackPhotoAdd -> {
                onActionClicked(ACTION_TYPE_BACK)
                backPhotoPath = createNewFile().absolutePath
                selectManualType(false)
            }
            // Removing a side restores the placeholder and clears its bitmap, so
            // handleIdCardResult will not start again until that side is added anew.
            view.id == R.id.ivFrontRemove -> {
                onActionClicked(ACTION_TYPE_FRONT_REMOVE)
                ivFrontRemove.visibility = View.GONE
                val ivFrontPhoto: ImageView = findViewById(R.id.ivFrontPhoto)
                ivFrontPhoto.setImageResource(R.drawable.auth_idcard_photo_front)
                btnFrontPhotoAdd.visibility = View.VISIBLE
                ivFrontMask.visibility = View.GONE
                frontImgData = null
            }
            view.id == R.id.ivBackRemove -> {
                onActionClicked(ACTION_TYPE_BACK_REMOVE)
                ivBackRemove.visibility = View.GONE
                val ivBackPhoto: ImageView = findViewById(R.id.ivBackhoto)
                ivBackPhoto.setImageResource(R.drawable.auth_idcard_photo_back)
                btnBackPhotoAdd.visibility = View.VISIBLE
                ivBackMask.visibility = View.GONE
                backImgData = null
            }
        }

        // Any click, even one that matches no view, returns the flow to STATUS_INIT; for example,
        // after STATUS_DATA_ERROR, tapping ivFrontRemove reports INIT once, and nothing is
        // reported if it was already INIT.
        if (status != STATUS_INIT) {
            status = STATUS_INIT
            onStatusChanged(status)
        }

        // Hides any loading or result display and shows the hint again.
        pbLoading.visibility = View.GONE
        ivResult.visibility = View.GONE
        tvResult.visibility = View.GONE
        tvHint.visibility = View.VISIBLE
    }

    /**
     * Hook told of each user action with an ACTION_TYPE_* code; it does nothing by default.
     */
    open fun onActionClicked(actionType: Int) {}

    // Creates an empty temporary jpg file under the app's private "res" directory
    fun createNewFile(): File {
        val resDir = File(filesDir, "res")
        // mkdir's result is ignored because the directory may already exist; createTempFile then
        // adds a unique part to the name.
        resDir.mkdir()
        return File.createTempFile("image_", ".jpg", resDir)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            var imageUri: Uri? = null
            when (requestCode) {
                // The camera wrote to frontPhotoPath, so a content URI from the app's FileProvider
                // authority is handed to the crop screen instead of the raw file path.
                REQUEST_IMAGE_CAPTURE_FRONT -> {
                    status = STATUS_FRONT_CROP
                    imageUri = FileProvider.getUriForFile(this, "com.miui.virtualsim.fileprovider",
                        File(frontPhotoPath!!))
                }
                REQUEST_IMAGE_CAPTURE_BACK -> {
                    status = STATUS_BACK_CROP
                    imageUri = FileProvider.getUriForFile(this, "com.miui.virtualsim.fileprovider",
                        File(backPhotoPath!!))
                }
                // A gallery pick returns its URI in data; if data is null, no crop starts, but the
                // status still changes and is reported below.
                REQUEST_IMAGE_PICK_FRONT -> {
                    status = STATUS_FRONT_CROP
                    if (data != null) imageUri = data.data
                }
                REQUEST_IMAGE_PICK_BACK -> {
                    status = STATUS_BACK_CROP
                    if (data != null) imageUri = data.data
                }
                // A successful crop returns its output URI in the extra key; the image is decoded,
                // shown, and then checked together with the other side.
                REQUEST_IMAGE_CROP_FRONT -> {
                    if (data != null) {
                        status = STATUS_FRONT_CROP_SUCCESS
                        val resultUri = data.getParcelableExtra<Uri>("com.yalantis.ucrop.OutputUri")
                        var inputStream: InputStream? = null
                        try {
                            if (resultUri != null) {
                                inputStream = contentResolver.openInputStream(resultUri)
                                if (inputStream != null) {
                                    frontImgData = BitmapFactory.decodeStream(inputStream)
                                    val ivFrontPhoto: ImageView = findViewById(R.id.ivFrontPhoto)
                                    ivFrontPhoto.setImageBitmap(frontImgData)
                                    ivFrontRemove.visibility = View.VISIBLE
                                    btnFrontPhotoAdd.visibility = View.GONE
                                    ivFrontMask.visibility = View.VISIBLE
                                    // Starts checking only if the back bitmap is already present;
                                    // otherwise it waits for the back crop.
                                    handleIdCardResult()
                                }
                            }
                        } finally {
                            // The finally block runs even if openInputStream throws, so the crop
                            // output and the original capture file are removed in every case.
                            inputStream?.close()
                            File(frontPhotoCropPath).delete()
                            frontPhotoPath?.let { File(it).delete() }
                        }
                    }
                }
                REQUEST_IMAGE_CROP_BACK -> {
                    if (data != null) {
                        status = STATUS_BACK_CROP_SUCCESS
                        val resultUri = data.getParcelableExtra<Uri>("com.yalantis.ucrop.OutputUri")
                        var inputStream: InputStream? = null
                        try {
                            if (resultUri != null) {
                                inputStream = contentResolver.openInputStream(resultUri)
                                if (inputStream != null) {
                                    backImgData = BitmapFactory.decodeStream(inputStream)
                                    val ivBackPhoto: ImageView = findViewById(R.id.ivBackhoto)
                                    ivBackPhoto.setImageBitmap(backImgData)
                                    ivBackRemove.visibility = View.VISIBLE
                                    btnBackPhotoAdd.visibility = View.GONE
                                    ivBackMask.visibility = View.VISIBLE
                                    handleIdCardResult()
                                }
                            }
                        } finally {
                            inputStream?.close()
                            File(backPhotoCropPath).delete()
                            backPhotoPath?.let { File(it).delete() }
                        }
                    }
                }
            }

            // A captured or picked image is passed on to the crop screen
            imageUri?.let {
                val cropIntent = Intent(this, AuthCropActivity::class.java)
                cropIntent.putExtra("com.yalantis.ucrop.InputUri", it)
                val outputUri: Uri
                val requestCodeForResult: Int
                // The status set just above chooses the side; AspectRatioX is the photo view's
                // width divided by its height with Y fixed at 1, so a 900x600 px view gives 1.5:1
                // and a maximum output of 900x600 px.
                if (status == STATUS_FRONT_CROP) {
                    frontPhotoCropPath = createNewFile().absolutePath
                    outputUri = Uri.fromFile(File(frontPhotoCropPath))
                    cropIntent.putExtra("com.yalantis.ucrop.OutputUri", outputUri)
                    val ivFrontPhoto: ImageView = findViewById(R.id.ivFrontPhoto)
                    cropIntent.putExtra("com.yalantis.ucrop.AspectRatioX", ivFrontPhoto.width / ivFrontPhoto.height.toFloat())
                    cropIntent.putExtra("com.yalantis.ucrop.AspectRatioY", 1f)
                    cropIntent.putExtra("com.yalantis.ucrop.MaxSizeX", ivFrontPhoto.width)
                    cropIntent.putExtra("com.yalantis.ucrop.MaxSizeY", ivFrontPhoto.height)
                    requestCodeForResult = REQUEST_IMAGE_CROP_FRONT
                } else {
                    backPhotoCropPath = createNewFile().absolutePath
                    outputUri = Uri.fromFile(File(backPhotoCropPath))
                    cropIntent.putExtra("com.yalantis.ucrop.OutputUri", outputUri)
                    val ivBackPhoto: ImageView = findViewById(R.id.ivBackhoto)
                    cropIntent.putExtra("com.yalantis.ucrop.AspectRatioX", ivBackPhoto.width / ivBackPhoto.height.toFloat())
                    cropIntent.putExtra("com.yalantis.ucrop.AspectRatioY", 1f)
                    cropIntent.putExtra("com.yalantis.ucrop.MaxSizeX", ivBackPhoto.width)
                    cropIntent.putExtra("com.yalantis.ucrop.MaxSizeY", ivBackPhoto.height)
                    requestCodeForResult = REQUEST_IMAGE_CROP_BACK
                }
                startActivityForResult(cropIntent, requestCodeForResult)
            }
            // Reported after every OK result, including a crop success whose status may already
            // have been moved on by handleIdCardResult.
            onStatusChanged(status)
        } else if (resultCode == RESULT_CANCELED) {
            // The temporary files of the cancelled side are no longer needed.
            when (requestCode) {
                // Only a cancelled crop has a crop output file to remove.
                REQUEST_IMAGE_CROP_FRONT -> File(frontPhotoCropPath).delete()
                REQUEST_IMAGE_CROP_BACK -> File(backPhotoCropPath).delete()
            }
            // A cancel at any step of a side removes that side's source photo file.
            when (requestCode) {
                REQUEST_IMAGE_CAPTURE_FRONT, REQUEST_IMAGE_PICK_FRONT, REQUEST_IMAGE_CROP_FRONT ->
                    frontPhotoPath?.let { File(it).delete() }
                REQUEST_IMAGE_CAPTURE_BACK, REQUEST_IMAGE_PICK_BACK, REQUEST_IMAGE_CROP_BACK ->
                    backPhotoPath?.let { File(it).delete() }
            }
            // For example, backing out of the crop screen gives STATUS_CROP_CANCEL, while backing
            // out of the camera or gallery gives STATUS_PHOTO_CANCEL.
            status = if (requestCode == REQUEST_IMAGE_CROP_BACK || requestCode == REQUEST_IMAGE_CROP_FRONT) STATUS_CROP_CANCEL else STATUS_PHOTO_CANCEL
            onStatusChanged(status)
        }
    }

    /**
     * Called on every status change made by this class.
     */
    abstract fun onStatusChanged(status: Int)

    /**
     * Shows a single-choice dialog where index 0 is the camera and index 1 the gallery, with 0
     * preselected; the camera branch needs that side's photo path, which onClick sets just before
     * calling this.
     */
    fun selectManualType(isFront: Boolean) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.auth_idcard_manual)
        builder.setSingleChoiceItems(arrayOf(getString(R.string.auth_idcard_manual_photo), getString(R.string.auth_idcard_manual_pick)), 0,
            DialogInterface.OnClickListener { dialog, which ->
                var isCapture = false
                var imageUri: Uri? = null
                var requestCode = 0
                if (which == 0) {
                    if (isFront) {
                        onActionClicked(ACTION_TYPE_FRONT_CAPTURE)
                        // The camera saves the full image to the FileProvider URI given as
                        // EXTRA_OUTPUT, not into the result intent.
                        imageUri = FileProvider.getUriForFile(this@AuthIdcardPhotoActivity, "com.miui.virtualsim.fileprovider", File(frontPhotoPath!!))
                        requestCode = REQUEST_IMAGE_CAPTURE_FRONT
                    } else {
                        onActionClicked(ACTION_TYPE_BACK_CAPTURE)
                        imageUri = FileProvider.getUriForFile(this@AuthIdcardPhotoActivity, "com.miui.virtualsim.fileprovider", File(backPhotoPath!!))
                        requestCode = REQUEST_IMAGE_CAPTURE_BACK
                    }
                    isCapture = true
                } else if (which == 1) {
                    if (isFront) {
                        onActionClicked(ACTION_TYPE_FRONT_ALBUM)
                        requestCode = REQUEST_IMAGE_PICK_FRONT
                    } else {
                        onActionClicked(ACTION_TYPE_BACK_ALBUM)
                        requestCode = REQUEST_IMAGE_PICK_BACK
                    }
                    isCapture = false
                }

                // Only the camera and the gallery entries start an activity
                if (which == 0 || which == 1) {
                    val intent: Intent = if (isCapture) {
                        Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                            putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                        }
                    } else {
                        // The pick intent is restricted to the com.miui.gallery package and to
                        // image types.
                        Intent(Intent.ACTION_PICK).apply {
                            type = "image/*"
                            setPackage("com.miui.gallery")
                        }
                    }

                    startActivityForResult(intent, requestCode)
                }
                // The dialog closes after any choice, whether or not an activity was started.
                dialog.dismiss()
            })
        builder.show()
    }

    /**
     * Runs only when both bitmaps exist: it shows the spinner, enters STATUS_CHECKING, and maps
     * the subclass callback's status to the result display.
     */
    fun handleIdCardResult() {
        if (frontImgData != null && backImgData != null) {
            showLoading(R.string.auth_checking)
            status = STATUS_CHECKING
            onStatusChanged(status)
            onHandleIdcardResult(frontImgData!!, backImgData!!) { resultStatus, errorMessage ->
                when (resultStatus) {
                    // The success mark shows at once, but the status stays STATUS_CHECKING for
                    // 2000 ms, so clicks and back are still blocked until the delayed update
                    // reports success.
                    STATUS_DATA_SUCCESS -> {
                        showResult(R.mipmap.auth_success, getString(R.string.auth_check_success))
                        handler.postDelayed({
                            status = resultStatus
                            onStatusChanged(resultStatus)
                        }, 2000)
                    }
                    // The status is updated before the network error message is shown, so the user
                    // can immediately tap to retry.
                    STATUS_DATA_ERROR_NET -> {
                        status = resultStatus
                        onStatusChanged(resultStatus)
                        showResult(R.mipmap.auth_error, getString(R.string.common_net_error))
                    }
                    STATUS_DATA_ERROR -> {
                        status = resultStatus
                        onStatusChanged(resultStatus)
                        // A null or empty message from the subclass falls back to the generic
                        // failure text.
                        if (errorMessage.isNullOrEmpty()) {
                            showResult(R.mipmap.auth_error, getString(R.string.auth_idcard_manual_fail))
                        } else {
                            showResult(R.mipmap.auth_error, errorMessage)
                        }
                    }
                    else -> {
                        status = resultStatus
                        onStatusChanged(resultStatus)
                    }
                }
            }
        }
    }

    /**
     * The implementation must call back with one of the STATUS_* codes and the error message; the
     * callback updates views, so it has to run on the main thread.
     */
    abstract fun onHandleIdcardResult(frontBitmap: Bitmap, backBitmap: Bitmap, callback: (status: Int, errMsg: String?) -> Unit)

    /**
     * Shows the spinner with the given text in place of the hint.
     */
    fun showLoading(txtRes: Int) {
        tvHint.visibility = View.GONE
        ivResult.visibility = View.GONE
        pbLoading.visibility = View.VISIBLE
        tvResult.visibility = View.VISIBLE
        tvResult.setText(txtRes)
    }

    /**
     * Replaces the spinner with a result icon and message text.
     */
    fun showResult(resId: Int, message: String?) {
        tvHint.visibility = View.GONE
        ivResult.visibility = View.VISIBLE
        ivResult.setImageResource(resId)
        pbLoading.visibility = View.GONE
        tvResult.visibility = View.VISIBLE
        tvResult.text = message
    }

    /**
     * The toolbar's home button goes through the same check as the back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            actionBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        actionBackPressed()
    }

    /**
     * Leaving is refused while a check is pending, including the 2000 ms success delay; otherwise
     * the activity finishes.
     */
    fun actionBackPressed() {
        if (this.status == STATUS_CHECKING) {
            return
        }
        finish()
    }

    fun bmp2byteArr(bitmap: Bitmap) = d.a(bitmap)
}
