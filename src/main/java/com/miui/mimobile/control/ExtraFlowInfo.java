package com.miui.mimobile.control;

import com.miui.mimobile.utils.MmSettings;

/**
 * Traffic of the current day that MmFlowManager has set aside from the reported usage: bursts
 * faster than a phone can really use, which are counted apart instead of being billed.
 */
public class ExtraFlowInfo {

    private ExtraFlowInfo() {
    }

    /**
     * Bytes set aside today; 0 once a new day's usage has been reported.
     */
    public static long getExtraFlow() {
        return MmSettings.getSecureLong(MmFlowManager.EXTRA_VALUE_KEY, 0L);
    }
}
