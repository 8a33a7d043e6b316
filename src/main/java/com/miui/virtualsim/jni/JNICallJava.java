/*
 * Gives native code static callbacks: a TZ v2 support check, SIM challenge responses from a
 * security interface picked by SIM type, the skb path picked by platform version, and a relay of
 * authentication failures to the service.
 */
package com.miui.virtualsim.jni;

import android.util.Log;

import com.miui.virtualsim.security.SecurityFactory;
import com.miui.virtualsim.security.TZUtil;
import com.miui.virtualsim.service.AuthenticationService;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.VersionManager;
import com.miui.virtualsim.utils.VirtualSimConstants;

public class JNICallJava {

    private static final String TAG = "VS-JNICallJava";

    public static boolean isAuthByTz() {
        return TZUtil.isSupportTzV2();
    }

    /**
     * USIM, SIM and CSIM share one body, so the card type never changes the answer: the "misim"
     * interface is used when CommonUtil.isMiSim() holds, otherwise "miroaming".
     */
    public static byte[] authUsim(byte[] ramdom) {
        return SecurityFactory.getInterface(CommonUtil.isMiSim() ?
                "misim" : "miroaming").auth(ramdom);
    }

    public static byte[] authSim(byte[] ramdom) {
        return SecurityFactory.getInterface(CommonUtil.isMiSim() ?
                "misim" : "miroaming").auth(ramdom);
    }

    public static byte[] authCsim(byte[] ramdom) {
        return SecurityFactory.getInterface(CommonUtil.isMiSim() ?
                "misim" : "miroaming").auth(ramdom);
    }


    public static String getSkbPath() {
        String skbPath;
        // Releases from N onward read from the system path, older ones from the data path.
        if (VersionManager.isNorLater()) {
            skbPath = VirtualSimConstants.SKB_SYSTEM_PATH;
        } else {
            skbPath = VirtualSimConstants.SKB_DATA_PATH;
        }

        Log.i(TAG, "skbpath is " + skbPath);
        return skbPath;
    }

    public static void authenticationFailed() {
        AuthenticationService.authenticationFailed();
    }
}
