package com.miui.virtualsim.utils;

import android.text.TextUtils;

import com.miui.virtualsim.control.NetworkRequestMgr;

import java.util.HashSet;

/**
 * Work on the roaming SIM's orders that waits for a network, and IMSIs as logs may show them.
 */
public class SimTaskRunner {
    private static final String KEY_UNREPORTED_RECOVERY = "unreport_recovery_siminfo";

    /**
     * Sends again the order recoveries the server has not acknowledged yet; each is removed from
     * the pending set once the server answers with success.
     */
    public static void runPendingTasks() {
        HashSet<String> pending = UserPreferenceManager.getPrefStringSet(KEY_UNREPORTED_RECOVERY);
        for (String simInfoId : pending) {
            NetworkRequestMgr.getInstance().reSendRecoverySimInfo(simInfoId, 0);
        }
    }

    /**
     * The IMSI with all but its first five (MCC and MNC) and last two digits hidden.
     */
    public static String maskImsi(String imsi) {
        if (TextUtils.isEmpty(imsi) || imsi.length() <= 7) {
            return imsi;
        }
        StringBuilder masked = new StringBuilder(imsi.substring(0, 5));
        for (int i = 5; i < imsi.length() - 2; i++) {
            masked.append('*');
        }
        return masked.append(imsi.substring(imsi.length() - 2)).toString();
    }
}
