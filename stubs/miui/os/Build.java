// Stand-in for the vendor ROM framework's miui.os.Build (never published): android.os.Build plus the
// ROM's flags, read from the same system properties the ROM sets (android.os.SystemProperties).
package miui.os;

import android.os.SystemProperties;

public class Build extends android.os.Build {
    private static final String MOD_DEVICE = SystemProperties.get("ro.product.mod_device", "");

    public static final boolean IS_TABLET =
            SystemProperties.get("ro.build.characteristics", "").contains("tablet");
    public static final boolean IS_INTERNATIONAL_BUILD = MOD_DEVICE.contains("_global");
    public static final boolean IS_ALPHA_BUILD = MOD_DEVICE.endsWith("_alpha");
    public static final boolean IS_DEVELOPMENT_VERSION = !IS_ALPHA_BUILD
            && VERSION.INCREMENTAL != null && VERSION.INCREMENTAL.matches("\\d+\\.\\d+\\.\\d+(-internal)?");
    public static final boolean IS_STABLE_VERSION = "user".equals(TYPE) && !IS_ALPHA_BUILD && !IS_DEVELOPMENT_VERSION;
    public static final boolean IS_CM_CUSTOMIZATION = "cm".equals(SystemProperties.get("ro.carrier.name", ""));
    public static final boolean IS_DEBUGGABLE = SystemProperties.getInt("ro.debuggable", 0) == 1;
}
