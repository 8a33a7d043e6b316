package com.miui.virtualsim.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Bitmap helpers for the image transformations.
 */
public class BitmapUtil {

    /**
     * Scales the source to cover width × height and cuts that size out of it. The fractions say
     * where the cut sits in the overflowing direction: 0 the left/top edge, 0.5 the centre, 1 the
     * right/bottom edge.
     */
    public static Bitmap crop(Bitmap source, int width, int height, float horizontalCenterPercent,
            float verticalCenterPercent) {
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        float scaledWidth = scale * source.getWidth();
        float scaledHeight = scale * source.getHeight();
        float left = (width - scaledWidth) * horizontalCenterPercent;
        float top = (height - scaledHeight) * verticalCenterPercent;

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(left, top);

        Bitmap result = Bitmap.createBitmap(width, height,
                source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return result;
    }
}
