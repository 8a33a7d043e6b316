package com.miui.mimobile.utils;

import android.provider.MiuiSettings;

import com.miui.virtualsim.base.VirtualSimApp;
import com.miui.virtualsim.utils.reflection.TelephonyManagerCompat;

import miui.telephony.SubscriptionManager;

/**
 * The SIM slots as the Mi SIM screens name and choose them, and where mobile data runs relative to
 * the virtual SIM's slot. Reads live telephony state on every call, through MiMobileUtil.
 */
public class SlotNames {

    private SlotNames() {
    }

    /**
     * "SIM 1"/"SIM 2" with the operator name and a hint on the suggested slot.
     */
    public static String getSlotName(int slotId) {
        return MiMobileUtil.getCardDisplayName(slotId);
    }

    /**
     * The slot suggested for the virtual SIM: an inactive card's slot, else the data slot.
     */
    public static int getDefaultSlot() {
        return MiMobileUtil.getDefaultSelectedSlotId();
    }

    public static boolean isMultiSim() {
        return MiMobileUtil.isMultiCard();
    }

    /**
     * The device's SIMs as JSON for the server, "" without the phone-state permission.
     */
    public static String getLocalSim() {
        return MiMobileUtil.getLocalSimInfo();
    }

    /**
     * True when mobile data is on and runs over the virtual SIM's slot.
     */
    public static boolean isVirtualSimDataActive() {
        if (!MiMobileUtil.isVirtualSimEnabled() || !TelephonyManagerCompat.getDataEnabled()) {
            return false;
        }
        int virtualSlotId = MiuiSettings.VirtualSim.getVirtualSimSlotId(VirtualSimApp.getInstance());
        return SubscriptionManager.getDefault().getDefaultDataSlotId() == virtualSlotId;
    }

    /**
     * True when a Mi SIM is enabled on a two-card phone but data runs over the other card, so data
     * can be moved to the virtual SIM.
     */
    public static boolean isVirtualSimSwitchable() {
        return MiMobileUtil.isNotDefaultSlotId();
    }
}
