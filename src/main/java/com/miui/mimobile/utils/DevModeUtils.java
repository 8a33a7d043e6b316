/*
 * Toggles between the staging and release servers for eligible users. canChangeDevMode gates each
 * switch. A single static toast is reused, so repeated toggles replace the message instead of
 * queueing one toast after another.
 */
package com.miui.mimobile.utils;

import android.content.Context;
import android.widget.Toast;

import com.miui.mimobile.control.MmAccountMgr;
import com.miui.mimobile.model.MmAccountStatusInfo;

import miui.os.Build;

public class DevModeUtils {
    private static Toast mDevHitToast;

    public static void changeDevMode(Context context) {
        if (canChangeDevMode()) {
            boolean isStaging = MmSettings.isStagingEnabled();
            // The text names the mode being switched to, which is the opposite of the value just
            // read before it is flipped.
            String showText = isStaging ? "change to release success" : "change to staging success";
            // Cancels the previous toast so quick repeated taps show only the latest result.
            if (mDevHitToast != null) {
                mDevHitToast.cancel();
            }
            mDevHitToast = Toast.makeText(context.getApplicationContext(), showText, Toast.LENGTH_LONG);
            mDevHitToast.show();
            MmSettings.setStaging(!isStaging);
        }
    }

    public static boolean canChangeDevMode() {
        MmAccountStatusInfo info = MmAccountMgr.getInstance().getStatusInfo();
        // A toggle needs account status info, a nonzero internal-user value, and an alpha or
        // development build. Stable builds always return false.
        return info != null && info.getInternalUser() != 0
                && (Build.IS_ALPHA_BUILD || Build.IS_DEVELOPMENT_VERSION);
    }
}
