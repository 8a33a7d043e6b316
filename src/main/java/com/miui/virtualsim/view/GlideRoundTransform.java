/*
 * Glide transformation that centre-crops the source to the output size and clips it to a rounded
 * rectangle, optionally adding a border. The rounded mask is drawn first and the bitmap is drawn
 * over it with SRC_IN, so only pixels inside the mask are kept. The border is then stroked on top
 * when strokeColor is not -2.
 */
package com.miui.virtualsim.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.miui.virtualsim.utils.BitmapUtil;

import java.security.MessageDigest;

public class GlideRoundTransform extends BitmapTransformation {
    private float radius = 0f;
    /**
     * -2 means no border is drawn; a strokeWidth of -1 (or any value up to 0) means a 1 px inset
     * is used.
     */
    private int strokeColor = -2;
    private float strokeWidth = -1f;

    public GlideRoundTransform(float radius) {
        this(radius, -2);
    }

    public GlideRoundTransform(float radius, int strokeColor) {
        // A radius of -1 leaves radius at 0, which gives square corners.
        if (radius != -1f) {
            this.radius = radius;
        }
        this.strokeColor = strokeColor;
    }

    public GlideRoundTransform(int radiusDp, int color, int strokeWidthDp) {
        // Converts dp with the system display density. For example, 8 dp at density 3 gives 24 px.
        radius = radiusDp * Resources.getSystem().getDisplayMetrics().density;
        strokeColor = color;
        strokeWidth = strokeWidthDp * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCrop(pool, toTransform, outWidth, outHeight);
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // A null source gives a null result.
        if (source == null) return null;
        Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Bitmap cropBm = BitmapUtil.crop(source, outWidth, outHeight, 0.5f, 0.5f);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The mask is inset by the stroke width even when no border is drawn, so the image always
        // leaves at least a 1 px transparent edge.
        float strokeToDraw = strokeWidth > 0 ? strokeWidth : 1;
        RectF rectF = new RectF(strokeToDraw, strokeToDraw, outWidth - strokeToDraw, outHeight - strokeToDraw);

        canvas.drawRoundRect(rectF, radius, radius, paint);
        // SRC_IN keeps the cropped bitmap only where the rounded mask has already been drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropBm, 0, 0, paint);

        if (strokeColor != -2) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);

            // A stroke is centred on its path, so the border rectangle is inset by half the width.
            // For example, a width of 4 on a 100 px bitmap gives a rectangle from 2 to 98, and the
            // stroke fills 0 to 4 at each edge.
            float halfStroke = strokeToDraw / 2;
            RectF strokeRectF = new RectF(halfStroke, halfStroke, canvas.getWidth() - halfStroke, canvas.getHeight() - halfStroke);
            paint.setStrokeWidth(strokeToDraw);
            canvas.drawRoundRect(strokeRectF, radius, radius, paint);
        }

        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
