/*
 * Runs Android's built-in FaceDetector on a bitmap and turns the face it finds into a rectangle;
 * it also draws rectangle outlines onto bitmaps. DetectAndroid derives each rectangle from the
 * detected eye midpoint and eye distance. The drawing methods paint 10-pixel outlines through a
 * Canvas straight into the bitmap they are given. DrawAndSave draws onto a mutable copy and passes
 * that copy to FileUtil.saveBitmap, so the caller's bitmap is not changed.
 */
package com.cytalin.face.livenessdetectorsdk.utilities.algorithms;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;

import com.cytalin.face.livenessdetectorsdk.utilities.utils.FileUtil;
import com.cytalin.face.livenessdetectorsdk.utilities.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸检测封装
 */
public class FaceDetectionUtil {
    private static final String TAG = FaceDetectionUtil.class.getSimpleName();

    /**
     * 使用Android自带的人脸检测工具
     *
     * @param bitmap 检测图片
     * @return 人脸框
     */
    public static List<DetectedRect> DetectAndroid(Bitmap bitmap) {
        List<DetectedRect> rects = new ArrayList<>();
        // The array size and the detector's maximum are both 1, so findFaces returns 0 or 1 and
        // the loop below runs at most once.
        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        LogUtil.i(TAG, "Android detector detecting face on image(" + bitmap.getWidth() + "x"
                + bitmap.getHeight() + "), max faces: 1");
        // findFaces expects a bitmap of the width and height given here, in RGB_565 format.
        FaceDetector detector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 1);
        LogUtil.i(TAG, "Android detector created... ");
        int faceCount = detector.findFaces(bitmap, faces);
        LogUtil.i(TAG, "Android detector find " + faceCount + " faces...");
        FaceDetector.Face face;
        PointF pointF;
        for (int i = 0; i < faceCount; i++) {
            face = faces[i];
            pointF = new PointF();
            face.getMidPoint(pointF);
            float eyesDistance = face.eyesDistance();
            DetectedRect detectedRect = new DetectedRect();
            // The result is a square with a side of 2.5 eye distances, centred on the midpoint and
            // shifted down half an eye distance; e.g. midpoint (200,150) with distance 40 gives
            // left 150, top 120, right 250, bottom 220.
            detectedRect.rect = new Rect((int) (pointF.x - 1.25f * eyesDistance), (int) (pointF.y - 1.25f * eyesDistance + 0.5 * eyesDistance),
                    (int) (pointF.x + 1.25f * eyesDistance), (int) (pointF.y + 1.25f * eyesDistance + 0.5 * eyesDistance));
            // The 0.4 confidence test is only logged; low-confidence faces are still added.
            LogUtil.d(TAG, "Face " + i + ": Rect(" + detectedRect.rect.left + ", " + detectedRect.rect.top + " - " +
                    detectedRect.rect.width() + ", " + detectedRect.rect.height() + ") " + face.confidence() +
                    "(" + (face.confidence() > 0.4f) + ")");
            rects.add(detectedRect);
        }

        return rects;
    }

    /**
     * 在图片上画多个框
     *
     * @param canvasBitmap 原图
     * @param rects        多个框
     */
    public static void DrawRectsOnBitmap(Bitmap canvasBitmap, List<Rect> rects) {
        // Colours are picked by index modulo 12, so the thirteenth rectangle reuses blue.
        int[] colors = {Color.BLUE, Color.CYAN, Color.RED, Color.YELLOW,
                Color.GREEN, Color.BLACK, Color.DKGRAY, Color.GRAY,
                Color.LTGRAY, Color.MAGENTA, Color.TRANSPARENT, Color.WHITE};
        int rectNum = rects.size();
        // The Canvas draws into canvasBitmap itself, which must be mutable.
        Canvas canvas = new Canvas(canvasBitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);// 不填充
        paint.setStrokeWidth(10); // 线的宽度

        for (int i = 0; i < rectNum; i++) {
            paint.setColor(colors[i % colors.length]);
            canvas.drawRect(rects.get(i), paint);
        }
    }

    public static void DrawRectOnBitmapWithColor(Bitmap canvasBitmap, Rect rect, int color) {
        // A null rectangle leaves the bitmap untouched.
        if (rect == null) return;
        Canvas canvas = new Canvas(canvasBitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);// 不填充
        paint.setColor(color);
        paint.setStrokeWidth(10); // 线的宽度
        canvas.drawRect(rect, paint);
    }

    public static void DrawAndSave(Bitmap bitmap, Rect rect, int color) {
        // The mutable copy lets Canvas draw on it while the original stays unchanged; the saved
        // file path returned by saveBitmap is not used.
        Bitmap bitmapCopy = bitmap.copy(bitmap.getConfig(), true);
        DrawRectOnBitmapWithColor(bitmapCopy, rect, color);
        FileUtil.saveBitmap(bitmapCopy);
    }
}
