/*
 * Decides whether TZ is usable and caches the answer as one of three states, both in a static
 * field and in preferences. isSupportTz also requires that the device exists in the cloud.
 * resetTZFlag returns the state to unknown, rebuilds the security factory and clears the upload
 * flag. getTzPublicKeyLength picks the 1024 or 2048 key layout used by TZInterfaceV2.
 */
package com.miui.virtualsim.security;

import android.text.TextUtils;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.control.SecurityDeviceMgr;
import com.miui.virtualsim.service.VSIMTZService;
import com.miui.virtualsim.utils.UserPreferenceManager;

public class TZUtil {
    private static final int DONT_SUPPORT_TZ = 2;
    private static final String TAG = "VS-TZUtil";
    public static final int TZ_FLAG_NOT_INIT = -1;
    private static final int SUPPORT_TZ = 1;
    /**
     * -1 means unknown, 1 supported, 2 not supported; the field is shared process-wide.
     */
    private static int sIsSupportTZ = TZ_FLAG_NOT_INIT;

    public static boolean isSupportTzV2() {
        return isSupportTz();
    }

    public static boolean isSupportTz() {
        return isLocalSupportTz() && UserPreferenceManager.isDeviceExistInMiClound(VirtualSimApp.getInstance());
    }

    public static boolean isLocalSupportTz() {
        if (sIsSupportTZ == SUPPORT_TZ) {
            return true;
        }
        if (sIsSupportTZ == DONT_SUPPORT_TZ) {
            return false;
        }
        // A persisted value other than -1 is copied into the cache. Otherwise the device is
        // queried once and the answer is persisted. An exception returns false without caching, so
        // the next call queries again.
        try {
            int keyProvisioned = UserPreferenceManager.getKeyProvisioned();
            if (keyProvisioned == TZ_FLAG_NOT_INIT) {
                boolean isProvisioned = SecurityDeviceMgr.getInstance().isKeyProvisioned();
                sIsSupportTZ = isProvisioned ? SUPPORT_TZ : DONT_SUPPORT_TZ;
                UserPreferenceManager.setKeyProvisioned(sIsSupportTZ);
                return isProvisioned;
            }
            sIsSupportTZ = keyProvisioned;
            return keyProvisioned == SUPPORT_TZ;
        } catch (Exception e) {
            Log.i(TAG, "don't support TZ" + e);
        }
        return false;
    }

    public static void resetTZFlag() {
        Log.i(TAG, "reset TZ flag");
        sIsSupportTZ = TZ_FLAG_NOT_INIT;
        UserPreferenceManager.setKeyProvisioned(TZ_FLAG_NOT_INIT);
        SecurityFactory.resetInstance();
        UserPreferenceManager.deleteFlagUploadKey(VirtualSimApp.getInstance(), "miroaming");
    }

    public static int getTzPublicKeyLength() {
        String publicKey = SecurityFactory.getInterface().getPublickey();
        if (TextUtils.isEmpty(publicKey)) {
            // With no stored key, EnrollV3 support alone decides. With a stored key, both more
            // than 216 chars and EnrollV3 support are needed for 2048.
            return VSIMTZService.get().isSupportEnrollV3() ? 2048 : 1024;
        } else {
            if (publicKey.length() > 216 && VSIMTZService.get().isSupportEnrollV3()) {
                return 2048;
            }
            return 1024;
        }
    }
}
