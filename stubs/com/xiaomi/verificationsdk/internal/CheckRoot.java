// Stand-in for the vendor verification SDK's CheckRoot (com.xiaomi.verificationsdk.internal), which has no public
// package: a build signed with test keys, or an su binary on the usual paths, counts as rooted.
package com.xiaomi.verificationsdk.internal;

import android.os.Build;

import java.io.File;

public class CheckRoot {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};

    public static boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
