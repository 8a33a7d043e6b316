/*
 * Static helpers that build intents and start them from a given Activity. They open an app's
 * permission editor, the in-app web view, the main roaming screen or the dialer. A last helper
 * checks whether an activity can still be used.
 */
package com.miui.flow.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.flow.net.XFWebViewActivity;
import com.miui.virtualsim.ui.MainActivity;

public class XFActivityUtils {

    public static void startApplicationDetailActivity(Activity activity, String packageName) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR_PRIVATE");
        intent.putExtra("extra_pkgname", packageName);
        activity.startActivity(intent);
    }

    public static void startWebViewActivity(Activity activity, String url, String title) {
        // Shows the header by default.
        startWebViewActivity(activity, url, title, true);
    }


    /**
     * A null or empty title leaves EXTRA_TITLE unset, and the web view then gets only the URI and
     * the header flag. Uri.parse does not validate url, so a malformed string still produces an
     * intent.
     */
    public static void startWebViewActivity(Activity activity, String url, String title, boolean isNeedHead) {
        Intent intent = new Intent(activity, XFWebViewActivity.class);
        intent.setData(Uri.parse(url));
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        intent.putExtra("com.miui.virtualsim.flow.intent.extra.FLAG", isNeedHead);
        activity.startActivity(intent);
    }

    public static void startRoamActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("launchfrom", "xf_flow");
        // The launchfrom extra marks this start as coming from the flow screens, and the flag
        // starts MainActivity with FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void openTellphoneCallActivity(Activity activity, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // fromParts encodes the number as the scheme-specific part, so characters such as '#' are
        // escaped and not read as a fragment.
        Uri data = Uri.fromParts("tel", phoneNumber, null);
        intent.setData(data);
        activity.startActivity(intent);
    }

    public static boolean isActivitySafe(Activity activity) {
        // A null, finishing or destroyed activity all count as unusable for starting UI work.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        return true;
    }
}
