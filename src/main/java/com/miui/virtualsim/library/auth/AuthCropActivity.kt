package com.miui.virtualsim.library.auth

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import com.miui.library.base.component.BaseActivity
import java.io.IOException

/**
 * Crops an ID card photo to the frame of the photo slot it is for. The caller passes the picture
 * (EXTRA_INPUT_URI), the file to write (EXTRA_OUTPUT_URI), the frame's aspect ratio and the
 * largest size wanted. The centred part of the picture with that aspect ratio is shown; confirming
 * writes it as a JPEG and returns RESULT_OK with the output Uri, and cancelling returns
 * RESULT_CANCELED.
 */
class AuthCropActivity : BaseActivity(), View.OnClickListener {
    private lateinit var ivCrop: ImageView
    private lateinit var btnCancel: Button
    private lateinit var btnDone: Button
    private var outputUri: Uri? = null
    private var cropped: Bitmap? = null
    private var maxWidth = 0
    private var maxHeight = 0

    companion object {
        private val TAG = AuthCropActivity::class.java.simpleName
        const val EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri"
        const val EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri"
        const val EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX"
        const val EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY"
        const val EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX"
        const val EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY"

        // Pictures are decoded at most this many pixels on their long side.
        private const val MAX_DECODE_SIZE = 2048
        private const val JPEG_QUALITY = 90
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.auth_activity_crop)
        ivCrop = findViewById(R.id.ivCrop)
        btnCancel = findViewById(R.id.btnCancel)
        btnCancel.setOnClickListener(this)
        btnDone = findViewById(R.id.btnDone)
        btnDone.setOnClickListener(this)

        val inputUri = intent.getParcelableExtra<Uri>(EXTRA_INPUT_URI)
        outputUri = intent.getParcelableExtra(EXTRA_OUTPUT_URI)
        maxWidth = intent.getIntExtra(EXTRA_MAX_SIZE_X, 0)
        maxHeight = intent.getIntExtra(EXTRA_MAX_SIZE_Y, 0)
        val ratioX = intent.getFloatExtra(EXTRA_ASPECT_RATIO_X, 0f)
        val ratioY = intent.getFloatExtra(EXTRA_ASPECT_RATIO_Y, 0f)

        val source = inputUri?.let { decode(it) }
        if (source == null || outputUri == null) {
            Toast.makeText(this, R.string.auth_crop_load_fail, Toast.LENGTH_LONG).show()
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        cropped = centreCrop(source, ratioX, ratioY)
        ivCrop.setImageBitmap(cropped)
    }

    /**
     * Decodes the picture, sampled down so its long side stays near MAX_DECODE_SIZE.
     */
    private fun decode(uri: Uri): Bitmap? {
        return try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_DECODE_SIZE) {
                sample *= 2
            }
            val options = BitmapFactory.Options().apply { inSampleSize = sample }
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: IOException) {
            Log.w(TAG, "cannot read $uri", e)
            null
        } catch (e: SecurityException) {
            Log.w(TAG, "cannot read $uri", e)
            null
        }
    }

    /**
     * The largest centred part of source whose width to height is ratioX to ratioY. A missing or
     * invalid ratio keeps the whole picture.
     */
    private fun centreCrop(source: Bitmap, ratioX: Float, ratioY: Float): Bitmap {
        if (!(ratioX > 0f) || !(ratioY > 0f) || ratioX.isInfinite() || ratioY.isInfinite()) {
            return source
        }
        val ratio = ratioX / ratioY
        var width = source.width
        var height = (width / ratio).toInt()
        if (height > source.height) {
            height = source.height
            width = (height * ratio).toInt()
        }
        if (width <= 0 || height <= 0) {
            return source
        }
        return Bitmap.createBitmap(source, (source.width - width) / 2, (source.height - height) / 2, width, height)
    }

    /**
     * Scales the crop down, keeping its shape, so it fits the largest size asked for.
     */
    private fun fitMaxSize(bitmap: Bitmap): Bitmap {
        if (maxWidth <= 0 || maxHeight <= 0 || (bitmap.width <= maxWidth && bitmap.height <= maxHeight)) {
            return bitmap
        }
        val scale = Math.min(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
        val width = Math.max(1, (bitmap.width * scale).toInt())
        val height = Math.max(1, (bitmap.height * scale).toInt())
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btnDone) {
            saveAndFinish()
        } else if (v.id == R.id.btnCancel) {
            onBackPressed()
        }
    }

    private fun saveAndFinish() {
        val bitmap = cropped ?: return
        val uri = outputUri ?: return
        try {
            val stream = contentResolver.openOutputStream(uri) ?: throw IOException("no stream for $uri")
            stream.use { fitMaxSize(bitmap).compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
        } catch (e: IOException) {
            Log.w(TAG, "cannot write $uri", e)
            Toast.makeText(this, R.string.auth_crop_save_fail, Toast.LENGTH_LONG).show()
            return
        }
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_OUTPUT_URI, uri))
        finish()
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
