// Stand-in for the vendor ROM's com.mi.mibridge.DeviceLevel (never published): the ROM's device
// tier. The lite ROM is the one built for low-RAM devices (ro.config.low_ram).
package com.mi.mibridge;

import android.os.SystemProperties;

public class DeviceLevel {
    public static final boolean IS_MIUI_LITE_VERSION = SystemProperties.getBoolean("ro.config.low_ram", false);
}
