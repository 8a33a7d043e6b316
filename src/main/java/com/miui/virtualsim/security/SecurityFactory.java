/*
 * Lazily creates and caches one security backend for each of the two known platforms, "miroaming"
 * and "misim", using TZInterfaceV2 when TZUtil reports V2 support and SKBInterface otherwise. On
 * creation, the backend's tag is compared with the tag stored for that platform. A changed tag is
 * saved. If an earlier tag existed, the platform's stored authentication SIM data is cleared and
 * the virtual SIM may be re-enabled through EnableService. resetInstance drops both caches, so the
 * next call rebuilds the backend and repeats the tag check.
 */
package com.miui.virtualsim.security;

import android.text.TextUtils;
import android.util.Log;

import android.provider.MiuiSettings;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.service.EnableService;
import com.miui.virtualsim.utils.CommonUtil;
import com.miui.virtualsim.utils.UserPreferenceManager;

public class SecurityFactory {
    private static final String TAG = "VS-SecurityFactory";
    public static final String SECURITY_TYPE_SKB = "skb";
    public static final String SECURITY_TYPE_SE = "se";
    public static final String SECURITY_TYPE_TZ = "tz";
    /**
     * volatile is required by the double-checked locking below, so a thread reading outside the
     * lock sees a fully constructed instance.
     */
    private volatile static SecurityInterface sMiroamingSe;
    private volatile static SecurityInterface sMisimSe;

    public static SecurityInterface getInterface() {
        // The no-argument form always targets the "miroaming" platform.
        return getInterface("miroaming");
    }

    public static SecurityInterface getInterface(String platform) {
        if ("miroaming".equals(platform)) {
            if (sMiroamingSe == null) {
                // Both platforms share the class lock, so building one backend blocks building the
                // other; the second null check stops two racing threads from each running
                // createInstance and its side effects.
                synchronized (SecurityFactory.class) {
                    if (sMiroamingSe == null) {
                        sMiroamingSe = createInstance(platform);
                    }
                }
            }
            return sMiroamingSe;
        } else if ("misim".equals(platform)) {
            if (sMisimSe == null) {
                synchronized (SecurityFactory.class) {
                    if (sMisimSe == null) {
                        sMisimSe = createInstance(platform);
                    }
                }
            }
            return sMisimSe;
        } else {
            // An unrecognised platform gets null and nothing is cached, so callers must handle a
            // null result.
            Log.i(TAG, "unknow security type " + platform);
            return null;
        }
    }

    private static SecurityInterface createInstance(String platform) {
        SecurityInterface securityInterface = null;
        if (TZUtil.isSupportTzV2()) {
            Log.d(TAG, "Create TZ V2 Interface for " + platform);
            securityInterface = new TZInterfaceV2();
        } else {
            Log.d(TAG, "Create SKB Interface for " + platform);
            securityInterface = new SKBInterface();
        }
        String oldTag = UserPreferenceManager.getSecurityMode(VirtualSimApp.getInstance(), platform);
        // On first use no tag is stored yet, so this is true: the tag is saved, but the isEmpty
        // check below skips clearing and restarting.
        boolean modeChanged = !securityInterface.getTag().equals(oldTag);
        if (modeChanged) {
            UserPreferenceManager.saveSecurityMode(VirtualSimApp.getInstance(), securityInterface.getTag(), platform);
            if (!TextUtils.isEmpty(oldTag)) {
                Log.i(TAG, "update security mode from " + oldTag + " to " + securityInterface.getTag());
                // Runs only when a different tag was stored before, for example when TZ V2 support
                // appears or disappears between runs.
                UserPreferenceManager.clearAuthenticationSimData(platform);
                String virtualImsi = MiuiSettings.VirtualSim.getVirtualSimImsi(VirtualSimApp.getInstance());
                // Re-enabling happens only if a virtual SIM IMSI is already set and
                // CommonUtil.isVirtualSimInThirdApp is false.
                if (!TextUtils.isEmpty(virtualImsi) && !CommonUtil.isVirtualSimInThirdApp()) {
                    int virtualSlotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
                    Log.i(TAG, "EnableService.startService in createInstance because secuirty type change");

                    // The disable type is recorded before EnableService is started with the stored
                    // IMSI and slot.
                    CommonUtil.setDisableType(9);
                    EnableService.startService(VirtualSimApp.getInstance(), virtualImsi, virtualSlotId, false);
                }
            }
        }
        return securityInterface;
    }

    private SecurityFactory() {
    }

    /**
     * Not synchronized; any later getInterface call creates a fresh backend and re-runs the tag
     * comparison in createInstance.
     */
    public static void resetInstance() {
        sMiroamingSe = null;
        sMisimSe = null;
    }

    /**
     * Reports only the "miroaming" instance; the "misim" cache is not checked.
     */
    public static boolean isInitSEInterface() {
        return sMiroamingSe != null;
    }
}
