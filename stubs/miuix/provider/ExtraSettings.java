// Stand-in for the vendor UI SDK's miuix.provider.ExtraSettings (not published on any registry):
// typed get/put with defaults over Android's Settings.Secure.
package miuix.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public class ExtraSettings {
    public static class Secure {
        public static String getString(ContentResolver resolver, String name, String def) {
            String value = Settings.Secure.getString(resolver, name);
            return value == null ? def : value;
        }

        public static boolean putString(ContentResolver resolver, String name, String value) {
            return Settings.Secure.putString(resolver, name, value);
        }

        public static boolean getBoolean(ContentResolver resolver, String name, boolean def) {
            return Settings.Secure.getInt(resolver, name, def ? 1 : 0) != 0;
        }

        public static boolean putBoolean(ContentResolver resolver, String name, boolean value) {
            return Settings.Secure.putInt(resolver, name, value ? 1 : 0);
        }

        public static int getInt(ContentResolver resolver, String name, int def) {
            return Settings.Secure.getInt(resolver, name, def);
        }

        public static boolean putInt(ContentResolver resolver, String name, int value) {
            return Settings.Secure.putInt(resolver, name, value);
        }

        public static long getLong(ContentResolver resolver, String name, long def) {
            return Settings.Secure.getLong(resolver, name, def);
        }

        public static boolean putLong(ContentResolver resolver, String name, long value) {
            return Settings.Secure.putLong(resolver, name, value);
        }
    }
}
