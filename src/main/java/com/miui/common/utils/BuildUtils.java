package com.miui.common.utils;

import miui.os.Build;

public class BuildUtils {
    /**
     * True on the development (weekly) ROM, false on stable and alpha ROMs.
     */
    public static boolean isDevelopmentBuild() {
        return Build.IS_DEVELOPMENT_VERSION;
    }
}
