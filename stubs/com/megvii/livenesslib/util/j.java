// Stand-in for the face-liveness SDK (com.megvii), which has no public package or documentation; it keeps the names
// its callers use. j: the text shown for a failed detection, a face fault, or an action to perform.
package com.megvii.livenesslib.util;

import android.content.res.Resources;

import com.megvii.livenessdetection.Detector.DetectionFailedType;
import com.megvii.livenessdetection.Detector.DetectionType;
import com.megvii.livenessdetection.FaceQualityManager.FaceQualityErrorType;

public class j {

    public static String a(DetectionFailedType type, Resources resources) {
        switch (type) {
            case TIMEOUT:
                return "检测超时，请重试";
            case FACE_LOST:
                return "未检测到人脸，请重试";
            default:
                return "动作错误，请按提示完成动作";
        }
    }

    public static String a(FaceQualityErrorType type, Resources resources) {
        switch (type) {
            case FACE_EYE_OCCLUSIVE:
                return "请勿遮挡眼睛";
            case FACE_MOUTH_OCCLUSIVE:
                return "请勿遮挡嘴巴";
            default:
                return "请将脸移入框内";
        }
    }

    static String a(DetectionType type) {
        switch (type) {
            case BLINK:
                return "请眨眼";
            case MOUTH:
                return "请张嘴";
            case POS_YAW:
                return "请缓慢左右摇头";
            case POS_PITCH:
                return "请缓慢点头";
            default:
                return "";
        }
    }
}
