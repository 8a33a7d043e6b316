/*
 * Checks the image and MD5 helpers on real files in the app's cache directory. A solid red 400x200
 * PNG is written, then decoded to a target size from both a path and a stream. Bitmaps are zoomed
 * and scaled from a drawable, and a file's digest is compared with that of the same string. Each
 * test builds its own inputs.
 */
package com.miui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.miui.common.image.ImageUtils;
import com.miui.common.utils.BitmapUtils;
import com.miui.common.utils.MD5FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageAndDigestTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void imageFromFileIsLoadedAndScaled() throws Exception {
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        File file = new File(context.getCacheDir(), "photo.png");
        BitmapUtils.compressToFile(source, file, Bitmap.CompressFormat.PNG);

        // The asserts expect exactly the 100x50 asked for under SCALE_BOTH_TO_TARGET; the 400x200
        // source already has the same 2:1 ratio.
        Bitmap scaled = ImageUtils.decodeBitmapFromFile(context, file.getPath(), 100, 50,
                ImageUtils.SCALE_BOTH_TO_TARGET);
        assertEquals(100, scaled.getWidth());
        assertEquals(50, scaled.getHeight());

        Bitmap fromStream = ImageUtils.decodeBitmapFromStream(new FileInputStream(file), 100, 50,
                ImageUtils.SCALE_BOTH_TO_TARGET);
        assertEquals(100, fromStream.getWidth());
        assertEquals(50, fromStream.getHeight());
    }

    @Test
    public void zoomKeepsTheRatioWhenFittingAndReturnsSameSizeAsIs() {
        Bitmap origin = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Fitting 200x100 into 100x100 keeps the 2:1 ratio: width is the limit, so the scale is
        // 0.5, giving 100x50.
        Bitmap fit = BitmapUtils.zoomBitmap(origin, false, 100, 100, BitmapUtils.ZOOM_FLAGS_FIT);
        assertEquals(100, fit.getWidth());
        assertEquals(50, fit.getHeight());
        // When the target equals the source size, the very same Bitmap object is expected back
        // rather than a new one.
        assertSame(origin, BitmapUtils.zoomBitmap(origin, true, 200, 100, BitmapUtils.ZOOM_FLAGS_FIT));
    }

    @Test
    public void fileDigestIsTheMd5OfItsBytesAndMissingFileGivesEmpty() throws Exception {
        File file = new File(context.getCacheDir(), "data.txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        // Both the file form and the string form must give the known MD5 of the three bytes of
        // abc.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5FileUtil.getFileMD5String(file));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5FileUtil.getMD5String("abc"));
        // A file that does not exist and an empty string both give an empty string rather than a
        // digest.
        assertEquals("", MD5FileUtil.getFileMD5String(new File(context.getCacheDir(), "missing")));
        assertEquals("", MD5FileUtil.getMD5String(""));
    }

    @Test
    public void drawableBitmapIsScaledWhenOnlyItsHeightDiffers() {
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        // The width already matches 100 but the height of 50 does not, so the result is expected
        // at 100x100 rather than returned unchanged.
        Bitmap scaled = ImageUtils.getBitmapFromDrawable(new BitmapDrawable(context.getResources(), bitmap), 100, 100);
        assertEquals(100, scaled.getWidth());
        assertEquals(100, scaled.getHeight());
    }
}
