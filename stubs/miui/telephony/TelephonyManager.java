// Stand-in for the vendor ROM framework's miui.telephony.TelephonyManager (never published): the ROM's
// slot-based telephony API, handed on to Android's own TelephonyManager of the slot's subscription.
package miui.telephony;

import android.app.ActivityThread;
import android.telephony.PhoneStateListener;
import android.text.TextUtils;

/**
 * Rebuilds its single instance whenever the application's platform TelephonyManager object differs
 * from the wrapped one. Per-slot queries ask SubscriptionManager for the slot's subscription id
 * and build a manager for that subscription. An empty slot gives null or PHONE_TYPE_NONE, and
 * listenForSlot then registers on the wrapped manager instead. getIccCardCount counts slots whose
 * SIM state is neither absent nor unknown.
 */
public class TelephonyManager {
    private static TelephonyManager sDefault;

    private final android.telephony.TelephonyManager manager;

    private TelephonyManager(android.telephony.TelephonyManager manager) {
        this.manager = manager;
    }

    public static synchronized TelephonyManager getDefault() {
        // One per application: a new process (or test) gets its own system service.
        android.telephony.TelephonyManager current = ActivityThread.currentApplication()
                .getSystemService(android.telephony.TelephonyManager.class);
        if (sDefault == null || sDefault.manager != current) {
            sDefault = new TelephonyManager(current);
        }
        return sDefault;
    }

    /** The TelephonyManager of the subscription in the slot, or null when the slot has none. */
    private android.telephony.TelephonyManager forSlot(int slotId) {
        int subId = SubscriptionManager.getDefault().getSubscriptionIdForSlot(slotId);
        if (subId == android.telephony.SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            return null;
        }
        return manager.createForSubscriptionId(subId);
    }

    public int getPhoneCount() {
        return manager.getPhoneCount();
    }

    public boolean isMultiSimEnabled() {
        return getPhoneCount() > 1;
    }

    /** The number of slots that hold a card. */
    public int getIccCardCount() {
        int count = 0;
        for (int slotId = 0; slotId < getPhoneCount(); slotId++) {
            int state = manager.getSimState(slotId);
            if (state != android.telephony.TelephonyManager.SIM_STATE_ABSENT
                    && state != android.telephony.TelephonyManager.SIM_STATE_UNKNOWN) {
                count++;
            }
        }
        return count;
    }

    public int getSimState() {
        return manager.getSimState();
    }

    public int getCallState() {
        return manager.getCallState();
    }

    public String getNetworkOperator() {
        return manager.getNetworkOperator();
    }

    public String getMiuiDeviceId() {
        return manager.getImei();
    }

    public String getNetworkOperatorForSlot(int slotId) {
        android.telephony.TelephonyManager tm = forSlot(slotId);
        return tm == null ? null : tm.getNetworkOperator();
    }

    public String getSimOperatorForSlot(int slotId) {
        android.telephony.TelephonyManager tm = forSlot(slotId);
        return tm == null ? null : tm.getSimOperator();
    }

    public String getSimOperatorNameForSlot(int slotId) {
        android.telephony.TelephonyManager tm = forSlot(slotId);
        return tm == null ? null : tm.getSimOperatorName();
    }

    public String getSubscriberIdForSlot(int slotId) {
        android.telephony.TelephonyManager tm = forSlot(slotId);
        return tm == null ? null : tm.getSubscriberId();
    }

    public String getSimSerialNumberForSlot(int slotId) {
        android.telephony.TelephonyManager tm = forSlot(slotId);
        return tm == null ? null : tm.getSimSerialNumber();
    }

    public String getLine1NumberForSlot(int slotId) {
        android.telephony.TelephonyManager tm = forSlot(slotId);
        return tm == null ? null : tm.getLine1Number();
    }

    public int getPhoneTypeForSlot(int slotId) {
        android.telephony.TelephonyManager tm = forSlot(slotId);
        return tm == null ? android.telephony.TelephonyManager.PHONE_TYPE_NONE : tm.getPhoneType();
    }

    public void listenForSlot(int slotId, PhoneStateListener listener, int events) {
        android.telephony.TelephonyManager tm = forSlot(slotId);
        (tm == null ? manager : tm).listen(listener, events);
    }

    public boolean isSameOperator(String numeric1, String numeric2) {
        return TextUtils.equals(numeric1, numeric2);
    }

    /** The China Telecom VoLTE mode the modem supports; no such modem here, so 0 (none). */
    public int getCtVolteSupportedMode() {
        return 0;
    }
}
