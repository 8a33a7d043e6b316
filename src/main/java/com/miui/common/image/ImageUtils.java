/*
 * Decodes, scales and converts bitmaps and drawables for display. The descriptor and file decoders
 * read bounds first, subsample with calculateInSampleSize, then pass the result to scaleBitmap,
 * which recycles the intermediate decode when it returns a new bitmap. scaleBitmap draws content
 * centred into a new ARGB_8888 bitmap of exactly the target size, using one of the SCALE_ modes.
 * Drawable helpers render a Drawable into a new bitmap, and reduceBitmapToCenter draws content
 * smaller, centred on a canvas of the original size. In debug mode scaleBitmap also paints a
 * cycling background and a rectangle marking the drawn area.
 */
package com.miui.common.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.DisplayMetrics;

import com.miui.common.CommonConstants;
import com.miui.common.utils.BitmapUtils;
import com.miui.common.utils.IOUtils;
import android.util.Log;
import com.miui.virtualsim.base.VirtualSimApp;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    public final static int SCALE_BOTH_TO_TARGET = 1;// 拉伸
    /**
     * Fit: the side that is long relative to the target aspect matches the target, leaving margins
     * on the other axis.
     */
    public final static int SCALE_LONG_SIDE_TO_TARGET = 2;
    /**
     * Fill: the short side matches the target, and the other side overflows and is clipped by the
     * canvas.
     */
    public final static int SCALE_SHORT_SIDE_TO_TARGET = 3;
    public final static int SCALE_WHIT_TRANS_BOARDS = 4;
    private static final String TAG = ImageUtils.class.getName();
    private static boolean sInit;
    /**
     * Background colours cycled by scaleBitmap in debug mode; sColorIndex is shared static state
     * advanced on each debug draw.
     */
    static int[] sColors = new int[]{Color.RED, Color.GREEN, Color.BLUE};
    static int sColorIndex = 0;

    private ImageUtils() {
    }

    public static Bitmap decodeBitmapFromDescriptor(Context context,
                                                    FileDescriptor fd, int width, int height, int mode) {
        if (fd == null) {
            return null;
        }

        // A non-positive target dimension means a full-size decode with no scaling.
        if (width <= 0 || height <= 0) {
            return BitmapFactory.decodeFileDescriptor(fd);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);

        // On an exact size match the image is decoded directly, skipping subsampling and
        // scaleBitmap.
        if (options.outWidth == width && options.outHeight == height) {
            return BitmapFactory.decodeFileDescriptor(fd);
        }

        options.inSampleSize = calculateInSampleSize(options, width,
                height);
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeFileDescriptor(fd,null,options);
        Bitmap b = scaleBitmap(context, decoded, width, height, mode);
        // scaleBitmap returns its input when sizes already match, so the decode is recycled only
        // when a different bitmap (or null) came back.
        if (decoded != null && decoded != b) {
            decoded.recycle();
        }

        return b;
    }

    public static Bitmap decodeBitmapFromStream(InputStream inputStream,
                                                int width, int height, int mode) {
        if (inputStream == null) {
            return null;
        }
        // Non-positive sizes become -1, so a missing dimension sends the call down the unscaled
        // branch.
        if (width <= 0) {
            width = -1;
        }
        if (height <= 0) {
            height = -1;
        }

        BitmapFactory.Options options = null;
        Bitmap b = null;
        try {
            if (width > 0 && height > 0) {
                options = new BitmapFactory.Options();
                // inScaled false keeps the encoded pixel size, so the density fields below do not
                // resize the decode; scaleBitmap then brings it to the target size and mode.
                options.inSampleSize = 1;
                options.inJustDecodeBounds = false;
                options.inDensity = DisplayMetrics.DENSITY_XHIGH;
                options.inTargetDensity = Utils.getDensityDpi();
                options.inScaled = false;
                Bitmap decoded = BitmapFactory.decodeStream(inputStream, null, options);
                b = scaleBitmap(VirtualSimApp.getInstance(), decoded, width, height, mode);
                if (decoded != null && decoded != b) {
                    decoded.recycle();
                }
                Log.i(TAG, "decodeBitmapFromStream - bitmap = " + b);
            } else {
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inDensity = DisplayMetrics.DENSITY_XHIGH;
                options.inTargetDensity = Utils.getDensityDpi();
                // With inScaled true the decoder scales from DENSITY_XHIGH (320) to the device
                // dpi; for example, a 100px-wide image decodes 150px wide on a 480dpi screen.
                options.inScaled = true;
                b = BitmapFactory.decodeStream(inputStream, null, options);
            }
            return b;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, so callers must not reuse it after this call.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static Bitmap decodeBitmapFromFile(Context context, String file,
                                              int width, int height, int mode) {
        if (file == null) {
            return null;
        }

        if (width <= 0 || height <= 0) {
            return BitmapFactory.decodeFile(file);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);

        if (options.outWidth == width && options.outHeight == height) {
            return BitmapFactory.decodeFile(file);
        }
        // outWidth and outHeight stay -1 when the bounds pass could not read the file; with
        // positive targets the exact-match test above never matches -1.
        if (options.outHeight == -1 || options.outWidth == -1) {
            Log.i(TAG, "Error decode file: " + file);
            return null;
        }

        // Decode bitmap with inSampleSize set
        options.inSampleSize = calculateInSampleSize(options, width,
                height);
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeFile(file, options);
        // A failed full decode returns null here, so decoded is known to be non-null when it is
        // compared and recycled below.
        if (decoded == null) {
            return null;
        }

        Bitmap b = scaleBitmap(context, decoded, width, height, mode);
        if (decoded != b) {
            decoded.recycle();
        }

        return b;
    }

    public static Bitmap getBitmapFromDrawable(Drawable d, int width, int height) {
        if (d == null) {
            return null;
        }
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            if (b != null && width > 0 && height > 0) {
                // Scaling happens when either side differs. If both sides already match, the
                // drawable's own bitmap is returned, and recycling it affects the drawable.
                if (b.getWidth() != width || b.getHeight() != height) {
                    return BitmapUtils.scaleBitmapTransparent(b, width, height);
                }
            }
            if (b != null) {
                return b;
            }
        }
        // Reached for non-bitmap drawables and for a BitmapDrawable without a bitmap; a
        // non-positive width falls back to the intrinsic size for both sides.
        if (width <= 0) {
            width = d.getIntrinsicWidth();
            height = d.getIntrinsicHeight();
        }
        // The drawable's bounds are changed here and are not restored afterwards.
        d.setBounds(0, 0, width, height);

        // Opaque drawables use RGB_565 at 2 bytes per pixel instead of ARGB_8888's 4.
        boolean isOpaque = d.getOpacity() == PixelFormat.OPAQUE;

        Bitmap b = Bitmap.createBitmap(width, height,
                isOpaque ? Config.RGB_565 : Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.draw(c);
        c.setBitmap(null);
        return b;
    }

    public static Bitmap getBitmapFromDrawable(Drawable d) {
        if (d == null) {
            return null;
        }
        // A BitmapDrawable's own bitmap is returned, so recycling the result affects the drawable.
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }

        // The current bounds decide the size; intrinsic size, and new bounds, are used only when
        // the bound width is not positive.
        int width = d.getBounds().width();
        int height = d.getBounds().height();
        if (width <= 0) {
            width = d.getIntrinsicWidth();
            height = d.getIntrinsicHeight();
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        // RGB_565 has no alpha channel, so the result is always opaque.
        Bitmap b = Bitmap.createBitmap(width, height, Config.RGB_565);
        Canvas c = new Canvas(b);
        d.draw(c);
        c.setBitmap(null);
        return b;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int w,
                                            int h) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = Math.min(height / h, width / w);
        return Math.max(inSampleSize, 1);
    }

    /**
     * 缩放位图
     *
     * @param c
     *            上下文
     * @param b
     *            要缩放的位图
     * @param width
     *            目标宽度
     * @param height
     *            目标高度
     * @param mode
     *            缩放模式，取值：SCALE_BOTH_TO_TARGET、SCALE_LONG_SIDE_TO_TARGET、
     *            SCALE_SHORT_SIDE_TO_TARGET
     * @return 缩放后的位图
     */
    public static Bitmap scaleBitmap(Context c, Bitmap b, int width,
                                     int height, int mode) {
        if (b == null || c == null) {
            Log.i(TAG, "bad args: b=" + b + ", c=" + c);
            return null;
        }
        int w = b.getWidth();
        int h = b.getHeight();
        // At the target size the same bitmap is returned, and callers compare identity to decide
        // whether to recycle their input.
        if (w == width && h == height) {
            return b;
        }
        Resources res = c.getResources();
        // Wrapping the bitmap in a BitmapDrawable lets the Drawable overload handle density and
        // centred placement.
        BitmapDrawable d = new BitmapDrawable(res, b);
        return scaleBitmap(c, d, width, height, mode);
    }

    /**
     * 缩放Drawable
     *
     * @param c
     *            上下文
     * @param d
     *            要缩放的Drawable
     * @param width
     *            目标宽度
     * @param height
     *            目标高度
     * @param mode
     *            缩放模式，取值：SCALE_BOTH_TO_TARGET、SCALE_LONG_SIDE_TO_TARGET、
     *            SCALE_SHORT_SIDE_TO_TARGET
     * @return 缩放后的位图
     */
    public static Bitmap scaleBitmap(Context c, Drawable d, int width,
                                     int height, int mode) {
        // A PaintDrawable gets the target as its intrinsic size, so its aspect equals the target's
        // and every mode fills the whole bitmap.
        if (d instanceof PaintDrawable) {
            PaintDrawable pd = (PaintDrawable) d;
            pd.setIntrinsicWidth(width);
            pd.setIntrinsicHeight(height);
        } else if (d instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) d;

            Bitmap bitmap = bd.getBitmap();
            // A bitmap without density info is given the display density, so the intrinsic sizes
            // read below are display-scaled.
            if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                bd.setTargetDensity(c.getResources().getDisplayMetrics());
            }
        }

        int intrinsicWidth = d.getIntrinsicWidth();
        int intrinsicHeight = d.getIntrinsicHeight();

        int scaleWidth = width;
        int scaleHeight = height;
        // Without a positive intrinsic size the drawable is stretched over the full target.
        if (intrinsicWidth > 0 && intrinsicHeight > 0) {
            // Modes other than SCALE_LONG_SIDE_TO_TARGET and SCALE_SHORT_SIDE_TO_TARGET, including
            // SCALE_WHIT_TRANS_BOARDS, keep the full target size and so stretch.
            switch (mode) {
                case SCALE_BOTH_TO_TARGET:
                    break;

                case SCALE_LONG_SIDE_TO_TARGET:

                    // Example: 200x100 into 100x100 gives ratio 2 >= 1, so the drawn size is
                    // 100x50 with 25px margins above and below.
                    float originRatio = (float) intrinsicWidth / intrinsicHeight;
                    if (originRatio >= (float) width / height) {
                        scaleHeight = (int) (width / originRatio);
                        scaleWidth = width;
                    } else {
                        scaleHeight = height;
                        scaleWidth = (int) (height * originRatio);
                    }

                    break;

                case SCALE_SHORT_SIDE_TO_TARGET:
                    // Aspect ratios are compared by cross-multiplying in long, which avoids int
                    // overflow. Example: 200x100 into 100x100 gives 20000 > 10000, so the drawn
                    // size is 200x100 at offsetLeft -50, and the canvas crops 50px on each side.
                    if ((long) intrinsicWidth * height <= (long) intrinsicHeight * width) {
                        scaleHeight = (int) (intrinsicHeight / ((float) intrinsicWidth / width));
                        scaleWidth = width;
                    } else {
                        scaleHeight = height;
                        scaleWidth = (int) (intrinsicWidth / ((float) intrinsicHeight / height));
                    }

                    break;
            }
        }

        // The output is always exactly width x height; the scaled size only decides where the
        // drawable lands inside it.
        Bitmap b = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas cvs = new Canvas();
        cvs.setBitmap(b);

        // Centring offsets; they go negative when the drawn size exceeds the target, as in fill
        // mode.
        int offsetLeft = (width - scaleWidth) / 2;
        int offsetTop = (height - scaleHeight) / 2;
        // Debug drawing goes under the drawable: a colour that changes on each call, plus a yellow
        // rectangle over the intended drawing area.
        if (CommonConstants.IS_DEBUG) {
            Log.i(TAG, "left = " + offsetLeft + "   top = " + offsetTop);
            Log.i(TAG, "width = " + scaleWidth + "   height = " + scaleHeight);
            cvs.drawColor(sColors[sColorIndex]);
            if (++sColorIndex >= sColors.length) {
                sColorIndex = 0;
            }

            Paint p = new Paint();
            p.setColor(0xffcccc00);
            cvs.drawRect(offsetLeft, offsetTop, offsetLeft + scaleWidth,
                    offsetTop + scaleHeight, p);
        }

        // Bounds are saved and restored so the caller's drawable keeps its own layout after being
        // drawn here.
        Rect oldBounds = new Rect();
        oldBounds.set(d.getBounds());
        d.setBounds(offsetLeft, offsetTop, offsetLeft + scaleWidth,
                offsetTop + scaleHeight);
        d.draw(cvs);
        d.setBounds(oldBounds);

        cvs.setBitmap(null);
        return b;
    }

    public static Bitmap reduceBitmapToCenter(Drawable d, final int toWidth,
                                              final int toHeight) {
        // The output keeps the drawable's intrinsic size while the drawable is drawn at toWidth x
        // toHeight in the middle; for example, 100x100 to 80x80 draws at (10,10)-(90,90), leaving
        // a transparent border.
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas cvs = new Canvas();
        cvs.setBitmap(bmp);
        // The draw filter adds bitmap filtering and anti-aliasing to smooth the reduced content.
        PaintFlagsDrawFilter pfdf = new PaintFlagsDrawFilter(0,
                Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        cvs.setDrawFilter(pfdf);
        int l = (width - toWidth) / 2;
        int t = (height - toHeight) / 2;
        Rect oldBounds = new Rect();
        oldBounds.set(d.getBounds());
        d.setBounds(l, t, toWidth + l, toHeight + t);
        d.draw(cvs);
        d.setBounds(oldBounds);
        cvs.setBitmap(null);
        return bmp;
    }

    public static Bitmap reduceBitmapToCenter(Bitmap origin, final int toWidth,
                                              final int toHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Bitmap bmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas cvs = new Canvas();
        cvs.setBitmap(bmp);
        PaintFlagsDrawFilter pfdf = new PaintFlagsDrawFilter(0,
                Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        cvs.setDrawFilter(pfdf);
        Matrix m = new Matrix();
        float sx = (float) toWidth / width;
        float sy = (float) toHeight / height;
        // Scale is applied before translation, so the offset is in output pixels; for example,
        // 100x100 to 80x80 scales by 0.8, then shifts by 10 to cover (10,10)-(90,90).
        m.postScale(sx, sy);
        int l = (width - toWidth) / 2;
        int t = (height - toHeight) / 2;
        m.postTranslate(l, t);
        cvs.drawBitmap(origin, m, null);
        cvs.setBitmap(null);
        return bmp;
    }

    public static Drawable grey(Drawable drawable) {
        ColorMatrix cMatrix = new ColorMatrix();
        // Saturation 0 removes all colour; the filter is set on the passed drawable itself, and
        // that same object is returned.
        cMatrix.setSaturation(0F);
        ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(cMatrix);
        drawable.setColorFilter(grayColorFilter);
        return drawable;
    }

    public static Bitmap getBitmapFromResource(int resourceId, int scaleFactor) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = VirtualSimApp.getInstance().getResources().openRawResource(resourceId);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // scaleFactor is used as inSampleSize; for example, 2 decodes at half width and
            // height. On failure null is returned and the stream is still closed quietly.
            options.inSampleSize = scaleFactor;
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
            Log.w(TAG, "failed to get bitmap from id " + resourceId);
        } finally {
            IOUtils.closeQuietly(is);
        }
        return bitmap;
    }
}
