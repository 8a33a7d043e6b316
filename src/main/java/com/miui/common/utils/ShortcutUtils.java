/*
 * Creates, detects and removes launcher shortcuts for activities of this package. On O and later,
 * detection checks the pinned-shortcut IDs from ShortcutManager, and creation asks the launcher to
 * pin a ShortcutInfo. On earlier systems it queries the launcher favorites provider by icon
 * resource and sends install broadcasts built by createShortcutIntent. createShortcut checks
 * hasShortcut first so an existing shortcut is not requested again, and createMiHallShortcut
 * guards the business hall shortcut with canCreateShortcut.
 */
package com.miui.common.utils;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.miui.flow.XFConstant;
import com.miui.virtualsim.R;
import com.miui.virtualsim.utils.VersionManager;

public class ShortcutUtils {
    private static final String TAG = XFConstant.Log.getLogTag(ShortcutUtils.class);
    /**
     * Launcher favorites provider that hasShortcut queries on the pre-O path.
     */
    private static final String sUrl = "content://com.miui.home.launcher.settings/favorites?notify=true";
    public static final String SHORTCUT_ID_MIMOBILE = "com.miui.virtualsim.shortcut.id.SHORTCUT_ID_MIHOME";
    public static final String SHORTCUT_ID_BH = "com.miui.virtualsim.shortcut.id.SHORTCUT_ID_BH";
    public static boolean hasShortcut(Context context, int icon, String shortcutId) {
        // Both checks must pass; if VersionManager reports O or later while SDK_INT is lower, the
        // provider query below is used instead.
        if (VersionManager.isOorLater() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.content.pm.ShortcutManager shortcutManager = context.getSystemService(android.content.pm.ShortcutManager.class);
            if (shortcutManager.getPinnedShortcuts().isEmpty()) {
                return false;
            }
            // Matches by shortcut ID only, so the icon argument plays no part on this path.
            for (ShortcutInfo shortcutInfo : shortcutManager.getPinnedShortcuts()) {
                if (shortcutId.equals(shortcutInfo.getId())) {
                    return true;
                }
            }
            return false;
        } else {
            ContentResolver cr = context.getContentResolver();
            Cursor c = null;
            try {
                Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, icon);
                // Selects rows whose iconResource column equals the string form of the icon
                // resource, so any shortcut with the same icon counts, whatever its ID.
                c = cr.query(Uri.parse(sUrl),
                        null, "iconResource=?",
                        new String[] {iconResource.toString()}, null);

                // True when at least one row matched; a null cursor counts as no match.
                return c != null && c.moveToFirst();
            } catch (Exception e) {
                // Any failure is reported as no shortcut, so createShortcut then tries to add one.
                Log.i(TAG, "fail to query mimobile info");
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return false;
        }


    }

    /**
     * Builds the legacy install or uninstall broadcast: the label comes from the name string
     * resource, and the launched intent is a MAIN/LAUNCHER intent for the named activity in this
     * package.
     */
    private static Intent createShortcutIntent(Context context, String action, int name, int icon, String activity) {
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.setComponent(new ComponentName(context.getPackageName(), activity));
        main.addCategory(Intent.CATEGORY_LAUNCHER);

        Intent shortcutIntent = new Intent(action);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                context.getString(name));

        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, icon);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, main);

        return shortcutIntent;
    }

    private static void createShortcutOnO(Context context, int name, int icon, String activity, String shortcutId) {
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.setComponent(new ComponentName(context.getPackageName(), activity));
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // Decoded before the SDK check, so the bitmap is built even when nothing gets pinned.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.content.pm.ShortcutManager shortcutManager = context.getSystemService(android.content.pm.ShortcutManager.class);
            // When pinning is unsupported the method returns without any request or log.
            if (shortcutManager.isRequestPinShortcutSupported()) {
                //固定快捷方式使用的icon
                Icon shortcutInfoIcon = Icon.createWithBitmap(bitmap);
                ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, shortcutId)
                        .setIcon(shortcutInfoIcon)
                        .setShortLabel(context.getString(name))
                        .setIntent(main);
                ShortcutInfo info  = builder.build();
                Log.d(TAG, "createShortcutOnO: " + info.toString());
                // No callback is passed, so this method cannot learn whether the user accepted the
                // pin.
                shortcutManager.requestPinShortcut(info, null);
            }
        }
    }

    public static void createShortcut(Context context, int name, int icon, String activity, String shortcutId) {
        // Skips creation when hasShortcut finds a match; then only VersionManager decides between
        // pinning and the install broadcast.
        if (!hasShortcut(context, icon, shortcutId)) {
            if (VersionManager.isOorLater()) {
                createShortcutOnO(context, name, icon, activity, shortcutId);
            } else {
                context.sendBroadcast(createShortcutIntent(context, "com.android.launcher.action.INSTALL_SHORTCUT",
                        name, icon, activity));
            }
        }

    }

    public static void removeShortcut(Context context, int name, int icon, String activity, String shortcutId) {
        Intent shortcut = createShortcutIntent(context, "com.miui.home.launcher.action.UNINSTALL_SHORTCUT",
                name, icon, activity);
        // On O and later the broadcast also carries the shortcut ID and is delivered only to the
        // launcher package named here.
        if (VersionManager.isOorLater()) {
            shortcut.putExtra("shortcut_id", shortcutId);
            shortcut.setPackage("com.miui.home");
        }
        context.sendBroadcast(shortcut);
    }

    /**
     * On O and later a shortcut can be made only if the launcher supports pinning; earlier
     * launchers take the install broadcast.
     */
    public static boolean canCreateShortcut(Context context) {
        if (VersionManager.isOorLater() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            return shortcutManager != null && shortcutManager.isRequestPinShortcutSupported();
        }
        return true;
    }

    /**
     * Returns true once the business hall shortcut request was made. Returns false when
     * canCreateShortcut does not allow one.
     */
    public static boolean createMiHallShortcut(Context context) {
        if(canCreateShortcut(context)) {
            // True means the request path ran, not that a shortcut now exists; createShortcut may
            // have skipped it as already present.
            createShortcut(context,R.string.bh_app_name,R.drawable.bh_ic_app,"com.miui.businesshall.BusinessRouterActivity",SHORTCUT_ID_BH);
            return true;
        }

        return false;
    }
}
