// Stand-in for the vendor ROM framework's miui.util.FeatureParser (never published): the device's
// feature values, read from the ROM's features file /system/etc/device_features/<device>.xml (absent
// here, so every value is unknown, null).
package miui.util;

import android.os.Build;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FeatureParser {
    public static String getString(String name) {
        File file = new File("/system/etc/device_features/" + Build.DEVICE + ".xml");
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && name.equals(parser.getAttributeValue(null, "name"))) {
                    return parser.nextText();
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
