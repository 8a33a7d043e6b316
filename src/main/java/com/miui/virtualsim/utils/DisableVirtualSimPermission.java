/*
 * Guards telephony operations behind the read-phone-state runtime permission. Every static method
 * checks that permission first. When it is missing, the method either does nothing or returns its
 * argument unchanged. All work goes through static methods, so callers never need the singleton
 * instance.
 */
package com.miui.virtualsim.utils;

import android.widget.Toast;

import com.miui.common.utils.ToastUtils;
import com.miui.virtualsim.R;
import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.reflection.TelephonyManagerCompat;

import miui.telephony.SubscriptionManager;
import miui.telephony.TelephonyManager;

public class DisableVirtualSimPermission {
    private static DisableVirtualSimPermission ourInstance = new DisableVirtualSimPermission();

    public static DisableVirtualSimPermission getInstance() {
        return ourInstance;
    }

    private DisableVirtualSimPermission() {
    }

    /**
     * Acts only when mobile data is currently on. It switches data off, and shows a long toast
     * only if the device reports more than one ICC card.
     */
    public static void setDataEnabled() {
        if (!isHavePhoneStatePermission()) {
            return;
        }
        if (TelephonyManagerCompat.getDataEnabled()) {
            TelephonyManagerCompat.setDataEnabled(false);
            if (TelephonyManager.getDefault().getIccCardCount() > 1) {
                ToastUtils.show(R.string.data_closed,Toast.LENGTH_LONG);
            }
        }

    }

    public static void setAPN(int phone) {
        if (!isHavePhoneStatePermission()) {
            return;
        }
        // A stored id of -1 means no default APN was saved, so the APN is left untouched.
        int default_id = UserPreferenceManager.getCurrentDefaultApnId(VirtualSimApp.getInstance());
        if (default_id != -1) {
            new APNManager(VirtualSimApp.getInstance()).setDefault(default_id, phone);
        }
    }

    public static boolean isHavePhoneStatePermission() {
        return RuntimePermissionsUtil.hasReadPhoneStatePermission();
    }

    /**
     * Without permission the passed value is the fallback result, so getDefaultDataSlotId(0) then
     * returns 0.
     */
    public static int getDefaultDataSlotId(int default_id) {
        int slotId = default_id;
        if (isHavePhoneStatePermission()) {
            slotId = SubscriptionManager.getDefault().getDefaultDataSlotId();
        }
        return slotId;
    }
    /**
     * Without permission the slot id itself comes back as the subscription id.
     */
    public static int getSubscriptionIdForSlot(int slotId) {
        int subId = slotId;
        if (isHavePhoneStatePermission()) {
            subId = SubscriptionManager.getDefault().getSubscriptionIdForSlot(slotId);
        }
        return subId;
    }
    public static void setTelephoneDataEnabled(boolean enabled) {
        if (isHavePhoneStatePermission()) {
            TelephonyManagerCompat.setDataEnabled(enabled);
        }
    }
}
