// Stand-in for the vendor verification SDK's CheckVirtual (com.xiaomi.verificationsdk.internal), which has no public
// package: reads the emulator marks that Android's Build carries; without build information it cannot decide.
package com.xiaomi.verificationsdk.internal;

import android.os.Build;

public class CheckVirtual {

    public static boolean isRunInVirtual() throws UnknownValueException {
        String fingerprint = Build.FINGERPRINT;
        String hardware = Build.HARDWARE;
        if (isUnknown(fingerprint) && isUnknown(hardware)) {
            throw new UnknownValueException("no build information");
        }
        return (fingerprint != null && (fingerprint.startsWith("generic") || fingerprint.contains("emulator")))
                || "goldfish".equals(hardware) || "ranchu".equals(hardware)
                || (Build.PRODUCT != null && (Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("emulator")));
    }

    private static boolean isUnknown(String value) {
        return value == null || value.isEmpty() || Build.UNKNOWN.equals(value);
    }
}
