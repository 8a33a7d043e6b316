// Stand-in for the vendor ROM framework's miui.provider.ExtraNetwork (never published): the ROM's
// network-assistant (per-app traffic and firewall) provider. Observers are registered on the
// provider's URIs; the firewall lives in the ROM's Security app, which this host lacks, so no app is
// restricted and a restriction cannot be set.
package miui.provider;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

public class ExtraNetwork {
    private static final String AUTHORITY = "com.miui.networkassistant.provider";

    public static void registerPackageContentObserver(Context context, ContentObserver observer, int type) {
        Uri uri = Uri.parse("content://" + AUTHORITY + "/package/" + type + "/" + context.getPackageName());
        context.getContentResolver().registerContentObserver(uri, true, observer);
    }

    public static void unRegisterPackageContentObserver(Context context, ContentObserver observer) {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    public static boolean isMobileRestrict(Context context, String packageName) {
        return false;
    }

    public static boolean setMobileRestrict(Context context, String packageName, boolean restrict) {
        return false;
    }
}
