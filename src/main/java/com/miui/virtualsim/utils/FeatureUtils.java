package com.miui.virtualsim.utils;

/**
 * Which platform features the SIM services use on this phone.
 */
public class FeatureUtils {

    /**
     * Only the Qualcomm UIM remote client loses the virtual SIM when the default data slot moves,
     * so only there the QC service watches for the change.
     */
    public static boolean isDataSlotMonitorEnabled() {
        return CommonUtil.isSupportQualUimRemote();
    }
}
