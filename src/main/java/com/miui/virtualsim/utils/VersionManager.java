/*
 * Names Android API levels as constants and answers version questions by comparing
 * Build.VERSION.SDK_INT with them. The isX methods test for one exact level, while the orLater and
 * AtLeast methods test for that level or newer.
 */
package com.miui.virtualsim.utils;

import android.os.Build;

public class VersionManager {
    public static final int L = 21;
    public static final int M = 23;
    public static final int N = 24;
    public static final int O = 26;
    public static final int P = 28;
    public static final int Q = 29;
    public static final int R = 30;
    public static final int S = 31;
    public static final int T = 33;
    public static final int U = 34;
    public static final int V = 35;

    public VersionManager() {
    }

    public static int getCurrentSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isLorLater() {
        return getCurrentSdkVersion() >= L;
    }

    /**
     * An exact match: API 24 and above give false here, unlike isMorLater.
     */
    public static boolean isM() {
        return getCurrentSdkVersion() == M;
    }

    public static boolean isO() {
        return getCurrentSdkVersion() == O;
    }

    public static boolean isMorLater() {
        return getCurrentSdkVersion() >= M;
    }

    public static boolean isNorLater() {
        return getCurrentSdkVersion() >= N;
    }

    public static boolean isOorLater() {
        return getCurrentSdkVersion() >= O;
    }

    public static boolean isPorLater() {
        return getCurrentSdkVersion() >= P;
    }

    public static boolean isQorLater() {
        return getCurrentSdkVersion() >= Q;
    }

    public static boolean isRorLater() {
        return getCurrentSdkVersion() >= R;
    }

    public static boolean isSorLater() {
        return getCurrentSdkVersion() >= S;
    }

    /**
     * The exact complement of isSorLater.
     */
    public static boolean isSBefore() {
        return getCurrentSdkVersion() < S;
    }

    public static boolean isAtLeastT() {
        return getCurrentSdkVersion() >= T;
    }

    public static boolean isAtLeastV() {
        return getCurrentSdkVersion() >= V;
    }
}
