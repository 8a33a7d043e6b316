/*
 * Manages one home-screen shortcut that launches XFRouterActivity with a "launchfrom" extra, and
 * the preference flags around creating it. hasShortcut checks whether the shortcut exists, either
 * through the pinned shortcuts of ShortcutManager or by querying the launcher's favorites provider
 * for the app icon resource. createShortcut calls it to avoid duplicates, then either requests a
 * pin or sends the legacy install broadcast. autoCreateShortcutAfterSimEnabled combines the
 * existence check, the auto-create preference and the install permission into a message resource
 * id. When permission is missing, it schedules a dialog that sends the user to the permission
 * editor.
 */
package com.miui.mimobile.utils;

import android.util.Log;
import android.app.Activity;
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
import android.os.Parcelable;

import com.miui.common.thread.ThreadPool;
import com.miui.flow.entry.XFRouterActivity;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.PermssionUtil;
import com.miui.virtualsim.utils.VersionManager;

import miuix.appcompat.app.AlertDialog;

public class MmShortcutUtils {
    static final String TAG = LogUtils.debugTag(MmShortcutUtils.class);
    /**
     * Launcher favorites provider, queried only on the pre-O path of hasShortcut.
     */
    static final String sUrl = "content://com.miui.home.launcher.settings/favorites?notify=true";
    /**
     * The same id is used for the pin request, for matching pinned shortcuts in hasShortcut and
     * for the uninstall broadcast extra.
     */
    public static final String SHORTCUT_ID_MIHOME = "com.miui.virtualsim.shortcut.id.SHORTCUT_ID_MIHOME";
    /**
     * Set to true when the user confirms the permission dialog.
     */
    static boolean gotoPermission = false;
    /**
     * Read with default true, so the dialog is allowed until this is explicitly stored as false.
     */
    public static final String PrefShowShortcutDialog ="com.miui.mimobile.pref.shorShortcutDialog";//是否显示弹框
    public static final String PrefNeedCheckShortcutPermission = "com.miui.mimobile.pref.needCheckShortcutPermission";
    public static final String PrefNeedAutoCreateShortcut = "com.miui.mimobile.pref.needAutoCreateShortcut";


