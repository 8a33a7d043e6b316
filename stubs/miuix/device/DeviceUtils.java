// Stand-in for the vendor UI SDK's miuix.device.DeviceUtils (not published on any registry): the
// ROM's device tier flags, read from system properties.
package miuix.device;

import android.os.SystemProperties;

public class DeviceUtils {
    /** Whether the ROM is the vendor's "middle" edition for mid-range devices. */
    public static boolean isMiuiMiddle() {
        return SystemProperties.getBoolean("ro.miui.middle_version", false);
    }
}
