// Stand-in for the vendor ROM framework's miui.telephony.SubscriptionManager (never published): the
// ROM's slot-based view of the SIM subscriptions, handed on to Android's own SubscriptionManager.
package miui.telephony;

import android.app.ActivityThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one instance, made on the first getDefault from the current application's service. Slots
 * and subscription ids are matched through the active subscription info, so an empty slot gives
 * null, INVALID_SUBSCRIPTION_ID or INVALID_SLOT_ID, and setting default data to it does nothing.
 */
public class SubscriptionManager {
    public static final int INVALID_SLOT_ID = -1;

    private static SubscriptionManager sDefault;

    private final android.telephony.SubscriptionManager manager;

    private SubscriptionManager(android.telephony.SubscriptionManager manager) {
        this.manager = manager;
    }

    public static synchronized SubscriptionManager getDefault() {
        if (sDefault == null) {
            sDefault = new SubscriptionManager(ActivityThread.currentApplication()
                    .getSystemService(android.telephony.SubscriptionManager.class));
        }
        return sDefault;
    }

    public List<SubscriptionInfo> getSubscriptionInfoList() {
        List<SubscriptionInfo> result = new ArrayList<>();
        List<android.telephony.SubscriptionInfo> infos = manager.getActiveSubscriptionInfoList();
        if (infos != null) {
            for (android.telephony.SubscriptionInfo info : infos) {
                result.add(new SubscriptionInfo(info));
            }
        }
        return result;
    }

    public SubscriptionInfo getSubscriptionInfoForSlot(int slotId) {
        android.telephony.SubscriptionInfo info = manager.getActiveSubscriptionInfoForSimSlotIndex(slotId);
        return info == null ? null : new SubscriptionInfo(info);
    }

    public int getSubscriptionIdForSlot(int slotId) {
        SubscriptionInfo info = getSubscriptionInfoForSlot(slotId);
        return info == null ? android.telephony.SubscriptionManager.INVALID_SUBSCRIPTION_ID : info.getSubscriptionId();
    }

    public int getDefaultSlotId() {
        return slotOf(android.telephony.SubscriptionManager.getDefaultSubscriptionId());
    }

    public int getDefaultDataSlotId() {
        return slotOf(android.telephony.SubscriptionManager.getDefaultDataSubscriptionId());
    }

    public int getDefaultVoiceSlotId() {
        return slotOf(android.telephony.SubscriptionManager.getDefaultVoiceSubscriptionId());
    }

    public void setDefaultDataSlotId(int slotId) {
        int subId = getSubscriptionIdForSlot(slotId);
        if (subId != android.telephony.SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            manager.setDefaultDataSubId(subId);
        }
    }

    private int slotOf(int subId) {
        android.telephony.SubscriptionInfo info = manager.getActiveSubscriptionInfo(subId);
        return info == null ? INVALID_SLOT_ID : info.getSimSlotIndex();
    }
}
