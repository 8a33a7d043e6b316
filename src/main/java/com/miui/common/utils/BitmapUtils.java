package com.miui.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.miui.common.CommonConstants;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    private static String TAG = "BitmapUtils";

    private static final int DEFAULT_QUALITY = 90;

    /**
     * Single cached matrix shared by zoomBitmap. A caller takes it out under the lock, so two
     * threads never scale with the same instance.
     */
    private static volatile Matrix sScaleMatrix = null;

    /**
     * Values for the flags argument of zoomBitmap. They are compared as whole values, not combined
     * as bits.
     */
    public static final int ZOOM_FLAGS_NORMAL = 0x00;
    public static final int ZOOM_FLAGS_FIT = 0x01;
    public static final int ZOOM_FLAGS_FILL_WIDTH = 0x02;
    public static final int ZOOM_FLAGS_FILL_HEIGHT = 0x03;
    public static final int ZOOM_FLAGS_FILL = 0x04;

    /**
     * Takes a view and its scale and converts it to a bitmap at
     * scaled size.
     *
     * @param view  to create a snapshot of in its current state
     * @param scale determines the size of the bitmap being created ... a larger
     *              scale takes more memory
     * @return a bitmap replicating the view, or null if the view has no size
     *         or the bitmap could not be allocated
     */
    public static Bitmap createSnapshot(View view, Float scale) {
        Bitmap b = null;

        // A view with zero width or height gets no bitmap, and null is returned.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            try {
                // setup the size of the bitmap
                int w = (int) (view.getWidth() * scale);
                int h = (int) (view.getHeight() * scale);

                Log.i(TAG, "w=" + w + ", h=" + h + ", s=" + scale);
                // If allocation runs out of memory, b stays null and null is returned.
                b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

                Canvas c = new Canvas(b);
                // compensate for the view's scroll offset
                // x=x-scrollX, y=y-scrollY
                c.translate(-view.getScrollX(), -view.getScrollY());

                c.scale(scale, scale);

                view.cancelLongPress();
                view.requestFocus();

                view.draw(c);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "OOM~~", e);
            }
        }

        return b;
    }

    /**
     * The result size is truncated. For example, 301x201 at factor 0.5 gives 150x100.
     */
    public static Bitmap zoomBitmap(Bitmap origin, boolean recycle, float factor) {
        int newWidth = (int) (origin.getWidth() * factor);
        int newHeight = (int) (origin.getHeight() * factor);

        return zoomBitmap(origin, recycle, newWidth, newHeight, ZOOM_FLAGS_NORMAL);
    }

    public static Bitmap zoomBitmap(Bitmap origin, boolean recycle, int newWidth, int newHeight) {
        return zoomBitmap(origin, recycle, newWidth, newHeight, ZOOM_FLAGS_NORMAL);
    }

    /**
     * zoom bitmap to specified size
     *
     * @param origin    the source bitmap
     * @param recycle   true to recycle origin if it is mutable
     * @param newWidth  the requested width
     * @param newHeight the requested height
     * @param flags     one of the ZOOM_FLAGS_* values
     * @return the zoomed bitmap, or origin if it already has the requested size
     */
    public static Bitmap zoomBitmap(Bitmap origin, boolean recycle, int newWidth, int newHeight, int flags) {
        final int originalFlags = flags;
        final int width = origin.getWidth();
        final int height = origin.getHeight();

        // The same object is returned and recycle is ignored, so the caller must not recycle
        // origin in this case.
        if (newWidth == width && newHeight == height) {
            Log.i(TAG, "Bitmap: " + origin + " is already required size: w=" + newWidth + ", h=" + newHeight);
            return origin;
        }

        // Difference between the source and target aspect ratios. For example, 200x100 to 100x50
        // gives 2 - 2 = 0.
        final float kOff = width / (float) height - newWidth / (float) newHeight;
        // same aspect ratio: scale directly to the requested size
        final boolean kReserved = isZero(kOff);
        if (kReserved) {
            // With equal ratios, every flag gives the same result, so plain scaling is used.
            flags = 0;

        }

        // FILL becomes the fill that covers the whole target box. For example, 200x100 into
        // 100x100 has a source ratio 2 > 1, so it fills the height and the output is 200x100.
        if (ZOOM_FLAGS_FILL == flags) {
            flags = (width / (float) height > newWidth / (float) newHeight ? ZOOM_FLAGS_FILL_HEIGHT
                    : ZOOM_FLAGS_FILL_WIDTH);
        }

        float targetW = newWidth;
        float targetH = newHeight;
        switch (flags) {
            case ZOOM_FLAGS_NORMAL:
                break;
            // FIT keeps the ratio inside the box. For example, 200x100 into 100x100 gives targetH
            // = 100 / 2 = 50, so the output is 100x50.
            case ZOOM_FLAGS_FIT:
                if ((width / (float) height) > (newWidth / (float) newHeight)) {
                    targetH = newWidth / (width / (float) height);
                } else {
                    targetW = newHeight * (width / (float) height);
                }
                break;
            case ZOOM_FLAGS_FILL_WIDTH:
                targetH = newWidth / (width / (float) height);
                break;
            case ZOOM_FLAGS_FILL_HEIGHT:
                targetW = newHeight * (width / (float) height);
                break;
            // FILL was already turned into FILL_WIDTH or FILL_HEIGHT above, so reaching this case
            // means that step was removed.
            case ZOOM_FLAGS_FILL:
                throw new RuntimeException("fill both should be resolved to fill width / height");
        }
        final float wFactor = targetW / (float) width;
        final float hFactor = targetH / (float) height;

        if (CommonConstants.IS_DEBUG) {
            Log.i(TAG, "of=" + originalFlags + "\tf=" + flags + ",\tw=" + newWidth + ",\th=" + newHeight + ",\tbw=" + width + ",\tbh=" + height +
                    ",\ttw=" + targetW + ",\tth=" + targetH + ",\tsw=" + wFactor + ",\tsh=" + hFactor + ",\tkr=" + isZero(hFactor / wFactor - 1.0f));
        }

        // reuse the cached matrix when one is available
        Matrix matrix;
        // The slot is cleared while the matrix is held, so a concurrent call allocates its own.
        synchronized (BitmapUtils.class) {
            matrix = sScaleMatrix;
            sScaleMatrix = null;
        }
        if (matrix == null) {
            matrix = new Matrix();
        }
        matrix.setScale(wFactor, hFactor);
        // The output size comes from the source size times the matrix scale. Filtering is on for
        // smoother scaling.
        Bitmap ret = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);

        // The matrix is returned only if the slot is still empty, so one instance is kept and any
        // extra one is dropped.
        synchronized (BitmapUtils.class) {
            if (sScaleMatrix == null) {
                sScaleMatrix = matrix;
            }
        }

        if (recycle) {
            // An immutable origin is never recycled, even when recycle is true.
            if (origin.isMutable()) {
                origin.recycle();
            }
        }

        if (CommonConstants.IS_DEBUG) {
            Log.i(TAG, "zoom: inWidth=" + width + ", inHeight=" + height + ", outWidth=" + ret.getWidth()
                    + ", outHeight=" + ret.getHeight());
        }

        return ret;
    }

    /**
     * Convert Drawable to Bitmap
     *
     * @param drawable the drawable to draw
     * @return a bitmap of the drawable's intrinsic size
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The intrinsic size is -1 for drawables without one, and createBitmap rejects
        // non-positive sizes.
        return drawableToBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int with, int height) {
        Bitmap result = Bitmap.createBitmap(with, height,
                (drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        drawable.setBounds(0, 0, with, height);
        drawable.draw(canvas);

        return result;
    }

    /**
     * create Bitmap with round conner.
     *
     * @param bitmap the source bitmap
     * @param radius the corner radius
     * @return a new bitmap with rounded corners
     */
    public static Bitmap createRoundCornerBitmap(Bitmap bitmap, float radius) {
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // The canvas is cleared to transparent, and then the rounded rectangle is drawn as a mask.
        // Only its full alpha matters, not its colour.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // SRC_IN keeps source pixels only where the mask is opaque, which cuts the corners away.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return resultBitmap;
    }

    public static Drawable getDrawable(Context context, int resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inInputShareable = true;

        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bm;
        try {
            bm = BitmapFactory.decodeStream(is, null, opts);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.i(TAG, "could not close resource stream", e);
            }
        }
        return new BitmapDrawable(context.getResources(), bm);
    }

    /**
     * @param originalImage the source bitmap
     * @return the image with a reflection of 40% of its height below it
     */
    public static Bitmap createReflectionImage(Bitmap originalImage) {
        return createReflectionImage(originalImage, 0.4f);
    }

    /**
     * @param originalImage the source bitmap
     * @param percent       the part of the image height to reflect
     * @return the image with its reflection below it
     */
    public static Bitmap createReflectionImage(Bitmap originalImage, float percent) {
        return createReflectionImage(originalImage, percent, 4);
    }

    /**
     * @param originalImage the source bitmap
     * @param percent       the part of the image height to reflect, in (0, 1]
     * @param gap           the gap between the reflection and the original image
     * @return the image with its reflection below it, or null if percent is out of range
     */
    public static Bitmap createReflectionImage(Bitmap originalImage, float percent, int gap) {
        // percent must be in (0, 1]. Anything else returns null before any bitmap is allocated.
        if (percent <= 0 || percent > 1) {
            return null;
        }
        final int width = originalImage.getWidth();
        final int height = originalImage.getHeight();
        // For example, height 100 at 0.4 reflects the bottom 40 rows, giving a result 140 pixels
        // tall plus the gap.
        final int renderHeight = (int) (height * percent);

        Matrix matrix = new Matrix();
        // Create a Matrix in order to flip the image
        matrix.preScale(1, -1);

        // Create reflection Bitmap
        Bitmap reflectionBitmap = Bitmap.createBitmap(originalImage, 0, height - renderHeight, width, renderHeight,
                matrix, false);
        // Create the new Bitmap with the width of the image and height being
        // the original image height plus the gap and the reflection height
        Bitmap resultBitmap = Bitmap.createBitmap(width, height + gap + renderHeight,
                Bitmap.Config.ARGB_8888);

        // Build the canvas where the two combined bitmaps will be drawn
        Canvas canvas = new Canvas(resultBitmap);

        // Draw the original bitmap
        canvas.drawBitmap(originalImage, 0, 0, null);

        // Draw the gap
        Paint defaultPaint = new Paint();
        // A default Paint is opaque black. The gradient below fades this band too.
        canvas.drawRect(0, height, width, height + gap, defaultPaint);

        // Draw the reflection image
        canvas.drawBitmap(reflectionBitmap, 0, height + gap, null);

        // Build the gradient to apply
        Paint shaderPaint = new Paint();
        // DST_IN scales what is already drawn by the gradient alpha, from 0x70 at the original's
        // bottom edge down to fully transparent.
        LinearGradient shader = new LinearGradient(0, originalImage.getHeight(),
                0, resultBitmap.getHeight(), 0x70ffffff, 0x00ffffff,
                Shader.TileMode.CLAMP);
        shaderPaint.setShader(shader);
        // Set the Transfer mode to be porter duff and destination in
        shaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Draw a rectangle using the gradient
        canvas.drawRect(0, height, width, resultBitmap.getHeight(),
                shaderPaint);

        if (CommonConstants.IS_DEBUG) {
            Log.i(TAG, "reflection: inWidth=" + width + ", inHeight=" + height + ", outWidth=" + resultBitmap.getWidth()
                    + ", outHeight=" + resultBitmap.getHeight());
        }

        return resultBitmap;
    }

    public static Bitmap rotateBitmap(Bitmap bm, int degrees, boolean recycle) {
        // With zero degrees the same bitmap is returned and recycle is ignored. Otherwise bm is
        // recycled whether it is mutable or not.
        if (degrees == 0) {
            return bm;
        }
        int inWidth = bm.getWidth();
        int inHeight = bm.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap resultBitmap = Bitmap.createBitmap(bm, 0, 0, inWidth, inHeight, matrix, true);

        if (recycle) {
            bm.recycle();
        }

        return resultBitmap;
    }

    public static byte[] compressToBytes(Bitmap bmp, Bitmap.CompressFormat format) {
        return compressToBytes(bmp, format, DEFAULT_QUALITY);
    }

    public static byte[] compressToBytes(Bitmap bmp, Bitmap.CompressFormat format, int quality) {
        if (bmp == null || bmp.isRecycled()) {
            Log.e(TAG, "bad bitmap: " + bmp);
            return null;
        }
        // Start with a 64K buffer; it grows as needed.
        int initialBufferSize = 65536;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(initialBufferSize);
        // The boolean result of compress is not checked, so a failed encode may return a short or
        // empty array.
        bmp.compress(format, quality, baos);
        return baos.toByteArray();
    }

    public static void compressToFile(Bitmap bmp, File file, Bitmap.CompressFormat format) {
        compressToFile(bmp, file, format, DEFAULT_QUALITY);
    }

    public static void compressToFile(Bitmap bmp, File file, Bitmap.CompressFormat format, int quality) {
        if (bmp == null || bmp.isRecycled()) {
            Log.e(TAG, "bad bitmap: " + bmp);
            return;
        }
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
            bmp.compress(format, quality, fout);
        } catch (Exception e) {
            Log.i(TAG, "could not write file", e);
        } finally {
            IOUtils.closeQuietly(fout);
        }
    }

    public static Bitmap scaleBitmapTransparent(Bitmap origin, int newWidth, int newHeight) {
        // A non-positive target size returns origin unchanged.
        if (newWidth <= 0 || newHeight <= 0) {
            return origin;
        }

        final int width = origin.getWidth();
        final int height = origin.getHeight();

        // If either dimension already reaches the target, the image is stretched to the exact size
        // without keeping its ratio, and origin is not recycled.
        if (width >= newWidth || height >= newHeight) {
            return scaleBitmap(origin, newWidth, newHeight, false);
        }

        Bitmap ret = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();

        canvas.setBitmap(ret);
        float px = (float) newWidth / width;
        float py = (float) newHeight / height;

        // Here both ratios exceed 1, so origin is centred unscaled on a transparent canvas. For
        // example, 50x50 in 100x80 is drawn at offset (25, 15), using integer division.
        if (px > 1 || py > 1) {
            canvas.drawBitmap(origin, (newWidth - width) / 2, (newHeight - height) / 2, null);
        } else {
            Matrix matrix = new Matrix();
            matrix.setScale(px, py);

            canvas.drawBitmap(origin, matrix, null);
        }
        // Detaches the result from the canvas so the canvas keeps no reference to it.
        canvas.setBitmap(null);

        return ret;
    }

    /**
     * scale bitmap to the specified size, and return a new copy of origin, and
     * will recycle origin automatically.
     *
     * @param origin    the source bitmap
     * @param newWidth  the new width
     * @param newHeight the new height
     * @return the scaled bitmap, or null if origin is null
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        return scaleBitmap(origin, newWidth, newHeight, Bitmap.Config.ARGB_8888, true);
    }

    /**
     * scale bitmap to the specified size, and return a new copy of origin.
     *
     * @param origin    the source bitmap
     * @param newWidth  the new width
     * @param newHeight the new height
     * @param recycle   true if will recycle origin
     * @return the scaled bitmap, or null if origin is null
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight, boolean recycle) {
        return scaleBitmap(origin, newWidth, newHeight, Bitmap.Config.ARGB_8888, recycle);
    }

    /**
     * scale bitmap to the specified size, and return a new copy of origin, and
     * will recycle origin automatically.
     *
     * @param origin    the source bitmap
     * @param newWidth  the new width
     * @param newHeight the new height
     * @param config    the config of the new bitmap
     * @return the scaled bitmap, or null if origin is null
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight, Bitmap.Config config) {
        return scaleBitmap(origin, newWidth, newHeight, config, true);
    }

    /**
     * Stretches to exactly newWidth by newHeight, ignoring the aspect ratio. Copying the density
     * keeps the result treated the same as origin when drawn.
     */
    private static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight, Bitmap.Config config, boolean recycle) {
        if (origin == null) {
            return null;
        }
        Bitmap ret = Bitmap.createBitmap(newWidth, newHeight, config);
        if (ret == null) {
            return null;
        }

        ret.setDensity(origin.getDensity());
        Canvas canvas = new Canvas(ret);
        // Adds anti-aliasing and bitmap filtering to every draw, giving a smoother downscale.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        Rect rect = new Rect(0, 0, origin.getWidth(), origin.getHeight());
        Rect dstRect = new Rect(0, 0, newWidth, newHeight);
        canvas.drawBitmap(origin, rect, dstRect, null);

        // origin is recycled only after it has been drawn into ret.
        if (recycle) {
            origin.recycle();
        }

        // release memory
        canvas.setBitmap(null);
        return ret;

    }

    /**
     * Load the bitmap for a specified resource id
     *
     * @param context the context
     * @param resId   the resource id of the image
     * @return the bitmap of the resource, may by null for some
     * corner cases.
     */
    public static Bitmap loadBitmap(Context context, int resId) {
        Bitmap bitmap = null;
        Resources resources = context.getResources();
        Drawable d = resources.getDrawable(resId);

        if (d instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) d;
            // This bitmap belongs to a drawable loaded from resources and may be shared, so
            // recycling it can affect other users of the resource.
            bitmap = bd.getBitmap();
        } else {
            // BitmapFactory returns null when the resource cannot be decoded as an image.
            bitmap = BitmapFactory.decodeResource(resources, resId);
        }
        return bitmap;
    }

    /**
     * Tolerance of 1e-4 for comparing float ratios, because divisions rarely give exact zero.
     */
    static boolean isZero(float v) {
        final double offset = 0.0001;
        return v > -offset && v < offset;
    }

}
