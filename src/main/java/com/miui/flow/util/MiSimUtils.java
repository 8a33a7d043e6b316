package com.miui.flow.util;

import android.app.Activity;

import com.miui.mimobile.control.MmSimManager;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;

/**
 * The Mi Mobile SIM as the XF pages see it: whether it holds the virtual SIM slot, its name in
 * dialogs, and switching it off so an XF SIM can take the slot.
 */
public class MiSimUtils {

    private MiSimUtils() {
    }

    public static boolean isMiSimEnabled() {
        return MmSimManager.getInstance().isMiSimActive();
    }

    public static String getMiSimName() {
        return VirtualSimApp.getInstance().getString(R.string.mm_app_name);
    }

    /**
     * Starts switching the Mi Mobile SIM off; the result comes back as the STATUS_CHANGE broadcast.
     */
    public static void disableMiSim(Activity activity) {
        MmSimManager.getInstance().startEnableChecked(activity, false);
    }
}
