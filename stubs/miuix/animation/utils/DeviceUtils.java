// Stand-in for the vendor UI SDK's miuix.animation.utils.DeviceUtils (not published on any
// registry): the device's performance level, from its memory size (low-RAM devices and up to 4 GB
// are low (0), up to 6 GB middle (1), more is high (2)).
package miuix.animation.utils;

import android.os.SystemProperties;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceUtils {
    private static final long GB = 1024L * 1024L * 1024L;

    public static int getDeviceLevel() {
        if (SystemProperties.getBoolean("ro.config.low_ram", false)) {
            return 0;
        }
        long total = totalMemory();
        if (total <= 4 * GB) {
            return 0;
        }
        return total <= 6 * GB ? 1 : 2;
    }

    /** MemTotal of /proc/meminfo in bytes, or 0 if it cannot be read. */
    private static long totalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith("MemTotal:")) {
                    return Long.parseLong(line.replaceAll("\\D", "")) * 1024L;
                }
            }
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
        return 0;
    }
}
