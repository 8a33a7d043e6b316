package com.miui.virtualsim.utils;

import android.graphics.Typeface;

/**
 * Each typeface is created once, on first request, and then cached. The synchronized getters keep
 * concurrent first calls from creating it twice.
 */
public class TypefaceHelper {
    private static Typeface sMiuiLightTypeface;
    private static Typeface sMiuiBoldTypeface;
    private static Typeface sMiuiRegularTypeface;

    public TypefaceHelper() {
    }

    public static synchronized Typeface getMiuiLightTypeface() {
        if (sMiuiLightTypeface == null) {
            sMiuiLightTypeface = Typeface.create("miuiex-light", Typeface.NORMAL);
        }

        return sMiuiLightTypeface;
    }

    public static synchronized Typeface getMiuiBoldTypeface() {
        if (sMiuiBoldTypeface == null) {
            sMiuiBoldTypeface = Typeface.create("miuiex-bold", Typeface.NORMAL);
        }

        return sMiuiBoldTypeface;
    }

    public static synchronized Typeface getMiuiRegularTypeface() {
        if (sMiuiRegularTypeface == null) {
            sMiuiRegularTypeface = Typeface.create("miuiex-normal", Typeface.NORMAL);
        }

        return sMiuiRegularTypeface;
    }
}
