// Stand-in for the vendor ROM framework's miui.cloud.common.IOUtil (never published): stream helpers.
package miui.cloud.common;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // quietly
        }
    }
}
