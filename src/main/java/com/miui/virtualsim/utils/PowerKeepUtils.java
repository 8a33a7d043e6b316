/*
 * Queries a settings content provider for this package's background-control mode and shows a
 * dialog through DialogActivity when the mode is restrictBg or noBg. Only the first matching row
 * is read, and any exception while reading it is ignored.
 */
package com.miui.virtualsim.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.ui.DialogActivity;

public class PowerKeepUtils {

    private static final String TAG = "VS-PowerKeepUtils";

    public static void checkBgRestrict() {
        ContentResolver contentResolver = VirtualSimApp.getInstance().getContentResolver();
        final Uri dataUri = Uri.parse("content://com.miui.powerkeeper.configure/userTable");
        String[] projection = null;
        String selection = "pkgName=?";
        String[] selectionArgs = new String[]{"com.miui.virtualsim"};
        Cursor cursor = contentResolver.query(dataUri, projection, selection, selectionArgs, null);
        // The cursor is closed on both paths: in finally when a row was found, and in the else
        // branch when there was none.
        if (cursor != null && cursor.moveToNext()) {
            try {
                String bgControl = cursor.getString(cursor.getColumnIndex("bgControl"));
                Log.i(TAG, "background control mode is " + bgControl);
                if (BG_CONTROL_RESTRICT_BG.equals(bgControl) || BG_CONTROL_NO_BG.equals(bgControl)) {
                    DialogActivity.showPowerKeepDialog();
                }
            } catch (Exception e) {

            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Known bgControl values; checkBgRestrict compares only against restrictBg and noBg.
     */
    public final static String BG_CONTROL_MIUI_AUTO = "miuiAuto";
    public final static String BG_CONTROL_RESTRICT_BG = "restrictBg";
    public final static String BG_CONTROL_NO_BG = "noBg";
    public final static String BG_CONTROL_NO_RESTRICT = "noRestrict";
}
