package com.miui.flow.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.miui.flow.XFConstant;
import com.miui.flow.net.XFWebViewActivity;
import com.miui.virtualsim.ui.MainActivity;

/**
 * Starts the screens the XF pages link to: in-app web pages, the dialer, the app's permission
 * page and the roaming app. A context that is not an Activity gets FLAG_ACTIVITY_NEW_TASK, and an
 * intent nothing can handle is dropped instead of throwing.
 */
public class ActionLauncher {
    private static final String TAG = XFConstant.Log.getLogTag(ActionLauncher.class);

    private ActionLauncher() {
    }

    /**
     * Opens an internal diversion. Its action is the address of an XF web page.
     */
    public static void open(Context context, String action, String title) {
        openWebPage(context, action, title, true);
    }

    public static void openWebPage(Context context, String url, String title) {
        openWebPage(context, url, title, true);
    }

    /**
     * Shows the page in XFWebViewActivity; showHead false hides its action bar.
     */
    public static void openWebPage(Context context, String url, String title, boolean showHead) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, XFWebViewActivity.class);
        intent.setData(Uri.parse(url));
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        intent.putExtra(XFConstant.Intent.flagExtra, showHead);
        start(context, intent);
    }

    /**
     * Opens the dialer with the number filled in; the user still places the call.
     */
    public static void callPhone(Context context, String phoneNumber) {
        if (context == null || TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
        start(context, intent);
    }

    /**
     * Opens the permission page of the package: MIUI's permission editor where there is one, the
     * system app details page otherwise.
     */
    public static void openAppDetails(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR_PRIVATE");
        intent.putExtra("extra_pkgname", packageName);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", packageName, null));
        }
        start(context, intent);
    }

    /**
     * Opens the roaming SIM app's home, marked as coming from the XF pages.
     */
    public static void launchRoam(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("launchfrom", "xf_flow");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Log.w(TAG, "no activity for " + intent);
        }
    }
}
