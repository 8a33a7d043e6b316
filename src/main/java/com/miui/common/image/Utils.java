/*
 * Lazily reads and caches the default display's density and density dpi through the application
 * context's WindowManager. A zero field means not yet read, so the first call of each getter
 * queries the display and later calls return the cached value.
 */
package com.miui.common.image;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.miui.common.utils.Utilities;

public class Utils {

    private static float sDensity;
    private static int sDensityDpi;

    private Utils() {
    }

    public static float getDensity() {
        if (sDensity == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) Utilities.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            sDensity = dm.density;
        }
        return sDensity;
    }

    public static int getDensityDpi() {
        // Each getter fills only its own field, so a first call to both getters queries the
        // display twice.
        if (sDensityDpi == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) Utilities.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            sDensityDpi = dm.densityDpi;
        }
        return sDensityDpi;
    }
}
