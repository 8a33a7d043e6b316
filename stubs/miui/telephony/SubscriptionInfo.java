// Stand-in for the vendor ROM framework's miui.telephony.SubscriptionInfo (never published): one SIM's
// subscription, read from Android's own android.telephony.SubscriptionInfo.
package miui.telephony;

public class SubscriptionInfo {
    private final android.telephony.SubscriptionInfo info;

    SubscriptionInfo(android.telephony.SubscriptionInfo info) {
        this.info = info;
    }

    public int getSubscriptionId() {
        return info.getSubscriptionId();
    }

    public int getSlotId() {
        return info.getSimSlotIndex();
    }

    public String getIccId() {
        return info.getIccId();
    }

    public CharSequence getDisplayName() {
        return info.getDisplayName();
    }

    public String getDisplayNumber() {
        return info.getNumber();
    }

    /** Whether the user has the card switched on (its UICC applications enabled). */
    public boolean isActivated() {
        return info.areUiccApplicationsEnabled();
    }
}
