package com.miui.virtualsim.vsimcore;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.miui.virtualsim.base.VirtualSimApp;

public class VsimCoreModem {
    private static final String TAG = "VS-VsimCoreModem";

    private static final String PERMISSION_IMEI = "permission_imei";
    private static final String PERMISSION_ICCID = "permission_iccid";
    private static final String PERMISSION_TELEPHONE = "permission_telephone";
    /**
     * Cached provider answer for getNativeLibSupportCapability; -1 means no reply has been stored
     * yet, so the provider is asked on each call until one arrives.
     */
    private static int sNativeLibSupportCapability = -1;

    /**
     * Sends the raw bytes and their length under "data" and "length" and returns the provider's
     * int; a reply Bundle without "result" yields 0, since Bundle.getInt defaults to 0.
     */
    public static int processVirtualSim(byte[] data, int length) {
        try {
            Bundle args = new Bundle();
            args.putByteArray("data", data);
            args.putInt("length", length);
            Uri uri = Uri.parse("content://vsimcore.modem");
            Bundle result = VirtualSimApp.getInstance().getContentResolver()
                    .call(uri, "processVirtualSim", null, args);
            if (result != null) {
                return result.getInt("result");
            }
        } catch (Exception e) {
            Log.e(TAG, "fail to processVirtualSim", e);
        }
        return -1;
    }

    /**
     * Fire-and-forget request with no arguments; any reply is ignored and exceptions are only
     * logged.
     */
    public static void killSelf() {
        try {
            Uri uri = Uri.parse("content://vsimcore.modem");
            VirtualSimApp.getInstance().getContentResolver().call(uri, "killSelf", null, null);
        } catch (Exception e) {
            Log.e(TAG, "fail to killSelf", e);
        }
    }

    /**
     * Passes the slot under "slotId"; returns -1 on a null reply or exception, otherwise the
     * provider's "result" int.
     */
    public static int disableMTKVirtualSim(int slotId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("slotId", slotId);
            Uri uri = Uri.parse("content://vsimcore.modem");
            Bundle result = VirtualSimApp.getInstance().getContentResolver()
                    .call(uri, "disableMTKVirtualSim", null, bundle);
            if (result != null) {
                return result.getInt("result");
            }
        } catch (Exception e) {
            Log.e(TAG, "fail to processVirtualSim", e);
        }
        return -1;
    }

    /**
     * Takes no arguments; the provider decides the capability value, and -1 signals that it could
     * not be reached.
     */
    public static int getMTKPlatformCapability() {
        try {
            Uri uri = Uri.parse("content://vsimcore.modem");
            Bundle result  = VirtualSimApp.getInstance().getContentResolver()
                    .call(uri, "MTKPlatformCapability", null, null);
            if (result != null) {
                return  result.getInt("result");
            }
        } catch (Exception e) {
            Log.e(TAG, "fail to processVirtualSim", e);
        }
        return -1;
    }

    /**
     * Returns "" on a null reply or exception, but getString returns null when the reply lacks
     * "result", so callers can also see null.
     */
    public static String getIccid(int slotId) {
        try {
            Bundle bundle = getCardInfo(PERMISSION_ICCID, slotId);
            if (bundle != null) {
                return bundle.getString("result");
            }
        } catch (Exception e) {
            Log.e(TAG, "fail to getIccid", e);
        }
        return "";
    }

    public static String getTelephone(int slotId) {
        try {
            Bundle bundle = getCardInfo(PERMISSION_TELEPHONE, slotId);
            if (bundle != null) {
                return bundle.getString("result");
            }
        } catch (Exception e) {
            Log.e(TAG, "fail to getTelephone", e);
        }
        return "";
    }

    /**
     * The IMEI lookup always queries slot 0, whatever slot is active.
     */
    public static String getImeiByVSCore() {
        try {
            Bundle bundle = getCardInfo(PERMISSION_IMEI, 0);
            if (bundle != null) {
                return bundle.getString("result");
            }
        } catch (Exception e) {
            Log.e(TAG, "fail to getTelephone", e);
        }
        return "";
    }

    /**
     * Builds the "type"/"slotId" request used by the three card getters; unlike the other helpers
     * it lets exceptions propagate, so each caller catches and logs them.
     */
    public static Bundle getCardInfo(String type, int slotId) throws Exception {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("slotId", slotId);
        Uri uri = Uri.parse("content://vsimcore.modem");
        return VirtualSimApp.getInstance().getContentResolver().call(uri, "card_info_bility", null, args);
    }

    public static int getNativeLibSupportCapability() {
        // A stored value other than -1 is returned without asking the provider again.
        if (sNativeLibSupportCapability != -1) {
            return sNativeLibSupportCapability;
        }

        try {
            Uri uri = Uri.parse("content://vsimcore.modem");
            Bundle result  = VirtualSimApp.getInstance().getContentResolver()
                    .call(uri, "NativeLibSupportCapability", null, null);
            if (result != null) {
                sNativeLibSupportCapability = result.getInt("result");
                return sNativeLibSupportCapability;
            }
        } catch (Exception e) {
            Log.e(TAG, "fail to getMTKPlatformSupportCapability", e);
        }
        // Failure returns 0, not -1, and leaves the cache unset, so the next call asks the
        // provider again.
        return 0;
    }
}
