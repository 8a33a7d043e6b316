package com.miui.virtualsim.utils.reflection;

import android.content.Context;
import android.content.res.Resources;

/**
 * Tablet checks for the store layout.
 */
public class DeviceFeatureUtils {
    /**
     * Width in dp from which a screen or window counts as wide.
     */
    private static final int WIDE_SCREEN_DP = 600;

    /**
     * A tablet: the screen's shorter side is wide.
     */
    public static boolean isPad() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= WIDE_SCREEN_DP;
    }

    /**
     * The app's window is narrow, as in split screen or a small free-form window on a tablet.
     */
    public static boolean isNarrowWindow(Context context) {
        return context != null
                && context.getResources().getConfiguration().screenWidthDp < WIDE_SCREEN_DP;
    }
}
