package com.miui.mimobile.control;

/**
 * Switches that decide whether the Mi SIM family may be enabled on this device.
 */
public class MmSimConfig {

    private MmSimConfig() {
    }

    /**
     * True when enabling is refused for the device: rooted or carrying a risk app, and the user
     * is neither an internal nor a company user.
     */
    public static boolean isEnableRestricted() {
        return MmAccountUtils.notAllowToUse();
    }
}
