// Stand-in for the vendor ROM framework's miui.telephony.TelephonyManagerEx (never published): the
// ROM's extra per-slot telephony queries, handed on to Android's own TelephonyManager.
package miui.telephony;

import android.app.ActivityThread;

public class TelephonyManagerEx {
    private static TelephonyManagerEx sDefault;

    public static synchronized TelephonyManagerEx getDefault() {
        if (sDefault == null) {
            sDefault = new TelephonyManagerEx();
        }
        return sDefault;
    }

    public boolean isNetworkRoamingForSlot(int slotId) {
        int subId = SubscriptionManager.getDefault().getSubscriptionIdForSlot(slotId);
        if (subId == android.telephony.SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            return false;
        }
        return ActivityThread.currentApplication().getSystemService(android.telephony.TelephonyManager.class)
                .createForSubscriptionId(subId).isNetworkRoaming();
    }
}
