/*
 * Carries a single Android Rect in a public, mutable field, with no logic of its own.
 */
package com.cytalin.face.livenessdetectorsdk.utilities.algorithms;

import android.graphics.Rect;

/**
 * 检测到的人脸框
 */
public class DetectedRect {
    public Rect rect;
}
