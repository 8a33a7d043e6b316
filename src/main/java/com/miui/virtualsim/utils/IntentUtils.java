/*
 * Builds launcher shortcut broadcasts that open MainActivity and reads an intent's sender by
 * reflection. Each shortcut intent carries a launch intent, a name and the app icon as extras.
 * Install is skipped when a shortcut already exists. Removal sends one broadcast per intent shape.
 */
package com.miui.virtualsim.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.ui.MainActivity;

public class IntentUtils {
    private static final String TAG = "VS-IntentUtils";


    /**
     * Looks up getSender on the intent's runtime class only, because getDeclaredMethod ignores
     * inherited methods. A missing method, a failed call or a non-String result is logged, and
     * null is returned.
     */
    public static String getSender(Intent intent) {
        String sender = null;
        try {
            Object senderObject;
            senderObject = intent.getClass().getDeclaredMethod("getSender").invoke(intent);
            sender = (String) senderObject;
        } catch (Exception e) {
            Log.w(TAG, "failed to getSender", e);
        }
        return sender;
    }

    /**
     * The launch intent has no action and uses CATEGORY_DEFAULT. The name extra is the
     * resource-reference string itself, not resolved text.
     */
    private static Intent createShortcutIntent(String action) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(VirtualSimApp.getInstance().getPackageName(), MainActivity.class.getName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        Intent shortcutIntent = new Intent(action);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "com.miui.virtualsim:string/app_name");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(VirtualSimApp.getInstance(), R.drawable.icon));
        return shortcutIntent;
    }

    /**
     * Unlike createShortcutIntent, this launch intent is a MAIN/LAUNCHER intent, the name is
     * resolved from resources, and a customized-icon flag is added.
     */
    public static Intent createShortcutIntent2(String action) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(VirtualSimApp.getInstance().getPackageName(), MainActivity.class.getName()));
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        Intent shortcutIntent = new Intent(action);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, VirtualSimApp.getInstance().getResources().getString(R.string.app_name));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcutIntent.putExtra("android.intent.extra.CUSTOMIZED_ICON_SHORTCUT", true);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(VirtualSimApp.getInstance(), R.drawable.icon));
        return shortcutIntent;
    }
    /**
     * Returns early when CommonUtil.hasShortcut finds an existing shortcut, so repeated calls send
     * no further install broadcast.
     */
    public static void createShortcut(Context context) {
        boolean hasShortcut = CommonUtil.hasShortcut(context);
        if (hasShortcut) {
            return;
        }
        // 下面这个次使用广播创建创建桌面快捷方式
        Intent shortcutIntent = createShortcutIntent("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(shortcutIntent);
    }

    /**
     * Sends an uninstall broadcast for each of the two intent shapes, because their launch intents
     * and name extras differ.
     */
    public static void removeShortcut(Context context) {
        Intent shortcutIntent = createShortcutIntent("com.miui.home.launcher.action.UNINSTALL_SHORTCUT");
        Intent shortcutIntent2 = createShortcutIntent2("com.miui.home.launcher.action.UNINSTALL_SHORTCUT");
        context.sendBroadcast(shortcutIntent);
        context.sendBroadcast(shortcutIntent2);
    }

}