    /**
     * Both branches only report true when a matching entry is found; on the provider path a failed
     * or empty query yields false.
     */
    public static boolean hasShortcut(Context context){
        // ShortcutManager exists only from API 26, so the SDK check guards the call even when
        // VersionManager reports O or later.
        if (VersionManager.isOorLater() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager.getPinnedShortcuts().isEmpty()){
                return false;
            }else {
                for(ShortcutInfo shortcutInfo : manager.getPinnedShortcuts()){
                    if (SHORTCUT_ID_MIHOME.equals(shortcutInfo.getId())){
                        return true;
                    }
                }
                return false;
            }
        }else {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor c = null;

            try {
                Uri uri = Uri.parse(MmShortcutUtils.sUrl);
                // Any favorites row whose iconResource is this app's icon counts as the shortcut,
                // whatever its label or intent.
                c = contentResolver.query(uri, null, "iconResource=?", new String[]{"com.miui.virtualsim:drawable/mm_app_icon"}, null);
                if (c != null && c.moveToFirst()) {
                    return true;
                }
            } catch (Exception e) {
                Log.i(TAG, "fail to query mimobile info");
            } finally {
                // Closed in finally so the cursor is released on the early true return and after
                // exceptions.
                if (c != null) {
                    c.close();
                }

            }
            return false;
        }
    }




    /**
     * The action parameter lets one payload (name, launch intent, icon resource) serve both the
     * install and the uninstall broadcast.
     */
    static Intent createShortcutIntent(String action) {
        Intent intent = new Intent("android.intent.action.MAIN");
        ComponentName componentName = new ComponentName(VirtualSimApp.getInstance().getPackageName(), XFRouterActivity.class.getName());
        intent.setComponent(componentName) ;
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.putExtra("launchfrom","快捷方式");
        Intent shortcut = new Intent(action);
        shortcut.putExtra("android.intent.extra.shortcut.NAME", VirtualSimApp.getInstance().getString(R.string.mm_app_name));
        shortcut.putExtra("android.intent.extra.shortcut.INTENT",intent);
        Parcelable icon = Intent.ShortcutIconResource.fromContext(VirtualSimApp.getInstance(), R.drawable.mm_app_icon);
        shortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", icon);
        return shortcut;
    }

    /**
     * Builds the same launch intent as createShortcutIntent but passes the icon as a decoded
     * bitmap, as ShortcutInfo requires.
     */
    private static void createShortcutOnO(Context context) {
        //适配8.0快捷方式
        Intent intent = new Intent("android.intent.action.MAIN");
        ComponentName componentName = new ComponentName(VirtualSimApp.getInstance().getPackageName(), XFRouterActivity.class.getName());
        intent.setComponent(componentName);
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.putExtra("launchfrom","快捷方式");
        Bitmap iconBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.mm_app_icon);

        // 创建快捷方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            // If the launcher cannot pin shortcuts, the method ends without any request or
            // feedback.
            if (shortcutManager.isRequestPinShortcutSupported()) {// 判断桌面是否支持添加快捷方式
                ShortcutInfo pinShortcutInfo = null;
                // A pin request is only made while the app is in the foreground; otherwise the
                // method returns without one.
                if (VirtualSimApp.isAppInForeground()){
                    pinShortcutInfo = new ShortcutInfo.Builder(context, SHORTCUT_ID_MIHOME).setIcon(Icon.createWithBitmap(iconBmp)).setShortLabel(context.getString(R.string.mm_app_name)).setIntent(intent).build();
                }else {
                    return;
                }
                // A null callback means no notice comes back when the user accepts or rejects the
                // pin.
                shortcutManager.requestPinShortcut(pinShortcutInfo, null);
            }
        }
    }

    /**
     * 创建快捷方式
     */
    public static void createShortcut(Context context){
        // Skipping when hasShortcut is true keeps repeated calls from adding duplicate shortcuts.
        if (!hasShortcut(context)){
            if (VersionManager.isOorLater()){
                // 适配8.0快捷方式
                    createShortcutOnO(context);
            }else {
                context.sendBroadcast(createShortcutIntent("com.android.launcher.action.INSTALL_SHORTCUT"));
            }
        }
    }

    /**
     * Removal does not check hasShortcut first; on O or later the id is added and delivery is
     * limited to the launcher package.
     */
    public static void removeShortcut(Context context){
        Intent shortcut = createShortcutIntent("com.miui.home.launcher.action.UNINSTALL_SHORTCUT");
        if (VersionManager.isOorLater()){
            shortcut.putExtra("shortcut_id",SHORTCUT_ID_MIHOME);
            shortcut.setPackage("com.miui.home");
        }
        context.sendBroadcast(shortcut);
    }

    public static boolean shouldShowShortcutDialog(Context context){
        // Example: no shortcut and the preference never stored gives true; once a shortcut exists
        // it is false whatever the preference holds.
        boolean showDialog = !hasShortcut(context) && MmPreferenceUtil.getBoolean(PrefShowShortcutDialog,true);
        return showDialog;
    }

    public static void setNeedAutoCreateShortcut(boolean need) {
        MmPreferenceUtil.putBoolean(PrefNeedAutoCreateShortcut,need);
    }

    public static boolean needAutoCreateShortcut(){
       return MmPreferenceUtil.getBoolean(PrefNeedAutoCreateShortcut,true);
    }

    public static void setNeedCheckShortcutPermission(boolean need) {
        MmPreferenceUtil.putBoolean(PrefNeedCheckShortcutPermission,need);
    }

    /**
     * Defaults to false, so a permission re-check happens only after it has been set.
     */
    public static boolean getNeedCheckShortcutPermission() {
        return MmPreferenceUtil.getBoolean(PrefNeedCheckShortcutPermission,false);
    }

    /**
     * 去激活时自动创建快捷方式
     * @param context
     */
    public static int autoCreateShortcutAfterSimEnabled(Context context) {
        if (hasShortcut(context)) {
            postCheckTimer();
            return R.string.mm_dialog_info_start_complete;
        } else if (needAutoCreateShortcut()) {
            if (PermssionUtil.canIntallShortcut(context)){
                // Uses the application instance rather than the passed context, so creation does
                // not depend on the caller's Activity.
                createShortcut(VirtualSimApp.getInstance());
                postCheckTimer();
                return R.string.mm_dialog_info_start_complete_with_shortcut_permission;
            }else {
                ThreadPool.postOnUiDelayed(() -> {
                    setNeedCheckShortcutPermission(true);
                    if (context instanceof Activity){
                        Activity activity = (Activity) context;
                        // The Activity may have been finished during the 2000 ms delay, and
                        // showing a dialog on it then would fail, so it is checked first.
                        if (!activity.isDestroyed() && !activity.isFinishing()){
                            showShortcutDialog(context);
                        }
                    }
                },2000);
               return R.string.mm_dialog_info_start_complete_without_shortcut_permission;
            }
        } else {
            setNeedAutoCreateShortcut(false);
        }
        return R.string.mm_dialog_info_start_complete;
    }

    public static void postCheckTimer() {
        ThreadPool.postOnUiDelayed(() -> {
        }, 2000);
    }

    /**
     * The re-check flag is cleared before anything else, so it is consumed even when no shortcut
     * is created.
     */
    public static void autoCreateShortcut(Context context) {
        setNeedCheckShortcutPermission(false);
        if (hasShortcut(context)) {
            return;
        }
        if (PermssionUtil.canIntallShortcut(context)){
            createShortcut(context);
        }
    }

    /**
     * AlertDialog.Builder needs an Activity context, which is why the delayed caller only invokes
     * this for a live Activity.
     */
    public static void showShortcutDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.mm_add_shortcut_no_permission_title);
        builder.setMessage(R.string.mm_tip_add_shortcut_permission_msg);
        builder.setPositiveButton(R.string.mm_confirm, (dialog, which) -> {
            // Confirming opens the permission editor and records the time through
            // MmPreferenceUtil.saveCheckShowTimer.
            goToAgreePermission(context);
            gotoPermission = true;
            MmPreferenceUtil.saveCheckShowTimer();
        });
        builder.setOnDismissListener(dialog -> {
        });
        builder.show();
    }

    /**
     * 跳转至安装快捷方式的设置界面
     */
    public static void goToAgreePermission(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR_PRIVATE");
        intent.putExtra("extra_pkgname","com.miui.virtualsim");
        context.startActivity(intent);
    }
}
