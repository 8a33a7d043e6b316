// Stand-in for the vendor UI SDK's miuix.os.Environment (not published on any registry): the
// storage locations, handed on to android.os.Environment.
package miuix.os;

import java.io.File;

public class Environment {
    public static File getDataDirectory() {
        return android.os.Environment.getDataDirectory();
    }

    public static File getExternalStorageDirectory() {
        return android.os.Environment.getExternalStorageDirectory();
    }

    public static String getExternalStorageState() {
        return android.os.Environment.getExternalStorageState();
    }
}
